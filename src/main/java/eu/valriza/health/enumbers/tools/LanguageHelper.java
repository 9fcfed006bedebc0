/*
 * Reads and switches the app's display language by rewriting the Resources configuration of the
 * given context. chooseLanguage is the entry point: it compares the language stored in preferences
 * with the one in effect and the system default, and calls setLanguage only when a change is
 * needed. On API 24 and above the locale is read and written through the configuration's locale
 * list, and on older versions through the deprecated locale field. Several helpers catch every
 * exception and return an empty string or do nothing instead of failing.
 */
package eu.valriza.health.enumbers.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import eu.valriza.health.enumbers.prefs.AppPreferences;

public class LanguageHelper {

    /**
     * The context whose resources are read and updated, held for the helper's whole life.
     */
    private Context context;

    public LanguageHelper(Context context) {

        this.context = context;
    }

    /**
     * Returns the language code in effect. The stored preference "#" (or "") means follow the
     * system language. Any other stored code is applied as it stands. Returns "" if setup fails.
     */
    public static String chooseLanguage(Context context, String requestLanguage) {
        String language = "";
        LanguageHelper languageHelper = null;
        AppPreferences appPreferences = null;
        String currentLanguage = "";
        String systemLanguage = "";
        String previousLanguage = "";
        String fallbackLanguage = "";

        try {
            languageHelper = new LanguageHelper(context);
            appPreferences = new AppPreferences(context);
            currentLanguage = languageHelper.currentLanguage();
            systemLanguage = languageHelper.getSystemLanguage();
            previousLanguage = appPreferences.getString(AppPreferences.languageList, "#");
        } catch (Exception ex) {
            return language;
        }

        // #=Automatic system language, en=English, es=Spanish, de=German, fr=French, pl=Polish
        try {
            // Automatic mode example: with system "it" and stored "#", validateLanguage yields
            // "en", and "en" also becomes the fallback.
            if ((previousLanguage.equals("")) || (previousLanguage.equals("#"))) {
                language = languageHelper.validateLanguage(systemLanguage, requestLanguage);

                // An empty stored value is replaced with "#" for next time and the system
                // language is applied as in automatic mode. The current language is the fallback.
                if (previousLanguage.equals("")) {
                    appPreferences.putString(AppPreferences.languageList, "#");
                    fallbackLanguage = currentLanguage;
                } else {
                    fallbackLanguage = language;
                }
            } else {
                // Explicit mode example: with stored "de" and current "en", setLanguage("de") runs
                // and "de" is returned. If both are "de", nothing is reapplied.
                if (!currentLanguage.equals(previousLanguage)) {
                    languageHelper.setLanguage(previousLanguage);
                    currentLanguage = previousLanguage;
                }

                return currentLanguage;
            }
        }
        catch (Exception ex) {
            return currentLanguage;
        }

        try {
            // This skips reapplying a language that is already in effect. After an empty stored
            // value, previousLanguage is still "", so setLanguage always runs in that case.
            if ((previousLanguage.equals("#")) && (currentLanguage.equals(language))) {
                return fallbackLanguage;
            }

            languageHelper.setLanguage(language);
        }
        catch (Exception ex) {
            // If applying the language fails, the caller gets the fallback instead of the language
            // that could not be set.
            return fallbackLanguage;
        }

        return language;
    }

    public String currentLanguage() {
        String language = "";

        try {
            Configuration configuration = context.getResources().getConfiguration();

            // VERSION_CODES.N is API 24, where Configuration exposes a locale list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = getLocaleFromList(configuration).getLanguage();
            } else {
                language = getLocale(configuration).getLanguage();
            }
        }
        catch (Exception ex) {
        }

        return language;
    }

    /**
     * Any system code outside en, es, de, fr and pl maps to "en". For example, "pt" gives "en" and
     * "fr" gives "fr". A null code throws inside the try, and the method returns "".
     */
    public String validateLanguage(String systemLanguage, String requestLanguage) {
        String language = "";

        try {
            if ((!systemLanguage.equals("en")) && (!systemLanguage.equals("es")) && (!systemLanguage.equals("de")) && (!systemLanguage.equals("fr")) && (!systemLanguage.equals("pl"))) {
                language = "en";
            } else {
                language = systemLanguage;
            }
        } catch (Exception ex) {
        }

        return language;
    }

    public Locale getLocale(Configuration configuration) {
        return configuration.locale;
    }

    @SuppressWarnings("deprecation")
    public void setLocale(Configuration configuration, Locale locale) {
        configuration.locale = locale;
    }

    public void setLanguage(String language) {
        Resources resources = null;

        try {
            resources = this.context.getResources();

            // An empty code leaves the configuration untouched.
            if (!language.equals("")) {
                Locale locale = new Locale(language);
                // A new Configuration holding only the chosen locale is passed to
                // updateConfiguration below.
                Configuration configuration = new Configuration();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleFromList(configuration, locale);
                } else {
                    setLocale(configuration, locale);
                }

                context.getResources().updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        catch (Exception ex) {
        }
    }

    public String getSystemLanguage() {
        String language = "";

        try {
            // Uses the language of the JVM default locale, such as "de", as the system language.
            language = Locale.getDefault().getLanguage();
        }
        catch (Exception ex) {
        }

        return language;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Locale getLocaleFromList(Configuration configuration) {
        // Entry 0 is the primary locale of the list.
        return configuration.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void setLocaleFromList(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }
}
