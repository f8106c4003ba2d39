/*
 * Abstract battery statistics that BatteryStatsImpl fills in: the time, discharge, radio and
 * history figures it overrides, and the history item, timer and per-uid types it names.
 */
package com.dornelio.easy.uninstaller;

import android.os.Parcelable;
import android.util.SparseArray;

import java.util.Map;

/**
 * Implements Parcelable without declaring its methods, which the language allows only because the
 * class is abstract; a concrete subclass must supply describeContents and writeToParcel.
 */
public abstract class BatteryStats implements Parcelable {

	/**
	 * Concrete and empty, so callers can create one and pass it into the history getters.
	 */
	public static class HistoryItem {
	}

	/**
	 * Value type of the kernel wakelock map; the wildcard in that getter lets an implementation
	 * use its own Timer subclass.
	 */
	public static abstract class Timer {
	}

	/**
	 * Element type of getUidStats, which keys its entries by int in a SparseArray.
	 */
	public static abstract class Uid {
	}

	/**
	 * Each compute method takes a current time and a which selector and returns a long. No units
	 * or selector values are defined here; the implementing class sets both.
	 */
	public abstract long computeBatteryRealtime(long curTime, int which);

	public abstract long computeBatteryUptime(long curTime, int which);

	public abstract long computeRealtime(long curTime, int which);

	public abstract long computeUptime(long curTime, int which);

	/**
	 * The start, next and finish methods come as one set for the current history and another for
	 * the old history. The next methods take a HistoryItem supplied by the caller, and all of
	 * their behaviour is left to the implementing class.
	 */
	public abstract boolean startIteratingHistoryLocked();

	public abstract boolean getNextHistoryLocked(HistoryItem out);

	public abstract void finishIteratingHistoryLocked();

	public abstract boolean startIteratingOldHistoryLocked();

	public abstract boolean getNextOldHistoryLocked(HistoryItem out);

	public abstract void finishIteratingOldHistoryLocked();

	public abstract HistoryItem getHistory();

	public abstract long getHistoryBaseTime();

	public abstract long getBatteryRealtime(long curTime);

	public abstract long getBatteryUptime(long curTime);

	public abstract long getBluetoothOnTime(long batteryRealtime, int which);

	public abstract int getCpuSpeedSteps();

	public abstract int getDischargeCurrentLevel();

	public abstract int getDischargeStartLevel();

	public abstract int getHighDischargeAmountSinceCharge();

	public abstract int getLowDischargeAmountSinceCharge();

	public abstract int getDischargeAmountScreenOn();

	public abstract int getDischargeAmountScreenOnSinceCharge();

	public abstract int getDischargeAmountScreenOff();

	public abstract int getDischargeAmountScreenOffSinceCharge();

	public abstract long getGlobalWifiRunningTime(long batteryRealtime, int which);

	public abstract long getWifiOnTime(long batteryRealtime, int which);

	public abstract int getInputEventCount(int which);

	public abstract boolean getIsOnBattery();

	/**
	 * The wildcard lets an implementation return Map<String, SomeTimerSubclass> without a cast.
	 */
	public abstract Map<String, ? extends Timer> getKernelWakelockStats();

	public abstract int getPhoneDataConnectionCount(int dataType, int which);

	public abstract long getPhoneDataConnectionTime(int dataType, long batteryRealtime, int which);

	public abstract long getPhoneOnTime(long batteryRealtime, int which);

	public abstract long getPhoneSignalScanningTime(long batteryRealtime, int which);

	public abstract int getPhoneSignalStrengthCount(int strengthBin, int which);

	public abstract long getPhoneSignalStrengthTime(int strengthBin, long batteryRealtime, int which);

	public abstract long getRadioDataUptime();

	public abstract long getScreenBrightnessTime(int brightnessBin, long batteryRealtime, int which);

	public abstract long getScreenOnTime(long batteryRealtime, int which);

	public abstract int getStartCount();

	/**
	 * Likewise lets an implementation return a SparseArray of its own Uid subclass.
	 */
	public abstract SparseArray<? extends Uid> getUidStats();
}
