/*
 * Listens for package broadcasts and hands each affected package name to the ISWIMonitorObserver
 * given at construction. For added packages it may first add the package to the
 * DeskBoosterSettings white list, and then, when SystemUtils reports no antivirus, sends an
 * ACTION_APP_INSTALL broadcast. Replaced packages can trigger the same broadcast. Removed packages
 * are dropped from the DeskBoosterService cache. The context and packageName fields are
 * overwritten on every onReceive, so they reflect only the latest broadcast.
 */
package com.jallaren.smrtbst956.appmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.jallaren.smrtbst956.DeskBoosterApplication;
import com.jallaren.smrtbst956.DeskBoosterService;
import com.jallaren.smrtbst956.DeskBoosterSettings;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.data.TaskManagerService;

import java.util.List;

public class SWIReceiver extends BroadcastReceiver {

	private ISWIMonitorObserver monitorObserver;

	Context context;
	String packageName;

	public SWIReceiver(ISWIMonitorObserver monitorObserver) {
		this.monitorObserver = monitorObserver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in a field so it stays available after onReceive returns; each new broadcast
		// replaces it.
		this.context = context;
		{
			Uri u = intent.getData();
			// For a package broadcast the data URI has the form package:name, so the
			// scheme-specific part is the bare package name; without one there is nothing to
			// report.
			packageName = u.getSchemeSpecificPart();
			if (packageName == null)
				return;
		}

		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

			// Set input-method apps and Mp3 apps into white list in the Resource Booster.
			if (packageName.startsWith(TaskManagerService.MS_PACKAGENAME_PREFIX)
					|| packageName.equals(TaskManagerService.TWM_MS)
					|| packageName.equals(TaskManagerService.MS_FREE)
					|| packageName.equals(TaskManagerService.Vault_PackageName)
					|| packageName.equals(TaskManagerService.PARENT_CONTROL_PKGNAME)) {
				// Packages that start with the TaskManagerService prefix or match one of its
				// listed names are white-listed directly and skip the install broadcast below.
				DeskBoosterSettings.addWhiteApp(context, packageName);
			} else {
				if (SystemUtils.isInputMethodApp(context, packageName)) {
					DeskBoosterSettings.addWhiteApp(context, packageName);
				} else {
					PackageManager pm = context.getPackageManager();
					Intent it = new Intent(Intent.ACTION_VIEW);
					// Builds a view intent for internal audio item 1 so the query below returns
					// the activities that can play audio; the new package is white-listed only if
					// it is one of them.
					Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
					it.setData(uri);
					List<ResolveInfo> infos = null;
					// If the query fails, infos stays null and the audio check is skipped, so the
					// package is not white-listed.
					try {
						infos = pm.queryIntentActivities(it, 0);
					} catch (Exception e) {
					}
					if (infos != null) {
						for (ResolveInfo info : infos) {
							if (info.activityInfo.packageName != null && info.activityInfo.packageName.equals(packageName)) {
								DeskBoosterSettings.addWhiteApp(context, info.activityInfo.packageName);
							}
						}
					}
				}

				// Broadcast the app installation when AntiVirus is not installed
				String s = SystemUtils.isAntivirusInstalled(context);
				// A null result means no antivirus was found, so this receiver announces the
				// install itself.
				if (s == null) {
					Intent mIntent = new Intent(DeskBoosterApplication.ACTION_APP_INSTALL);
					context.sendBroadcast(mIntent);
				}
			}

			monitorObserver.NqAvSWIMonitorInstalled(packageName);
		} else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// The same package names as on install are excluded from the broadcast, but nothing is
			// white-listed here.
			if (packageName.startsWith(TaskManagerService.MS_PACKAGENAME_PREFIX)
					|| packageName.equals(TaskManagerService.TWM_MS)
					|| packageName.equals(TaskManagerService.MS_FREE)
					|| packageName.equals(TaskManagerService.Vault_PackageName)
					|| packageName.equals(TaskManagerService.PARENT_CONTROL_PKGNAME)) {
			} else {
				String s = SystemUtils.isAntivirusInstalled(context);

				if (s == null) {
					Intent mIntent = new Intent(DeskBoosterApplication.ACTION_APP_INSTALL);
					context.sendBroadcast(mIntent);
				}
			}

			monitorObserver.NqAvSWIMonitorReplaced(packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// The cache entry is removed before the observer hears of the removal.
			DeskBoosterService.removeCache(packageName);
			monitorObserver.NqAvSWIMonitorRemoved(packageName);
		}
	}
}
