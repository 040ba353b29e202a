/*
 * Models one running app process: its identifiers, its selection and lock flags, and its lazily
 * loaded memory use and icon. Memory and icon are each fetched once through system services and
 * cached on the instance. The ActivityManager and PackageManager are cached statically and shared
 * by every instance. Equality matches on uid or on package name.
 */
package com.jallaren.smrtbst956.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.util.HashMap;

public class Application {
	/**
	 * Static lookup of process names, each mapped to "1".
	 */
	public static HashMap<String, String> mKeyProcSet = new HashMap<String, String>();

	/**
	 * Set from the first non-null context passed to a getter and reused by all instances
	 * afterwards.
	 */
	private static ActivityManager mActivityManager;
	private static PackageManager mPackageManager;

	static {
		mKeyProcSet.put("com.android.phone", "1");
		mKeyProcSet.put("com.jallaren.aotkiller", "1");
		mKeyProcSet.put("android.process.acore", "1");
		mKeyProcSet.put("com.android.providers.telephony", "1");
		mKeyProcSet.put("system", "1");
	}

	/**
	 * public
	 */
	public String processName;
	public String packageName;
	public String labelName;
	public int uid;
	public int pid;
	public int importance;
	public boolean isChecked = false;
	public boolean isLocked = false;

	public AppFilter filter = new AppFilter();

	/**
	 * private
	 */
	private int memory;
	private Drawable icon;
	private int mWeight = 0;

	public Application() {
	}

	public Application(String packageName) {
		this.packageName = packageName;
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
	}

	/**
	 * 从本地拿
	 */
	public int getMemory(Context context) {

		// Only a positive value counts as cached, so a process that reports zero PSS is queried
		// again on every call.
		if (this.memory > 0) {
			return this.memory;
		}

		if (context != null) {
			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
			}

			// getProcessMemoryInfo takes an array of pids, so memInfo[0] holds the result for this
			// one pid; total PSS is given in kilobytes.
			final int pids[] = new int[1];
			pids[0] = pid;

			Debug.MemoryInfo[] memInfo = mActivityManager
					.getProcessMemoryInfo(pids);

			// The total PSS.
			this.memory = memInfo[0].getTotalPss();
			return this.memory;
		}

		// A null context returns 0 and caches nothing.
		return 0;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	/**
	 * 图标
	 */
	public Drawable getIcon(Context context) {

		if (icon != null) {
			return icon;
		}

		if (context != null) {
			if (mPackageManager == null) {
				mPackageManager = context.getPackageManager();
			}

			try {
				// If the package is not found, icon stays null, so null is returned and the lookup
				// is retried on the next call.
				icon = mPackageManager.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return icon;
		}

		return null;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getLabelName(Context context) {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	@Override
	public int hashCode() {
		// equals matches on uid or on package name, so neither can feed the hash: every
		// Application hashes alike and hashed collections decide by equals.
		return 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Application other = (Application) obj;
		// Equal uids are enough for equality. Otherwise both package names must be non-null and
		// equal, so uid 1000 and uid 1001 with the same package "a" still count as equal.
		if (uid != other.uid) {
			if (packageName == null || other.packageName == null) {
				return false;
			}

			if (!packageName.equals(other.packageName))
				return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return String
				.format("(:PKG_NAME '%s' :PROC_NAME '%s' :PID %d :SEL_STAT %B : APP_LEVEL '%d' : UID %d )",
						packageName, processName, pid, isChecked,
						filter.getAppLevel(), uid);
	}
}
