/*
 * PLACEHOLDER, not a stand-in: holds the place of the dash-cam helper (issue 10 brings the real
 * im/autobot/cheche/util/CameraHelper.java into the build) so that the map code, which asks it the device
 * type, compiles. Delete this file when the real class joins the build.
 */
package im.autobot.cheche.util;

public class CameraHelper {
    public static int getDeviceType() {
        return 0;
    }
}
