/*
 * Static access to the single SharedPreferences file "sp_setting" opened in private mode. Every
 * method first opens and caches that file from the Context it is given if nothing is cached yet,
 * then reads or writes one key. Reads fall back to the supplied default (false for the
 * two-argument getBoolean) when a key is absent. Writes use commit, so they finish on the calling
 * thread and return whether the value was stored.
 */
package im.autobot.cheche.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    /**
     * Assigned by whichever method runs first; all later calls, whatever Context they pass, reuse
     * this instance.
     */
    static SharedPreferences sharedPreferences = null;

    public static boolean getBoolean(Context con, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getBoolean(Context con, String key, boolean defvalue) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(key, defvalue);
    }

    public static boolean putBoolean(Context con, String key, boolean value) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        // commit writes synchronously and returns false if the write did not persist.
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static String getString(Context con, String key, String defvalue) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getString(key, defvalue);
    }

    public static boolean putString(Context con, String key, String value) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public static int getInt(Context con, String key, int defvalue) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        // A key stored with a different type makes SharedPreferences throw ClassCastException
        // instead of returning the default.
        return sharedPreferences.getInt(key, defvalue);
    }

    public static boolean putInt(Context con, String key, int value) {
        if (sharedPreferences == null) {
            sharedPreferences = con.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
        }
        return sharedPreferences.edit().putInt(key, value).commit();
    }
}
