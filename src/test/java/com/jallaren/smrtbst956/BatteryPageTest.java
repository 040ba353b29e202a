/*
 * Robolectric tests of the main screen's battery page, run through the AppHost helper's launch,
 * battery, idle, alarm and waitFor calls. Each test opens SlidePanel with first run cleared and
 * clicks the toggle views. It then checks the level of each toggle's image drawable against the
 * Wi-Fi, Bluetooth, ringer or system setting the click changed. Tests that change the time-left
 * estimate end by waiting for its animation thread, which posts to the main thread. The last two
 * tests cover the save-power options activity and the result the brightness dialog returns.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 9: the battery page, its toggles, save power and its options, the brightness dialog. */
@RunWith(RobolectricTestRunner.class)
public class BatteryPageTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own host; tearDown shuts
     * it down after each one.
     */
    private final AppHost host = new AppHost();
    private SlidePanel panel;
    /**
     * The first page of the panel list, at index SlidePanel.VIEW0. It is set by openMainScreen and
     * read by settleTimeLeft, so openMainScreen must run first.
     */
    private BatterySaverPanel battery;

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void openMainScreen() {
        // Clearing first run before the launch makes SlidePanel show its pages; DeskIconTest shows
        // that an untouched install goes to the wizard instead.
        DeskBoosterSettings.setFirstRun(host.app, false);
        panel = host.launch(SlidePanel.class).get();
        battery = (BatterySaverPanel) panel.mMainPanelList.get(SlidePanel.VIEW0);
    }

    /**
     * The toggles show their state through their image background's drawable level. Across the
     * on/off toggles these tests read 0 as on, 1 as off and 2 as a change still pending.
     */
    private int level(int imageId) {
        return panel.findViewById(imageId).getBackground().getLevel();
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
    }

    /** Lets the time-left animation thread finish; it waits on the main thread for its toast. */
    private void settleTimeLeft() {
        // Call it after any click that changes the estimate, before reading the colour toast or
        // letting tearDown run.
        host.waitFor(() -> battery.mUpdateTimeLeftThread == null);
    }

    @Test
    public void readoutFollowsTheBatteryBroadcast() {
        openMainScreen();
        // 60% with no charge icon and the time-left text visible is the state the host starts in,
        // before any battery call.
        assertEquals("60%", ((TextView) panel.findViewById(R.id.battery_percent)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.battery_charging).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.time_left_text).getVisibility());

        // Switching to charging at 50% swaps the discharge estimate for the full-in time and its
        // title.
        host.battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        host.idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.battery_charging).getVisibility());
        TextView charging = panel.findViewById(R.id.charge_time_left);
        assertEquals(View.VISIBLE, charging.getVisibility());
        // 50% to go at 183672 per percent: 9183 s, 153 minutes.
        assertEquals("Full in 2 h 33 min", charging.getText().toString());
        assertEquals(host.app.getString(R.string.charging_time_left),
                ((TextView) panel.findViewById(R.id.time_left_title)).getText().toString());

        // At 100% and full, the complete view shows, the time-left text goes invisible rather than
        // gone, and the charge icon is hidden even though the status is not discharging.
        host.battery(100, BatteryManager.BATTERY_STATUS_FULL);
        host.idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.charge_complete).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.time_left_text).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.battery_charging).getVisibility());
    }

    @Test
    public void wifiTogglePendsThenSettlesOnTheSystemBroadcast() {
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so its image is at level 0 before the click.
        wifi.setWifiEnabled(true);
        openMainScreen();
        assertEquals(0, level(R.id.wifi_img));

        // The click turns Wi-Fi off at the manager at once, but the image stays at 2 and Bluetooth
        // is disabled until the system confirms.
        click(R.id.wifi);
        assertEquals(2, level(R.id.wifi_img));
        assertFalse(panel.findViewById(R.id.blue_tooth).isClickable());
        assertFalse(wifi.isWifiEnabled());

        // Only the state-change broadcast ends the pending state; after it the image reads 1 for
        // off and Bluetooth is clickable again.
        host.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        host.idle();
        assertEquals(1, level(R.id.wifi_img));
        assertTrue(panel.findViewById(R.id.blue_tooth).isClickable());
        settleTimeLeft();
        TextView toast = panel.findViewById(R.id.custom_color_toast_text);
        assertEquals(View.VISIBLE, toast.getVisibility());
        // Turning Wi-Fi off raises the battery estimate, so the toast shows a gain.
        assertTrue(toast.getText().toString(), toast.getText().toString().startsWith("Battery life +"));
    }

    @Test
    public void bluetoothToggleSettlesWhenItsAlarmFires() {
        // Bluetooth starts off, so its image reads 1.
        BluetoothAdapter.getDefaultAdapter().disable();
        openMainScreen();
        assertEquals(1, level(R.id.blue_tooth_img));

        // The adapter is enabled at once, while the image waits at level 2 for an alarm.
        click(R.id.blue_tooth);
        assertEquals(2, level(R.id.blue_tooth_img));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // After 4000 ms the alarm has not yet fired; by 5500 ms it has and the image settles at 0.
        // The settling alarm therefore falls between 4 and 5.5 seconds after the click.
        host.idleAndFireAlarms(4000);
        assertEquals(2, level(R.id.blue_tooth_img));
        host.idleAndFireAlarms(1500);
        assertEquals(0, level(R.id.blue_tooth_img));
        settleTimeLeft();
        TextView toast = panel.findViewById(R.id.custom_color_toast_text);
        // Turning Bluetooth on shortens the estimate, so the toast shows a loss.
        assertTrue(toast.getText().toString(), toast.getText().toString().startsWith("Battery life -"));
    }

    @Test
    public void brightnessAndTimeoutCycleThroughTheirLevels() {
        openMainScreen();
        ContentResolver resolver = host.app.getContentResolver();
        // One click per level: five clicks step through 2, 3, 4, 0, 1, so the last three are the
        // auto, lowest and 25% steps the comment below names.
        int[] brightnessLevels = {2, 3, 4, 0, 1};
        for (int expected : brightnessLevels) {
            click(R.id.screen_lightness);
            assertEquals(expected, level(R.id.screen_img));
        }
        // auto, then lowest, then 25%: 30 + 225 * 25 / 100.
        assertEquals(86, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // Each click writes the next timeout in this list and moves the image level with it:
        // 600000 ms at level 4, then back to 15000 ms at level 0, doubling up to 120000 ms at
        // level 3.
        int[] timeouts = {600000, 15000, 30000, 60000, 120000};
        int[] timeoutLevels = {4, 0, 1, 2, 3};
        for (int i = 0; i < timeouts.length; i++) {
            click(R.id.screen_timeout);
            assertEquals(timeouts[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
            assertEquals(timeoutLevels[i], level(R.id.screen_timeout_img));
        }
        // These clicks start the time-left thread too, so the test idles a second and waits for it
        // before tearDown.
        host.idle(1000);
        settleTimeLeft();
    }

    @Test
    public void onOffTogglesChangeTheirSettingsAndGpsOpensLocationSettings() {
        ContentResolver resolver = host.app.getContentResolver();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal, so the first click must leave normal mode and the second must
        // return to it.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        openMainScreen();

        click(R.id.ring);
        assertEquals(1, level(R.id.ring_img));
        assertTrue(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        click(R.id.ring);
        assertEquals(0, level(R.id.ring_img));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        click(R.id.vibrate_feedback);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
        assertEquals(1, level(R.id.vibrate_fb_state));

        // Master sync is read rather than set, so the expected level follows the old value. The
        // new state is !sync, and level 1 means the new state is off.
        boolean sync = ContentResolver.getMasterSyncAutomatically();
        click(R.id.auto_sync);
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        assertEquals(sync ? 1 : 0, level(R.id.auto_sync_img));

        click(R.id.screen_rotation);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(1, level(R.id.screen_rotation_img));

        // Airplane mode is forced off first, so the click turns it on; its image then reads 0, as
        // for the other toggles that are on.
        Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0);
        click(R.id.air_mode);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, -1));
        assertEquals(0, level(R.id.air_mode_img));

        // GPS is not switched here; the click only starts the system's location settings screen.
        click(R.id.gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.nextActivity().getAction());
        host.idle(1000);
        settleTimeLeft();
    }

    @Test
    public void savePowerAppliesTheOptionsAndPromptsForARatingOnTheSeventhTime() {
        ContentResolver resolver = host.app.getContentResolver();
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        openMainScreen();

        // With the default options, save power locks panel scrolling and shows the loading text.
        // It turns off Wi-Fi, haptic feedback, sync and Bluetooth and selects automatic
        // brightness, but leaves the timeout alone, since its option starts unchecked.
        click(R.id.save_power_btn);
        assertTrue(SlidePanel.mLockScroll);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.custom_loading_text).getVisibility());
        assertFalse(((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // After 6 seconds the loading text is hidden, scrolling is unlocked and the operation
        // count is 1. No rating prompt opens on a first run.
        host.idle(6000);
        settleTimeLeft();
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.custom_loading_text).getVisibility());
        assertFalse(SlidePanel.mLockScroll);
        assertEquals(1, DeskBoosterSettings.operationCount(host.app));
        assertEquals(null, host.nextActivity());

        // A count of 6 makes this the seventh run. With the timeout option on, the timeout drops
        // to 15000 ms; after the run the rating prompt opens and the count resets to 0.
        DeskBoosterSettings.setOperationCount(host.app, 6);
        DeskBoosterSettings.setSavePowerTimeout(host.app, true);
        click(R.id.save_power_btn);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        host.idle(6000);
        settleTimeLeft();
        Intent prompt = host.nextActivity();
        assertEquals(CommonDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(host.app.getString(R.string.market_rate_prompt), prompt.getStringExtra("message"));
        assertEquals(0, DeskBoosterSettings.operationCount(host.app));
    }

    @Test
    public void savePowerOptionsPersistTheirCheckboxes() {
        SavePowerSettingsActivity options = host.launch(SavePowerSettingsActivity.class).get();
        CheckBox wifi = options.findViewById(R.id.save_power_wifi_checkbox);
        CheckBox gprs = options.findViewById(R.id.save_power_gprs_checkbox);
        CheckBox timeout = options.findViewById(R.id.save_power_timeout_checkbox);
        // Defaults: Wi-Fi is checked, GPRS and timeout are not, matching what save power did
        // above.
        assertTrue(wifi.isChecked());
        assertFalse(gprs.isChecked());
        assertFalse(timeout.isChecked());

        // Clicking each option's row, not its checkbox, toggles the box and stores the new value
        // in DeskBoosterSettings.
        options.findViewById(R.id.save_power_wifi).performClick();
        options.findViewById(R.id.save_power_gprs).performClick();
        options.findViewById(R.id.save_power_timeout).performClick();
        assertFalse(wifi.isChecked());
        assertTrue(gprs.isChecked());
        assertTrue(timeout.isChecked());
        assertFalse(DeskBoosterSettings.savePowerWifi(host.app));
        assertTrue(DeskBoosterSettings.savePowerGprs(host.app));
        assertTrue(DeskBoosterSettings.savePowerTimeout(host.app));
    }

    @Test
    public void brightnessDialogStepsTheBrightnessAndReturnsItsLevel() {
        // With need_result set, the dialog steps the brightness and finishes by itself, so the
        // test waits for isFinishing before reading its result.
        Intent intent = new Intent(host.app, BrightnessDialog.class).putExtra("need_result", true);
        BrightnessDialog dialog = host.launch(BrightnessDialog.class, intent).get();
        host.waitFor(dialog::isFinishing);
        // From the default 125 (42%) it steps to 50%: level code 2, brightness 142.
        assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("lightness", -1));
        assertEquals(142, Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // With save_power also set, it returns level 4, the automatic step of the brightness cycle
        // above.
        intent = new Intent(host.app, BrightnessDialog.class).putExtra("need_result", true).putExtra("save_power", true);
        dialog = host.launch(BrightnessDialog.class, intent).get();
        host.waitFor(dialog::isFinishing);
        assertEquals(4, shadowOf(dialog).getResultIntent().getIntExtra("lightness", -1));
    }
}
