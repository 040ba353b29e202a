package com.jallaren.smrtbst956.appmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jallaren.smrtbst956.DeskBoosterService;

/**
 * Registers an SWIReceiver for package installs, changes, replacements and removals, and hears
 * back from it: each such change may add or remove a launcher, so the service's launcher list is
 * refreshed.
 */
public class SWIManager implements ISWIMonitorObserver {
	private Context mContext;
	private SWIReceiver mReceiver = null;

	public SWIManager(Context context) {
		mContext = context;
	}

	public void beginMonitorSWI() {
		if (mReceiver == null) {
			mReceiver = new SWIReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void cancelMonitorSWI() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void updateLauncher() {
		DeskBoosterService.sendCommand(mContext, DeskBoosterService.COMMAND_UPDATE_LAUNCHER);
	}

	@Override
	public void NqAvSWIMonitorInstalled(String packageName) {
		updateLauncher();
	}

	@Override
	public void NqAvSWIMonitorRemoved(String packageName) {
		updateLauncher();
	}

	@Override
	public void NqAvSWIMonitorReplaced(String packageName) {
		updateLauncher();
	}
}
