/*
 * Reacts to connectivity broadcasts and checks through CameraHelper whether the phone is connected
 * to a camera device. If it is not, it clears two stored flags and announces that on the
 * "com.camera.ap" action. If it is, it resets both camera APIs to their default hosts, announces
 * the connection and registers device listeners. A static scanning flag is cleared by an RxJava
 * timer five seconds later, and broadcasts arriving while it is set skip the registration. Static
 * helpers probe one host, read a 192.x prefix from the netcfg command and fire parallel
 * reachability probes across that subnet.
 */
package im.autobot.cheche.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.cheche.util.SettingsPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AitNetworkReceiver extends BroadcastReceiver {
  String tag = AitNetworkReceiver.class.getSimpleName();

  /**
   * Static, so it is shared by every instance of this receiver; it is set before registering
   * listeners and reset by the timer in onReceive.
   */
  private static boolean scanning = false;

  public static boolean enabled = true;

  private Context context;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Kept so the broadcasts and prefs below use the context of the current broadcast.
    this.context = context;
    ConnectivityManager conMan = (ConnectivityManager)
        this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
    // A null NetworkInfo means there is no active network; then nothing is broadcast or changed.
    if (netInfo != null && netInfo.isAvailable()) {
      // On a network that is not a camera device, listeners get msg false and value true, and the
      // AP_3G and EyeC_Ble prefs are cleared.
      if (!CameraHelper.isConnectedToDevice()) {
        broadcastMsgValue(this.context, false, true);
        SettingsPrefs.putBoolean(this.context, "AP_3G", false);
        SettingsPrefs.putBoolean(this.context, "EyeC_Ble", false);
        return;
      }

      // Both camera APIs are pointed back at their default addresses before any device listener is
      // registered.
      Camera.setCameraIp(Camera.defaultIp);
      CameraAit.setHost(CameraAit.defaultHost);

      if (!scanning && CameraHelper.isConnectedToDevice()) {
        scanning = true;
        // The delay runs on the io scheduler. A broadcast 3 s after this one finds scanning true
        // and skips registration; one 6 s after registers again.
        Observable.just(0).subscribeOn(Schedulers.io()).delay(5, TimeUnit.SECONDS).subscribe(new Action1<Object>() {
          @Override
          public void call(Object v) {
            scanning = false;
          }
        });

        // Each device type gets a broadcast with msg true and value false, followed by listener
        // registration.
        if (CameraHelper.isCameraDevice()) {
          broadcastMsg(this.context, true);
          CameraHelper.registerDeviceListeners(this.context);
        } else if (CameraHelper.isCameraAitDevice()) {
          broadcastMsg(this.context, true);
          CameraHelper.registerDeviceListeners(this.context);
        } else {
          broadcastMsg(this.context, true);
          CameraHelper.registerDeviceListeners(this.context);
        }
      }
    }
  }

  /**
   * The "value" extra is always false here; only "msg" comes from the argument.
   */
  private void broadcastMsg(Context context, boolean value) {
    Intent intent = new Intent();
    intent.setAction("com.camera.ap");
    intent.putExtra("msg", value);
    intent.putExtra("value", false);
    context.sendBroadcast(intent);
  }

  /**
   * Same action as broadcastMsg, but the caller chooses both extras.
   */
  private void broadcastMsgValue(Context context, boolean value, boolean v) {
    Intent intent = new Intent();
    intent.setAction("com.camera.ap");
    intent.putExtra("msg", value);
    intent.putExtra("value", v);
    context.sendBroadcast(intent);
  }

  /**
   * Checks whether the given host answers within three seconds.
   *
   * @param host hostname to check
   * @return true if the host is reachable
   */
  public static boolean isHostReachable(String host) {
    try {
      // A null host short-circuits to false, and an unknown host or a network error is caught as
      // IOException and also yields false.
      return (host != null && InetAddress.getByName(host).isReachable(3000));
    } catch (IOException e) {
      return false;
    }
  }

  public static String getLocalSubnetPrefix() {
    Process netcfg = null;
    String prefix = null;
    try {
      netcfg = Runtime.getRuntime().exec("netcfg");
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(netcfg.getInputStream()));
      String readLine;
      while ((readLine = reader.readLine()) != null) {
        if (readLine != null && readLine.contains("192.")) {
          String address = readLine.split("\\s+")[2];
          String[] ip = address.split("\\.");
          prefix = ip[0] + "." + ip[1] + "." + ip[2] + ".";
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (netcfg != null) {
        netcfg.destroy();
      }
    }
    return prefix;
  }

  /**
   * Sends reachability probes to every host of the local subnet in parallel.
   */
  public static ExecutorService scanSubnet() {
    // 50 threads share the 254 probes, so at most 50 run at once.
    ExecutorService pool = Executors.newFixedThreadPool(50);
    String subnet = getLocalSubnetPrefix();
    if (subnet == null) {
      // Fallback prefix used when netcfg yields no 192.x address.
      subnet = "192.168.43.";
    }

    // Covers hosts 1 to 254, leaving out .0 and .255.
    for (int i = 1; i < 255; i++) {
      final String address = subnet + i;
      pool.execute(new Runnable() {
        @Override
        public void run() {
          if (address != null) {
            try {
              // The reachability result is discarded; only the probe traffic is sent.
              InetAddress.getByName(address).isReachable(1000);
            } catch (IOException e) {
            }
          }
        }
      });
    }
    // The pool is returned still running, and the caller owns waiting for it or shutting it down.
    return pool;
  }
}
