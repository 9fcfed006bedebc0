/*
 * Exercises the startup dialogs and AppUtils/LicenseChecker helpers: consent, rate prompt, the
 * licence dialogs and maybeLaunchMain. Several tests start the app more than once; each start is a
 * new activity over the same preferences, so a choice made in one start decides what the next
 * start shows. Times are set by writing stamps relative to TimeUtils.nowMillis into preferences
 * before a start.
 */
package eu.valriza.health.enumbers;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.LicenseChecker;
import eu.valriza.health.enumbers.tools.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Milliseconds, matching the stamps stored in preferences.
     */
    private static final long HOUR = 3600L * 1000L;
    private static final long DAY = 24 * HOUR;

    private static long accepted(Context context) {
        // The consent time lives in its own preferences file. 0 means never accepted or withdrawn.
        return context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getLong("dtAcceptance", 0);
    }

    @Test
    public void consentAcceptStaysRejectClosesMoreOpensThePrivacyPage() throws Exception {
        AppDriver.installBrowserAndMail();
        AppDriver app = AppDriver.start();
        // The neutral button opens the privacy page and stores no consent, so the next start asks
        // again.
        app.press(app.dialog(R.string.s_rodo_title), BUTTON_NEUTRAL);
        assertEquals("https://example.com/privacy", AppDriver.openedAddress());

        app = AppDriver.start();
        app.press(app.dialog(R.string.s_rodo_title), BUTTON_POSITIVE);
        assertTrue(accepted(app.activity) > 0);
        assertFalse(app.activity.isFinishing());
        app = AppDriver.start();
        // Once accepted, a later start shows no consent dialog.
        assertNull(app.dialog(R.string.s_rodo_title));

        AppUtils.handleRodoConsent(2, app.activity, app.activity); // withdraws the consent
        // After withdrawal the stored time is 0 again, so the next start asks, and Reject finishes
        // the activity.
        assertEquals(0, accepted(app.activity));
        app = AppDriver.start();
        app.press(app.dialog(R.string.s_rodo_title), BUTTON_NEGATIVE);
        assertTrue(app.activity.isFinishing());
    }

    private static AppDriver startInstalledAgo(long installedAgo, long shownAgo) {
        // shownAgo 0 writes 0, meaning the prompt was never shown, while any other value sets a
        // stamp that long ago. commit() writes synchronously, so onCreate sees the values.
        AppDriver.prefs().edit().putLong(AppPreferences.fetchInstallTime, TimeUtils.nowMillis() - installedAgo)
                .putLong(AppPreferences.rlsStamp, shownAgo == 0 ? 0 : TimeUtils.nowMillis() - shownAgo).commit();
        return AppDriver.start();
    }

    @Test
    public void rateAsksOnceADayHasPassedAndOkOrDontStopIt() throws Exception {
        AppDriver.installBrowserAndMail();
        // 23 h after install there is no prompt, while 25 h shows it, so the threshold lies
        // between those, at about a day.
        assertNull(startInstalledAgo(23 * HOUR, 0).dialog(R.string.d_rate_please));

        AppDriver app = startInstalledAgo(25 * HOUR, 0);
        AlertDialog rate = app.dialog(R.string.d_rate_please);
        assertEquals("If you like E Numbers, please take a moment to rate it. Thank you!", shadowOf(rate).getMessage().toString());
        app.press(rate, BUTTON_NEUTRAL); // Cancel: asks again a day after this showing
        // Shown 23 h ago it stays quiet, and at 25 h it asks again.
        assertNull(startInstalledAgo(25 * HOUR, 23 * HOUR).dialog(R.string.d_rate_please));
        app = startInstalledAgo(25 * HOUR, 25 * HOUR);
        app.press(app.dialog(R.string.d_rate_please), BUTTON_POSITIVE);
        assertEquals("market://details?id=eu.valriza.health.enumbers", AppDriver.openedAddress());
        // After OK, even 50 h since install and since the last showing brings no prompt.
        assertNull(startInstalledAgo(50 * HOUR, 50 * HOUR).dialog(R.string.d_rate_please));

        // Clearing rlcLast lets the prompt show again, so Don't can be tested from a fresh state.
        AppDriver.prefs().edit().putLong(AppPreferences.rlcLast, 0).commit();
        app = startInstalledAgo(50 * HOUR, 0);
        app.press(app.dialog(R.string.d_rate_please), BUTTON_NEGATIVE);
        assertNull(startInstalledAgo(50 * HOUR, 50 * HOUR).dialog(R.string.d_rate_please));
    }

    @Test
    public void notLicensedCannotBeCancelledBuyOpensTheStoreAndExitCloses() throws Exception {
        AppDriver.installBrowserAndMail();
        AppDriver app = AppDriver.start();
        AlertDialog licence = app.dialog(R.string.d_license_title);
        assertFalse(shadowOf(licence).isCancelable());
        app.press(licence, BUTTON_POSITIVE);
        assertEquals("market://details?id=eu.valriza.health.enumbers", AppDriver.openedAddress());
        assertTrue(app.activity.isFinishing());

        app = AppDriver.start();
        app.press(app.dialog(R.string.d_license_title), BUTTON_NEGATIVE);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void offlineTheLicenceCheckOffersRetryUntilItCanAsk() {
        AppDriver.setOnline(false);
        AppDriver app = AppDriver.start();
        AlertDialog retry = app.dialog(R.string.d_license_title);
        assertEquals(app.activity.getString(R.string.d_license_retry), shadowOf(retry).getMessage().toString());
        app.press(retry, BUTTON_POSITIVE);
        retry = app.dialog(R.string.d_license_title);
        assertEquals(app.activity.getString(R.string.d_license_retry), shadowOf(retry).getMessage().toString());

        AppDriver.setOnline(true);
        app.press(retry, BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.d_license_refused),
                shadowOf(app.dialog(R.string.d_license_title)).getMessage().toString());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void licenceCheckerReportsRefusedRetryOrLicensed() {
        AppDriver app = AppDriver.start();
        List<Integer> statuses = new ArrayList<>();
        // Each message is recorded as what*10+arg1, so message 500 with arg1 2 becomes 5002.
        Handler handler = new Handler(Looper.getMainLooper(), (Message msg) -> statuses.add(msg.what * 10 + msg.arg1));
        AppPreferences prefs = new AppPreferences(app.activity);

        new LicenseChecker(app.activity, app.activity, prefs, handler, true, false).checkLicense("key");
        AppDriver.setOnline(false);
        new LicenseChecker(app.activity, app.activity, prefs, handler, true, false).checkLicense("key");
        new LicenseChecker(app.activity, app.activity, prefs, handler, false, false).checkLicense("key");
        // The checker posts to the main looper, so statuses are read only after idling.
        app.idle();
        // Online with the fifth argument true gives 0; offline gives 1; offline with it false
        // gives 2.
        assertEquals(List.of(5000, 5001, 5002), statuses);
    }

    @Test
    public void maybeLaunchMainOpensTheAppAfterTwoDaysOrThirtyOnceAPromotedAppWasOpened() {
        AppDriver app = AppDriver.start();
        AppPreferences prefs = new AppPreferences(app.activity);
        prefs.putLong(AppPreferences.adsFirstInstallTime, TimeUtils.nowMillis() - DAY - 23 * HOUR);
        AppUtils.maybeLaunchMain(app.activity);
        assertNull(AppDriver.opened());

        prefs.putLong(AppPreferences.adsFirstInstallTime, TimeUtils.nowMillis() - 2 * DAY - HOUR);
        AppUtils.maybeLaunchMain(app.activity);
        assertEquals(MainActivity.class.getName(), AppDriver.opened().getComponent().getClassName());
        assertTrue(prefs.getLong(AppPreferences.rlcFirst) > 0);
        assertEquals(0, prefs.getLong(AppPreferences.rlcLast)); // the rate prompt still asks

        // With rlcFirst cleared and adsListShown set to now, 2 days no longer suffice: only 30
        // days 1 h opens the app.
        prefs.putLong(AppPreferences.rlcFirst, 0);
        prefs.putLong(AppPreferences.adsListShown, TimeUtils.nowMillis());
        AppUtils.maybeLaunchMain(app.activity);
        assertNull(AppDriver.opened());
        prefs.putLong(AppPreferences.adsFirstInstallTime, TimeUtils.nowMillis() - 30 * DAY - HOUR);
        AppUtils.maybeLaunchMain(app.activity);
        assertNotNull(AppDriver.opened());
    }
}
