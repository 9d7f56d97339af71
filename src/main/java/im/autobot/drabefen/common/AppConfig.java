package im.autobot.drabefen.common;

/**
 * The app's settings: the addresses of the servers it talks to and the folders it keeps files in. The
 * start and the tests point the addresses at the stand-ins on this machine.
 */
public class AppConfig {
    // -- head unit --
    /** The folder CrashHandler writes its crash logs in. */
    public static String CRASH_LOG_DIR =
            android.os.Environment.getExternalStorageDirectory() + "/autobot_os_crash/log/";

    // -- navigation --

    // -- music --

    // -- settings --

    // -- voice --

    // -- dash cam --

}
