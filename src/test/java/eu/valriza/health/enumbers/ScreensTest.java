/*
 * Robolectric tests drive the app through AppDriver: they open a screen from the options menu,
 * read or click its views, and check either the text shown or the address of the intent the driver
 * reports as opened. Tests that follow links call AppDriver.installBrowserAndMail before starting
 * the app. The language tests change the JVM-wide default Locale, so restoreLocale puts the
 * starting locale back after every test. chooseLanguage is the shared path for switching language:
 * it picks a list entry by its label and returns a driver for the restarted activity.
 */
package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import eu.valriza.health.enumbers.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Joined with a package name, this gives the expected store page, both for the check-version
     * button and for each app in the more-apps grid.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String PACKAGE = "eu.valriza.health.enumbers";
    /**
     * JUnit builds a fresh instance for each test, so this captures the default locale before that
     * test's body changes it.
     */
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault affects the whole JVM, so without this a French or German default
        // would leak into the automatic language of later tests.
        Locale.setDefault(systemLocale);
    }

    @Test
    public void infoShowsOneHeaderLineEachThenTheDescriptionAndItsButtonsOpenTheirTargets() throws Exception {
        AppDriver.installBrowserAndMail();
        AppDriver app = AppDriver.start();
        app.menu(R.id.menu_info);

        // The info text is one string whose lines are joined by the platform line separator, so
        // splitting on it yields the header lines followed by the description.
        String[] lines = app.text(R.id.amfi_tv_data).split(System.lineSeparator());
        // Six header lines are followed by an empty separator line, so subList(0, 7) covers
        // headers plus blank, and index 7 is where the description starts.
        assertEquals(Arrays.asList("Application: E Numbers", "Package: " + PACKAGE, "Version: 1.0 (1)", "Build: 2018-11-05",
                "Android: " + android.os.Build.VERSION.RELEASE + " (35)", "Licence record: -", ""), Arrays.asList(lines).subList(0, 7));
        assertEquals(app.activity.getResources().getStringArray(R.array.array_application_description)[0], lines[7]);

        // Each button's click is followed at once by its own check, so every assertion is paired
        // with the button just pressed.
        app.click(R.id.amfi_fl_check_version);
        assertEquals(STORE + PACKAGE, AppDriver.openedAddress());
        app.click(R.id.amfi_fl_rate);
        assertEquals("market://details?id=" + PACKAGE, AppDriver.openedAddress());
        app.click(R.id.amfi_fl_our_www);
        assertEquals("https://example.com/", AppDriver.openedAddress());
        app.click(R.id.amfi_fl_our_more);
        assertEquals("https://example.com/apps", AppDriver.openedAddress());
        app.click(R.id.amfi_fl_send_email);
        // The whole Intent is read for the mail button because the subject extra is checked as
        // well as the address.
        Intent mail = AppDriver.opened();
        assertEquals("mailto:contact@example.com", mail.getDataString());
        assertEquals(PACKAGE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Sends a real touch sequence through dispatchTouchEvent instead of calling performClick: down
     * at (4,4), then up at (5,5) with an event time 50 ms later, close enough together to read as
     * a single tap.
     */
    private static void tap(ImageView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void moreAppsShowsEveryAppWithItsIconAndATapOpensItsStorePage() throws Exception {
        AppDriver.installBrowserAndMail();
        AppDriver app = AppDriver.start();
        app.menu(R.id.menu_apps);

        GridView grid = app.view(R.id.amfa_gv_main);
        // The icons load after the cells appear, so the test waits until all three cells exist and
        // each image has a drawable; reading names or tapping earlier could hit an empty grid.
        app.waitFor(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++)
            names[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.i_igv_tv_name)).getText().toString();
        assertEquals(Arrays.asList("Vitamin Guide", "Calorie Table", "Allergen Guide"), Arrays.asList(names));

        // On a fresh start the counter reads 0; after the tap it must be above 0, showing that the
        // tap records into adsListShown as well as opening the store page.
        assertEquals(0, new AppPreferences(app.activity).getLong(AppPreferences.adsListShown));
        tap(grid.getChildAt(1).findViewById(R.id.i_igv_iv_imageview));
        // Lets posted main-thread work run before the opened intent is read.
        app.idle();
        assertEquals(STORE + "com.example.calories", AppDriver.openedAddress());
        assertTrue(new AppPreferences(app.activity).getLong(AppPreferences.adsListShown) > 0);
    }

    /**
     * Opens settings, opens the language dialog, picks the entry whose label matches, then asserts
     * that the activity finishes and fires an intent for MainActivity; the returned driver is
     * started from that intent.
     */
    private static AppDriver chooseLanguage(AppDriver app, String entry) {
        app.menu(R.id.menu_settings);
        PreferenceFragment settings = app.fragment();
        ListView preferences = settings.getView().findViewById(android.R.id.list);
        // Position 0 is the first preference row; the dialog fetched below belongs to the language
        // list, so that list must stay in the first row.
        preferences.performItemClick(null, 0, 0);
        app.idle();
        AlertDialog choices = (AlertDialog) ((ListPreference) settings.findPreference(AppPreferences.languageList)).getDialog();
        ListView entries = choices.getListView();
        // The index is looked up by label so the test does not depend on entry order; a label that
        // is not offered gives -1.
        int index = Arrays.asList(((ListPreference) settings.findPreference(AppPreferences.languageList)).getEntries()).indexOf(entry);
        entries.performItemClick(null, index, index);
        app.idle();

        assertTrue(app.activity.isFinishing());
        Intent restart = AppDriver.opened();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return AppDriver.start(restart);
    }

    @Test
    public void choosingALanguageReloadsTheAppWithTheDataInThatLanguage() {
        AppDriver app = AppDriver.start();
        app.menu(R.id.menu_settings);
        PreferenceFragment settings = app.fragment();
        ListPreference language = (ListPreference) settings.findPreference(AppPreferences.languageList);
        // Before any choice, the summary reads Automatic.
        assertEquals("Automatic", language.getSummary());
        assertEquals(Arrays.asList("Automatic", "English", "Polski", "Español", "Deutsch", "Français"), Arrays.asList(language.getEntries()));

        AppDriver polish = chooseLanguage(app, "Polski");
        assertEquals("E100|Kurkumina|Barwniki", polish.listRows().get(0));
        polish.tap("E102");
        assertEquals("Tartrazyna", polish.text(R.id.amfd_tv_name_data));
        assertEquals("Barwniki żółte i pomarańczowe", polish.text(R.id.amfd_tv_subcategory_data));
        assertEquals("Niebezpieczny, lepiej unikać." + System.lineSeparator() + "ADI: 7.5 mg/kg masy ciała dziennie.",
                polish.text(R.id.amfd_tv_recommendation_data));
        // Returns to the list so the next chooseLanguage call can reach settings through the menu.
        polish.back();

        AppDriver german = chooseLanguage(polish, "Deutsch");
        assertEquals("E100|Kurkumin|Farbstoffe", german.listRows().get(0));
        german.menu(R.id.menu_settings);
        PreferenceFragment again = german.fragment();
        // The choice survives the restart and is shown as the summary.
        assertEquals("Deutsch", again.findPreference(AppPreferences.languageList).getSummary());
    }

    @Test
    public void automaticLanguageFollowsTheSystemAndFallsBackToEnglish() {
        Locale.setDefault(Locale.FRENCH);
        assertEquals("E100|Curcumine|Colorants", AppDriver.start().listRows().get(0));
        // Preferences are cleared so the second start begins as a first run again; Italian is not
        // among the offered entries, so the rows fall back to English.
        AppDriver.prefs().edit().clear().commit();
        Locale.setDefault(Locale.ITALIAN);
        assertEquals("E100|Curcumin|Colours", AppDriver.start().listRows().get(0));

        AppDriver.prefs().edit().putString(AppPreferences.languageList, "").commit(); // empty counts as automatic
        Locale.setDefault(Locale.GERMAN);
        assertNotNull(AppDriver.start().dialog(R.string.s_rodo_title)); // the consent asks in German too
    }

    @Test
    public void settingsLinksOpenTheirTargets() throws Exception {
        AppDriver.installBrowserAndMail();
        AppDriver app = AppDriver.start();
        app.menu(R.id.menu_settings);
        PreferenceFragment settings = app.fragment();
        // Links are checked through each preference's intent data rather than by clicking; the
        // keys are used exactly as written in the settings.
        assertEquals("https://example.com/", settings.findPreference("pref_o_ps_www").getIntent().getDataString());
        assertEquals("mailto:contact@example.com", settings.findPreference("pref_o_ps_email").getIntent().getDataString());
        assertEquals("market://details?id=" + PACKAGE, settings.findPreference("pref_o_ps_rate").getIntent().getDataString());
        assertEquals("https://example.com/apps", settings.findPreference("pref_o_ps_more").getIntent().getDataString());
        assertEquals("https://example.com/privacy", settings.findPreference("pref_o_ps_privacy_policy").getIntent().getDataString());
    }
}
