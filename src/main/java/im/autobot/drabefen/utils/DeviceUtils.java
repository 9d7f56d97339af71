package im.autobot.drabefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.widget.RelativeLayout;

/**
 * What the screens need to know about the device: the screen's orientation and, for the video screen,
 * whether the vendor's display has a notch that the content must keep clear of.
 */
public class DeviceUtils {

    /** 0 on a landscape screen (routes side by side), 1 on a portrait one (one route a row). */
    public static int getScreenMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public static String getRomName() {
        return Build.MANUFACTURER;
    }

    /** Whether the notch is shown (vendor setting "hide notch" off). */
    public static boolean queryVivoFlag(Activity activity) {
        return Settings.Secure.getInt(activity.getContentResolver(), "vivo_notch_hide", 0) == 0
                && hasCutout(activity);
    }

    public static boolean queryHuaweiFlag(Activity activity) {
        return Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0) == 0
                && hasCutout(activity);
    }

    public static boolean queryOppoFlag(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean queryXiaomiFlag() {
        return "1".equals(System.getProperty("ro.miui.notch"));
    }

    private static boolean hasCutout(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow().getDecorView().getRootWindowInsets() != null
                && activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
    }

    /** Keeps the content clear of the notch: the status bar's height of padding on the top. */
    public static void adaptLayout(Activity activity, boolean hasNotch, int vendorType, RelativeLayout root) {
        if (!hasNotch || vendorType == 0) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
    }
}
