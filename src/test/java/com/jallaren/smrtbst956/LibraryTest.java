/*
 * Robolectric tests for the shared helpers. They cover parsing meminfo bytes and formatting sizes,
 * classifying processes and packages, application equality and level filters, and report codes
 * derived from the default locale. They also cover shell exit codes, the start and end points of
 * the easing curves, the boost result list adapter and the telephony defaults. Each test builds
 * its input directly and asserts on the returned values, with the AppHost's application serving as
 * the Context where one is needed.
 */
package com.jallaren.smrtbst956;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.utils.BounceInterpolator;
import com.jallaren.smrtbst956.utils.CircInterpolator;
import com.jallaren.smrtbst956.utils.EasingType;
import com.jallaren.smrtbst956.utils.ElasticInterpolator;
import com.jallaren.smrtbst956.utils.QuintInterpolator;
import com.jallaren.smrtbst956.utils.ShellCommand;
import com.jallaren.smrtbst956.utils.ShrinkInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/** Job 21: the helpers the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Provides host.app, the Context passed to the formatters, the locale lookups and the adapter.
     */
    private final AppHost host = new AppHost();

    @Test
    public void memInfoParsingAndByteFormatting() {
        // The meminfo helpers take a byte buffer and an offset rather than a String, so the sample
        // text is encoded as ASCII bytes.
        byte[] meminfo = "MemTotal:        2048000 kB\nMemFree:  100 kB\n".getBytes(StandardCharsets.US_ASCII);
        assertTrue(SystemUtils.matchText(meminfo, 0, "MemTotal"));
        // matchText compares from the given offset only: at offset 1 the buffer reads "emTotal…",
        // so the label does not match.
        assertFalse(SystemUtils.matchText(meminfo, 1, "MemTotal"));
        // Offset 7 falls inside the label, and the digits after it are still found. The kB figure
        // is returned in bytes: 2048000 × 1024 = 2097152000.
        assertEquals(2048000L * 1024, SystemUtils.extractMemValue(meminfo, 7));
        // A line with no digits before its newline yields 0, so the "12" on the following line is
        // never read.
        assertEquals(0, SystemUtils.extractMemValue("MemTotal: none\n12".getBytes(StandardCharsets.US_ASCII), 0));

        // formatBytes divides by 1000 and cuts the decimals rather than rounding: 1250000 gives
        // 1.25 MB, and 2048 / 1000 = 2.048 is shown as 2.04 KB.
        assertEquals("1.25 MB", SystemUtils.formatBytes(host.app, 1250000));
        assertEquals("2.04 KB", SystemUtils.formatBytes(host.app, 2048));
        // 1010 exceeds 1000 yet still comes back in bytes, so the switch to KB happens above this
        // value.
        assertEquals("1010 bytes", SystemUtils.formatBytes(host.app, 1010));
        // prettyByte needs no Context and uses a short "B" suffix.
        assertEquals("1000 B", SystemUtils.prettyByte(1000));
    }

    @Test
    public void processAndPackageRules() {
        // An upper-case "SYSTEM" name and a package with a radio segment both count as key
        // processes, while an ordinary app package does not.
        assertTrue(SystemUtils.isKeyProcess("SYSTEM"));
        assertTrue(SystemUtils.isKeyProcess("com.example.radio.fm"));
        assertFalse(SystemUtils.isKeyProcess("com.example.mail"));

        ApplicationInfo info = new ApplicationInfo();
        // FLAG_SYSTEM alone decides the result, and FLAG_HAS_CODE on its own does not make a
        // package a system one.
        info.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_HAS_CODE;
        assertTrue(SystemUtils.isSystemPackage(info));
        info.flags = ApplicationInfo.FLAG_HAS_CODE;
        assertFalse(SystemUtils.isSystemPackage(info));

        // Two applications are equal when either the package name or the uid matches. Equality is
        // therefore not transitive: a equals b and b equals c, yet a does not equal c.
        Application a = new Application("com.example.a");
        a.uid = 1;
        Application b = new Application("com.example.a");
        b.uid = 2;
        Application c = new Application("com.example.c");
        c.uid = 2;
        assertEquals("same package", a, b);
        assertEquals("same uid", b, c);
        assertFalse(a.equals(c));
        // Equal objects must share a hash code, so the set keeps only one of a and b.
        assertEquals("equal apps hash alike", 1, new HashSet<>(Arrays.asList(a, b)).size());

        AppQueryCondition userAndSystem = new AppQueryCondition();
        // A query level of 3 (binary 011) accepts an app at level 2 but rejects one at level 4, so
        // levels combine as bits.
        userAndSystem.appLevel = 3;
        a.filter.setAppLevel(2);
        assertTrue(a.filter.match(userAndSystem));
        a.filter.setAppLevel(4);
        assertFalse(a.filter.match(userAndSystem));
    }

    @Test
    public void deviceReportFieldsComeFromTheLocaleAndTheCountryTable() {
        // The default locale is process-wide, so it is restored in finally, or later tests would
        // run under whichever locale this test left behind.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // For China the country code is 86, the international dialling code.
            assertEquals("86", SystemUtils.getCountryCode(host.app));
            assertEquals("31", SystemUtils.getLanguageCode(host.app));
            Locale.setDefault(new Locale("en", "AQ"));
            // Antarctica (AQ) has no entry in the table and gives an empty country code, while
            // English gives language code "1".
            assertEquals("", SystemUtils.getCountryCode(host.app));
            assertEquals("1", SystemUtils.getLanguageCode(host.app));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * The timeout fails the test instead of letting a shell that never returns hang the run.
     */
    @Test(timeout = 20000)
    public void shellCommandsReturnTheShellsExitCode() {
        assertEquals(0, ShellCommand.runShellCommandsUnderNonRoot("true"));
        // The shell's exit status is returned, so the final "exit 3" is reported even though the
        // echo before it succeeded.
        assertEquals(3, ShellCommand.runShellCommandsUnderNonRoot("echo one", "exit 3"));
        // More output than a pipe holds.
        assertEquals(0, ShellCommand.runShellCommandsUnderNonRoot("seq 1 100000"));
    }

    @Test
    public void interpolatorsRunFromZeroToOne() {
        // Every easing type, paired with each of the four curves, must map 0 to 0 and 1 to 1
        // within 1e-4.
        for (int type : new int[] {EasingType.IN, EasingType.OUT, EasingType.INOUT}) {
            for (Interpolator interpolator : new Interpolator[] {new CircInterpolator(type), new BounceInterpolator(type),
                    new QuintInterpolator(type), new ElasticInterpolator(type, 1f, 0.3f)}) {
                // Labels a failed assertion with the curve class and the easing type.
                String name = interpolator.getClass().getSimpleName() + " " + type;
                assertEquals(name, 0f, interpolator.getInterpolation(0f), 1e-4f);
                assertEquals(name, 1f, interpolator.getInterpolation(1f), 1e-4f);
            }
        }
        // Quint in-out is symmetric about its midpoint, so an input of 0.5 gives exactly 0.5.
        assertEquals(0.5f, new QuintInterpolator(EasingType.INOUT).getInterpolation(0.5f), 1e-6f);
        // An easing type outside IN, OUT and INOUT, 7 here, makes Circ return 0 rather than a
        // curve value.
        assertEquals(0f, new CircInterpolator(7).getInterpolation(0.5f), 0f);
        // Shrink is not a 0-to-1 curve: it goes from 1 down to 0 at a quarter and back up to 1 at
        // the half.
        Interpolator shrink = new ShrinkInterpolator();
        assertEquals(1f, shrink.getInterpolation(0f), 1e-6f);
        assertEquals(0f, shrink.getInterpolation(0.25f), 1e-6f);
        assertEquals(1f, shrink.getInterpolation(0.5f), 1e-6f);
    }

    @Test
    public void boostResultAdapterShowsItsItems() {
        BoostResultAdapter adapter = new BoostResultAdapter(host.app);
        adapter.addItem(BoostResultAdapter.ResultItem.TYPE_APP_KILLED, "Mail closed");
        adapter.addItem(BoostResultAdapter.ResultItem.TYPE_NEED_ANTIVIRUS, "Get an antivirus");
        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a new row, and position 1 holds the second
        // item added.
        TextView text = adapter.getView(1, null, new FrameLayout(host.app)).findViewById(R.id.result_text);
        assertEquals("Get an antivirus", text.getText().toString());
        // clearData empties the list, so the count drops back to zero.
        adapter.clearData();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void telephonyExtAnswersDefaultsWithoutAPhoneService() {
        TelephonyExt telephony = TelephonyExt.getDefault();
        // With no phone service available, every query falls back to the disconnected state or
        // false instead of throwing.
        assertEquals(TelephonyManager.DATA_DISCONNECTED, telephony.getDataState());
        assertFalse(telephony.isDataConnectivityPossible());
        assertFalse(telephony.enableDataConnectivity());
        assertFalse(telephony.disableDataConnectivity());
    }
}
