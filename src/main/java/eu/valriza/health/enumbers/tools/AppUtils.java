/*
 * Gathers static helpers: number and string conversions, package-info lookups, intents that open
 * links, the market page or an email app, toasts, keyboard hiding, a consent dialog kept in shared
 * preferences, and two timed prompts. The timed prompts, maybeShowRateDialog and maybeLaunchMain,
 * first require a network, then compare stored timestamps from AppPreferences with the current
 * time. When one fires it writes a new timestamp, so the next one waits again. buildViewIntent and
 * buildEmailIntent return null when no activity can handle the intent, and sendEmail, openUrl,
 * openDeveloperPage and openMarketPage each check for that null before starting anything. Most
 * helpers catch exceptions and fall back to an empty or default result instead of throwing.
 */
package eu.valriza.health.enumbers.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

import eu.valriza.health.enumbers.MainActivity;
import eu.valriza.health.enumbers.R;
import eu.valriza.health.enumbers.prefs.AppPreferences;

public class AppUtils {

    public static int getIconResId(){
        return R.drawable.health_e_number;
    }

    public static int toInt(String s)
    {
        // Throws NumberFormatException for null, empty or non-numeric text such as "12a", so
        // callers must guard the input.
        return Integer.parseInt(s);
    }

    public static long toLong(String s)
    {
        return Long.parseLong(s);
    }

    public static double toDouble(String s)
    {
        // Unlike toInt, this accepts forms such as "1e3" and ignores leading and trailing
        // whitespace.
        return Double.parseDouble(s);
    }

    public static String intToString(int val)
    {
        return Integer.toString(val);
    }

    public static String longToString(long val)
    {
        return Long.toString(val);
    }

    public static String doubleToString(double val)
    {
        return Double.toString(val);
    }

    public static String getPackageNameVariant(Context context, boolean pro){

        // Starts as "" so that a failure to read the package name yields an empty string, not
        // null; with pro true, a package "x.y" becomes "x.ypro".
        String packageName = "";
        try{
            packageName = context.getPackageName();
            if(pro)
                packageName += "pro";
        } catch (Exception e) { }

        return packageName;
    }

