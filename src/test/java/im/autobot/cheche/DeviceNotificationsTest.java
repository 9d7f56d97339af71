/*
 * Checks that device events reach the app once CameraHelper.registerDeviceListeners has run, for
 * each of the three devices (device types 1, 2 and 3). Each test joins a device, registers the
 * listeners, triggers a power event or a photo through the device object, and then polls until a
 * toast appears or a file lands in AppConfig.pictureDir. The ADAS tests change AdasClient's static
 * running flag, and the last also changes latestDeviceInfo and the default exception handler,
 * restoring each in finally so later tests are not affected.
 */
package im.autobot.cheche;

import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quademex.adas.AdasClient;
import com.quademex.ait.camera.CameraAit;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rx.schedulers.Schedulers;

import host.dashcam.AdasBox;
import host.dashcam.CgiCamera;
import host.dashcam.XmlCamera;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.cheche.util.SettingsPrefs;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.host.DashCamHost;

/** Each device's notifications reach the app once its listeners are registered. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotificationsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, running the main looper's queued tasks
     * each round so that posted toasts and callbacks take place. The test fails if the condition
     * is still false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether the phone listens on this UDP port. */
    private static boolean listening(int port) {
        // Binding succeeds only when the port is free; the probe is closed at once so it never
        // blocks the app. Any bind failure counts as the app listening.
        try (DatagramSocket probe = new DatagramSocket(port)) {
            return false;
        } catch (SocketException e) {
            return true;
        }
    }

    private static boolean downloaded(String name) {
        return new File(AppConfig.pictureDir, name).isFile();
    }

    private boolean toasted(int text) {
        // Only the latest toast is compared, so a match that a later toast replaced no longer
        // counts.
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xmlCameraPowerLossTakesAPictureAndPowerOffIsShown() throws Exception {
        // Turns on the preference under which a power-loss report makes the app take a picture,
        // which the checks below expect.
        SettingsPrefs.putBoolean(app, "sp_setting_take_pic_when_stop", true);
        XmlCamera camera = DashCamHost.joinXml();
        assertEquals(1, CameraHelper.getDeviceType());
        CameraHelper.registerDeviceListeners(app);
        // Waiting until the camera knows of a phone makes sure the notification link is up before
        // any event is sent.
        await(() -> camera.phones() > 0);
        int photos = new File(camera.card(), "CARDV/PHOTO").list().length;

        camera.powerLost();
        await(() -> toasted(R.string.camera_notify_battery_unconnected));
        // The camera's photo folder must gain exactly one file.
        await(() -> new File(camera.card(), "CARDV/PHOTO").list().length == photos + 1);
        String[] taken = new File(camera.card(), "CARDV/PHOTO").list();
        // The last name in sorted order is taken as the new photo, and the app must download it.
        Arrays.sort(taken);
        await(() -> downloaded(taken[taken.length - 1]));

        camera.powerOff();
        await(() -> toasted(R.string.camera_notify_power_off));
    }

    @Test
    public void cgiCameraPhotosAndItsLastClipOnPowerOffAreDownloaded() throws Exception {
        CgiCamera camera = DashCamHost.joinCgi();
        assertEquals(2, CameraHelper.getDeviceType());
        CameraHelper.registerDeviceListeners(app);
        // The app listens for this camera's notifications on a UDP port; events are sent only once
        // it is bound.
        await(() -> listening(CameraAit.notifyPort));

        assertTrue(CameraAit.capturePhoto().toBlocking().single());
        String[] photos = new File(camera.card(), "SD/Picture").list();
        Arrays.sort(photos);
        await(() -> downloaded(photos[photos.length - 1]));

        assertTrue(CameraAit.startRecording().toBlocking().single());
        camera.powerOff();
        // The clip list is read right after powerOff, so its last name in sorted order is the clip
        // just recorded.
        String[] clips = new File(camera.card(), "SD/DCIM").list();
        Arrays.sort(clips);
        await(() -> toasted(R.string.camera_notify_battery_unconnected));
        await(() -> downloaded(clips[clips.length - 1]));
    }

    @Test
    public void adasBoxParkingPictureIsDownloadedWhenThePowerGoes() throws Exception {
        AdasBox box = DashCamHost.joinAdas();
        assertEquals(3, CameraHelper.getDeviceType());
        // Power is lost before the listeners are registered, so the app learns of it from the
        // box's first report.
        box.powerLost();
        String[] images = new File(box.card(), "image").list();
        Arrays.sort(images);
        try {
            CameraHelper.registerDeviceListeners(app);
            await(() -> downloaded(images[images.length - 1]));
        } finally {
            // Stops the client's polling so it does not run on into later tests.
            AdasClient.running = false;
        }
    }

    /** The box's card is formatted while the car is parked: the next power report finds no picture, and the app runs on. */
    @Test
    public void adasBoxWithAnEmptyCardWhileParkedKeepsTheAppRunning() throws Exception {
        AdasBox box = DashCamHost.joinAdas();
        assertEquals(3, CameraHelper.getDeviceType());
        box.powerLost();
        // The format runs on AdasClient.executor, the same executor the report handling uses, so
        // the card is empty before the listeners start.
        assertTrue(AdasClient.getInstance().formatSdCard().subscribeOn(Schedulers.from(AdasClient.executor))
                .toBlocking().single());
        // what would reach the app's crash handler (which ends the app) is kept instead
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        boolean polling = AdasClient.running;
        try {
            // Clearing latestDeviceInfo lets the wait below notice a fresh report.
            AdasClient.latestDeviceInfo = null;
            AdasClient.running = true;
            CameraHelper.registerDeviceListeners(app);
            await(() -> AdasClient.latestDeviceInfo != null);
            // the report's file list is handled on the box's executor after the report
            AdasClient.executor.submit(() -> { }).get();
            AdasClient.executor.submit(() -> { }).get();
            assertEquals(emptyList(), crashes);
        } finally {
            // Restores the polling flag and the crash handler, and returns power so later tests
            // find the box as it was.
            AdasClient.running = polling;
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            box.powerBack();
        }
    }
}
