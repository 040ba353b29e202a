/*
 * Robolectric tests for the settings screen, the shared dialog activity and shake to boost. The
 * settings tests click rows and switches and check the stored setting, the service command intents
 * (read in the order they were started), the dialog or intent opened, and the label refreshed on
 * resume. The rate prompt tests launch the dialog activity once per button. The shake tests feed
 * accelerometer readings through the shadow SensorManager and check whether ShakeBoostActivity
 * starts. The last test runs a boost over two running apps and checks the toast and the activity
 * closing by itself.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14, 15 and 18: the settings screen, the common dialogs, shake to boost. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Shuts the host down after each test, so that activities and services from one test do
        // not carry over into the next.
        host.shutdown();
    }

    private Intent nextService() {
        // Returns the started service intents in order, one per call, so consecutive calls see
        // commands in the order they were sent.
        return shadowOf(host.app).getNextStartedService();
    }

    private CommonDialogActivity openDialog(Intent intent) {
        // Fails early if the row opened something other than the dialog activity, then launches it
        // with the same intent.
        assertEquals(CommonDialogActivity.class.getName(), intent.getComponent().getClassName());
        return host.launch(CommonDialogActivity.class, intent).get();
    }

    @Test
    public void switchesAndTheIconOptionsFollowTheStoredSettings() {
        ActivityController<SettingsActivity> controller = host.launch(SettingsActivity.class);
        SettingsActivity settings = controller.get();
        CheckBox deskIcon = settings.findViewById(R.id.shortcut_icon_checkbox);
        TextView option = settings.findViewById(R.id.lock_icon_value);
        // By default the desk icon is on and the first icon option is shown.
        assertTrue(deskIcon.isChecked());
        assertEquals(host.app.getString(R.string.shortcut_icon_option_1), option.getText().toString());

        // Turning the switch off stores the setting and sends the service the stop-detection
        // command, and turning it back on sends the start command.
        settings.findViewById(R.id.shortcut_icon_switch).performClick();
        assertFalse(deskIcon.isChecked());
        assertFalse(DeskBoosterSettings.deskIconEnabled(host.app));
        // The command is read from the START_COMMAND_ID extra, with 0 as the default when the
        // extra is missing.
        assertEquals(DeskBoosterService.COMMAND_STOP_LAUNCHER_DETECT, nextService().getIntExtra(DeskBoosterService.START_COMMAND_ID, 0));
        settings.findViewById(R.id.shortcut_icon_switch).performClick();
        assertTrue(deskIcon.isChecked());
        assertEquals(DeskBoosterService.COMMAND_START_LAUNCHER_DETECT, nextService().getIntExtra(DeskBoosterService.START_COMMAND_ID, 0));

        settings.findViewById(R.id.shortcut_icon_options).performClick();
        CommonDialogActivity dialog = openDialog(host.nextActivity());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 stores the always-show option and finishes the dialog. It also restarts
        // detection with a stop command followed by a start command.
        shadowOf(options).clickOnItem(1);
        assertTrue(DeskBoosterSettings.showLockIconAlltime(host.app));
        assertTrue(dialog.isFinishing());
        assertEquals(DeskBoosterService.COMMAND_STOP_LAUNCHER_DETECT, nextService().getIntExtra(DeskBoosterService.START_COMMAND_ID, 0));
        assertEquals(DeskBoosterService.COMMAND_START_LAUNCHER_DETECT, nextService().getIntExtra(DeskBoosterService.START_COMMAND_ID, 0));
        // The option label is only read again on resume, so the activity is paused and resumed
        // before it is checked.
        controller.pause().resume();
        assertEquals(host.app.getString(R.string.shortcut_icon_option_2), option.getText().toString());

        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added first, so that registering and unregistering the application
        // as a listener can be observed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CheckBox shake = settings.findViewById(R.id.shake_switch_checkbox);
        assertTrue(shake.isChecked());
        // Unchecking shake unregisters the application's sensor listener, and checking it again
        // registers the listener once more.
        settings.findViewById(R.id.shake_switch).performClick();
        assertFalse(shake.isChecked());
        assertFalse(shadowOf(sensors).hasListener(host.app));
        settings.findViewById(R.id.shake_switch).performClick();
        assertTrue(shake.isChecked());
        assertTrue(shadowOf(sensors).hasListener(host.app));
    }

    @Test
    public void rowsOpenTheirScreensAndIntents() {
        SettingsActivity settings = host.launch(SettingsActivity.class).get();
        settings.findViewById(R.id.lock_apps).performClick();
        assertEquals(WhiteListActivity.class.getName(), host.nextActivity().getComponent().getClassName());
        settings.findViewById(R.id.save_power_options).performClick();
        assertEquals(SavePowerSettingsActivity.class.getName(), host.nextActivity().getComponent().getClassName());

        settings.findViewById(R.id.rate_us).performClick();
        // Rate us opens the app's market page.
        assertEquals("market://details?id=com.jallaren.smrtbst956", host.nextActivity().getDataString());

        settings.findViewById(R.id.feedback).performClick();
        // Feedback and share go through a chooser, so the intent that is sent sits inside its
        // EXTRA_INTENT.
        Intent mail = host.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(host.app.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.share).performClick();
        Intent share = host.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I use Desk Booster to save battery and boost my phone: market://details?id=com.jallaren.smrtbst956",
                share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.about_btn).performClick();
        openDialog(host.nextActivity());
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0 (build 28)", shadowOf(about).getMessage().toString());
    }

    @Test
    public void ratePromptButtons() {
        // One intent serves all three launches below, one for each of the prompt's buttons.
        Intent intent = new Intent(host.app, CommonDialogActivity.class).putExtra("type", 4)
                .putExtra("message", host.app.getString(R.string.market_rate_prompt));
        AlertDialog prompt;

        CommonDialogActivity dialog = host.launch(CommonDialogActivity.class, intent).get();
        // Later closes the prompt but leaves prompting on.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.later_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(DeskBoosterSettings.promptReview(host.app));

        dialog = host.launch(CommonDialogActivity.class, intent).get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.market_rate_prompt),
                ((TextView) prompt.findViewById(R.id.rate_text)).getText().toString());
        // Five stars opens the market page, records that feedback was written and stops further
        // prompts.
        prompt.findViewById(R.id.rate_five_star_btn).performClick();
        assertEquals("market://details?id=com.jallaren.smrtbst956", host.nextActivity().getDataString());
        assertTrue(dialog.isFinishing());
        assertTrue(DeskBoosterSettings.feedbacksWritten(host.app));
        assertFalse("rated: no more prompts", DeskBoosterSettings.promptReview(host.app));

        // Never, on an install where the prompt was not answered yet.
        DeskBoosterSettings.setPromptReview(host.app, true);

        // Never closes the prompt and also turns prompting off.
        dialog = host.launch(CommonDialogActivity.class, intent).get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.never_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(DeskBoosterSettings.promptReview(host.app));
    }

    @Test
    public void aShakeStartsShakeBoostOnlyWhileEnabled() {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Registers the shake listener on the accelerometer added above.
        host.app.startShakeDetector();

        // A resting reading, gravity on z only, starts nothing, while 19.6 on every axis counts as
        // a shake and starts ShakeBoostActivity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertNull("resting is no shake", host.nextActivity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {19.6f, 19.6f, 19.6f}).build());
        Intent boost = host.nextActivity();
        assertEquals(ShakeBoostActivity.class.getName(), boost.getComponent().getClassName());

        // Resetting mLastShakeTime to 0 rules out the previous shake's time as the reason for
        // blocking, so only the disabled setting can stop this one.
        DeskBoosterSettings.enableShake(host.app, false);
        host.app.mLastShakeTime = 0;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {19.6f, 19.6f, 19.6f}).build());
        assertNull(host.nextActivity());
    }

    @Test
    public void shakeBoostKillsTheOneKeyListShowsTheResultAndClosesAfterTheCarLeaves() {
        // Two running apps use 30 × 1024 and 20 × 1024, and the toast reports them together as 50
        // MB freed.
        host.runningApp("com.example.mail", "Mail", 10010, 2001, 30 * 1024, false, true);
        host.runningApp("com.example.clock", "Clock", 10011, 2002, 20 * 1024, true, true);
        // The service is started and run before the boost activity.
        host.app.startService(new Intent(host.app, DeskBoosterService.class));
        host.runServices();

        ShakeBoostActivity boost = host.launch(ShakeBoostActivity.class).get();
        // The toast is only checked once the optimize step has set mOptimizeFinished.
        host.waitFor(() -> boost.mOptimizeFinished);
        assertEquals("2 apps closed, 50 MB freed", ShadowToast.getTextOfLatestToast());
        // Each poll idles 100 ms, so the closing animation can run until the activity finishes by
        // itself.
        host.waitFor(() -> {
            host.idle(100);
            return boost.isFinishing();
        });

        ShakeBoostActivity canceled = host.launch(ShakeBoostActivity.class).get();
        // Tapping cancel finishes the activity at once and sets mCanceled.
        canceled.findViewById(R.id.layoutCancel).performClick();
        assertTrue(canceled.isFinishing());
        assertTrue(canceled.mCanceled);
    }
}
