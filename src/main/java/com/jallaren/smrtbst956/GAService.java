/*
 * Runs as a started service that, on creation, opens an analytics tracker session, records one
 * page view under GA_EVENT and dispatches it. It then arms a Timer that stops the service later.
 * onDestroy cancels that timer and ends the session.
 */
package com.jallaren.smrtbst956;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Timer;
import java.util.TimerTask;

public class GAService extends Service {
	private static final String GA_SESSION_ID = "UA-00000000-0";
	private static final String GA_EVENT = "install_event";
	private GoogleAnalyticsTracker mGATracker;
	private Timer mTimer = null;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mGATracker = GoogleAnalyticsTracker.getInstance();
		mGATracker.startNewSession(GA_SESSION_ID, this);
		mGATracker.trackPageView(GA_EVENT);
		mGATracker.dispatch();
		
		mTimer = new Timer();
		// The delay 60 * 3 * 1000 is 180000 ms, three minutes; the task runs on the Timer's own
		// thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				GAService.this.stopSelf();
				
			}
		}, 60 * 3 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		mTimer = null;
		mGATracker.stopSession();
		mGATracker = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY lets the system recreate the service after its process is killed, which
		// runs onCreate again and records another page view.
		return START_STICKY;
	}

}
