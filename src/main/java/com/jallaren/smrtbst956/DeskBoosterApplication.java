package com.jallaren.smrtbst956;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jallaren.smrtbst956.data.TaskManagerService;

/**
 * Owns the one desk icon and drives it from the app's own broadcasts; also runs the shake
 * detector while shaking is enabled.
 */
public class DeskBoosterApplication extends Application implements SensorEventListener {
	public static final String ACTION_SHOW_ICON = "com.jallaren.smrtbst956.showicon";
	public static final String ACTION_HIDE_ICON = "com.jallaren.smrtbst956.hideicon";
	public static final String ACTION_UPDATE_ICON = "com.jallaren.smrtbst956.updateicon";
	public static final String ACTION_RESET = "com.jallaren.smrtbst956.reset";
	public static final String ACTION_APP_INSTALL = "com.jallaren.smrtbst956.appinstall";

	/**
	 * The antivirus promote bubble shows at most once a day and talks for 10 s.
	 */
	private static final long PROMOTE_AV_INTERVAL = 24 * 3600 * 1000;
	private static final long PROMOTE_AV_TALK_TIME = 10000;

	/**
	 * A shake is an acceleration beyond gravity of more than 1.5 g, which a firm shake reaches on a
	 * +-2 g accelerometer (at most about 2.46 g beyond gravity); shakes closer than 2 s count once.
	 */
	private static final float SHAKE_THRESHOLD = 1.5f * SensorManager.GRAVITY_EARTH;
	private static final long SHAKE_INTERVAL = 2000;

	DeskIcon mDeskIcon = null;
	SensorManager mSensorManager = null;
	long mLastShakeTime = 0;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mDeskIcon == null || action == null) {
				return;
			}
			if (ACTION_SHOW_ICON.equals(action)) {
				if (DeskBoosterSettings.deskIconEnabled(context)) {
					mDeskIcon.show();
				}
			} else if (ACTION_HIDE_ICON.equals(action)) {
				mDeskIcon.close();
			} else if (ACTION_UPDATE_ICON.equals(action)) {
				mDeskIcon.updateIconVisibility(true);
			} else if (ACTION_RESET.equals(action)) {
				mDeskIcon.resetAssEvent();
				mDeskIcon.closeText();
				DeskBoosterService.resetCount();
			} else if (ACTION_APP_INSTALL.equals(action)) {
				long now = System.currentTimeMillis();
				long last = DeskBoosterSettings.lastPromoteAvTime(context);
				if (now < last || now - last > PROMOTE_AV_INTERVAL) {
					DeskBoosterSettings.setLastPromoteAvTime(context, now);
					mDeskIcon.setAssEvent(DeskIcon.ASS_EVENT_PROMOTE_AV);
					mDeskIcon.assistantTalk(getString(R.string.promote_av), PROMOTE_AV_TALK_TIME);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHOW_ICON);
		filter.addAction(ACTION_HIDE_ICON);
		filter.addAction(ACTION_UPDATE_ICON);
		filter.addAction(ACTION_RESET);
		filter.addAction(ACTION_APP_INSTALL);
		registerReceiver(mReceiver, filter);
		if (DeskBoosterSettings.shakeEnabled(this)) {
			startShakeDetector();
		}
	}

	/**
	 * Makes the desk icon on the first call; with reload, a shown icon is closed and made anew.
	 * The service calls this on every create, so launcher detection starts with it while the desk
	 * icon is enabled (the command and broadcast arrive after the icon is made).
	 */
	public void initData(boolean reload) {
		if (DeskBoosterSettings.deskIconEnabled(this)) {
			enableDeskIcon(true);
		}
		if (mDeskIcon != null && !reload) {
			return;
		}
		if (mDeskIcon != null) {
			mDeskIcon.close();
		}
		mDeskIcon = new DeskIcon(this);
	}

	/**
	 * Whether the desk icon is on screen now.
	 */
	public boolean isIconEnabled() {
		return mDeskIcon != null && mDeskIcon.isShown();
	}

	/**
	 * The one-time set-up on the first entry into the main screen: the white list's defaults.
	 */
	public void installDaemon() {
		TaskManagerService.initWhiteList(this);
	}

	/**
	 * Starts or stops launcher detection. With the icon shown "All the time", starting also shows
	 * it, since detection in that mode ends at the first app on top that is not a launcher.
	 */
	public void enableDeskIcon(boolean enable) {
		DeskBoosterService.sendCommand(this, enable
				? DeskBoosterService.COMMAND_START_LAUNCHER_DETECT
				: DeskBoosterService.COMMAND_STOP_LAUNCHER_DETECT);
		if (enable && DeskBoosterSettings.showLockIconAlltime(this)) {
			sendBroadcast(new Intent(ACTION_SHOW_ICON));
		}
		if (!enable && mDeskIcon != null) {
			mDeskIcon.close();
		}
	}

	public void startShakeDetector() {
		if (mSensorManager == null) {
			SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager = sensorManager;
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void stopShakeDetector() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (force > SHAKE_THRESHOLD && (now < mLastShakeTime || now - mLastShakeTime > SHAKE_INTERVAL)
				&& DeskBoosterSettings.shakeEnabled(this)) {
			mLastShakeTime = now;
			Intent intent = new Intent(this, ShakeBoostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
