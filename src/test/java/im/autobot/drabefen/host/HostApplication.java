package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import host.HeadUnit;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.common.ApplicationContext;

/**
 * The app as the host runs it (src/test/resources/robolectric.properties names it, for the start and
 * every test): the car's head unit is there before the app starts, so the app's bind at start reaches
 * it. Also the head-unit part of the start: the crash log folder, pushes and crashes.
 */
public class HostApplication extends ApplicationContext {
    /** The head unit of the app that runs now. */
    public static HeadUnit headUnit;

    @Override
    public void onCreate() {
        headUnit = new HeadUnit();
        DashCamHost.leave();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName("com.drabefen.android.service", HeadUnit.class.getName()), headUnit);
        installProviders();
        super.onCreate();
    }

    /** As Android does when the app's process starts, before the app's onCreate: the providers it declares. */
    private void installProviders() {
        try {
            PackageManager pm = getPackageManager();
            for (ProviderInfo info : pm.getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider =
                        (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start's part: crash logs go to a new temporary folder on mounted storage. */
    static void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.CRASH_LOG_DIR = Files.createTempDirectory("crash-log").toString() + "/";
        System.out.println("host: crash logs go to " + AppConfig.CRASH_LOG_DIR);
    }

    /** The user opens a push notification that carries url: JPush tells the app, as on the phone. */
    static void push(String url) throws JSONException {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", new JSONObject().put("url", url).toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** One of the app's threads fails with message: the app's crash handler takes it and ends the app. */
    static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join(1000);
        for (File log : new File(AppConfig.CRASH_LOG_DIR).listFiles()) {
            System.out.println("host: crash log " + log);
        }
        thread.join();
    }
}
