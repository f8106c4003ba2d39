/*
 * A BatteryStats subclass in which every method returns zero, false or null, or does nothing. An
 * instance therefore reports an empty battery history: no timings, counts or per-uid data. It is
 * Parcelable through CREATOR, but the Parcel constructor reads nothing and writeToParcel writes
 * nothing, so a parcel round trip carries no state. Callers that use getHistory,
 * getKernelWakelockStats or getUidStats get null back and must check for it.
 */
package com.dornelio.easy.uninstaller.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dornelio.easy.uninstaller.BatteryStats;

import java.util.Map;

public class BatteryStatsImpl extends BatteryStats {

	/**
	 * Android unparcels a Parcelable by looking up a public static field with this exact name.
	 * Renaming it breaks createFromParcel lookups.
	 */
	public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new ParcelCreator();
	
	/**
	 * Reads nothing from the parcel, which matches writeToParcel writing nothing.
	 */
	public BatteryStatsImpl(Parcel in)
	{
	}
	
	@Override
	public long computeBatteryRealtime(long curTime, int which) 
	{
		return 0;
	}

	@Override
	public long computeBatteryUptime(long curTime, int which) 
	{
		return 0;
	}

	@Override
	public long computeRealtime(long curTime, int which) 
	{
		return 0;
	}

	@Override
	public long computeUptime(long curTime, int which) 
	{
		return 0;
	}

	@Override
	public void finishIteratingHistoryLocked() 
	{
		
	}

	@Override
	public long getBatteryRealtime(long curTime) 
	{
		return 0;
	}

	@Override
	public long getBatteryUptime(long curTime) 
	{
		return 0;
	}

	@Override
	public long getBluetoothOnTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public int getCpuSpeedSteps() 
	{
		return 0;
	}

	@Override
	public int getDischargeCurrentLevel() 
	{
		return 0;
	}

	@Override
	public int getDischargeStartLevel() 
	{
		return 0;
	}

	@Override
	public long getGlobalWifiRunningTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public int getHighDischargeAmountSinceCharge() 
	{
		return 0;
	}

	/**
	 * Returns null, so a caller must not dereference the history item.
	 */
	@Override
	public HistoryItem getHistory() 
	{
		return null;
	}

	@Override
	public long getHistoryBaseTime() 
	{
		return 0;
	}

	@Override
	public int getInputEventCount(int which) {
		return 0;
	}

	@Override
	public boolean getIsOnBattery() 
	{
		return false;
	}

	@Override
	public Map<String, ? extends Timer> getKernelWakelockStats() 
	{
		return null;
	}

	@Override
	public int getLowDischargeAmountSinceCharge() 
	{
		return 0;
	}

	/**
	 * Always false, so a loop that reads history until this fails ends at once and leaves out
	 * untouched.
	 */
	@Override
	public boolean getNextHistoryLocked(HistoryItem out) 
	{
		return false;
	}

	@Override
	public int getPhoneDataConnectionCount(int dataType, int which) 
	{
		return 0;
	}

	@Override
	public long getPhoneDataConnectionTime(int dataType, long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public long getPhoneOnTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public long getPhoneSignalScanningTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public int getPhoneSignalStrengthCount(int strengthBin, int which) 
	{
		return 0;
	}

	@Override
	public long getPhoneSignalStrengthTime(int strengthBin, long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public long getRadioDataUptime() 
	{
		return 0;
	}

	@Override
	public long getScreenBrightnessTime(int brightnessBin, long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public long getScreenOnTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	@Override
	public int getStartCount() 
	{
		return 0;
	}

	@Override
	public SparseArray<? extends Uid> getUidStats() 
	{
		return null;
	}

	@Override
	public long getWifiOnTime(long batteryRealtime, int which) 
	{
		return 0;
	}

	/**
	 * Returning false tells callers that history iteration did not start, so no
	 * getNextHistoryLocked or finish call follows.
	 */
	@Override
	public boolean startIteratingHistoryLocked() 
	{
		return false;
	}

	/**
	 * Zero means no file descriptors are written into the parcel, which fits writeToParcel writing
	 * nothing.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

	@Override
	public boolean startIteratingOldHistoryLocked() {
		return false;
	}

	@Override
	public boolean getNextOldHistoryLocked(HistoryItem out) {
		return false;
	}

	@Override
	public void finishIteratingOldHistoryLocked() {
		
	}

	@Override
	public int getDischargeAmountScreenOn() {
		return 0;
	}

	@Override
	public int getDischargeAmountScreenOnSinceCharge() {
		return 0;
	}

	@Override
	public int getDischargeAmountScreenOff() {
		return 0;
	}

	@Override
	public int getDischargeAmountScreenOffSinceCharge() {
		return 0;
	}
	
	/**
	 * Not an override of BatteryStats. It does nothing with n1.
	 */
	public void distributeWorkLocked(int n1)
	{
		
	}
	
	/**
	 * Builds each instance from a parcel through the Parcel constructor. newArray gives an array
	 * of the requested size in which every slot is null.
	 */
	static class ParcelCreator implements Parcelable.Creator<BatteryStatsImpl>
	{
	    @Override
	    public BatteryStatsImpl createFromParcel(Parcel in) 
	    	{
	    return new BatteryStatsImpl(in);
	    }

	    @Override
	    public BatteryStatsImpl[] newArray(int size) {
	    return new BatteryStatsImpl[size];
	    }
	}

	/**
	 * This method and the four TCP byte counters below are not overrides. Each returns 0 for any
	 * argument.
	 */
	public int getBluetoothPingCount() {
		return 0;
	}

	public long getMobileTcpBytesReceived(int statsType) {
		return 0;
	}

	public long getMobileTcpBytesSent(int statsType) {
		return 0;
	}

	public long getTotalTcpBytesSent(int statsType) {
		return 0;
	}

	public long getTotalTcpBytesReceived(int statsType) {
		return 0;
	}

}
