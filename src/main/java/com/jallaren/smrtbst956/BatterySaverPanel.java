/*
 * Drives a battery-saver panel: it shows battery percent and charge state, an estimated time-left
 * or charging-time readout, and a grid of toggle buttons for radios and phone settings that go
 * through SwitchController. Battery broadcasts feed updateBatteryInfo and then updateBatteryLeft.
 * Button clicks change a setting, mark the time-left view as shaking, and schedule a recompute.
 * Wifi, mobile data and Bluetooth clicks disable those three buttons until stateChanged reports
 * the new state. Changes in time left are animated on a worker thread that counts the displayed
 * minutes toward the new value, shows a gain or loss toast, and coordinates with onDestroy through
 * mExitFlag under this object's lock.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jallaren.smrtbst956.slidepanel.ActivityControlBase;
import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.slidepanel.SlidePanelScrollbar;
import com.jallaren.smrtbst956.utils._MyLog;
import com.jallaren.smrtbst956.widget.CustomBatteryView;
import com.jallaren.smrtbst956.widget.CustomTimerView;

public class BatterySaverPanel extends ActivityControlBase implements
		View.OnClickListener, SwitchController.SwitchStateChangeCallback {

	/**
	 * Total length in milliseconds of one count animation, divided evenly over its steps; for
	 * example 20 steps give 30 ms each.
	 */
	private static final long TIME_LEFT_ANIM_DURATION = 600;

	/**
	 * Reads and changes the device settings and reports radio state changes back through
	 * stateChanged.
	 */
	SwitchController sc;
	ImageView wifi_img, gprs_img, screen_img, screen_timeout_img, ring_img,
			vibrate_img, vibrate_fb_state, auto_sync_img, gps_img,
			screen_rotation_img, blue_tooth_img, air_mode_img;
	
	ProgressBar progressBar;
	CustomTimerView mTimeLeft;
	TextView mTimeLeftTitle, mChargeComplete, mChargingTimeLeft, memory_info;

	Handler mHandler = new Handler();

	BroadcastReceiver receiver;
	View mWifiBtn, mGprsBtn, mBtBtn;
	CustomBatteryView mBatteryLevelImage;
	TextView mBatteryText;
	ImageView mBatteryCharging;

	boolean mCharging;
	long mLastOptimizeTime = 0;
	int mKilledCount = 0;
	long mAvailMem1 = 0;
	int mPercent = 0;
	private Handler mToastHandler = new Handler();
	ToastHideRunnable mToastHideRunnable = new ToastHideRunnable();

	private Handler mDelayedUpdateHandler = new Handler();
	DelayedUpdateRunnalbe mDelayedUpdateRunnable = new DelayedUpdateRunnalbe();

	private Handler mAnimHandler = new Handler();
	AnimHideRunnable mAnimHideRunnable = new AnimHideRunnable();

	/**
	 * mSavingPower is true from the save-power click until AnimHideRunnable runs and blocks a
	 * second save-power run in that time. mExitFlag is set by onDestroy under this object's lock
	 * and is polled by the animation thread.
	 */
	boolean mSavingPower = false, mExitFlag = false;

	int mProgress = 0;
	/**
	 * Minutes of battery time last shown; the animation counts from this value and stores the new
	 * target here when it finishes.
	 */
	int mLastTimeLeft;

	/**
	 * Static, so count animations from every panel instance run one at a time.
	 */
	public static Object mLockUpdateTimeLeft = new Object();
	/**
	 * Non-null while an animation thread exists. updateBatteryLeft starts no new thread and skips
	 * direct updates until the thread clears it at the end of run.
	 */
	volatile UpdateTimeLeftThread mUpdateTimeLeftThread = null;

	public BatterySaverPanel(Activity parent, SlidePanelScrollbar slidePanelScrollbar) {
		super(parent, slidePanelScrollbar);
		mSlidePanelScrollbar = slidePanelScrollbar;
	}

	/**
	 * Splits seconds into total hours and leftover minutes without wrapping hours into days: 5400
	 * gives 1 hour 30 minutes, and 90000 gives 25 hours 0 minutes. The unit words come from string
	 * resources.
	 */
	String formatIntoHHMMSS(int secsIn) {
		int days = secsIn / 86400, hours = secsIn / 3600, remainder = secsIn % 3600, minutes = remainder / 60;

		String res = "";
		res += hours + mParentActivity.getString(R.string.bm_ihours);
		res += "";
		res += minutes + mParentActivity.getString(R.string.bm_iminutes);

		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initResource must run before the first updateBatteryInfo, because that method writes
		// into the views it looks up.
		super.onCreate(savedInstanceState);
		_MyLog.d("BatterySaver create begin");

		sc = new SwitchController(mParentActivity, this);

		mExitFlag = false;
		mProgress = 100;
		mLastTimeLeft = 0;

		initResource();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBatteryInfo(intent);
				updateBatteryLeft(false);
			}
		};

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky battery action returns the last battery
		// intent, so the display is filled in at once rather than waiting for the next broadcast.
		Intent batteryStatus = mParentActivity.registerReceiver(null, ifilter);
		updateBatteryInfo(batteryStatus);
		mParentActivity.registerReceiver(receiver, filter);

		_MyLog.d("BatterySaver create end");
		updateBatteryLeft(false);
		refreshInterface();
	}

	/**
	 * Does nothing when the intent is null or the scale is 0, which avoids a division by zero.
	 */
	private void updateBatteryInfo(Intent intent) {
		if (intent != null) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			// A full battery counts as charging, so a plugged-in phone at 100% shows "charge
			// complete" and not a discharge estimate.
			mCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;

			if (scale != 0) {
				// Integer percent, for example level 45 on scale 100 gives 45, and level 3 on
				// scale 4 gives 75.
				mPercent = (level * 100) / scale;

				String percentView = mPercent + "%";
				mBatteryText.setText(percentView);

				if (mPercent == 100 || !mCharging)
					mBatteryCharging.setVisibility(View.GONE);
				else
					mBatteryCharging.setVisibility(View.VISIBLE);

				mBatteryLevelImage.setPercent(mPercent);
				mBatteryLevelImage.postInvalidate();

				// Three display states: discharging shows the minute counter, charging below 100%
				// shows the charging-time text, and charging at 100% shows only the
				// charge-complete label.
				if (!mCharging || mPercent != 100) {
					mChargeComplete.setVisibility(View.INVISIBLE);

					if (mCharging) {
						mTimeLeftTitle.setText(R.string.charging_time_left);
						mTimeLeft.setVisibility(View.INVISIBLE);
						mChargingTimeLeft.setVisibility(View.VISIBLE);
					} else {
						mTimeLeftTitle.setText(R.string.time_left);
						mTimeLeft.setVisibility(View.VISIBLE);
						mChargingTimeLeft.setVisibility(View.INVISIBLE);
					}
				} else {
					mChargeComplete.setVisibility(View.VISIBLE);
					mChargingTimeLeft.setVisibility(View.INVISIBLE);
					mTimeLeft.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Attaches this panel as the click listener for every toggle and keeps the views the other
	 * methods update. The wifi, mobile data and Bluetooth views are kept as fields so
	 * disableButtons and enableButtons can reach them.
	 */
	private void initResource() {
		mParentActivity.findViewById(R.id.save_power_btn).setOnClickListener(this);

		mWifiBtn = mParentActivity.findViewById(R.id.wifi);
		mWifiBtn.setOnClickListener(this);

		mGprsBtn = mParentActivity.findViewById(R.id.gprs);
		mGprsBtn.setOnClickListener(this);

		mBtBtn = mParentActivity.findViewById(R.id.blue_tooth);
		mBtBtn.setOnClickListener(this);

		mParentActivity.findViewById(R.id.screen_lightness).setOnClickListener(this);
		mParentActivity.findViewById(R.id.screen_timeout).setOnClickListener(this);
		mParentActivity.findViewById(R.id.ring).setOnClickListener(this);
		mParentActivity.findViewById(R.id.vibrate).setOnClickListener(this);
		mParentActivity.findViewById(R.id.vibrate_feedback).setOnClickListener(this);
		mParentActivity.findViewById(R.id.auto_sync).setOnClickListener(this);
		mParentActivity.findViewById(R.id.gps).setOnClickListener(this);
		mParentActivity.findViewById(R.id.screen_rotation).setOnClickListener(this);
		mParentActivity.findViewById(R.id.air_mode).setOnClickListener(this);

		mParentActivity.findViewById(R.id.settings_image).setOnClickListener(this);

		mBatteryLevelImage = (CustomBatteryView) mParentActivity
				.findViewById(R.id.battery_level);
		mBatteryCharging = (ImageView) mParentActivity
				.findViewById(R.id.battery_charging);
		mBatteryText = (TextView) mParentActivity.findViewById(R.id.battery_percent);

		progressBar = (ProgressBar) mParentActivity
				.findViewById(R.id.memory_progress);

		mTimeLeft = (CustomTimerView) mParentActivity
				.findViewById(R.id.time_left_text);
		// Mode 2 is the same mode onClick sets while another radio change is still pending.
		mTimeLeft.setMode(2);

		mTimeLeftTitle = (TextView) mParentActivity.findViewById(R.id.time_left_title);
		mChargeComplete = (TextView) mParentActivity
				.findViewById(R.id.charge_complete);

		mChargingTimeLeft = (TextView) mParentActivity
				.findViewById(R.id.charge_time_left);

		memory_info = (TextView) mParentActivity.findViewById(R.id.memory_info);
		
		wifi_img = (ImageView) mParentActivity.findViewById(R.id.wifi_img);
		gprs_img = (ImageView) findViewById(R.id.gprs_img);
		screen_img = (ImageView) findViewById(R.id.screen_img);
		screen_timeout_img = (ImageView) findViewById(R.id.screen_timeout_img);
		ring_img = (ImageView) findViewById(R.id.ring_img);
		vibrate_img = (ImageView) findViewById(R.id.vibrate_img);
		vibrate_fb_state = (ImageView) findViewById(R.id.vibrate_fb_state);
		auto_sync_img = (ImageView) findViewById(R.id.auto_sync_img);
		gps_img = (ImageView) findViewById(R.id.gps_img);
		screen_rotation_img = (ImageView) findViewById(R.id.screen_rotation_img);
		blue_tooth_img = (ImageView) findViewById(R.id.blue_tooth_img);
		air_mode_img = (ImageView) findViewById(R.id.air_mode_img);
	}

	View findViewById(int id) {
		return mParentActivity.findViewById(id);
	}

	@Override
	protected void onResume() {
		// The GPS case in onClick sets no icon level, so the GPS icon is read again here whenever
		// the panel resumes.
		gps_img.getBackground().setLevel(sc.isGpsOn(mParentActivity)?0:1);

		mTimeLeft.stopShaking();

		super.onResume();
	}

	/**
	 * calculatePowerLeft() is divided by 60 to get the minutes given to setMinutes. With anim true
	 * and not charging, it starts a counting thread only if none is running. Otherwise it sets the
	 * value at once, but only when no thread is running, so a direct update never overwrites an
	 * animation in progress.
	 */
	private void updateBatteryLeft(boolean anim) {
		if (anim && !mCharging) {

			if (mUpdateTimeLeftThread == null) {
				mUpdateTimeLeftThread = new UpdateTimeLeftThread(anim,
						sc.calculatePowerLeft() / 60);
				mUpdateTimeLeftThread.start();
			}

		} else {
			if (mUpdateTimeLeftThread == null) {
				mLastTimeLeft = sc.calculatePowerLeft() / 60;

				// While charging, the estimate is shown as styled text in mChargingTimeLeft, not
				// in the minute counter.
				if (mCharging) {
					updateTimeLeftText();
				} else {
					mTimeLeft.setMinutes(mLastTimeLeft);
					mTimeLeft.postInvalidate();
				}
			}
		}
	}

	/**
	 * Builds the charging estimate with the hour and minute numbers in green at 20 dp, converted
	 * to pixels through the display density. For example mLastTimeLeft 135 gives hour 2 and min
	 * 15, and uses the hour format because hour is greater than 0.
	 */
	private void updateTimeLeftText() {
		int size = (int) (20 * mParentActivity.getResources().getDisplayMetrics().density);

		int hour = mLastTimeLeft / 60;
		int min = mLastTimeLeft % 60;

		String hourStr = String.format("%d", hour);
		String minStr = String.format("%d", min);

		if (hour > 0) {
			String fmt = mParentActivity.getResources().getString(
					R.string.estimated_time_fmt);

			int hourStart = fmt.indexOf("%1$s");
			// Both placeholders must be present, and %1$s must come before %2$s, for the offset
			// arithmetic below to land on the minute digits.
			int minStart = fmt.indexOf("%2$s");

			// "%1$s" (4 chars) is replaced by the hour text, shifting the minute position
			minStart -= 4 - hourStr.length();

			String total = String.format(fmt, hourStr, minStr);
			SpannableStringBuilder style = new SpannableStringBuilder(total);

			int greenColor = mParentActivity.getResources().getColor(
					R.color.charge_complete_green_text);

			style.setSpan(new ForegroundColorSpan(greenColor), hourStart,
					hourStart + hourStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(greenColor), minStart, minStart
					+ minStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(size), hourStart, hourStart
					+ hourStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(size), minStart, minStart
					+ minStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mChargingTimeLeft.setText(style);
		} else {

			String fmt = mParentActivity.getResources().getString(
					R.string.estimated_time_fmt_m);

			// With only one placeholder, its index is also where the minute digits start after
			// formatting.
			int minStart = fmt.indexOf("%1$s");

			String total = String.format(fmt, minStr);
			SpannableStringBuilder style = new SpannableStringBuilder(total);

			int greenColor = mParentActivity.getResources().getColor(
					R.color.charge_complete_green_text);

			style.setSpan(new ForegroundColorSpan(greenColor), minStart, minStart
					+ minStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(size), minStart, minStart
					+ minStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mChargingTimeLeft.setText(style);
		}
	}

	/**
	 * Sets every icon from the current settings through drawable levels: for the on/off toggles
	 * level 0 means on and 1 means off.
	 */
	private void refreshInterface() {
		_MyLog.d("refreshInterface begin");

		_MyLog.d("refreshInterface wifi state:" + sc.isWifiOn());
		wifi_img.getBackground().setLevel(sc.isWifiOn()?0:1);
		gprs_img.getBackground().setLevel((sc.isGprsOn() && sc.hasGprs())?0:1);
		blue_tooth_img.getBackground().setLevel(sc.isBluetoothOn()?0:1);
		vibrate_img.getBackground().setLevel(sc.isVibrationOn()?0:1);
		vibrate_fb_state.getBackground().setLevel(sc.isVibrateFeedback()?0:1);
		auto_sync_img.getBackground().setLevel(sc.isAutoSync()?0:1);
		gps_img.getBackground().setLevel(sc.isGpsOn(mParentActivity)?0:1);
		air_mode_img.getBackground().setLevel(sc.isAirMode()?0:1);

		int screenBrightness = sc.getScreenLightness();
		// Auto brightness gets level 4. Manual values map to 0 below 105, 1 for 105 to 179, 2 for
		// 180 to 254 and 3 at exactly 255.
		if (sc.isAutoLightness()) {
			screen_img.getBackground().setLevel(4);
		} else if (screenBrightness < 105) {
			screen_img.getBackground().setLevel(0);
		} else if (screenBrightness < 180) {
			screen_img.getBackground().setLevel(1);
		} else if (screenBrightness < 255) {
			screen_img.getBackground().setLevel(2);
		} else if (screenBrightness == 255) {
			screen_img.getBackground().setLevel(3);
		}

		// Timeouts of 15, 30, 60 and 120 seconds map to levels 0 to 3, and any other value maps to
		// 4.
		int time = sc.getScreenTimeout() / 1000;
		if (time == 15) {
			screen_timeout_img.getBackground().setLevel(0);
		} else if (time == 30) {
			screen_timeout_img.getBackground().setLevel(1);
		} else if (time == 60) {
			screen_timeout_img.getBackground().setLevel(2);
		} else if (time == 120) {
			screen_timeout_img.getBackground().setLevel(3);
		} else {
			screen_timeout_img.getBackground().setLevel(4);
		}

		int state = sc.getRingMode();
		// Silent and vibrate both show the ring icon as off; only normal mode shows it as on.
		if (state == AudioManager.RINGER_MODE_SILENT ||
			state == AudioManager.RINGER_MODE_VIBRATE) {
			ring_img.getBackground().setLevel(1);
		} else if (state == AudioManager.RINGER_MODE_NORMAL) {
			ring_img.getBackground().setLevel(0);
		}
		
		if (sc.isRotationEnabled()) {
			screen_rotation_img.getBackground().setLevel(0);
		} else {
			screen_rotation_img.getBackground().setLevel(1);
		}
		_MyLog.d("refreshInterface end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops SwitchController's own listening before this panel's battery receiver is removed.
		// An exception from unregistering is caught so the rest of the teardown still runs.
		sc.unregisterReceiver();

		try {
			mParentActivity.unregisterReceiver(receiver);
		} catch (Exception ex) {
		}

		// Taken under the same lock the animation loop holds for each step, so the flag is seen at
		// the next step and the loop stops.
		synchronized (this) {
			mExitFlag = true;
		}
		mDelayedUpdateHandler.removeCallbacks(mDelayedUpdateRunnable);

		mTimeLeft.destroy();
		mBatteryLevelImage.destroy();
	}

	/**
	 * Each case records an analytics event and then applies its toggle. A color toast still on
	 * screen is hidden first so it does not cover the result.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		
		if (SlidePanel.mSelf != null && SlidePanel.mSelf.showingColorToast()) {
			SlidePanel.mSelf.hideColorToast();
		}

		switch (view.getId()) {
		case R.id.wifi: {
			FlurryAgent.onEvent("toggleWIFI");
			
			boolean result;
			if (sc.isWifiOn()) {
				result = false;
			} else {
				result = true;
			}
			_MyLog.d("expect setting wifi:" + result);
			sc.setWifiOn(result);
			_MyLog.d("quick test for wifi state:" + sc.isWifiOn());

			// Level 2 is the in-progress icon; stateChanged replaces it once the radio reports its
			// new state.
			wifi_img.getBackground().setLevel(2);

			if (!mCharging) {
				// Mode 2 is chosen when another radio change is still pending. Otherwise mode 1 is
				// used when turning on and mode 0 when turning off, the same modes the count
				// animation uses for shrinking and growing time.
				if (sc.pendingGprs() || sc.pendingBt()) {
					mTimeLeft.setMode(2);
				} else if (result) {
					mTimeLeft.setMode(1);
				} else {
					mTimeLeft.setMode(0);
				}

				mTimeLeft.startShaking();
			}
			// Wifi, mobile data and Bluetooth stay unclickable until stateChanged or
			// AnimHideRunnable calls enableButtons.
			disableButtons();
		}
			break;
		case R.id.gprs: {
			FlurryAgent.onEvent("toggleGPRS");
			
			if (sc.hasGprs()) {
				boolean result;
				if (sc.isGprsOn()) {
					result = false;
				} else {
					result = true;
				}

				gprs_img.getBackground().setLevel(2);

				sc.setGprsOn(result);

				if (!mCharging) {
					if (sc.pendingWifi() || sc.pendingBt()) {
						mTimeLeft.setMode(2);
					} else if (result) {
						mTimeLeft.setMode(1);
					} else {
						mTimeLeft.setMode(0);
					}
					mTimeLeft.startShaking();
				}
				disableButtons();
			} else {
				// Without mobile data hardware only a toast is shown, and the buttons stay
				// enabled.
				SlidePanel.mSelf.showToastAutoClose(R.string.no_mobile_network);
			}
		}
			break;
		case R.id.screen_lightness: {
			FlurryAgent.onEvent("toggleLightness");
			
			toggleBrightness(false);
		}
			break;
		case R.id.screen_timeout: {
			FlurryAgent.onEvent("toggleTimeout");
			
			// Cycles the timeout 15 → 30 → 60 → 120 → 600 → 15 seconds; any value outside this
			// list jumps to 600. Only the step down to 15 s counts as a gain in time left.
			int time = sc.getScreenTimeout() / 1000;

			if (time == 600) {
				sc.setScreenTimeout(15000);
				screen_timeout_img.getBackground().setLevel(0);

				setTimeLeftState(false);
			} else if (time == 15) {
				sc.setScreenTimeout(30000);
				screen_timeout_img.getBackground().setLevel(1);

				setTimeLeftState(true);
			} else if (time == 30) {
				sc.setScreenTimeout(60000);
				screen_timeout_img.getBackground().setLevel(2);

				setTimeLeftState(true);
			} else if (time == 60) {
				sc.setScreenTimeout(120000);
				screen_timeout_img.getBackground().setLevel(3);

				setTimeLeftState(true);
			} else {
				sc.setScreenTimeout(600000);
				screen_timeout_img.getBackground().setLevel(4);

				setTimeLeftState(true);
			}
			// The new estimate is computed 800 ms later, so quick repeated taps cause only one
			// recompute.
			postDelayedUpdate();
		}
			break;
		case R.id.ring: {
			FlurryAgent.onEvent("toggleRing");
			
			// The vibration setting is saved before the ring mode changes and written back
			// afterwards. The icon then shows whatever value the device reports.
			boolean vibration = sc.isVibrationOn();
			int mode = sc.getRingMode();

			if (mode == AudioManager.RINGER_MODE_SILENT || 
				mode == AudioManager.RINGER_MODE_VIBRATE) {
				ring_img.getBackground().setLevel(0);
				sc.setRingMode(AudioManager.RINGER_MODE_NORMAL);
			} else if (sc.getRingMode() == AudioManager.RINGER_MODE_NORMAL) {
				ring_img.getBackground().setLevel(1);
				if (sc.isVibrationOn()) {
					sc.setRingMode(AudioManager.RINGER_MODE_VIBRATE);
				} else {
					sc.setRingMode(AudioManager.RINGER_MODE_SILENT);
				}
			}
			
			sc.setVibrationOn(vibration);
			vibration = sc.isVibrationOn();
			vibrate_img.getBackground().setLevel(vibration?0:1);
		}
			break;
		case R.id.vibrate: {
			FlurryAgent.onEvent("toggleVibrate");
			
			boolean result;
			if (sc.isVibrationOn()) {
				result = false;
			} else {
				result = true;
			}

			vibrate_img.getBackground().setLevel(result?0:1);
			sc.setVibrationOn(result);

			// Keeps the ringer consistent with vibration: silent becomes vibrate when vibration is
			// turned on, and vibrate becomes silent when it is turned off.
			int modeRing = sc.getRingMode();
			if (modeRing == AudioManager.RINGER_MODE_SILENT && result) {
				sc.setRingMode(AudioManager.RINGER_MODE_VIBRATE);
			} else if (modeRing == AudioManager.RINGER_MODE_VIBRATE && !result) {
				sc.setRingMode(AudioManager.RINGER_MODE_SILENT);
			}
		}
			break;
		case R.id.vibrate_feedback: {
			FlurryAgent.onEvent("toggleVibratefeedback");
			
			boolean result;
			if (sc.isVibrateFeedback()) {
				result = false;
			} else {
				result = true;
			}

			vibrate_fb_state.getBackground().setLevel(result?0:1);

			sc.setVibrateFeedback(result);

			postDelayedUpdate();
			setTimeLeftState(result);
		}
			break;
		case R.id.auto_sync: {
			FlurryAgent.onEvent("toggleAutoSync");


			boolean result;
			if (sc.isAutoSync()) {
				result = false;
			} else {
				result = true;
			}

			auto_sync_img.getBackground().setLevel(result?0:1);

			sc.setAutoSync(result);

			postDelayedUpdate();
			setTimeLeftState(result);
		}
			break;

		case R.id.gps: {
			FlurryAgent.onEvent("toggleGPS");

			sc.setGpsOn(mParentActivity);
		}
			break;
		case R.id.screen_rotation: {
			FlurryAgent.onEvent("toggleScreenRotation");
			
			boolean result;
			if (sc.isRotationEnabled()) {
				result = false;
			} else {
				result = true;
			}

			sc.setRotationEnabled(result);

			if (result) {
				screen_rotation_img.getBackground().setLevel(0);
			} else {
				screen_rotation_img.getBackground().setLevel(1);
			}

		}
			break;
		case R.id.blue_tooth: {
			FlurryAgent.onEvent("toggleBT");
			
			boolean result;
			if (sc.isBluetoothOn()) {
				result = false;
			} else {
				result = true;
			}

			blue_tooth_img.getBackground().setLevel(2);

			sc.setBluetoothOn(result);

			if (!mCharging) {
				if (sc.pendingWifi() || sc.pendingGprs()) {
					mTimeLeft.setMode(2);
				} else if (result) {
					mTimeLeft.setMode(1);
				} else {
					mTimeLeft.setMode(0);
				}
				mTimeLeft.startShaking();
			}
			disableButtons();
		}
			break;
		case R.id.air_mode: {
			FlurryAgent.onEvent("toggleAirmode");
			
			boolean result;
			if (sc.isAirMode()) {
				result = false;
			} else {
				result = true;
			}
			
			air_mode_img.getBackground().setLevel(result?0:1);
			// Writes the inverse of the air mode state as read again at this point, not the result
			// value computed above.
			sc.setAirMode(!sc.isAirMode());

			postDelayedUpdate();
			setTimeLeftState(!result);
		}
			break;
		case R.id.settings_image: {
			FlurryAgent.onEvent("PressSettings");

			mParentActivity.startActivity(new Intent(
					mParentActivity, SettingsActivity.class));
		}
			break;
		case R.id.save_power_btn: {
			// Runs once per save-power cycle: scrolling is locked, the three radio buttons are
			// disabled, and AnimHideRunnable undoes both after 6000 ms.
			if (!mSavingPower) {
				FlurryAgent.onEvent("pressSavingPower");
				
				SlidePanel.mLockScroll = true;
				
				mSavingPower = true;
				// Clears the never-save flag before sc.savePower() runs.
				DeskBoosterSettings.setNeverSavePower(mParentActivity, false);
				sc.savePower();

				toggleBrightness(true);

				// Brightness shows as level 4 after save power, whatever level toggleBrightness
				// set just before.
				screen_img.getBackground().setLevel(4);

				toggleSavePowerSwitches();

				if (SlidePanel.mSelf != null) {
					SlidePanel.mSelf.showAnimation(R.string.start_save_power);

					mAnimHandler.removeCallbacks(mAnimHideRunnable);
					mAnimHandler.postDelayed(mAnimHideRunnable, 6000);
				}

				setTimeLeftState(false);
				if (!mCharging) {
					mTimeLeft.setMode(0);
				}

				mTimeLeft.startShaking();
				disableButtons();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity. Any
	 * exception, such as no app able to open the link, is printed and not rethrown.
	 */
	public static void downloadAV(Context context) {
		String url = "market://details?id=com.jallaren.smrtbst956&referrer=utm_source%3DMG20%26utm_medium%3Dmain1main3%26utm_campaign%3DMG20";

		try {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While discharging, true selects mode 1 (time left expected to drop) and false selects mode 0
	 * (time left expected to grow), and the counter starts shaking. While charging, nothing
	 * happens.
	 */
	private void setTimeLeftState(boolean result) {
		if (!mCharging) {
			if (result) {
				mTimeLeft.setMode(1);
			} else {
				mTimeLeft.setMode(0);
			}
			mTimeLeft.startShaking();
		}
	}

	/**
	 * Updates only the icons for the settings save power changes. The timeout icon is set to its
	 * 15-second level only when the settings allow save power to change the timeout.
	 */
	private void toggleSavePowerSwitches() {
		if (DeskBoosterSettings.savePowerTimeout(mParentActivity)) {
			screen_timeout_img.getBackground().setLevel(0);
		}
		vibrate_fb_state.getBackground().setLevel(1);
		auto_sync_img.getBackground().setLevel(1);
	}

	String getString(int id) {
		return mParentActivity.getString(id);
	}

	void enableButtons() {
		mWifiBtn.setClickable(true);
		mGprsBtn.setClickable(true);
		mBtBtn.setClickable(true);
	}

	void disableButtons() {
		mWifiBtn.setClickable(false);
		mGprsBtn.setClickable(false);
		mBtBtn.setClickable(false);
	}

	@Override
	public void stateChanged(int state) {
		switch (state) {
		case 0: {
			boolean result = sc.isWifiOn();
			wifi_img.getBackground().setLevel(result?0:1);

			if (!mSavingPower) {
				updateBatteryLeft(true);
				mTimeLeft.stopShaking();

				enableButtons();
			}
		}
			break;
		case 1: {
			boolean result = sc.isGprsOn();
			gprs_img.getBackground().setLevel(result?0:1);

			if (!mSavingPower) {
				updateBatteryLeft(true);
				mTimeLeft.stopShaking();

				enableButtons();
			}
		}
			break;
		case 2: {
			boolean result = sc.isBluetoothOn();
			blue_tooth_img.getBackground().setLevel(result?0:1);

			if (!mSavingPower) {
				updateBatteryLeft(true);
				mTimeLeft.stopShaking();

				enableButtons();
			}
		}
			break;
		default: {
			refreshInterface();

			if (!mSavingPower) {
				updateBatteryLeft(true);
				mTimeLeft.stopShaking();
			}
		}
			break;
		}
	}

	private void postDelayedUpdate() {
		mDelayedUpdateHandler.removeCallbacks(mDelayedUpdateRunnable);
		mDelayedUpdateHandler.postDelayed(mDelayedUpdateRunnable, 800);
	}

	@Override
	protected void onInShowWindow() {
		super.onInShowWindow();
	}

	/**
	 * The level returned by SlidePanel is used both as the icon level and as the hint: 0 or 4
	 * means time left grows. During save power the caller handles the time-left state itself, so
	 * both steps are skipped.
	 */
	private void toggleBrightness(boolean savePower) {
		if (SlidePanel.mSelf != null) {
			int result = SlidePanel.mSelf.toggleBrightness(savePower, sc);

			screen_img.getBackground().setLevel(result);

			if (!savePower) {
				if (result == 0 || result == 4) {
					setTimeLeftState(false);
				} else {
					setTimeLeftState(true);
				}
				postDelayedUpdate();
			}
		}
	}
	
	/**
	 * Runs 800 ms after the last settings change: it stops the shaking and starts an animated
	 * recompute of time left.
	 */
	private class DelayedUpdateRunnalbe implements Runnable {
		public void run() {
			mTimeLeft.stopShaking();

			updateBatteryLeft(true);
		}
	}

	/**
	 * Posted 2500 ms after a gain or loss toast is shown. It hides the toast and redraws the
	 * counter the toast was covering.
	 */
	private class ToastHideRunnable implements Runnable {
		public void run() {
			if (SlidePanel.mSelf != null) {
				SlidePanel.mSelf.hideColorToast();
				mTimeLeft.postInvalidate();
			}
		}
	}

	private class AnimHideRunnable implements Runnable {
		public void run() {
			// Counts completed save-power runs. At a count of 6 or more, if review prompting is
			// still enabled, the rating dialog is shown and the count starts again at 0; otherwise
			// the count goes up by one.
			if (mSavingPower) {
				int count = DeskBoosterSettings
						.operationCount(mParentActivity);
				if (count >= 6
						&& DeskBoosterSettings.promptReview(mParentActivity)) {
					CommonDialogActivity.showDialog(mParentActivity, null,
							mParentActivity.getResources().getString(
									R.string.market_rate_prompt),
							CommonDialogActivity.TYPE_RATE);
					count = 0;
					DeskBoosterSettings.setOperationCount(mParentActivity,
							count);
				} else {
					count++;
					DeskBoosterSettings.setOperationCount(mParentActivity,
							count);
				}

				mSavingPower = false;
			}

			if (SlidePanel.mSelf != null) {
				SlidePanel.mSelf.stopAnimation();
			}

			// Ends the save-power cycle: it recomputes time left with animation and unlocks
			// scrolling and the radio buttons that the click locked.
			updateBatteryLeft(true);
			mTimeLeft.stopShaking();

			SlidePanel.mLockScroll = false;
			enableButtons();
		}
	}

	private class UpdateTimeLeftThread extends Thread {
		boolean mAnim = false;
		int mTimeLeftMin = 0;

		public UpdateTimeLeftThread(boolean anim, int timeLeft) {
			mAnim = anim;
			mTimeLeftMin = timeLeft;
			_MyLog.d("UpdateTimeLeftThread init with time left" + timeLeft);
		}

		/**
		 * Counts the displayed minutes from mLastTimeLeft to the new value in at most 20 steps
		 * within TIME_LEFT_ANIM_DURATION. Before counting, it shows a green or red toast for the
		 * gain or loss.
		 */
		public void run() {
			synchronized (mLockUpdateTimeLeft) {

				int min = mTimeLeftMin;
				final int ANIM_COUNT = 20;
				int animCount = ANIM_COUNT;
				int step = 0;

				final int diff = min - mLastTimeLeft;
				// Integer division truncates toward zero: diff 45 gives step 2 over 20 steps, and
				// diff -50 gives step -2. A small diff such as 7 gives step 0, which becomes step
				// 1 over 7 steps of 85 ms each.
				step = diff / ANIM_COUNT;

				if (diff > 0 && 0 == step) {
					step = 1;
					animCount = diff;
				} else if (diff < 0 && 0 == step) {
					step = -1;
					animCount = -diff;
				}

				if (mAnim && 0 != diff && 0 != step && animCount > 0) {
					// Show the change toast on the UI thread and wait until it is done
					synchronized (mWaitSinalLock) {
						mParentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (diff > 0) {
									// For example diff 75 gives 1 hour and 15 minutes in the
									// hour-and-minute text; below 60 only the minute text is used.
									int hourAdd = diff / 60;
									int minAdd = diff % 60;
									String text = "";

									if (hourAdd == 0) {
										text = mParentActivity
												.getResources()
												.getString(
														R.string.battery_prolonged_min,
														minAdd);
									} else {
										text = mParentActivity
												.getResources()
												.getString(
														R.string.battery_prolonged_hour_min,
														hourAdd, minAdd);
									}

									if (SlidePanel.mSelf != null) {
										SlidePanel.mSelf.showGreenToast(text);

										mToastHandler
												.removeCallbacks(mToastHideRunnable);
										mToastHandler.postDelayed(
												mToastHideRunnable, 2500);
									}

								} else if (diff < 0) {
									int hourAdd = -diff / 60;
									int minAdd = -diff % 60;
									String text = "";

									if (hourAdd == 0) {
										text = mParentActivity
												.getResources()
												.getString(
														R.string.battery_deduced_min,
														minAdd);
									} else {
										text = mParentActivity
												.getResources()
												.getString(
														R.string.battery_deduced_hour_min,
														hourAdd, minAdd);
									}

									if (SlidePanel.mSelf != null) {
										SlidePanel.mSelf.showRedToast(text);

										mToastHandler
												.removeCallbacks(mToastHideRunnable);
										mToastHandler.postDelayed(
												mToastHideRunnable, 2500);
									}
								}

								synchronized (mWaitSinalLock) {
									mWaitSinalLock.notify();
								}
							}
						});

						try {
							mWaitSinalLock.wait();
						} catch (Exception e) {
						}
					}

					// Each step aims to take interval ms in total; the time already spent is
					// subtracted before sleeping.
					long interval = TIME_LEFT_ANIM_DURATION / animCount;
					long lastTime = System.currentTimeMillis();

					// A growing estimate is drawn in mode 0 and a shrinking one in mode 1.
					if (step > 0) {
						mTimeLeft.setMode(0);
					} else {
						mTimeLeft.setMode(1);
					}

					for (int i = 0; i < animCount; i++) {
						// Each step holds this object's lock, including its sleep, so onDestroy
						// waits at most about one interval before mExitFlag is set. Checking it
						// here stops the loop on the next step.
						synchronized (BatterySaverPanel.this) {
							if (mExitFlag) {
								break;
							}

							boolean isLastOne = false;

							// The last step is forced to the target, and any value that reaches or
							// passes the target is clamped to it. For example, from 300 with step
							// 2 and 20 steps, the values are 300, 302, … 336, then 345 at the 20th
							// step.
							int minShown = mLastTimeLeft + i * step;
							if (i == animCount - 1) {
								minShown = mTimeLeftMin;
							}

							if (minShown >= min && step > 0) {
								minShown = min;
								isLastOne = true;
							} else if (minShown <= min && step < 0) {
								minShown = min;
								isLastOne = true;
							}

							mTimeLeft.setMinutes(minShown);
							mParentActivity.runOnUiThread(new Runnable() {
								public void run() {
									mTimeLeft.invalidate();
								}
							});

							long waitTime = interval
									- (System.currentTimeMillis() - lastTime);
							if (waitTime > 0) {
								try {
									Thread.sleep(waitTime);
								} catch (Exception ex) {
								}
							}
							lastTime = System.currentTimeMillis();

							if (isLastOne) {
								break;
							}
						}
					}
				} else {
					mTimeLeft.setMinutes(min);
					mTimeLeft.postInvalidate();
				}

				// Records the target as shown even if the loop stopped early. Clearing the thread
				// field then lets updateBatteryLeft start the next update.
				mLastTimeLeft = mTimeLeftMin;

				mUpdateTimeLeftThread = null;
			}
		}
	}

	/**
	 * Static lock used only for the handshake between the animation thread and the toast runnable
	 * on the UI thread.
	 */
	private static Object mWaitSinalLock = new Object();
}
