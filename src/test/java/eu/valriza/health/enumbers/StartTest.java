/*
 * Robolectric tests of startup and of the database fill. The first checks that a first run fills
 * the whole list even while the consent and licence dialogs are still open. The second checks that
 * a lowercase name lookup still matches under a Turkish default locale. The third feeds the fill
 * one broken Polish row through replaced Resources, waits for the fill to end, and then requires a
 * query from another thread to answer within a timeout.
 */
package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import eu.valriza.health.enumbers.db.Language;
import eu.valriza.health.enumbers.db.LanguageDao;
import eu.valriza.health.enumbers.db.LanguageTable;
import eu.valriza.health.enumbers.tools.TMApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunFillsTheListBehindTheConsentAndLicenceDialogs() {
        AppDriver app = AppDriver.start();

        // The list is complete although neither dialog has been dismissed.
        assertEquals(AppDriver.ADDITIVES, app.listRows().size());
        assertEquals("E100|Curcumin|Colours", app.listRows().get(0));
        assertEquals("24", app.text(R.id.amfl_tv_info_data));

        assertNotNull(app.dialog(R.string.s_rodo_title));
        AlertDialog licence = app.dialog(R.string.d_license_title);
        // The licence check answers not licensed, so the dialog carries the refused message and
        // keeps its positive button visible.
        assertEquals(app.activity.getString(R.string.d_license_refused), shadowOf(licence).getMessage().toString());
        assertTrue(licence.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void fillLookupsIgnoreCaseWhateverTheSystemLocale() {
        Locale system = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            // A null path creates an in-memory database, kept apart from the app's own data.
            SQLiteDatabase database = SQLiteDatabase.create(null);
            LanguageTable.createTable(database);
            LanguageDao languages = new LanguageDao(database);
            languages.insert(new Language(0, "it"));
            assertNotNull(languages.findByName("it"));
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void aFillThatStopsMidwayLeavesTheDatabaseFreeForQueries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources real = context.getResources();
        // One Polish details row names a code that is not in the data, so the fill stops there.
        Resources slip = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] rows = real.getStringArray(id);
                // Only the Polish array is changed: the first ~E<digits>~ code in its fourth row
                // becomes E999, a code the data lacks.
                if (id == R.array.array_codes_substances_languages_pl)
                    rows[3] = rows[3].replaceFirst("~E\\d+~", "~E999~");
                return rows;
            }
        };
        TMApplication application = (TMApplication) context;
        // The wrapper hands the fill the altered Resources.
        application.initRepository(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return slip;
            }
        }, new Handler(Looper.getMainLooper()));
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task can only finish
        // after work queued before it, which is how the test waits for the fill; 30 seconds caps
        // the wait.
        FutureTask<Void> fillEnded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fillEnded);
        fillEnded.get(30, TimeUnit.SECONDS);

        // The query runs on its own thread with a 5-second limit, so a database left blocked by
        // the stopped fill fails with a TimeoutException instead of hanging the test.
        assertNotNull(Executors.newSingleThreadExecutor().submit(() -> application.getRepository().findLanguage("en"))
                .get(5, TimeUnit.SECONDS));
    }
}
