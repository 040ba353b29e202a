/*
 * Robolectric tests for the entry flow and the main paging screen. On first run the launcher
 * screen hands over to the wizard, and a tap in the wizard opens the main screen, starts the
 * background service and clears the first-run flag. Later tests skip the wizard, drive the
 * horizontal pager with synthetic swipes, and check that the page indicator and the buttons follow
 * the current page. The last test checks that the antivirus logo opens a download page or launches
 * the installed app. The swipe helper feeds DOWN, MOVE and UP events, and frames advances scroll
 * animations by drawing the window.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.slidepanel.SlidePanelScrollbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 3: first run, paging on the main screen, the antivirus logo. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Shuts the host down after each test, so that activities and services from one test do
        // not carry over into the next.
        host.shutdown();
    }

    @Test
    public void firstRunShowsWizardAndATapOpensTheMainScreen() {
        // On first run the launcher screen finishes immediately and starts the wizard instead of
        // showing itself.
        SlidePanel launcher = host.launch(SlidePanel.class).get();
        assertTrue(launcher.isFinishing());
        Intent wizardIntent = host.nextActivity();
        assertEquals(WizardActivity.class.getName(), wizardIntent.getComponent().getClassName());

        WizardActivity wizard = host.launch(WizardActivity.class, wizardIntent).get();
        View message = wizard.findViewById(R.id.assistant_msg);
        // The wizard's message becomes visible only after a delay, so the looper is idled for a
        // second before it is checked.
        host.idle(1000);
        assertEquals(View.VISIBLE, message.getVisibility());
        // A single tap completes the wizard: it opens the main screen, starts the service, clears
        // first-run and finishes.
        message.performClick();
        assertEquals(SlidePanel.class.getName(), host.nextActivity().getComponent().getClassName());
        assertEquals(DeskBoosterService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertFalse(DeskBoosterSettings.isFirstRun(host.app));
        assertTrue(wizard.isFinishing());

        // On a later launch the main screen stays open, starts the service again and sets the
        // static mSelf.
        host.launch(SlidePanel.class);
        assertEquals(DeskBoosterService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertTrue(SlidePanel.mSelf != null);
    }

    @Test
    public void backCompletesTheWizardBeforeItsAnimations() {
        WizardActivity wizard = host.launch(WizardActivity.class).get();
        // Pressing back during the wizard has the same effect as the tap: the main screen opens
        // and first-run is cleared.
        wizard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SlidePanel.class.getName(), host.nextActivity().getComponent().getClassName());
        assertFalse(DeskBoosterSettings.isFirstRun(host.app));
    }

    @Test
    public void swipePagesUnlessLockedAndTheIndicatorAndButtonFollow() {
        // Clearing first-run stops the launch from redirecting to the wizard.
        DeskBoosterSettings.setFirstRun(host.app, false);
        SlidePanel panel = host.launch(SlidePanel.class).get();
        SlidePanelScrollbar scroller = panel.findViewById(R.id.slidepanel_scroll_bar);
        ImageView indicator = panel.findViewById(R.id.indicator);
        View boostButton = panel.findViewById(R.id.btn_boost_now);
        View saveButton = panel.findViewById(R.id.save_power_btn);
        assertEquals(0, scroller.getCurrentScreenPosition());
        assertEquals(View.VISIBLE, saveButton.getVisibility());

        // A drag from 90% to 10% of the width moves to page 1. The indicator level follows the
        // page, the boost button shows and the save button is hidden.
        swipe(scroller, 0.9f, 0.1f);
        assertEquals(1, scroller.getCurrentScreenPosition());
        assertEquals(1, indicator.getBackground().getLevel());
        assertEquals(View.VISIBLE, boostButton.getVisibility());
        assertEquals(View.INVISIBLE, saveButton.getVisibility());

        // A drag of only 10% of the width is too short to change the page.
        swipe(scroller, 0.5f, 0.4f);
        assertEquals("a short drag snaps back", 1, scroller.getCurrentScreenPosition());

        // mLockScroll is static and blocks paging even for a full-width drag.
        SlidePanel.mLockScroll = true;
        swipe(scroller, 0.1f, 0.9f);
        assertEquals(1, scroller.getCurrentScreenPosition());

        // The flag is cleared again here, before a paging swipe and before any later test that
        // reads it.
        SlidePanel.mLockScroll = false;
        swipe(scroller, 0.1f, 0.9f);
        assertEquals(0, scroller.getCurrentScreenPosition());
        assertEquals(0, indicator.getBackground().getLevel());
        assertEquals(View.VISIBLE, saveButton.getVisibility());

        // A tap on the empty area at the top closes the main screen.
        panel.findViewById(R.id.empty_top).performClick();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void uiIndexOneOpensTheBoostPage() {
        DeskBoosterSettings.setFirstRun(host.app, false);
        // The "ui_index" extra chooses the starting page, and 1 selects the boost page.
        Intent intent = new Intent(host.app, SlidePanel.class).putExtra("ui_index", 1);
        SlidePanel panel = host.launch(SlidePanel.class, intent).get();
        SlidePanelScrollbar scroller = panel.findViewById(R.id.slidepanel_scroll_bar);
        assertEquals(1, scroller.getCurrentScreenPosition());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_boost_now).getVisibility());
        // Idling lets the layout run, so the width is known and the pager can scroll to page 1,
        // where scrollX equals one page width.
        host.idle(500);
        assertTrue(scroller.getWidth() > 0);
        assertEquals("the boost page is in view", scroller.getWidth(), scroller.getScrollX());

        swipe(scroller, 0.1f, 0.9f);
        // The swipe only starts the scroll back, and the drawn frames carry it through until
        // scrollX reaches 0.
        frames(scroller, 500);
        assertEquals(0, scroller.getCurrentScreenPosition());
        assertEquals("the battery page is in view", 0, scroller.getScrollX());
    }

    @Test
    public void antivirusLogoOpensTheDownloadPageOrLaunchesTheInstalledOne() {
        DeskBoosterSettings.setFirstRun(host.app, false);
        SlidePanel panel = host.launch(SlidePanel.class).get();
        View logo = panel.findViewById(R.id.av_logo);

        // With no antivirus app installed, the tap opens an http download page through ACTION_VIEW
        // after a short delay.
        logo.performClick();
        host.idle(600);
        Intent download = host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith("http://"));

        // Once the package is installed, the same tap launches its launcher activity instead.
        host.installApp("com.nqmobile.antivirus20", "Antivirus", false, true);
        logo.performClick();
        host.idle(600);
        Intent launch = host.nextActivity();
        assertEquals("com.nqmobile.antivirus20", launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Lets time pass frame by frame, drawing the window each frame as the display does. */
    private void frames(View view, long millis) {
        // Draws into an offscreen bitmap the size of the root view, because View.draw calls
        // computeScroll, and that is what advances a running scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms give about 60 frames a second, so 500 ms gives 32 frames (t = 0 … 496).
        for (long t = 0; t < millis; t += 16) {
            host.idle(16);
            view.getRootView().draw(canvas);
        }
    }

    /**
     * Drags horizontally at mid-height from one fraction of the view's width to another, as a
     * finger would.
     */
    static void swipe(View view, float fromFraction, float toFraction) {
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * fromFraction;
        float to = view.getWidth() * toFraction;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five MOVE events, 10 ms apart, split the distance evenly. For a width of 1000 dragged
        // from 0.9 to 0.1, x runs 740, 580, 420, 260, 100.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        // The finger lifts at the end point 60 ms after touching down, which gives the pager both
        // a distance and a speed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
    }
}
