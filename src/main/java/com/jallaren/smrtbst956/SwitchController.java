/*
 * Reads and changes device settings such as Wi-Fi, mobile data, Bluetooth, brightness, screen
 * timeout, sync, haptics, vibration, rotation and the airplane flag, and estimates remaining
 * battery time. A Wi-Fi, data or Bluetooth request records a pending flag and the desired state,
 * calls the system, and arms a 5-second RTC alarm whose broadcast returns to onReceive. The check
 * methods then compare the real state with the desired one. They re-issue the toggle if it settled
 * the wrong way, or report through the callback and clear the pending flag. While a radio is
 * pending, its is*On method returns the desired state instead of asking the system. The
 * constructor registers the instance as a receiver, so unregisterReceiver must follow on the same
 * context.
 */
package com.jallaren.smrtbst956;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.jallaren.smrtbst956.utils._MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each instance registers itself on construction and keeps per-radio pending and last-seen state,
 * so one instance should own all toggles it later checks.
 */
public class SwitchController extends BroadcastReceiver {

	/**
	 * Set to true only in setGprsOn after a SecurityException and never reset. From then on
	 * getActualState and setGprsOn use the telephony path for this instance.
	 */
	boolean mUseOldWay = false;
	/**
	 * Raw SCREEN_BRIGHTNESS bounds; the percent conversions map 0..100 linearly onto 30..255.
	 */
	public final static int MAXIMUM_BACKLIGHT = 255;
	public final static int MINIMUM_BACKLIGHT = 30;
	/**
	 * Per-percent time factors for calculatePowerLeft, which multiplies them by a percentage and
	 * divides by 1000.
	 */
	public static final int DEFAULT_DISCHARGE_SPEED = 1632125;
	public static final int DEFAULT_CHARGE_SPEED = 183672;
	/**
	 * Percentage points that adjustTimePerPercent adds up for each power-hungry setting, capped at
	 * 70 in total, and then subtracts from the discharge factor.
	 */
	public static final int DRAIN_WIFI = 5;
	public static final int DRAIN_AIRMODE = 20;
	public static final int DRAIN_BLUETOOTH = 2;
	public static final int DRAIN_GPRS = 5;
	public static final int DRAIN_GPS = 10;
	public static final int DRAIN_VIBRATION = 2;
	public static final int DRAIN_AUTOSYNC = 2;
	public static final int DRAIN_SCREEN_BRIGHTNESS = 20;
	public static final int DRAIN_SCREEN_TIMEOUT = 5;
	
	boolean mNeedRetry = false;
	int mLastModeId = -1;
	boolean mNeedRevert = false;
	
	public void applyLongstandbyItem() {
	}
	
	public void revertLastMode() {
		if (mNeedRevert) {
		}
	}
	
	public void setNeedRevert(boolean needRevert) {
		mNeedRevert = needRevert;
	}

	/**
	 * Undoes the constructor's registration; a second call makes Context throw
	 * IllegalArgumentException because the receiver is registered only once.
	 */
	public void unregisterReceiver() {
		mContext.unregisterReceiver(this);
	}
	
	/**
	 * Used for every system service, setting and preference here, and it is the context this
	 * receiver is registered on.
	 */
	Context mContext;

	WifiManager mWifiManager;

	AudioManager mAudioManager;

	/**
	 * Snapshots written by isWifiOn, isGprsOn and isBluetoothOn. The check methods compare a
	 * snapshot with a fresh reading to notice changes made outside this class.
	 */
	boolean mLastWifiState;
	boolean mLastGprsState;
	boolean mLastBtState;
	
	/**
	 * True from a set*On call until a check method sees a settled or unknown state. While true,
	 * the matching is*On returns the mPending*State value.
	 */
	boolean mPendingWifi = false;
	boolean mPendingGprs = false;
	boolean mPendingBt = false;
	
	/**
	 * Schedules the 5-second follow-up broadcasts that keep a pending toggle under watch until it
	 * settles.
	 */
	AlarmManager mAm;
	
