/*
 * Checks that an exception nobody catches on a worker thread, thrown after MainActivity3 has
 * started, leaves exactly one crash log in a temporary folder. The log must have a timestamped
 * name and hold the version name and both messages of the exception chain. AppConfig.CRASH_LOG_DIR
 * is pointed at the folder and JVM exit is blocked before the thread runs, and both are restored
 * in a finally block before the folder is read.
 */
package im.autobot.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.common.AppConfig;

/** An uncaught exception leaves a crash log with the device's data and the whole trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uncaughtExceptionWritesTheCrashLog() throws Exception {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MainActivity3.class).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saved so the finally block can put the shared static back for later tests in the same
        // JVM.
        String dir = AppConfig.CRASH_LOG_DIR;
        AppConfig.CRASH_LOG_DIR = folder.getRoot() + "/";
        // the crash handler ends the app after the log: keep this JVM
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so exit is the only thing refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the test JVM alive; it is thrown on the
                // crashed thread, where the uncaught-exception handler runs, not on the test
                // thread.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("player gone", new IOException("disk full"));
            });
            thread.start();
            // join returns only after the thread has died, which is after its uncaught-exception
            // handling, so the log is on disk before the assertions read it.
            thread.join();
        } finally {
            // Cleared first so a failure later in the test cannot leave exit blocked for other
            // tests.
            System.setSecurityManager(null);
            AppConfig.CRASH_LOG_DIR = dir;
        }

        File[] logs = folder.getRoot().listFiles();
        assertEquals(1, logs.length);
        // Six number groups are expected: four digits, then five two-digit parts, then a final
        // number, all joined by hyphens.
        assertTrue(logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("versionName=1.0\n"));
        assertTrue(log.contains("java.lang.IllegalStateException: player gone"));
        // The cause's message must be there too, so the log holds the whole chain and not only the
        // top exception.
        assertTrue(log.contains("java.io.IOException: disk full"));
    }
}
