package com.jallaren.smrtbst956;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.slidepanel.SlidePanelScrollbar;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the Android system for the tests: starts activities as a device does, runs
 * the services the app starts, and lets time pass on the main thread.
 */
class AppHost {
    final DeskBoosterApplication app = (DeskBoosterApplication) RuntimeEnvironment.getApplication();
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private long idled = 0;

    AppHost() {
        freshProcess();
        // The optimize sound is a 300 ms clip; the media framework is told its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.optimize),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // The package manager hands out the installed apps' icons, this one's from its manifest.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        memoryUsed(50);
    }

    /**
     * Each test is a new app process: the statics the app keeps across calls start empty again.
     */
    private void freshProcess() {
        ReflectionHelpers.setStaticField(DeskBoosterSettings.class, "mDefaultPref", null);
        ReflectionHelpers.setStaticField(DeskBoosterSettings.class, "mWhiteListPref", null);
        ReflectionHelpers.<java.util.List<?>>getStaticField(DeskBoosterService.class, "mRunningApps").clear();
        ReflectionHelpers.setStaticField(DeskBoosterService.class, "mInstalledApps", null);
        ReflectionHelpers.setStaticField(DeskBoosterService.class, "mMemoryPercent", 0);
        ReflectionHelpers.setStaticField(DeskBoosterService.class, "mFreeMemory", 0L);
        DeskBoosterService.mIconsCache.clear();
        ReflectionHelpers.setStaticField(SystemUtils.class, "mMgSelf", null);
        ReflectionHelpers.setStaticField(SystemUtils.class, "sDevicesId", null);
        ReflectionHelpers.setStaticField(SystemUtils.class, "sSubscriberId", null);
        ReflectionHelpers.setStaticField(SystemUtils.class, "sCountryCodeProp", null);
        ReflectionHelpers.setStaticField(Application.class, "mActivityManager", null);
        ReflectionHelpers.setStaticField(Application.class, "mPackageManager", null);
        ReflectionHelpers.setStaticField(SlidePanelScrollbar.class, "sSlideSwitch", true);
        SlidePanel.mLockScroll = false;
        SlidePanel.mSelf = null;
        DeskIcon.mLaunching = false;
        ShadowProcessMemory.PSS.clear();
    }

    /** Ends the services the test started, and with them their threads. */
    void shutdown() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Memory in use as a percent of what the app reads as the device's total. */
    void memoryUsed(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = SystemUtils.sTotalMemory;
        memory.availMem = SystemUtils.sTotalMemory * (100 - percent) / 100;
        shadowOf(activityManager()).setMemoryInfo(memory);
    }

    ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Installs a package and runs it as a process of the same name; a system app has FLAG_SYSTEM.
     */
    void runningApp(String pkg, String label, int uid, int pid, int pssKb, boolean system, boolean launcher) {
        installApp(pkg, label, system, launcher);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        info.uid = uid;
        java.util.List<ActivityManager.RunningAppProcessInfo> procs = new java.util.ArrayList<>(activityManager().getRunningAppProcesses());
        procs.add(info);
        shadowOf(activityManager()).setProcesses(procs);
        ShadowProcessMemory.PSS.put(pid, pssKb);
    }

    void installApp(String pkg, String label, boolean system, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff000000 | pkg.hashCode()));
        if (launcher) {
            ComponentName component = new ComponentName(pkg, pkg + ".Main");
            ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            activity.processName = pkg;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** Lets the main thread run until the condition holds, for work that background threads post. */
    void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system's sticky battery broadcast: level out of 100 and a BatteryManager status. */
    void battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendStickyBroadcast(intent);
    }

    /** Starts an activity; one that finishes in onCreate is destroyed without resuming. */
    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** The next activity the app started, or null. */
    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs every service start the app asked for, creating each service once. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets time pass, then fires the alarms due by then, as the system does. The app's wall clock
     * is the real one, which idling does not move, so alarms fall due by the time idled so far.
     */
    void idleAndFireAlarms(long millis) {
        idled += millis;
        long deadline = System.currentTimeMillis() + idled;
        idle(millis);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new java.util.ArrayList<>(shadowOf(alarmManager).getScheduledAlarms())) {
            if (alarm.triggerAtTime <= deadline) {
                shadowOf(alarmManager).fireAlarm(alarm);
            }
        }
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