	/**
	 * These package-local actions are the only non-alarm triggers onReceive handles. System
	 * broadcasts are not in the filter, so nothing happens unless something sends these exact
	 * actions.
	 */
	public final static String ACTION_WIFI_CHANGE_LOCAL = "com.jallaren.smrtbst956.WIFI_STATE_CHANGED";
	public final static String ACTION_NET_CHANGE_LOCAL = "com.jallaren.smrtbst956.CONNECTIVITY_CHANGE";
	public final static String ACTION_BLUETOOTH_CHANGE_LOCAL = "com.jallaren.smrtbst956.BT_STATE_CHANGED";
	/**
	 * Actions carried by the alarms armed after a toggle; they reach onReceive with timerOver set
	 * to true.
	 */
	public final static String ACTION_WIFI_PENDING_OVER = "com.jallaren.smrtbst956.wifi_pending_over";
	public final static String ACTION_GPRS_PENDING_OVER = "com.jallaren.smrtbst956.gprs_pending_over";
	public final static String ACTION_BT_PENDING_OVER = "com.jallaren.smrtbst956.bt_pending_over";
	
	/**
	 * stateChanged is called with STATE_WIFI, STATE_GPRS or STATE_BT; STATE_OTHER is not passed
	 * anywhere in this class.
	 */
	public interface SwitchStateChangeCallback {
		public final static int STATE_WIFI = 0;
		public final static int STATE_GPRS = 1;
		public final static int STATE_BT = 2;
		public final static int STATE_OTHER = 3;
		
		public void stateChanged(int stateChangeType);
	}
	
	/**
	 * Built once and reused so that AlarmManager.cancel can remove an earlier alarm for the same
	 * radio before a new one is set. The distinct actions keep the three intents apart despite the
	 * shared request code 0.
	 */
	PendingIntent mWifiPendingIntent;
	PendingIntent mGprsPendingIntent;
	PendingIntent mBtPendingIntent;
	
	/**
	 * The desired state from the last set*On call. isWifiOn and isGprsOn also copy the freshly
	 * read state into their field when not pending, but isBluetoothOn does not.
	 */
	boolean mPendingWifiState;
	boolean mPendingGprsState;
	boolean mPendingBtState;
	
	/**
	 * The callback may be null; every call site checks it before use.
	 */
	public SwitchController(Context context, SwitchStateChangeCallback callback) {
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mAm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent wifiPendingIntent = new Intent();
		wifiPendingIntent.setAction(ACTION_WIFI_PENDING_OVER);
		mWifiPendingIntent = PendingIntent.getBroadcast(mContext, 0, wifiPendingIntent, 0);
		
		Intent gprsPendingIntent = new Intent();
		gprsPendingIntent.setAction(ACTION_GPRS_PENDING_OVER);
		mGprsPendingIntent = PendingIntent.getBroadcast(mContext, 0, gprsPendingIntent, 0);
		
		Intent btPendingIntent = new Intent();
		btPendingIntent.setAction(ACTION_BT_PENDING_OVER);
		mBtPendingIntent = PendingIntent.getBroadcast(mContext, 0, btPendingIntent, 0);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NET_CHANGE_LOCAL);
		filter.addAction(ACTION_BLUETOOTH_CHANGE_LOCAL);
		filter.addAction(ACTION_WIFI_PENDING_OVER);
		filter.addAction(ACTION_GPRS_PENDING_OVER);
		filter.addAction(ACTION_BT_PENDING_OVER);
		filter.addAction(ACTION_WIFI_CHANGE_LOCAL);
		// After this call the six actions reach onReceive, and they keep doing so until
		// unregisterReceiver.
		mContext.registerReceiver(this, filter);
		