    /**
     * pinfoField selects the field: 1 returns the package name, 2 the version name, 3 the version
     * code as text. Any other code, or a failed lookup, gives "". A selected field whose read
     * throws gives "?".
     */
    public static String getPackageInfoField(Context context, int pinfoField){

        PackageInfo pinfo = null;
        try{
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch(Exception ex) { }

        // Stays "" when the lookup failed, which callers can test for;
        // LicenseChecker.saveLicenseState does this after asking for code 3.
        String result = "";
        if(pinfo != null){
            if(pinfoField == 1){
                result = "?";
                try{
                    result = pinfo.applicationInfo.packageName;
                } catch (Exception e) { }
            }

            if(pinfoField == 2){
                result = "?";
                try{
                    result = pinfo.versionName;
                } catch (Exception e) { }
            }

            if(pinfoField == 3){
                result = "?";
                try{
                    result = intToString(pinfo.versionCode);
                } catch (Exception e) { }
            }

        }
        return result;
    }

    /**
     * mode 1 shows the consent dialog only while no acceptance time is stored, meaning
     * dtAcceptance is 0. mode 2 resets that time to 0 so the next mode 1 call shows the dialog
     * again. Any other mode does nothing.
     */
    public static void handleRodoConsent(int mode, final Context context, final Activity activity){

        // Uses its own preferences file named localPreferences, not AppPreferences, so the
        // acceptance time is stored apart from the other settings.
        final SharedPreferences prefs = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

        long value = prefs.getLong("dtAcceptance", 0);

        if(mode == 1){

            if(value == 0){

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String message = context.getResources().getString(R.string.s_rodo_body_1);
                message += " " + context.getResources().getString(R.string.s_rodo_body_2);

                builder.setTitle(context.getResources().getString(R.string.s_rodo_title))
                        .setMessage(message)
                        .setPositiveButton(context.getResources().getString(R.string.s_rodo_acceptance), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Accepting stores the current time in milliseconds, a nonzero
                                // value that suppresses the dialog on later mode 1 calls; commit
                                // writes it synchronously.
                                long value = TimeUtils.nowMillis();
                                prefs.edit().putLong("dtAcceptance", value).commit();
                            }

                        }).setNegativeButton(context.getResources().getString(R.string.s_rodo_rejection), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Rejecting closes the calling activity and stores nothing, so the
                                // next mode 1 call asks again.
                                activity.finish();
                            }

                        }).setNeutralButton(context.getResources().getString(R.string.s_rodo_more), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the linked policy page without storing anything, so a
                                // later mode 1 call shows the dialog again.
                                openUrl(context, context.getResources().getString(R.string.tf_google_politycy));
                            }

                        }).show();

            }

        } else
            if(mode == 2)
                prefs.edit().putLong("dtAcceptance", 0).commit();

    }

    /**
     * Returns an ACTION_VIEW intent for url, or null when no installed activity can open it or
     * building throws.
     */
    public static Intent buildViewIntent(Context context, String url){

        Intent intent = null;
        try{
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager manager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
            // the same set startActivity uses for implicit intents.
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.isEmpty())
                intent = null;
        }
        catch (Exception e){
        }
        return intent;
    }

    public static Intent buildEmailIntent(Context context, String address, String header, String body){

        Intent intent = null;
        try{
            // ACTION_SENDTO with a mailto: URI targets email apps; the subject and the body travel
            // as extras.
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, header);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setData(Uri.parse("mailto:" + address));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Null signals that no email app is installed; sendEmail then does nothing.
            if (infos.isEmpty())
                intent = null;
        } catch (Exception e) {

        }
        return intent;
    }

    public static void sendEmail(Context context, String address, String header, String body){
        try{
            Intent intent = buildEmailIntent(context, address, header, body);
            if(intent != null)
                context.startActivity(intent);
        } catch (Exception ex) { }
    }

    public static void openDeveloperPage(Context context){
        try{
            // The address comes from a string resource; like openUrl, nothing happens when no app
            // can open it.
            Intent intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_cygnus_software));
            if(intent != null)
                context.startActivity(intent);
        } catch (Exception ex) { }
    }

    public static void openUrl(Context context, String url){
        try{
            Intent intent = buildViewIntent(context, url);
            if(intent != null)
                context.startActivity(intent);
        } catch (Exception ex) { }
    }

    private static void showToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * emode 0 shows msg. Any other value shows an empty toast, e.g. emode 1 with "Saved" displays
     * "".
     */
    public static void showToastOrEmpty(Context context, int emode, String msg){
        String newMsg = "";
        if(emode == 0)
            newMsg = msg;
        AppUtils.showToast(context, newMsg);
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or "" if reading it throws; LicenseChecker compares
     * this value with its stored record.
     */
    public static String getAndroidId(Context context){
        String result = "";
        try{
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) { }
        return result;
    }

    /**
     * True only when andId equals one of the five listed values; a null andId throws
     * NullPointerException.
     */
    public static boolean isKnownTestDevice(String andId){
        boolean result = false;
        result |= andId.equals("555aee6036dd4e71") ||
                        andId.equals("55436756e0122487") ||
                        andId.equals("9774d56d682e549c") ||
                        andId.equals("6fa9af2af8be1a58") ||
                        andId.equals("7ce35988df9e2769");
        return result;
    }

    public static String getAppName(Context context){
        return context.getResources().getString(R.string.app_name_demo);
    }

    /**
     * Gives "{e}" when paidVersion is false and "" when it is true; a null Boolean throws when it
     * is unboxed.
     */
    public static String editionSuffix(Boolean paidVersion){
        String m_editionSuffix = "";
        m_editionSuffix += !paidVersion ? "{e}" : "";
        return m_editionSuffix;
    }

    /**
     * Returns true only when the dialog was actually shown. When no network is available or any
     * step throws, it returns false.
     */
    public static boolean maybeShowRateDialog(Context context){

        boolean result = false;
        try{

            AppPreferences prefs = new AppPreferences(context);

            if(!AppUtils.isNetworkAvailable(context))
                return result;

            long m_firstLaunch = prefs.getLong(AppPreferences.fetchInstallTime);
            long m_lastShow = prefs.getLong(AppPreferences.rlsStamp);
            long m_lastClick = prefs.getLong(AppPreferences.rlcLast);
            long m_now = TimeUtils.nowMillis();

            // A stored click time, written by OK or Don't in showRateDialog, stops this prompt for
            // as long as the value stays nonzero.
            if(m_lastClick == 0){

                // Counts from the last time the prompt was shown, or from the first launch if it
                // has never been shown. Example: first launch at T and no earlier show means the
                // first prompt comes after T + 86,400,000 ms.
                long dt = m_lastShow > 0 ? m_lastShow : m_firstLaunch;

                // one day
                long delta = 1000*3600*24*1;

                if((m_now - dt) > delta){

                    // The show time is stored before the dialog is built, so a failure below still
                    // delays the next attempt by a day.
                    prefs.putLong(AppPreferences.rlsStamp, m_now);

                    String appName = getAppName(context);
                    String rate = String.format(context.getResources().getString(R.string.d_rate_desc), appName);

                    showRateDialog(context, context.getResources().getString(R.string.d_rate_please), rate);

                    result = true;
                }

            }

        } catch (Exception e) { }

        return result;
    }

    public static void hideKeyboard (Activity activity)
    {
        try{
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // Uses a new View when nothing has focus, so the hide call still has a view to take a
            // window token from.
            if (view == null)
                view = new View(activity);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) { }
    }

    /**
     * Tries the tf_www_market prefix first and falls back to tf_www_play_google_com when nothing
     * handles it; packLong is appended to either prefix.
     */
    public static void openMarketPage(Context context, String packLong){
        try{
            Intent intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_market) + packLong);
            if(intent == null)
                intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_play_google_com) + packLong);
            if(intent != null)
                context.startActivity(intent);
        } catch (Exception ex) { }
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside taps. OK opens the market page
     * and records the click time. Don't only records the time. Cancel records nothing, so only
     * after Cancel does maybeShowRateDialog keep prompting.
     */
    public static void showRateDialog(final Context context, String title, String msg){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Passes false, so the market page is looked up by the base package name
                        // without the "pro" suffix.
                        openMarketPage(context, AppUtils.getPackageNameVariant(context, false));
                        AppPreferences prefs = new AppPreferences(context);
                        prefs.putLong(AppPreferences.rlcLast, TimeUtils.nowMillis());
                        dialog.cancel();
                    }
                }).setNeutralButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){

                        dialog.cancel();
                    }

                }).setNegativeButton(context.getResources().getString(R.string.button_dont), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AppPreferences prefs = new AppPreferences(context);
                        prefs.putLong(AppPreferences.rlcLast, TimeUtils.nowMillis());
                        dialog.cancel();
                    }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True when an active network reports itself connected or just available. It is false when the
     * service or the active network info is missing, or when the call throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try{
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(cm != null){
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if(netInfo != null){
                    result |= (netInfo.isConnected())
                            || (netInfo.isAvailable());
                }
            }
        } catch (Exception e) { }
        return result;
    }

    /**
     * Starts MainActivity once enough days have passed since the time in rlcFirst, or since
     * adsFirstInstallTime when rlcFirst is 0. The wait is 2 days while adsListShown is 0 and 30
     * days after that. Example: adsListShown set and rlcFirst at day 10 means the next start
     * happens after day 40.
     */
    public static void maybeLaunchMain(Context context){
        try{
            AppPreferences prefs = new AppPreferences(context);

            if(!isNetworkAvailable(context))
                return;

            long m_installTime = prefs.getLong(AppPreferences.adsFirstInstallTime);
            long m_firstStamp = prefs.getLong(AppPreferences.rlcFirst);
            long m_adsListStamp = prefs.getLong(AppPreferences.adsListShown);
            long m_now = TimeUtils.nowMillis();

            long m_startTime = m_firstStamp > 0 ? m_firstStamp : m_installTime;

            // The L suffixes keep 1000L*3600L*24L*30 = 2,592,000,000 in long arithmetic; an int
            // product would overflow.
            long m_numberOfDays = m_adsListStamp != 0 ? 30L : 2L;

            boolean m_result = false;
            if(((m_now - m_startTime) > 1000L*3600L*24L*m_numberOfDays))
                m_result = true;

            if(m_result) {
                // The launch time is recorded before the activity starts, which restarts the wait
                // for the next call.
                prefs.putLong(AppPreferences.rlcFirst, m_now);

                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }

        } catch (Exception e) { }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static final int getColorCompat(Context context, int color) {
        // Context.getColor exists only from API 23 (M); older versions fall back to the Resources
        // method, which is deprecated on newer ones.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? context.getColor(color) : context.getResources().getColor(color);
    }

}
