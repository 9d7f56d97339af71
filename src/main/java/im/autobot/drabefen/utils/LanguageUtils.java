package im.autobot.drabefen.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language: the system's, "zh" or "en".
 */
public class LanguageUtils {

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) ? "zh" : "en";
    }

    /** Puts the app's resources in the app's language. */
    public static void applyLanguage(Context context) {
        Locale locale = "zh".equals(getLanguage(context)) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
