package com.jallaren.smrtbst956;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    AppHost() {
        // The optimize sound is a 300 ms clip; the media framework is told its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.optimize),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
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

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