		mCallback = callback;
	}
	
	/**
	 * Stores the id under "selected_bm_id" with a synchronous commit whose result is ignored.
	 */
	public void setSelectedBatteryModeItem(int batteryModeId) {
		
		SharedPreferences batteryModeSettings = mContext.getSharedPreferences("com.jallaren.mobileguard.batterymode", 0);
		SharedPreferences.Editor batteryModeSettingsEditor = batteryModeSettings.edit();
		batteryModeSettingsEditor.putInt("selected_bm_id", batteryModeId);
		batteryModeSettingsEditor.commit();
	}
	
	/**
	 * Values returned by getActualState and dataStateToFiveState. STATE_TURNING_OFF is never
	 * produced here, and hasGprs depends only on STATE_NO_MOBILE.
	 */
	private static final int STATE_DISABLED = 0;
    private static final int STATE_ENABLED = 1;
    private static final int STATE_TURNING_ON = 2;
    private static final int STATE_TURNING_OFF = 3;
    private static final int STATE_NO_MOBILE = 5;
    private static final int STATE_UNKNOWN = 4;
	
	SwitchStateChangeCallback mCallback;
	
	/**
	 * A connectivity change rechecks all three radios. A pending-over alarm passes timerOver=true
	 * so a radio still in transition gets another 5-second alarm.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_NET_CHANGE_LOCAL.equals(action)) {
			checkGprsState(false);
			checkBtState(false);
			checkWifiResult(false);
		} else if (ACTION_BLUETOOTH_CHANGE_LOCAL.equals(action)) {
			checkBtState(false);
		} else if (ACTION_WIFI_PENDING_OVER.equals(action)) {
			checkWifiResult(true);
		} else if (ACTION_GPRS_PENDING_OVER.equals(action)) {
			checkGprsState(true);
		} else if (ACTION_BT_PENDING_OVER.equals(action)) {
			checkBtState(true);
		} else if (ACTION_WIFI_CHANGE_LOCAL.equals(action)) {
			checkWifiResult(false);
		} 
	}
	
	/**
	 * Bluetooth follow-up. In a settled ON or OFF state it cancels the alarm and either re-issues
	 * a request that settled the wrong way, or reports and ends the wait. With nothing pending, it
	 * reports only if the on/off value differs from the last snapshot. For example,
	 * setBluetoothOn(true) from OFF calls enable(); an alarm during TURNING_ON re-arms; a later ON
	 * reports STATE_BT and clears mPendingBt. A null adapter does nothing.
	 */
	private void checkBtState(boolean timerOver) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			int state = ba.getState();
			switch (state) {
				case BluetoothAdapter.STATE_OFF:
					mAm.cancel(mBtPendingIntent);
					// Desired on but the adapter reads off, for instance after a quick on-off-on
					// sequence. Asking again keeps mPendingBt true and arms a new alarm.
					if (mPendingBt && mPendingBtState) {
						setBluetoothOn(mPendingBtState);
					} else if (mPendingBt) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_BT);
						}
						mPendingBt = false;
					} else {
						// The left operand is read before isBluetoothOn overwrites mLastBtState,
						// so this compares the previous snapshot with the new reading.
						if (mLastBtState != isBluetoothOn()) {		
							if (mCallback != null) {
								mCallback.stateChanged(SwitchStateChangeCallback.STATE_BT);
							}
						}
					}
					break;
				case BluetoothAdapter.STATE_ON:
					mAm.cancel(mBtPendingIntent);
					if (mPendingBt && !mPendingBtState) {
						setBluetoothOn(mPendingBtState);
					} else if (mPendingBt) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_BT);
						}
						mPendingBt = false;
					} else {
						if (mLastBtState != isBluetoothOn()) {	
							if (mCallback != null) {
								mCallback.stateChanged(SwitchStateChangeCallback.STATE_BT);
							}
						}
					}
					break;
				default:
					// Transitional states re-arm only from an alarm; a local broadcast arriving
					// mid-transition leaves any armed alarm as it is.
					if (timerOver) {
						mAm.cancel(mBtPendingIntent);
						mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mBtPendingIntent);
					}
					break;
			}
		}
	}
	
	/**
	 * Same pattern for mobile data using getActualState. STATE_TURNING_ON and STATE_NO_MOBILE fall
	 * to the default branch.
	 */
	private void checkGprsState(boolean timerOver) {
		int state = getActualState(mContext);
		switch (state) {
			case STATE_DISABLED:
				mAm.cancel(mGprsPendingIntent);
				if (mPendingGprs && mPendingGprsState) {
					setGprsOn(mPendingGprsState);
				} else if (mPendingGprs) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_GPRS);
					}
					mPendingGprs = false;
				} else {
					if (mLastGprsState != isGprsOn()) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_GPRS);
						}
					}
				}
				break;
			case STATE_ENABLED:
				mAm.cancel(mGprsPendingIntent);
				if (mPendingGprs && !mPendingGprsState) {
					setGprsOn(mPendingGprsState);
				} else if (mPendingGprs) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_GPRS);
					}
					mPendingGprs = false;
				} else {
					if (mLastGprsState != isGprsOn()) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_GPRS);
						}
					}
				}
				break;
			// An unreadable state ends a pending wait with a callback instead of confirming the
			// result, so the wait cannot continue on a state that never resolves.
			case STATE_UNKNOWN:
				if (mPendingGprs) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_GPRS);
					}
					mPendingGprs = false;
				} 
				break;
			// Covers STATE_TURNING_ON and STATE_NO_MOBILE; on an alarm it schedules another check
			// 5 seconds later.
			default:
				if (timerOver) {
					mAm.cancel(mGprsPendingIntent);
					mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mGprsPendingIntent);
				}
				break;
		}
	}
	
	/**
	 * Same pattern for Wi-Fi. Enabling and disabling land in the default branch and re-arm only
	 * when an alarm triggered the check.
	 */
	private void checkWifiResult(boolean timerOver) {
		
		// 0 is WifiManager.WIFI_STATE_DISABLING, so a failed read is handled as a transition
		// rather than as off.
		int wifiState = 0;
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		try {
			wifiState = wifiManager.getWifiState();
		} catch(Exception e) {
			e.printStackTrace();
		}
		_MyLog.d("commom receiver", "~check wifi result:" + wifiState);
		switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				mAm.cancel(mWifiPendingIntent);
				if (mPendingWifi && mPendingWifiState) {
					setWifiOn(mPendingWifiState);
				} else if (mPendingWifi) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_WIFI);
					}
					mPendingWifi = false;
				} else {
					if (mLastWifiState != isWifiOn()) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_WIFI);
						}
					}
				}
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				mAm.cancel(mWifiPendingIntent);
				if (mPendingWifi && !mPendingWifiState) {
					setWifiOn(mPendingWifiState);
				} else if (mPendingWifi) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_WIFI);
					}
					mPendingWifi = false;
				} else {
					if (mLastWifiState != isWifiOn()) {
						if (mCallback != null) {
							mCallback.stateChanged(SwitchStateChangeCallback.STATE_WIFI);
						}
					}
				}
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				if (mPendingWifi) {
					if (mCallback != null) {
						mCallback.stateChanged(SwitchStateChangeCallback.STATE_WIFI);
					}
					mPendingWifi = false;
				} 
				break;
			default:
				if (timerOver) {
					mAm.cancel(mWifiPendingIntent);
					mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mWifiPendingIntent);
				}
				break;
		}
	}
	
	/**
	 * Returns the raw setting (30..255), not a percent. A missing setting or a read failure gives
	 * 125, and a stored 10 returns 30.
	 */
	public int getScreenLightness() {
		int lightness = 125;
		try {
			lightness = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 125);
		} catch (Exception e) {
		}
		if (lightness < MINIMUM_BACKLIGHT)
			lightness = MINIMUM_BACKLIGHT;
		else if (lightness > MAXIMUM_BACKLIGHT)
			lightness = MAXIMUM_BACKLIGHT;
		return lightness;
	}
	
	/**
	 * Takes a percent. For example, 50 becomes 30 + 225*50/100 = 142.
	 */
	public void setScreenLightness(int lightness) {
		int realLightness = convertToRealLightness(lightness);
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, realLightness);
		_MyLog.d("Set Real Lightness: " + realLightness);
	}
	
	/**
	 * Out-of-range input is clamped first, so -5 gives 30 and 150 gives 255. Multiplying before
	 * dividing keeps integer precision.
	 */
	public int convertToRealLightness(int percent) {
		if (percent < 0) 
			percent = 0;
		else if (percent > 100)
			percent = 100;
		int realLightness = MINIMUM_BACKLIGHT
				+ (MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT) * percent / 100;
		return realLightness;
	}
	
	/**
	 * Integer division rounds down. 142 gives 11200/225 = 49, so a round trip from 50 comes back
	 * as 49.
	 */
	public int convertToPercentLightness(int lightness) {
		if (lightness < MINIMUM_BACKLIGHT)
			lightness = MINIMUM_BACKLIGHT;
		else if (lightness > MAXIMUM_BACKLIGHT)
			lightness = MAXIMUM_BACKLIGHT;
		int percent = (lightness - MINIMUM_BACKLIGHT) * 100
				/ (MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
		return percent;
	}
	
	/**
	 * A missing setting is read as manual.
	 */
	public boolean isAutoLightness() {
		int mode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}
	
	public void setAutoLightness(boolean autoLightness) {
		if (autoLightness) {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}
	
	/**
	 * SCREEN_OFF_TIMEOUT is in milliseconds; the fallback 15 is used only when the setting is
	 * missing.
	 */
	public int getScreenTimeout() {
		int timeOut = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT,
				15);
		return timeOut;
	}
	
	public void setScreenTimeout(int timeOut) {
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT,
				timeOut);
	}
	
	/**
	 * True while any radio is waiting for its requested state to be confirmed or abandoned by a
	 * check method.
	 */
	public boolean hasPendingDevice() {
		return mPendingWifi || mPendingBt || mPendingGprs;
	}
	
	public boolean pendingWifi() {
		return mPendingWifi;
	}
	
	public boolean pendingGprs() {
		return mPendingGprs;
	}
	
	public boolean pendingBt() {
		return mPendingBt;
	}
	
	/**
	 * While pending it returns the desired state without touching the radio. Otherwise enabling
	 * counts as on, disabling and unknown count as off, and any other value keeps the previous
	 * snapshot. Each call overwrites mLastWifiState, which the check methods rely on for change
	 * detection.
	 */
	public boolean isWifiOn() {
		if (mPendingWifi) {
			mLastWifiState = mPendingWifiState;
		} else {
			int wifiState = 0;
			WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			try {
				wifiState = wifiManager.getWifiState();
			} catch(Exception e) {
				e.printStackTrace();
			}
			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLED:
			case WifiManager.WIFI_STATE_ENABLING:
				_MyLog.d("Real wifi state: " + (wifiState == WifiManager.WIFI_STATE_ENABLED ? "enabled" : "enabling"));
				mLastWifiState = true;
				break;
			case WifiManager.WIFI_STATE_DISABLED:
			case WifiManager.WIFI_STATE_DISABLING:
				_MyLog.d("Real wifi state: " + (wifiState == WifiManager.WIFI_STATE_DISABLED ? "disabled" : "disabling"));
				mLastWifiState = false;
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				_MyLog.d("Real wifi state: unknown");
				mLastWifiState = false;
				break;
			default:
				break;
			}
			// Keeps mPendingWifiState equal to the fresh reading, so the return below reflects it.
			mPendingWifiState = mLastWifiState;
		}
		return mPendingWifiState;
	}

	/**
	 * Marks the request pending before looking at the radio. The system is called only from
	 * DISABLED, ENABLED or UNKNOWN. In an enabling or disabling state nothing is sent and no alarm
	 * is armed. The pending flag then clears only when a later broadcast reaches checkWifiResult,
	 * which re-issues the request if the state settled the wrong way.
	 */
	public void setWifiOn(boolean wifiOn) {
		_MyLog.d("set wifi on:" + wifiOn);
		mPendingWifi = true;
		mPendingWifiState = wifiOn;
		int wifiState = 0;
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		try {
			wifiState = wifiManager.getWifiState();
		} catch(Exception e) {
			e.printStackTrace();
		}
		boolean goOn = false;
		switch (wifiState) {
		case WifiManager.WIFI_STATE_ENABLED:
			_MyLog.d("Real wifi state: enabled");
			if (!wifiOn) {
				goOn = true;
			}
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			_MyLog.d("Real wifi state: enabling");
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			_MyLog.d("Real wifi state: disabled");
			if (wifiOn) {
				goOn = true;
			}
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			_MyLog.d("Real wifi state: disabling");
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			_MyLog.d("Real wifi state: unknown");
			goOn = true;
			break;
		default:
			break;
		}
		// Cancel then set leaves a single follow-up alarm for Wi-Fi 5 seconds after the request.
		if (goOn) {
			mWifiManager.setWifiEnabled(wifiOn);
			mAm.cancel(mWifiPendingIntent);
			mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mWifiPendingIntent);
		}
	}

	/**
	 * With a null adapter it returns false and leaves mLastBtState unchanged.
	 */
	public boolean isBluetoothOn() {
		boolean bluetoothOn = false;
		if (mPendingBt) {
			mLastBtState = mPendingBtState;
			bluetoothOn = mPendingBtState;
		} else {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (ba != null) {
				int state = ba.getState();
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						mLastBtState = false;
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						mLastBtState = true;
						break;
					case BluetoothAdapter.STATE_ON:
						mLastBtState = true;
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						mLastBtState = false;
						break;
				}
				bluetoothOn = mLastBtState;
			}
		}
		return bluetoothOn;
	}
	
	/**
	 * Acts only from settled ON or OFF. Transitional states keep the request pending for
	 * checkBtState to finish, and a null adapter leaves it pending with no alarm.
	 */
	public void setBluetoothOn(boolean bluetoothOn) {
		mPendingBt = true;
		mPendingBtState = bluetoothOn;
		boolean needGoOn = false;
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			int state = ba.getState();
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				if (!bluetoothOn)
					needGoOn = true;
				break;
			case BluetoothAdapter.STATE_OFF:
				if (bluetoothOn)
					needGoOn = true;
				break;
			default:
				break;
			}
			if (needGoOn) {
				if (bluetoothOn) {
					ba.enable();
				} else {
					ba.disable();
				}

				mAm.cancel(mBtPendingIntent);
				mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mBtPendingIntent);
			}
		}
	}
	
	/*
	 * Check GPS status
	 */
	public boolean isGpsOn(Context context) {
		// Uses the passed context, not mContext.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/*
	 * Start the system location source settings activity
	 */
	public void setGpsOn(Context context) {
		// Opens the system location settings screen rather than switching GPS.
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Pending returns the desired state. Otherwise the airplane flag forces off, and ENABLED or
	 * TURNING_ON counts as on.
	 */
	public boolean isGprsOn() {
		if (mPendingGprs) {
			mLastGprsState = mPendingGprsState;
		} else {
			TelephonyExt mTelephonyManager = TelephonyExt.getDefault();
			int dataState = mTelephonyManager.getDataState();
			// isAirMode reads a missing setting as on, so this also reports data off in that case.
			if (!isAirMode()) {
				int state = getActualState(mContext);
				if (state == STATE_ENABLED || state == STATE_TURNING_ON) {
					mLastGprsState = true;
				} else {
					mLastGprsState = false;
				}
			} else {
				mLastGprsState = false;
			}
			mPendingGprsState = mLastGprsState;
		}
		return mPendingGprsState;
	}
	
	/**
	 * Only STATE_NO_MOBILE gives false, so UNKNOWN still counts as having data.
	 */
	public boolean hasGprs() {
		return getActualState(mContext) != STATE_NO_MOBILE;
	}
	
	/**
	 * On the newer path, the absence of any TYPE_MOBILE network gives STATE_NO_MOBILE. Otherwise
	 * the user's mobile-data setting decides, and any exception falls through to STATE_UNKNOWN.
	 * The telephony path maps the live data connection state instead.
	 */
	public int getActualState(Context context) {
        if (!mUseOldWay && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ConnectivityManager conman =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conman != null) {
                try {
                    boolean hasMobile = false;
                    NetworkInfo[] infos = conman.getAllNetworkInfo();
                    if (infos != null) {
                        for (int i = 0; i < infos.length; i++) {
                            if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                                hasMobile = true;
                                break;
                            }
                        }
                    }
                    if (!hasMobile) {
                        return STATE_NO_MOBILE;
                    }
                    // Reflects the setting only, so this path never yields STATE_TURNING_ON;
                    // isGprsOn's TURNING_ON case comes only from the telephony path.
                    if (conman.getMobileDataEnabled()) {
                        return STATE_ENABLED;
                    } else {
                        return STATE_DISABLED;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            TelephonyManager telephony =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                return dataStateToFiveState(telephony.getDataState());
            }
        }
        // Reached when a service is null or the newer path threw.
        return STATE_UNKNOWN;
    }
	
	/**
	 * Any other value, such as DATA_SUSPENDED, maps to STATE_UNKNOWN.
	 */
	private static int dataStateToFiveState(int dataState) {
        switch (dataState) {
            case TelephonyManager.DATA_DISCONNECTED:
                return STATE_DISABLED;
            case TelephonyManager.DATA_CONNECTED:
                return STATE_ENABLED;
            case TelephonyManager.DATA_CONNECTING:
                return STATE_TURNING_ON;
            default:
                return STATE_UNKNOWN;
        }
    }

    /**
     * Calls setMobileDataEnabled(boolean) by reflection on ConnectivityManager's internal
     * "mService" object. The listed reflection failures are printed and swallowed, so the caller
     * cannot tell whether the change happened; only a refused change is thrown on as a
     * SecurityException.
     */
    private void setMobileDataEnabled(Context context, boolean enabled) {
    	
        // A null ConnectivityManager would fail with a NullPointerException in the next statement,
        // which no catch clause takes; setGprsOn checks for null before calling.
        ConnectivityManager conman =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
           final Field iConnectivityManagerField = Class.forName(conman.getClass().getName())
                .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField.get(conman);
            // getDeclaredMethod finds only methods declared on this runtime class itself, not
            // inherited ones; a missing one ends in NoSuchMethodException below.
            final Class<?> iConnectivityManagerClass =
                    Class.forName(iConnectivityManager.getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // A refused change is handed on, so setGprsOn falls back to the old way.
            if (e.getCause() instanceof SecurityException) {
                throw (SecurityException) e.getCause();
            }
            e.printStackTrace();
        }
    }
	
	/**
	 * Same pending pattern as the other radios; the system is called only from DISABLED or
	 * ENABLED. The alarm is armed whenever a change was requested, even if the ConnectivityManager
	 * was null and nothing was sent.
	 */
	public void setGprsOn(boolean gprsOn) {
		mPendingGprs = true;
		mPendingGprsState = gprsOn;
		boolean needGoOn = false;
		int state = getActualState(mContext);
		switch (state) {
			case STATE_DISABLED:
				if (gprsOn) {
					needGoOn = true;
				}
				break;
			case STATE_ENABLED:
				if (!gprsOn) {
					needGoOn = true;
				}
				break;
			default:
				break;
		}
		
		if (needGoOn) {
			// Uses the same condition as getActualState, so a change is written through the
			// mechanism that later reads it.
			if (!mUseOldWay && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
		        ConnectivityManager connectivityManager =
		                (ConnectivityManager) mContext.getSystemService(
		                        Context.CONNECTIVITY_SERVICE);
		        if (connectivityManager != null) {
		            try {
		            	setMobileDataEnabled(mContext, gprsOn);
		            } catch (SecurityException e) {
		            	// toggle old way once
		            	toggleOldWay(gprsOn);
		            	// Set after the telephony toggle, so every later read and write for this
		            	// instance uses the telephony path.
		            	mUseOldWay = true;
		            	e.printStackTrace();
		            }
		        }
			} else {
				toggleOldWay(gprsOn);
			}
			mAm.cancel(mGprsPendingIntent);
			mAm.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mGprsPendingIntent);
		}
	}
	
	/**
	 * Passes the package name to the phone service. A missing service does nothing, and remote
	 * failures are only printed.
	 */
	private void toggleOldWay(boolean desiredState) {
		ITelephony iTelephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
		if (iTelephony != null) {
			if (desiredState) {
				try {
					iTelephony.enableDataConnectivity(mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					iTelephony.disableDataConnectivity(mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isAutoSync() {
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	/**
	 * Exceptions are printed and swallowed, so callers cannot tell whether sync changed.
	 */
	public void setAutoSync(boolean autoSync) {
		try {
			ContentResolver.setMasterSyncAutomatically(autoSync);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing setting counts as enabled.
	 */
	public boolean isVibrateFeedback() {
		int mode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		return mode == 1;
	}
	
	public void setVibrateFeedback(boolean vibrateFeedback) {
		if (vibrateFeedback) {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED,
					1);
		} else {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED,
					0);
		}
	}
	
	/**
	 * Every setting other than VIBRATE_SETTING_OFF, including ONLY_SILENT, counts as on.
	 */
	public boolean isVibrationOn() {
		AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mode = manager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		return mode != AudioManager.VIBRATE_SETTING_OFF;
	}
	
	public void setVibrationOn(boolean vibration) {
		if (vibration) {
			mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		} else {
			mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		}
	}
	
	public int getRingMode() {
		int mode = mAudioManager.getRingerMode();
		return mode;
	}
	
	public void setRingMode(int mode) {
		mAudioManager.setRingerMode(mode);
	}
	
	/**
	 * A missing setting is read as 1, which reports airplane mode as on.
	 */
	public boolean isAirMode() {
		int mode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 1);
		return mode == 1;
	}
	
	/**
	 * Sync and haptic feedback are always turned off, Bluetooth is always switched off if on, and
	 * timeout, Wi-Fi and data depend on the user's preferences. The timeout becomes 15000 ms,
	 * which is 15 seconds.
	 */
	public void savePower() {
		// shorten screen timeout if enabled
		if (DeskBoosterSettings.savePowerTimeout(mContext)) {
			setScreenTimeout(15000);
		}
		
		setAutoSync(false);
		setVibrateFeedback(false);
		
		// save wifi if enabled
		if (DeskBoosterSettings.savePowerWifi(mContext)) {
			// Checking first avoids calling setWifiOn when Wi-Fi is already off, which would leave
			// a pending flag with no alarm armed.
			if (isWifiOn()) {
				setWifiOn(false);
			}
		}
		
		// save gprs if enabled
		if (DeskBoosterSettings.savePowerGprs(mContext)) {
			if (isGprsOn()) {
				setGprsOn(false);
			}
		}
		
		if (isBluetoothOn()) {
			setBluetoothOn(false);
		}
	}
	
	/**
	 * Writes the flag, then announces it with an ACTION_AIRPLANE_MODE_CHANGED broadcast whose
	 * "state" extra carries the new value.
	 */
	public void setAirMode(boolean airMode) {
		if (airMode) {
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		} else {
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		}
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	    intent.putExtra("state", airMode);
	    mContext.sendBroadcast(intent);
	}
	
	/**
	 * Charging estimates the time to full: 40% gives 183672*60/1000 = 11020. Discharging estimates
	 * the time to empty using the adjusted factor: 40% with 30 drain points gives 1142488*40/1000
	 * = 45699.
	 */
	public int calculatePowerLeft() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the last sticky battery broadcast without registering anything.
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);
		
		// get battery level
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// check if charging
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
		                      || status == BatteryManager.BATTERY_STATUS_FULL;
		int timeLeft;
		// get rate of discharge/charge
		if (isCharging) {
			long timePerPercent = DEFAULT_CHARGE_SPEED;
			// Float division avoids an integer 0, and the int cast then truncates, so 0.399
			// becomes 39.
			final float batteryPct = level / (float) scale;
			int batteryLevel = (int)(batteryPct * 100);
			int chargeLevel = 100 - batteryLevel;
			// The product is computed in long before dividing by 1000.
			long largeValue = timePerPercent * chargeLevel / 1000;
			timeLeft = (int) largeValue;
		} else {
			long timePerPercent = DEFAULT_DISCHARGE_SPEED;
			final float batteryPct = level / (float) scale;
			int batteryLevel = (int)(batteryPct * 100);
			timePerPercent = adjustTimePerPercent(timePerPercent);
			long largeValue = timePerPercent * batteryLevel / 1000;
			timeLeft = (int)largeValue;
		}
		return timeLeft;
	}
	
	/**
	 * Sums the drain points for the current settings and lowers the factor by that percentage. It
	 * calls isWifiOn, isGprsOn and isBluetoothOn, which refresh the mLast*State snapshots as a
	 * side effect.
	 */
	private long adjustTimePerPercent(long timePerPercent) {
		
		int percModify = 0;
		
		if (isWifiOn()) {
			percModify += DRAIN_WIFI;
		}
		if (!isAirMode()) {
			percModify += DRAIN_AIRMODE;
		}
		if (isBluetoothOn()) {
			percModify += DRAIN_BLUETOOTH;
		}
		if (isGprsOn()) {
			percModify += DRAIN_GPRS;
		}
		if (isGpsOn(mContext)) {
			percModify += DRAIN_GPS;
		}
		if (isVibrateFeedback()) {
			percModify += DRAIN_VIBRATION;
		}
		if (isAutoSync()) {
			percModify += DRAIN_AUTOSYNC;
		}
		if (isAutoLightness()) {
			percModify += DRAIN_SCREEN_BRIGHTNESS / 2;
		} else {
			// Scales linearly with brightness: 142 gives 142*20/255 = 11 points.
			percModify += (getScreenLightness() * DRAIN_SCREEN_BRIGHTNESS / MAXIMUM_BACKLIGHT);
		}
		// The timeout is in milliseconds, so 600000 (10 minutes) adds 5 and 60000 adds 0.
		percModify += (getScreenTimeout() * DRAIN_SCREEN_TIMEOUT / (10 * 60 * 1000));
		
		// The cap keeps the adjusted factor at 30% or more of the original.
		if (percModify > 70) {
			percModify = 70;
		}
		
		// percModify is promoted to long here, so the product cannot overflow int: 30 points turn
		// 1632125 into 1142488.
		long largeValue = timePerPercent - percModify * timePerPercent / 100;
		return largeValue;
	}
	
	/**
	 * A missing setting counts as rotation enabled.
	 */
	public boolean isRotationEnabled() {
		int mode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1);
		return mode == 1;
	}
	
	public void setRotationEnabled(boolean enable) {
		if (enable) {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}
}
