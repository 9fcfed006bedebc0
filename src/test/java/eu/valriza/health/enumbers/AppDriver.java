/*
 * Drives MainActivity under Robolectric for the tests and for AppLauncher. start builds the
 * activity up to resumed, then spins the main looper until the fill's progress dialog is gone and
 * the list has rows. Each action method performs a click, tap or text change and then idles the
 * main looper, so posted messages and fragment commits finish before the caller asserts. Readers
 * build row views through the list's adapter rather than reading visible children, so rows below
 * the screen count too. The static helpers act on process-wide Robolectric state (packages,
 * started intents, shown dialogs, preferences, connectivity), so they see every activity started
 * in the same test.
 */
package eu.valriza.health.enumbers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and reads back what it shows, for the tests and the launcher.
 */
public class AppDriver {
    /**
     * The number of rows in the unfiltered list after the fill. ListTest compares
     * listRows().size() against it.
     */
    public static final int ADDITIVES = 24;

    /**
     * Kept so that a test can recreate the activity. After recreate, activity must be reassigned
     * from controller.get().
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public static AppDriver start() {
        return start(null);
    }

    public static AppDriver start(Intent intent) {
        AppDriver driver = new AppDriver();
        // setup() drives create, start, resume and visible, so by this point the fill, the startup
        // dialogs and the licence check have begun.
        driver.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        driver.activity = driver.controller.get();
        // Both conditions are needed: right after setup the progress dialog may not be showing
        // yet, so !filling() alone could return before the fill even starts.
        driver.waitFor(() -> !filling() && !driver.listRows().isEmpty());
        driver.idle();
        return driver;
    }

    /**
     * Installs a browser and a mail app, as a test may: without one the app's links open nothing.
     */
    public static void installBrowserAndMail() throws Exception {
        // Robolectric resolves intents only against registered activities. Without these filters,
        // ACTION_VIEW for https or market and SENDTO for mailto start nothing that opened() could
        // return.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Open");
        packages.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        view.addDataScheme("market");
        packages.addIntentFilterForActivity(browser, view);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Write");
        packages.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SENDTO);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, send);
    }

    /** What the app last asked to open, or null. */
    public static Intent opened() {
        // getNextStartedActivity removes the intent it returns. Each call therefore yields the
        // next started intent, and returns null once all have been read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String openedAddress() {
        Intent intent = opened();
        return intent == null ? null : intent.getDataString();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. Online builds a connected Wi-Fi NetworkInfo.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** True while the first-run fill shows its progress dialog. */
    public static boolean filling() {
        // Scans dialogs shown anywhere in the process, not only this activity's.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    /** Runs the main looper until the condition holds; the database fill runs on its own thread. */
    public void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 30 s. Each pass idles the main looper first, so messages posted
        // by the fill thread run before the condition is tested. It then sleeps 20 ms to let that
        // thread progress.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Fails the test with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Back as the framework's Activity.onBackPressed does it: pop the fragment back stack, else
     * finish. Robolectric's shadow of onBackPressed only finishes.
     */
    public void back() {
        // popBackStackImmediate returns false when the stack is empty, as it is on the list after
        // showFragment cleared it.
        if (!activity.getFragmentManager().popBackStackImmediate())
            activity.finish();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // An unchecked cast: a wrong type argument fails with ClassCastException where the caller
        // assigns the result.
        return (T) activity.findViewById(id);
    }

    /** The fragment the activity shows. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T fragment() {
        // The container MainActivity swaps fragments in. This is null before any fragment has been
        // added.
        return (T) activity.getFragmentManager().findFragmentById(R.id.am_fl_container);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The rows of the list as "code|name|category", through the list's own adapter. */
    public List<String> listRows() {
        List<String> rows = new ArrayList<>();
        ListView list = view(R.id.amfl_lv_enumbers_list);
        // Returns an empty list before the list view or its adapter exists, and start's wait
        // depends on that.
        if (list == null || list.getAdapter() == null)
            return rows;
        // With header views, getAdapter wraps the data and counts the headers first. With one
        // header, position 0 is the sort header and the first additive is position 1.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so
            // off-screen rows can be read as well.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.icl_tv_Code)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.icl_tv_Name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.icl_tv_Category)).getText());
        }
        return rows;
    }

    public List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (String row : listRows())
            codes.add(row.substring(0, row.indexOf('|')));
        return codes;
    }

    /** The row view of the given code, as the adapter makes it. */
    public View row(String code) {
        ListView list = view(R.id.amfl_lv_enumbers_list);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.icl_tv_Code)).getText().toString().equals(code))
                return row;
        }
        // Null when no row shows that code.
        return null;
    }

    /** A view of the list's header, where the sort buttons are. */
    @SuppressWarnings("unchecked")
    public <T extends View> T header(int id) {
        ListView list = view(R.id.amfl_lv_enumbers_list);
        // Position 0 is the first header, where the sort buttons sit.
        return (T) list.getAdapter().getView(0, null, list).findViewById(id);
    }

    public void type(String text) {
        ((TextView) view(R.id.incl_et_names_servcice)).setText(text);
        idle();
    }

    /** Taps the list row of the given code. */
    public void tap(String code) {
        ListView list = view(R.id.amfl_lv_enumbers_list);
        // codes() positions leave out the headers, so the header count is added back. E102 at
        // codes index 1 becomes adapter position 2 with one header.
        int index = codes().indexOf(code) + list.getHeaderViewsCount();
        // Goes through the list's item click listener, as a real tap does. The id argument is 0.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, 0);
        idle();
    }

    public static List<AlertDialog> openDialogs() {
        List<AlertDialog> open = new ArrayList<>();
        // ProgressDialog extends AlertDialog, so a showing fill dialog is included too.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog)
                open.add((AlertDialog) dialog);
        return open;
    }

    /** The open dialog of this activity whose title is the given string resource. */
    public AlertDialog dialog(int titleId) {
        // Matches both the title and the owning activity. Tests use a null result to assert that a
        // dialog did not appear.
        String title = activity.getString(titleId);
        for (AlertDialog dialog : openDialogs())
            if (shownBy(dialog) && title.equals(shadowOf(dialog).getTitle().toString()))
                return dialog;
        return null;
    }

    private boolean shownBy(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context may wrap the activity in further wrappers. The activity is itself a
        // ContextWrapper, so the identity test must stop the loop before it unwraps past the
        // activity.
        while (context != activity && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context == activity;
    }

    /** Every shown text below the view, one a line, in layout order. */
    public static void collectTexts(View view, List<String> out) {
        // A view that is not visible hides its whole subtree. Empty TextViews are skipped, and the
        // walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    public String screenText() {
        List<String> texts = new ArrayList<>();
        // The decor view covers the activity's window only. Dialogs have their own windows and are
        // not included.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return String.join("\n", texts);
    }
}
