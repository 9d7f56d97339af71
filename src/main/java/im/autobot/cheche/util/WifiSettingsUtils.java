/*
 * Starts the platform's Wi-Fi settings screen as a new activity from the given context.
 */
package im.autobot.cheche.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WifiSettingsUtils {
    public static void openWifiSettings(Context context){
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
