package com.jallaren.smrtbst956.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Kills the given apps one by one on a background thread. TaskKilled is reported for each app and
 * KillFinished once at the end, both on the main thread; KillFinished comes after a cancel too.
 */
public class TriggermanTask {
	private Context mContext;
	private ArrayList<Application> mApps;
	private TaskKillCallback mCallback;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCanceled = false;
	private volatile int mKilledCount = 0;

	public TriggermanTask(Context context, ArrayList<Application> apps, TaskKillCallback callback) {
		mContext = context;
		mApps = apps;
		mCallback = callback;
	}

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				boolean rootPower = SystemUtils.isRootPower();
				for (final Application app : mApps) {
					if (mCanceled) {
						break;
					}
					SystemUtils.killApp(mContext, app, rootPower);
					mKilledCount++;
					mHandler.post(new Runnable() {
						public void run() {
							mCallback.TaskKilled(app);
						}
					});
				}
				mHandler.post(new Runnable() {
					public void run() {
						mCallback.KillFinished();
					}
				});
			}
		}.start();
	}

	/**
	 * Stops before the next app; the apps already killed stay counted.
	 */
	public void cancelKilling() {
		mCanceled = true;
	}

	public long getAvaiMem(Context context) {
		return SystemUtils.getAvailMem(context);
	}

	public int getKilledCount() {
		return mKilledCount;
	}
}
