/*
 * Robolectric tests of the floating desk icon held in the application's mDeskIcon, and of the
 * package monitor. setUp registers a home launcher and two running apps and puts home on top. It
 * then walks the first run from launcher to wizard to main screen and runs the services so the
 * icon exists. Tests move the top task with onTop, restart the service and send touch events
 * straight to icon.onTouch. They then check whether the icon and its talk bubbles are shown. The
 * icon changes over time, so checks wait with waitFor, real sleeps and idles.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 16 and 17: the desk icon the application owns, and the package monitor. */
@RunWith(RobolectricTestRunner.class)
public class DeskIconTest {
    private final AppHost host = new AppHost();
    private DeskIcon icon;

    @Before
    public void setUp() {
        // The launcher gets MAIN with HOME and DEFAULT, so the package manager resolves it as the
        // home screen, where the icon shows by default.
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Launcher");
        host.installApp("com.example.home", "Home", false, false);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(home, filter);
        host.runningApp("com.example.mail", "Mail", 10010, 2001, 30 * 1024, false, true);
        host.runningApp("com.example.clock", "Clock", 10011, 2002, 20 * 1024, true, true);
        // Home must be on top before the service starts, so the icon has a reason to show.
        onTop("com.example.home");
        // A fresh install, settings untouched: the launcher opens the wizard, a tap the main screen.
        host.launch(SlidePanel.class);
        // The first launch starts the wizard. A tap on its message after a second starts
        // SlidePanel, and running the services then creates the icon.
        WizardActivity wizard = host.launch(WizardActivity.class, host.nextActivity()).get();
        host.idle(1000);
        wizard.findViewById(R.id.assistant_msg).performClick();
        host.launch(SlidePanel.class, host.nextActivity());
        host.runServices();
        icon = host.app.mDeskIcon;
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void onTop(String pkg) {
        // The task list holds just this one task, so its package is the one on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf(host.activityManager()).setTasks(List.of(task));
    }

    private void showIcon() {
        host.waitFor(icon::isShown);
    }

    /** The service is destroyed and created again, as the system may do. */
    private void restartService() {
        // shutdown ends the running service as well, so the new start creates it afresh.
        host.shutdown();
        host.app.startService(new Intent(host.app, DeskBoosterService.class));
        host.runServices();
    }

    /**
     * The option row starts CommonDialogActivity. Launching it shows a list dialog whose item 0
     * keeps the icon to the home screen and item 1 shows it at all times. Running the services and
     * idling then applies the choice.
     */
    private void chooseIconOption(SettingsActivity settings, int which) {
        settings.findViewById(R.id.shortcut_icon_options).performClick();
        host.launch(CommonDialogActivity.class, host.nextActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        host.runServices();
        host.idle();
    }

    /**
     * Builds one event with both times set to now and no meta state, and sends it to onTouch
     * directly, bypassing view dispatch.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        icon.onTouch(view, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void byDefaultTheIconShowsOverTheHomeScreenOnlyAndAllTheTimeByOption() {
        showIcon();
        assertTrue(host.app.isIconEnabled());
        onTop("com.example.mail");
        // Once another app is on top the icon hides.
        host.waitFor(() -> !icon.isShown());

        onTop("com.example.home");
        // After a restart with home on top the icon shows again, so the rule holds across service
        // restarts.
        restartService();
        host.waitFor(icon::isShown);
        onTop("com.example.mail");
        host.waitFor(() -> !icon.isShown());

        SettingsActivity settings = host.launch(SettingsActivity.class).get();
        chooseIconOption(settings, 1);
        assertTrue("shown at once", icon.isShown());
        // A real 1.5 second sleep and an idle give any delayed top-task check time to run; the
        // icon must still show over Mail.
        sleep(1500);
        host.idle();
        assertTrue("shown over other apps", icon.isShown());
        chooseIconOption(settings, 0);
        host.waitFor(() -> !icon.isShown());

        // With the switch off, even home on top and a restart leave the icon hidden.
        settings.findViewById(R.id.shortcut_icon_switch).performClick();
        onTop("com.example.home");
        restartService();
        sleep(1500);
        host.idle();
        assertFalse("switched off", icon.isShown());
    }

    @Test
    public void aTapOpensTheMainScreen() {
        showIcon();
        // A down and an up at the same point count as a tap. The tap starts SlidePanel in a new
        // task with no ui_index, so it opens on its default page.
        touch(icon.mLayout, MotionEvent.ACTION_DOWN, 300, 300);
        touch(icon.mLayout, MotionEvent.ACTION_UP, 300, 300);
        Intent main = host.nextActivity();
        assertEquals(SlidePanel.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(main.hasExtra("ui_index"));
    }

    @Test
    public void memoryLowShowsTheBubbleOnceADayAndItsTapOpensTheBoostPage() {
        showIcon();
        // At 85% use the memory update shows a bubble on one side of the icon, so the test reads
        // whichever side is visible.
        host.memoryUsed(85);
        DeskBoosterService.updateMemoryPercent(host.app, true);
        host.idle();
        String said = icon.mTalkLeft.getVisibility() == View.VISIBLE ? icon.mTalkLeft.getText().toString()
                : icon.mTalkRight.getText().toString();
        assertTrue(said, said.startsWith("85% of memory in use"));
        assertTrue(icon.mTalkLeft.getVisibility() == View.VISIBLE || icon.mTalkRight.getVisibility() == View.VISIBLE);

        View bubble = icon.mTalkLeft.getVisibility() == View.VISIBLE ? icon.mTalkLeft : icon.mTalkRight;
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        // Tapping the bubble opens the boost page, ui_index 1.
        assertEquals(1, host.nextActivity().getIntExtra("ui_index", 0));

        // The reset broadcast hides the bubble. Dropping to 50% and rising to 90% on the same day
        // shows no new bubble.
        host.app.sendBroadcast(new Intent("com.jallaren.smrtbst956.reset"));
        host.idle();
        assertEquals(View.GONE, icon.mTalkRight.getVisibility());
        host.memoryUsed(50);
        DeskBoosterService.updateMemoryPercent(host.app, true);
        host.memoryUsed(90);
        DeskBoosterService.updateMemoryPercent(host.app, true);
        host.idle();
        assertEquals("not again the same day", View.GONE, icon.mTalkLeft.getVisibility());
        assertEquals(View.GONE, icon.mTalkRight.getVisibility());
    }

    @Test
    public void dragOntoTheTargetKillsTheOneKeyListAndShowsTheResult() {
        showIcon();
        host.idle();
        // Moving from 20,20 to 200,200 counts as a drag and shows the optimize overlay.
        touch(icon.mLayout, MotionEvent.ACTION_DOWN, 20, 20);
        touch(icon.mLayout, MotionEvent.ACTION_MOVE, 200, 200);
        assertTrue(icon.mOptimizeShown);
        // The idle lays the overlay out, which fills mOptimizeRect.
        host.idle();
        // Once the overlay is laid out, the drop target is known.
        touch(icon.mLayout, MotionEvent.ACTION_MOVE, 30, 30);
        assertFalse(icon.mIntersected);
        // Adding 20 matches the 20,20 down point, so this move puts the drag at the target's
        // centre and marks it as intersected.
        touch(icon.mLayout, MotionEvent.ACTION_MOVE, 20 + icon.mOptimizeRect.centerX(), 20 + icon.mOptimizeRect.centerY());
        assertTrue(icon.mIntersected);
        // Releasing over the target hides the icon and kills the listed apps. The result then
        // appears in the middle bubble.
        touch(icon.mLayout, MotionEvent.ACTION_UP, 20 + icon.mOptimizeRect.centerX(), 20 + icon.mOptimizeRect.centerY());
        assertFalse(icon.isShown());

        host.waitFor(() -> icon.mTalkMid.getVisibility() == View.VISIBLE);
        // Mail's 30 * 1024 plus Clock's 20 * 1024 KB makes 51200 KB, shown as 50 MB.
        assertEquals("2 apps closed, 50 MB freed", icon.mTalkMid.getText().toString());
        assertTrue(host.activityManager().getRunningAppProcesses().stream()
                .noneMatch(p -> p.processName.startsWith("com.example.")));
        // After 4 seconds the overlay is gone and the icon is back.
        host.idle(4000);
        assertFalse(icon.mOptimizeShown);
        assertTrue(icon.isShown());
    }

    @Test
    public void anInstallWithoutAntivirusShowsThePromoteBubbleOnceADay() {
        showIcon();
        // Installing an app while no antivirus is present shows the promotion bubble on whichever
        // side is visible.
        host.installApp("com.example.game", "Game", false, true);
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        host.idle();
        View bubble = icon.mTalkLeft.getVisibility() == View.VISIBLE ? icon.mTalkLeft : icon.mTalkRight;
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(host.app.getString(R.string.promote_av), ((android.widget.TextView) bubble).getText().toString());

        // Tapping the bubble starts a VIEW intent for an http download address.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        Intent download = host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith("http://"));

        // A second install the same day shows no bubble on either side.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game2")));
        host.idle();
        assertEquals(View.GONE, icon.mTalkLeft.getVisibility());
        assertEquals(View.GONE, icon.mTalkRight.getVisibility());
    }

    @Test
    public void packageMonitorWhiteListsInputMethodsAndVendorAppsAndForgetsRemovedOnes() {
        PackageInfo ime = new PackageInfo();
        ime.packageName = "com.example.keyboard";
        ServiceInfo service = new ServiceInfo();
        service.packageName = ime.packageName;
        service.name = "com.example.keyboard.Ime";
        // A service guarded by BIND_INPUT_METHOD marks the package as an input method, which the
        // monitor white-lists.
        service.permission = "android.permission.BIND_INPUT_METHOD";
        ime.services = new ServiceInfo[] {service};
        ime.applicationInfo = new android.content.pm.ApplicationInfo();
        ime.applicationInfo.packageName = ime.packageName;
        shadowOf(host.app.getPackageManager()).installPackage(ime);
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.keyboard")));
        // This package is white-listed by name alone, without an installed package info; the plain
        // game is not.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jallaren.ps")));
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        host.idle();
        assertTrue(DeskBoosterSettings.isInWhiteList(host.app, "com.example.keyboard"));
        assertTrue(DeskBoosterSettings.isInWhiteList(host.app, "com.jallaren.ps"));
        assertFalse(DeskBoosterSettings.isInWhiteList(host.app, "com.example.game"));
        // The monitor also starts the service with the launcher update command.
        Intent update = shadowOf(host.app).getNextStartedService();
        assertEquals(DeskBoosterService.COMMAND_UPDATE_LAUNCHER, update.getIntExtra(DeskBoosterService.START_COMMAND_ID, 0));

        assertTrue(DeskBoosterService.mIconsCache.containsKey("com.example.mail"));
        // Removing a package drops its entry from the service's icon cache.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        host.idle();
        assertFalse(DeskBoosterService.mIconsCache.containsKey("com.example.mail"));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of skipping the wait unnoticed.
            throw new AssertionError(e);
        }
    }
}
