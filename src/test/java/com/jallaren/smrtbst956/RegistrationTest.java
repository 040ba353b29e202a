/*
 * Robolectric tests for registration and install analytics. Resuming the main screen starts an
 * AsyncTask kept in its mTask field, and that task contacts a local RegistrationServer only when
 * the stored next-connect time is due. Success stores an account number and moves the next connect
 * a day ahead, while failure stores a retry half an hour away. Each test points the
 * smrtbst956.server property at a fresh free port, waits for the task by polling mTask, and checks
 * the stored settings.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;

import regserver.RegistrationServer;

/** Jobs 19 and 20: registration with the server on the main screen's resume; install analytics. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * One day is 86,400,000 ms and half an hour is 1,800,000 ms, the two offsets expected for the
     * next connect time.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    private final AppHost host = new AppHost();
    private RegistrationServer server;

    @Before
    public void setUp() throws IOException {
        // Skips the wizard, so that launching opens the main screen and its resume step runs.
        DeskBoosterSettings.setFirstRun(host.app, false);
        int port;
        // Binding to port 0 lets the system choose a free port. The socket is closed again before
        // the server is built on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Sets the smrtbst956.server property to the register URL on the chosen port.
        System.setProperty("smrtbst956.server", "http://localhost:" + port + "/register");
        // The server is only constructed here. Tests that need it reachable call start, and the
        // others leave it down.
        server = new RegistrationServer(port);
    }

    @After
    public void tearDown() {
        // Stops the server and clears the property, so the next test gets its own port and URL.
        server.stop();
        System.clearProperty("smrtbst956.server");
        host.shutdown();
    }

    /** Until the registration task started on resume has run, or was found not due. */
    private void waitForTask(SlidePanel panel) {
        // Reads the private mTask field by reflection and polls until it is null or cancelled.
        host.waitFor(() -> {
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(panel, "mTask");
            return task == null || task.isCancelled();
        });
    }

    @Test
    public void registersAFreshInstallAndWaitsUntilTheNextConnectTime() {
        server.start();
        long before = System.currentTimeMillis();
        ActivityController<SlidePanel> controller = host.launch(SlidePanel.class);
        waitForTask(controller.get());
        // A fresh install receives account number 100001 from the server.
        assertEquals("100001", DeskBoosterSettings.getAccountNo(host.app));
        long next = DeskBoosterSettings.getNextConnectTime(host.app);
        // The next connect lands one day after the request, bounded by the times taken before the
        // launch and after the task.
        assertTrue(next >= before + DAY && next <= System.currentTimeMillis() + DAY);

        // Not due yet: no request, so a server that is down changes nothing.
        server.stop();
        // Pausing and resuming repeats the check. The time is not due, so nothing is sent and the
        // stored time stays the same.
        controller.pause().resume();
        waitForTask(controller.get());
        assertEquals(next, (long) DeskBoosterSettings.getNextConnectTime(host.app));
    }

    @Test
    public void aConnectThatFallsDueOnALaterResumeKeepsTheAccountNumber() {
        server.start();
        // Presets an account and a next connect half an hour away, so the first resume finds
        // nothing due.
        DeskBoosterSettings.setAccountNo(host.app, "4242");
        long later = System.currentTimeMillis() + HALF_HOUR;
        DeskBoosterSettings.setNextConnectTime(host.app, later);
        ActivityController<SlidePanel> controller = host.launch(SlidePanel.class);
        waitForTask(controller.get());
        assertEquals("not due: nothing sent", later, (long) DeskBoosterSettings.getNextConnectTime(host.app));

        // The wall clock can't be moved: the next connect time is moved into the past instead,
        // while the same main screen stays open.
        DeskBoosterSettings.setNextConnectTime(host.app, System.currentTimeMillis() - 1000);
        // Taken after the due time is set, so it is a lower bound for the new next-connect time.
        long before = System.currentTimeMillis();
        controller.pause().resume();
        waitForTask(controller.get());
        // A connect that falls due later keeps the stored account number and moves the next
        // connect a day ahead.
        assertEquals("4242", DeskBoosterSettings.getAccountNo(host.app));
        assertTrue(DeskBoosterSettings.getNextConnectTime(host.app) >= before + DAY);
    }

    @Test
    public void withTheServerDownOnlyARetryInHalfAnHourIsStored() {
        // The server is never started here, so the request fails.
        long before = System.currentTimeMillis();
        waitForTask(host.launch(SlidePanel.class).get());
        // A failed connect leaves the account empty and stores a retry half an hour ahead, within
        // the same time bounds.
        assertEquals("", DeskBoosterSettings.getAccountNo(host.app));
        long next = DeskBoosterSettings.getNextConnectTime(host.app);
        assertTrue(next >= before + HALF_HOUR && next <= System.currentTimeMillis() + HALF_HOUR);
    }

    @Test
    public void theFirstLaunchSendsTheInstallPageView() {
        server.start();
        waitForTask(host.launch(SlidePanel.class).get());
        Intent analytics = shadowOf(host.app).getNextStartedService();
        // Other services may be started first, so started intents are skipped until the analytics
        // service turns up.
        while (!GAService.class.getName().equals(analytics.getComponent().getClassName())) {
            analytics = shadowOf(host.app).getNextStartedService();
        }
        // The shadow only records started intents, so the captured intent is started again and
        // runServices actually runs it.
        host.app.startService(analytics);
        host.runServices();
        // The install page view is checked through the tracker's log tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
                .anyMatch(log -> log.msg.equals("trackPageView install_event")));

        // A second launch starts no analytics service, so the install event is sent once only.
        waitForTask(host.launch(SlidePanel.class).get());
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            assertFalse(GAService.class.getName().equals(intent.getComponent().getClassName()));
        }
    }
}
