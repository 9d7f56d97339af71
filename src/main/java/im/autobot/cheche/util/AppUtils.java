/*
 * Small static helpers used across the app: a network check, a language check and
 * loading-animation toggles. It also holds screen-brightness handling and storage-size formatting.
 * setScreenBrightness applies a 0–255 value to the activity window and saves it through
 * SettingsPrefs under "ScreenBrightness"; getScreenBrightness prefers that saved value and only
 * asks the system setting when nothing was saved. formatSize turns a byte count into whole K/M/G
 * text, while parseSizeToGb and sumSizes go the other way, reading "GB"/"MB"/"KB" strings back
 * into gigabytes.
 */
package im.autobot.cheche.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.autobot.drabefen.R;

import java.io.File;

public class AppUtils {

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which yields false; a
        // network still connecting already counts as connected.
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    public static boolean isChineseLanguage(Context context) {
        // A missing key defaults to "zh", so this is true until some other language code is
        // stored; the comparison ignores case.
        return (SettingsPrefs.getString(context, "sp_setting_lang", "zh")).equalsIgnoreCase("zh");
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * The recdot resource must be an animation-list drawable, or the cast below throws
     * ClassCastException; the isRunning check keeps a second call from restarting a running
     * animation.
     */
    public static void showLoadingAnimation(ImageView icon, LinearLayout wl) {
        icon.setImageResource(R.anim.recdot);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) icon
                .getDrawable();
        wl.setVisibility(View.VISIBLE);
        if (!mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    public static void hideLoadingAnimation(ImageView icon, LinearLayout wl) {
        wl.setVisibility(View.GONE);
        icon.setImageResource(R.anim.recdot);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) icon
                .getDrawable();
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness (0 - 255)
     */
    public static void setScreenBrightness(Activity act, int brightness) {
        Window localWindow = act.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // Window brightness takes a fraction from 0 to 1, e.g. 128 / 255.0f ≈ 0.502.
        float f = brightness / 255.0f;
        localLayoutParams.screenBrightness = f;
        localWindow.setAttributes(localLayoutParams);
        // Saved as text so getScreenBrightness can return it later instead of the system value.
        SettingsPrefs.putString(act, "ScreenBrightness", brightness + "");
    }

    /**
     * 获取屏幕亮度
     */
    public static int getScreenBrightness(Activity act) {
        // Stays 255 if anything below throws, e.g. a stored non-numeric string or a missing system
        // setting.
        int light = 255; // 屏幕亮度 0 -- 255
        try {
            String lightString = SettingsPrefs.getString(act, "ScreenBrightness", "");
            // An empty string is the "never saved" marker, since it is the default passed to
            // getString.
            if ("".equals(lightString)) {
                // 没有保存的屏幕亮度
                light = Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);// 得到当前屏幕亮度
            } else {
                // 获取保存的屏幕亮度
                light = Integer.parseInt(lightString);
            }
            System.out.println("light=" + light);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return light;
    }

    /**
     * Each step divides integers, so values truncate: 1,572,864 bytes gives kb 1536, mb 1, fgb 0
     * and returns "1M"; under 1024 bytes returns "0K".
     */
    public static String formatSize(long size) {
        long kb = size / 1024;
        float fsize = kb;
        long mb = kb / 1024;
        float fmb = mb;
        float fgb = mb / 1024;

        if (fgb >= 1) {
            return String.format("%.0f", fgb) + "G";
        } else if (fmb >= 1) {
            return String.format("%.0f", fmb) + "M";
        } else {
            return String.format("%.0f", fsize) + "K";
        }
    }

    /**
     * The last two characters are taken as the unit, so text shorter than two characters throws;
     * "512MB" gives 0.5, and text with no known unit such as "3.5" is parsed as gigabytes.
     */
    public static Float parseSizeToGb(String text) {
        String end = text.substring(text.length() - 2, text.length());

        if (end.equalsIgnoreCase("GB")) {
            return Float.parseFloat(text.substring(0, text.length() - 2));
        } else if (end.equalsIgnoreCase("MB")) {
            return Float.parseFloat(text.substring(0, text.length() - 2)) / 1024;
        } else if (end.equalsIgnoreCase("KB")) {
            return Float.parseFloat(text.substring(0, text.length() - 2)) / 1024 / 1024;
        } else {
            return Float.parseFloat(text.split("GB")[0]);
        }
    }

    public static String sumSizes(String s1, String s2) {
        // Rounds the total to whole gigabytes, e.g. "1.5GB" plus "512MB" is 2.0 and gives "2GB".
        return (String.format("%.0f", parseSizeToGb(s1) + parseSizeToGb(s2))) + "GB";
    }

}
