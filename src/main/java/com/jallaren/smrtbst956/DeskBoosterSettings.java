/*
 * Keeps the app's flags, counters, icon coordinates and timestamps in the default
 * SharedPreferences, and a set of package names in a separate private preferences file, all
 * through static getter and setter pairs. Each getter passes a default that is returned while its
 * key has never been written, and each setter writes with commit, which blocks until the change is
 * stored. Two static fields cache the preferences objects, filled on first use from whatever
 * Context arrives. Many methods skip the cache and call PreferenceManager directly, reaching the
 * same default file. A few getters also clear their flag, so they answer true just once.
 */
package com.jallaren.smrtbst956;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Wrapper class for reading and writing shared preferences
 */
public class DeskBoosterSettings {
	
	public static final String VAL_DEFAULT_PLATFORM_ID = "351";
	public static final String VAL_DEFAULT_EDITION_ID = "592";
	public static final String VAL_DEFAULT_BUSINESS_ID = "114";

	/**
	 * Default that getAccountNo returns when no account number has been stored.
	 */
	private static final String VAL_STRING_EMPTY = "";

	/* 是否已经进入过主界面 */
	private static final String KEY_FIRST_ENTER_MAIN = "first_enter_main";

	/* 最后一次提示内存低的时间 */
	private static final String KEY_PROMPT_MEM_LOW_TIME = "prompt_mem_low_time";

	private static final String KEY_PROMOTE_AV_TIME = "promote_av_time";

	/* 桌面锁图标位置和值 */
	private static final String ICON_X = "icon_x";
	private static final String ICON_Y = "icon_y";

	private static final String KEY_NEXT_CONNECT_TIME = "next_connect_time";
	private static final String KEY_LAST_CONNECT_TIME = "LAST_CONNECT_TIME";

	/* 桌面锁图标，默认是否显示 */
	private static final String ENABLE_DESK_ICON = "enable_desk_icon";

	private static final String KEY_NEVER_OPTIMIZE = "never_optimize";
	private static final String KEY_NEVER_SHOW_CLOSE = "never_show_close";
	private static final String KEY_NEVER_SCROLL = "never_scroll";
	private static final String KEY_NEVER_SAVE_POWER = "never_save_power";
	private static final String KEY_LOCK_HINT = "lock_hint";

	private static final String OPERATION_COUNT = "operation_count";

	private static final String SAVE_POWER_WIFI = "save_power_wifi";
	private static final String SAVE_POWER_GPRS = "save_power_gprs";
	private static final String SAVE_POWER_TIMEOUT = "save_power_timeout";
	private static final String KEY_SAVE_POWER_COUNT = "save_power_count";

	private static final String KEY_OPTIMIZE_COUNT = "optimize_count";
	private static final String KEY_FEEDBACKS_WRITTEN = "feedbacks_written";
	private static final String PROMPT_REVIEW = "prompt_review";

	private static final String PROMPT_WIDGET = "prompt_widget";
	private static final String SHOW_ICON_ALL_TIME = "show_icon_alltime";

	private static final String KEY_ACCOUNT_NO = "account_no";

	// 摇一摇设相关参数
	private static final String ENALBE_SHAKE = "enable_shake";
	private static final String DICE_COUNT = "dice_count";

	private static final String KEY_FIRST_RUN = "first_run";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_SOFTWARE_VERSION = "soft_version";

	// white list preference
	private static final String KEY_WHITE_LIST_PREFERENCE = "white_list_preference";

	/**
	 * Cache for the white-list file; every white-list method fills it lazily from the Context it
	 * receives, so no separate setup call is needed before using it.
	 */
	private static SharedPreferences mWhiteListPref = null;
	/**
	 * Read and filled only by getDefaultPref; methods that call PreferenceManager directly neither
	 * use nor fill this cache.
	 */
	private static SharedPreferences mDefaultPref = null;

	/**
	 * Whether the user enters the main activity for the first time; the flag
	 * is cleared once read
	 */
	public static boolean firstEnterMain(Context context) {
		// The default of true makes a missing key count as first entry: the first call reads true,
		// writes false and returns true, and every later call reads false and returns false.
		boolean ret = getDefaultPref(context).getBoolean(
				KEY_FIRST_ENTER_MAIN, true);
		// Writing only while the flag is still set avoids a disk commit on every later call.
		if (ret == true) {
			Editor editor = getDefaultPref(context).edit();
			editor.putBoolean(KEY_FIRST_ENTER_MAIN, false);
			editor.commit();
		}
		return ret;
	}

