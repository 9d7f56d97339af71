package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.IOException;
import java.io.InputStream;

import im.autobot.drabefen.common.AppConfig;
import server.AccountServer;
import server.FeedbackServer;

/**
 * The settings part's host: the account and feedback servers on 127.0.0.1 with the app's settings
 * pointed at them, the storage permission the user granted, and a screenshot in the gallery.
 */
public class SettingsHost {
    public static AccountServer accounts;
    public static FeedbackServer feedback;

    public static void start(Application app) throws IOException {
        accounts = new AccountServer();
        AppConfig.ACCOUNT_URL = accounts.start();
        feedback = new FeedbackServer();
        AppConfig.FEEDBACK_URL = feedback.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (InputStream in = SettingsHost.class.getResourceAsStream("screenshot.png")) {
            Gallery.add(app.getContentResolver(), "screenshot.png", in);
        }
    }

    public static void stop() {
        accounts.stop();
        feedback.stop();
    }
}
