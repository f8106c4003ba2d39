package com.dornelio.easy.uninstaller.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dornelio.easy.uninstaller.BatteryStats;

import java.util.Map;

public class BatteryStatsImpl extends BatteryStats {

	public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new ParcelCreator();
	
	public BatteryStatsImpl(Parcel in)
	{
	}
	
	@Override
	public long computeBatteryRealtime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long computeBatteryUptime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long computeRealtime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long computeUptime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public void finishIteratingHistoryLocked() 
	{
		
	}

	@Override
	public long getBatteryRealtime(long arg0) 
	{
		return 0;
	}

	@Override
	public long getBatteryUptime(long arg0) 
	{
		return 0;
	}

	@Override
	public long getBluetoothOnTime(long arg0, int arg1) 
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
	public long getGlobalWifiRunningTime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public int getHighDischargeAmountSinceCharge() 
	{
		return 0;
	}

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
	public int getInputEventCount(int arg0) {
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

	@Override
	public boolean getNextHistoryLocked(HistoryItem arg0) 
	{
		return false;
	}

	@Override
	public int getPhoneDataConnectionCount(int arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long getPhoneDataConnectionTime(int arg0, long arg1, int arg2) 
	{
		return 0;
	}

	@Override
	public long getPhoneOnTime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long getPhoneSignalScanningTime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public int getPhoneSignalStrengthCount(int arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public long getPhoneSignalStrengthTime(int arg0, long arg1, int arg2) 
	{
		return 0;
	}

	@Override
	public long getRadioDataUptime() 
	{
		return 0;
	}

	@Override
	public long getScreenBrightnessTime(int arg0, long arg1, int arg2) 
	{
		return 0;
	}

	@Override
	public long getScreenOnTime(long arg0, int arg1) 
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
	public long getWifiOnTime(long arg0, int arg1) 
	{
		return 0;
	}

	@Override
	public boolean startIteratingHistoryLocked() 
	{
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}

	@Override
	public boolean startIteratingOldHistoryLocked() {
		return false;
	}

	@Override
	public boolean getNextOldHistoryLocked(HistoryItem arg0) {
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
	
	public void distributeWorkLocked(int n1)
	{
		
	}
	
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