	public static boolean savePowerTimeout(Context context) {
		return getDefaultPref(context).getBoolean(SAVE_POWER_TIMEOUT, false);
	}

	public static void setSavePowerTimeout(Context context, boolean savePower) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Goes through PreferenceManager rather than getDefaultPref, so it behaves the same
		// whether or not the cache has been filled.
		sp.edit().putBoolean(SAVE_POWER_TIMEOUT, savePower).commit();
	}

	/**
	 * 是否保存GPRS的状态
	 */
	public static boolean savePowerGprs(Context context) {
		return getDefaultPref(context).getBoolean(SAVE_POWER_GPRS, false);
	}

	public static void setSavePowerGprs(Context context, boolean savePower) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SAVE_POWER_GPRS, savePower).commit();
	}

	/**
	 * 是否保存WIFI的状态
	 */
	public static boolean savePowerWifi(Context context) {
		// Unlike the GPRS and timeout flags, which default to false, this one reports true until a
		// value has been stored.
		return getDefaultPref(context).getBoolean(SAVE_POWER_WIFI, true);
	}

	public static void setSavePowerWifi(Context context, boolean savePower) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SAVE_POWER_WIFI, savePower).commit();
	}

	/**
	 * 
	 * 是否显示hint提示
	 * 
	 */
	public static boolean showLockHint(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean ret = sp.getBoolean(KEY_LOCK_HINT, true);
		// Clears the flag on every call, even when it is already false, so only the first call
		// made while the key is absent returns true.
		sp.edit().putBoolean(KEY_LOCK_HINT, false).commit();
		return ret;
	}

	public static long lastPromoteAvTime(Context context) {
		// Returns 0 until setLastPromoteAvTime has stored a value.
		return getDefaultPref(context).getLong(KEY_PROMOTE_AV_TIME, 0L);
	}

	public static void setLastPromoteAvTime(Context context, long time) {
		Editor editor = getDefaultPref(context).edit();
		editor.putLong(KEY_PROMOTE_AV_TIME, time);
		editor.commit();
	}

	/**
	 * 获取省电的次数
	 */
	public static int getSavePowerCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_SAVE_POWER_COUNT, 0);
	}

	/**
	 * As with the other counters, the count is stored exactly as passed; this class never
	 * increments it itself.
	 */
	public static void setSavePowerCount(Context context, int count) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(KEY_SAVE_POWER_COUNT, count).commit();
	}

	public static int getOptimizeCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_OPTIMIZE_COUNT, 0);
	}

	public static void setOptimizeCount(Context context, int count) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(KEY_OPTIMIZE_COUNT, count).commit();
	}

	/**
	 * 获取用户是否已经评论过了
	 */
	public static boolean feedbacksWritten(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(KEY_FEEDBACKS_WRITTEN, false);
	}

	public static void setFeedbacksWritten(Context context, boolean written) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(KEY_FEEDBACKS_WRITTEN, written).commit();
	}

	/**
	 * 获取上一次锁图标的X坐标
	 */
	public static int iconX(Context context) {
		// -1 is returned while no X coordinate is stored, which tells a saved position from none.
		// X and Y sit under separate keys and are written by separate commits, so one can be set
		// without the other.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				ICON_X, -1);
	}

	/**
	 * 获取上一次锁图标的Y坐标
	 */
	public static int iconY(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				ICON_Y, -1);
	}

	public static void setIconX(Context context, int x) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(ICON_X, x).commit();
	}

	public static void setIconY(Context context, int y) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(ICON_Y, y).commit();
	}

	public static boolean deskIconEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ENABLE_DESK_ICON, true);
	}

	public static void setDeskIconEnabled(Context context, boolean enabled) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(ENABLE_DESK_ICON, enabled).commit();
	}

	public static boolean promptReview(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PROMPT_REVIEW, true);
	}

	public static void setPromptReview(Context context, boolean prompt) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PROMPT_REVIEW, prompt).commit();
	}

	public static int operationCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				OPERATION_COUNT, 0);
	}

	public static void setOperationCount(Context context, int count) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(OPERATION_COUNT, count).commit();
	}

	public static boolean promptWidget(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PROMPT_WIDGET, true);
	}

	public static void setPromptWidget(Context context, boolean prompt) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PROMPT_WIDGET, prompt).commit();
	}

	public static boolean showLockIconAlltime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(SHOW_ICON_ALL_TIME, false);
	}

	public static void setShowLockIconAlltime(Context context, boolean prompt) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SHOW_ICON_ALL_TIME, prompt).commit();
	}

	/**
	 * 获取用户是否允许摇一摇
	 */
	public static boolean shakeEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENALBE_SHAKE,
				true);
	}

	public static void enableShake(Context context, boolean enable) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(ENALBE_SHAKE, enable).commit();
	}

	public static int diceCount(Context context) {
		// A stored count is returned as is; when none exists the default is 1, not 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				DICE_COUNT, 1);
	}

	public static void setDiceCount(Context context, int count) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(DICE_COUNT, count).commit();
	}

	/**
	 * 把该应用加入白名单.
	 */
	public static void addWhiteApp(Context prefContext, String appPkgName) {
		// A null package name is ignored, leaving the white list untouched.
		if (null != appPkgName) {
			if (null == mWhiteListPref) {
				mWhiteListPref = prefContext.getSharedPreferences(
						KEY_WHITE_LIST_PREFERENCE, Context.MODE_PRIVATE);
			}
			Editor editor = mWhiteListPref.edit();
			// The package name is both key and value; isInWhiteList and removeWhiteApp work only
			// on the key, so adding the same name twice leaves a single entry.
			editor.putString(appPkgName, appPkgName);
			editor.commit();
		}
	}

	/**
	 * 查看一个PackageName是否在白名单中,如果在返回true.
	 */
	public static boolean isInWhiteList(Context prefContext, String appPkgName) {
		boolean ret = false;
		// A null name returns false before the white-list file is even opened.
		if (null != appPkgName) {
			if (null == mWhiteListPref) {
				mWhiteListPref = prefContext.getSharedPreferences(
						KEY_WHITE_LIST_PREFERENCE, Context.MODE_PRIVATE);
			}
			// Membership is decided by the key alone; the stored value is never read.
			ret = mWhiteListPref.contains(appPkgName);
		}
		return ret;
	}

	/**
	 * 初始化白名单
	 */
	public static void initWhiteList(Context prefContext) {
		if (null == mWhiteListPref) {
			mWhiteListPref = prefContext.getSharedPreferences(
					KEY_WHITE_LIST_PREFERENCE, Context.MODE_PRIVATE);
		}
		Editor editor = mWhiteListPref.edit();
		// 把我们自己加入白名单
		final String appPkgName = prefContext.getPackageName();
		// The app's own package name goes in with the same key-equals-value layout as addWhiteApp,
		// and a repeated call rewrites that same entry.
		editor.putString(appPkgName, appPkgName);
		editor.commit();
	}

	public static int getVersionCode(Context context) {
		// Returns 0 when no version code has been stored yet.
		return getDefaultPref(context).getInt(KEY_SOFTWARE_VERSION, 0);
	}

	public static void setVersionCode(Context context, int versionCode) {
		Editor editor = getDefaultPref(context).edit();
		editor.putInt(KEY_SOFTWARE_VERSION, versionCode);
		editor.commit();
	}

	private static SharedPreferences getDefaultPref(Context context) {
		// The first Context passed decides which instance is cached; later calls return that
		// instance and ignore their own Context.
		if (mDefaultPref == null) {
			mDefaultPref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		return mDefaultPref;
	}
	
	public static boolean isFirstRun(Context context) {
		// Unlike isFirstLaunch, reading this flag does not change it; it stays true until
		// setFirstRun is called with false.
		return getDefaultPref(context).getBoolean(KEY_FIRST_RUN,
				true);
	}
	
	public static void setFirstRun(Context context, boolean firstRun) {
		Editor editor = getDefaultPref(context).edit();
		editor.putBoolean(KEY_FIRST_RUN, firstRun);
		editor.commit();
	}
	
	public static boolean isFirstLaunch(Context context) {
		// Reads and then clears unconditionally: the first call with no stored key returns true
		// and writes false, and each later call returns false and writes false again.
		boolean ret = getDefaultPref(context).getBoolean(
				KEY_FIRST_LAUNCH, true);
		Editor editor = getDefaultPref(context).edit();
		editor.putBoolean(KEY_FIRST_LAUNCH, false);
		editor.commit();
		
		return ret;
	}	

	public static boolean neverOptimize (Context context) {
		// All four never flags default to true, so each reports true until its setter stores
		// false.
		return getDefaultPref(context).getBoolean(KEY_NEVER_OPTIMIZE, true);
	}
	
	public static void setNeverOptimize (Context context, boolean never){
		Editor editor  = getDefaultPref(context).edit();
		editor.putBoolean(KEY_NEVER_OPTIMIZE, never);
		editor.commit();
	}
	
	public static boolean neverSavePower (Context context) {
		return getDefaultPref(context).getBoolean(KEY_NEVER_SAVE_POWER, true);
	}
	
	public static void setNeverSavePower (Context context, boolean never){
		Editor editor  = getDefaultPref(context).edit();
		editor.putBoolean(KEY_NEVER_SAVE_POWER, never);
		editor.commit();
	}
	
	public static boolean neverScroll (Context context) {
		return getDefaultPref(context).getBoolean(KEY_NEVER_SCROLL, true);
	}
	
	public static void setNeverScroll (Context context, boolean never){
		Editor editor  = getDefaultPref(context).edit();
		editor.putBoolean(KEY_NEVER_SCROLL, never);
		editor.commit();
	}
	
	public static boolean neverShowClose (Context context) {
		return getDefaultPref(context).getBoolean(KEY_NEVER_SHOW_CLOSE, true);
	}
	
	public static void setNeverShowClose (Context context, boolean never){
		Editor editor  = getDefaultPref(context).edit();
		editor.putBoolean(KEY_NEVER_SHOW_CLOSE, never);
		editor.commit();
	}
	
	/**
	 * 把该应用移出白名单.
	 */
	public static void removeWhiteApp(Context prefContext, String appPkgName) {
		if (null == mWhiteListPref) {
			mWhiteListPref = prefContext.getSharedPreferences(
					KEY_WHITE_LIST_PREFERENCE, Context.MODE_PRIVATE);
		}
		Editor editor = mWhiteListPref.edit();
		// Removing a name that is not in the list leaves the file's contents unchanged.
		editor.remove(appPkgName);
		editor.commit();
	}

	public static long lastPromptMemLowTime(Context context) {
		return getDefaultPref(context).getLong(KEY_PROMPT_MEM_LOW_TIME, 0L);
	}

	/**
	 * 把提示内存低的时间设置到配置表中.
	 */
	public static void setLastPromptMemLowTime(Context context, long time) {
		Editor editor = getDefaultPref(context).edit();
		editor.putLong(KEY_PROMPT_MEM_LOW_TIME, time);
		editor.commit();
	}

	public static Long getNextConnectTime(Context prefContext) {
		// Returns 0 when nothing has been stored; the primitive result is boxed into a Long.
		return getDefaultPref(prefContext)
				.getLong(KEY_NEXT_CONNECT_TIME, 0L);
	}

	public static String getAccountNo(Context prefContext) {
		return getDefaultPref(prefContext)
				.getString(KEY_ACCOUNT_NO, VAL_STRING_EMPTY);
	}

	public static void setNextConnectTime(Context prefContext, long nct) {
		// Only positive times are stored; zero or a negative value is ignored and the earlier time
		// stays. After setNextConnectTime(ctx, 5000), a later call with 0 leaves
		// getNextConnectTime returning 5000.
		if (nct > 0) {
			Editor editor = getDefaultPref(prefContext).edit();
			editor.putLong(KEY_NEXT_CONNECT_TIME, nct);
			editor.commit();
		}
	}

	public static void setLastConnectTime(Context prefContext,
			long lastConnectTime) {
		Editor editor = getDefaultPref(prefContext).edit();
		editor.putLong(KEY_LAST_CONNECT_TIME, lastConnectTime);
		editor.commit();
	}

	public static void setAccountNo(Context prefContext, String userId) {
		Editor editor = getDefaultPref(prefContext).edit();
		// Passing null removes the key, after which getAccountNo falls back to VAL_STRING_EMPTY.
		editor.putString(KEY_ACCOUNT_NO, userId);
		editor.commit();
	}
}
