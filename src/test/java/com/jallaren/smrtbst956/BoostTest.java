/*
 * Robolectric tests of the boost page and its white list. setUp registers five running processes
 * with host.runningApp and white-lists Music. Each test opens SlidePanel on page 1 and runs the
 * pending services so the scan fills the list, then lays the ListView out so its rows exist as
 * children. The tests check the listed apps and their order, selection, boosting the checked apps,
 * white-list changes, rescans and the optimize sound. SlidePanel.mLockScroll and the operation
 * count in DeskBoosterSettings carry state from a click to the later asserts.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.TaskManagerService;
import com.jallaren.smrtbst956.slidepanel.SlidePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 10 to 13: the running-app scan, the boost list, boost now, the white list. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private final AppHost host = new AppHost();
    private SlidePanel panel;
    private ListView list;

    @Before
    public void setUp() {
        DeskBoosterSettings.setFirstRun(host.app, false);
        // Of these five, the scan lists only the three whose last flag is true. Clock, with its
        // first flag true, gets app level 2 and Mail gets level 1. The fourth argument keys
        // ShadowProcessMemory.PSS, and 30 * 1024 for Mail shows as 30.7 MB in its row.
        host.runningApp("com.example.mail", "Mail", 10010, 2001, 30 * 1024, false, true);
        host.runningApp("com.example.clock", "Clock", 10011, 2002, 20 * 1024, true, true);
        host.runningApp("com.example.music", "Music", 10012, 2003, 10 * 1024, false, true);
        host.runningApp("com.example.sync", "Sync", 10013, 2004, 5 * 1024, true, false);
        host.runningApp("com.android.phone", "Phone", 1001, 2005, 5 * 1024, true, false);
        // A white-listed app stays in the list, but locked, unchecked and sorted last.
        DeskBoosterSettings.addWhiteApp(host.app, "com.example.music");
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void openBoostPage() {
        // ui_index 1 opens the panel on the boost page.
        Intent intent = new Intent(host.app, SlidePanel.class).putExtra("ui_index", 1);
        panel = host.launch(SlidePanel.class, intent).get();
        // Running the services, then idling, lets the scan results reach the list before the tests
        // read it.
        host.runServices();
        host.idle();
        list = panel.findViewById(R.id.boost_result_list);
        // Measuring and laying the list out at 480 by 800 creates its row views, which the tests
        // read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private List<String> rows() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((Application) list.getAdapter().getItem(i)).labelName);
        }
        return labels;
    }

    /**
     * Returns null while the toast is hidden, so a test can assert that none was shown.
     */
    private String toast() {
        TextView toast = panel.findViewById(R.id.custom_toast_text);
        return toast.getVisibility() == View.VISIBLE ? toast.getText().toString() : null;
    }

    @Test
    public void serviceScanListsUserAndSystemAppsWithWhiteListedOnesLockedAndLast() {
        openBoostPage();
        // Clock sorts before Mail, and Music comes last despite its name because it is locked.
        assertEquals(List.of("Clock", "Mail", "Music"), rows());
        Application mail = (Application) list.getAdapter().getItem(1);
        assertEquals(1, mail.filter.getAppLevel());
        assertNotNull(mail.getIcon(host.app));
        assertEquals(2, ((Application) list.getAdapter().getItem(0)).filter.getAppLevel());
        Application music = (Application) list.getAdapter().getItem(2);
        assertTrue(music.isLocked);
        assertFalse(music.isChecked);

        View mailRow = list.getChildAt(1);
        assertEquals("Mail", ((TextView) mailRow.findViewById(R.id.name)).getText().toString());
        assertEquals("30.7 MB", ((TextView) mailRow.findViewById(R.id.memory)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lock_icon).getVisibility());
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> DeskBoosterService.ACTION_APP_CHANGED.equals(i.getAction())));
        // 50% is the memory use the host reports before any boost.
        assertTrue(((TextView) panel.findViewById(R.id.memory_info)).getText().toString().startsWith("Memory used: 50%"));
    }

    @Test
    public void selectAllAndRowClicksCheckAndUncheck() {
        openBoostPage();
        CheckBox selectAll = panel.findViewById(R.id.select_all_checkbox);
        // Every unlocked app starts checked, so select all starts checked.
        assertTrue(selectAll.isChecked());

        selectAll.performClick();
        assertFalse(selectAll.isChecked());
        assertFalse(((Application) list.getAdapter().getItem(0)).isChecked);

        // Checking Mail alone leaves select all off. Checking Clock as well turns it on, so locked
        // Music does not count towards it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(((Application) list.getAdapter().getItem(1)).isChecked);
        assertFalse(selectAll.isChecked());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(selectAll.isChecked());

        // Tapping the locked Music row opens the white list instead of checking it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(WhiteListActivity.class.getName(), host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void boostNowKillsTheCheckedAppsAndReportsTheMemoryFreed() {
        openBoostPage();
        // A count of 6 makes this boost the seventh operation, which opens the rating prompt and
        // resets the count to 0.
        DeskBoosterSettings.setOperationCount(host.app, 6);
        panel.findViewById(R.id.btn_boost_now).performClick();
        assertTrue(SlidePanel.mLockScroll);
        // The boost locks panel scrolling while it runs, and the unlock marks its end.
        host.waitFor(() -> !SlidePanel.mLockScroll);

        assertEquals(List.of("Music"), rows());
        // Mail's 30 * 1024 plus Clock's 20 * 1024 KB makes 51200 KB, reported as 50 MB.
        assertEquals("2 apps closed, 50 MB freed", toast());
        BoostPanel boost = (BoostPanel) panel.mMainPanelList.get(1);
        // The bar and the text are only compared once the memory update thread has finished and
        // cleared itself.
        host.waitFor(() -> boost.mUpdateMemThread == null);
        host.idle();
        ProgressBar bar = panel.findViewById(R.id.memory_progress);
        assertTrue(bar.getProgress() < 50);
        assertTrue("the bar ends on the figure in the text", ((TextView) panel.findViewById(R.id.memory_info)).getText().toString()
                .startsWith("Memory used: " + bar.getProgress() + "%"));
        assertEquals(1, DeskBoosterService.getRunningApps(host.app, level3()).size());
        Intent prompt = host.nextActivity();
        assertEquals(CommonDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(0, DeskBoosterSettings.operationCount(host.app));

        // A second boost straight after the first only reports that the phone was just optimized.
        panel.findViewById(R.id.btn_boost_now).performClick();
        assertEquals(host.app.getString(R.string.just_optimized), toast());
    }

    @Test
    public void boostNowWithNothingCheckedAsksForASelectionAndNothingFreedSaysNoNeed() {
        openBoostPage();
        CheckBox selectAll = panel.findViewById(R.id.select_all_checkbox);
        // Unchecking everything makes boost now ask for a selection instead of starting.
        selectAll.performClick();
        panel.findViewById(R.id.btn_boost_now).performClick();
        assertEquals(host.app.getString(R.string.select_app_tokill), toast());

        // With Mail's PSS at 0, killing Mail alone frees nothing. The page then says no boost is
        // needed, yet the operation count still goes up to 1.
        ShadowProcessMemory.PSS.put(2001, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        panel.findViewById(R.id.btn_boost_now).performClick();
        host.waitFor(() -> !SlidePanel.mLockScroll);
        assertEquals(host.app.getString(R.string.talk_no_need_optimize), toast());
        assertEquals(1, DeskBoosterSettings.operationCount(host.app));
    }

    @Test
    public void boostNowOnAnEmptyListDoesNothing() {
        // Only this app's own process runs, and the list leaves it out.
        shadowOf(host.activityManager()).setProcesses(host.activityManager().getRunningAppProcesses().stream()
                .filter(p -> p.processName.equals(host.app.getPackageName())).collect(Collectors.toList()));
        openBoostPage();
        assertEquals(List.of(), rows());
        // With nothing listed, the click neither locks scrolling nor shows a toast.
        panel.findViewById(R.id.btn_boost_now).performClick();
        assertFalse(SlidePanel.mLockScroll);
        assertNull(toast());
    }

    @Test
    public void whiteListLocksOnATapAndUnlocksAfterConfirming() {
        openBoostPage();
        // Notes, with its last flag true, appears in the white list; System UI, with its flags
        // reversed, does not.
        host.installApp("com.example.notes", "Notes", false, true);
        host.installApp("com.example.systemui", "System UI", true, false);
        ActivityController<WhiteListActivity> controller = host.launch(WhiteListActivity.class);
        WhiteListActivity whiteList = controller.get();
        ListView entries = whiteList.findViewById(R.id.white_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            labels.add(((Application) entries.getAdapter().getItem(i)).labelName);
        }
        // This app stands in the white list from its first start.
        assertEquals(List.of("Music", "Desk Booster", "Clock", "Mail", "Notes"), labels);

        // Tapping an entry that is not yet white-listed adds it at once, with no dialog.
        whiteList.onItemClick(entries, null, 3, 3);
        assertTrue(DeskBoosterSettings.isInWhiteList(host.app, "com.example.mail"));

        // Tapping a white-listed entry only shows dialog 0; Music stays in the list until the
        // dialog is confirmed.
        whiteList.onItemClick(entries, null, 0, 0);
        assertEquals(0, (int) shadowOf(whiteList).getLastShownDialogId());
        assertTrue(DeskBoosterSettings.isInWhiteList(host.app, "com.example.music"));
        // Android builds a managed dialog through onCreateDialog(int, Bundle); Robolectric does not.
        AlertDialog confirm = (AlertDialog) whiteList.onCreateDialog(0, null);
        confirm.show();
        assertEquals(host.app.getString(R.string.lock_hint), shadowOf(confirm).getMessage().toString());
        // The positive button removes Music from the white list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertFalse(DeskBoosterSettings.isInWhiteList(host.app, "com.example.music"));

        // Destroying the white list refreshes the boost page. Music is now unlocked and sorted in,
        // and newly locked Mail moves to the end.
        controller.pause().stop().destroy();
        host.idle();
        assertEquals(List.of("Clock", "Music", "Mail"), rows());
    }

    @Test
    public void scanRunningTaskRefreshesTheRunningList() {
        openBoostPage();
        host.runningApp("com.example.maps", "Maps", 10020, 2010, 40 * 1024, false, true);
        // After the rescan the test runs the services twice and then idles; only then is Maps
        // asserted in the list.
        TaskManagerService.scanRunningTask(host.app);
        host.runServices();
        host.runServices();
        host.idle();
        assertTrue(rows().contains("Maps"));
    }

    @Test
    public void optimizeSoundPlaysOnlyInNormalRingerMode() {
        openBoostPage();
        // The service object the host created, whose media player the test inspects.
        DeskBoosterService service = (DeskBoosterService) host.services.get(DeskBoosterService.class).get();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // In silent mode the play command must leave the player stopped; in normal mode it must
        // start it.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        host.app.startService(new Intent(host.app, DeskBoosterService.class)
                .putExtra(DeskBoosterService.START_COMMAND_ID, DeskBoosterService.COMMAND_PLAY_OPTIMIZE_SOUND));
        host.runServices();
        assertFalse(service.mMediaPlayer.isPlaying());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        host.app.startService(new Intent(host.app, DeskBoosterService.class)
                .putExtra(DeskBoosterService.START_COMMAND_ID, DeskBoosterService.COMMAND_PLAY_OPTIMIZE_SOUND));
        host.runServices();
        assertTrue(service.mMediaPlayer.isPlaying());
    }

    /**
     * The query that counts the apps still running after a boost; in the boost test only one is
     * left.
     */
    private static AppQueryCondition level3() {
        AppQueryCondition condition = new AppQueryCondition();
        condition.appLevel = 3;
        return condition;
    }
}
