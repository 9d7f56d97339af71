package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quademex.adas.AdasClient;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import java.io.IOException;
import java.net.DatagramSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import host.dashcam.AdasBox;
import host.dashcam.CgiCamera;
import host.dashcam.XmlCamera;

/**
 * The dash cam the phone is joined to: one stand-in of each kind runs on 127.0.0.1 for the life of
 * the host (started when first joined); joining one points its client's address and ports at it and
 * makes 127.0.0.1 the gateway of the phone's Wi-Fi, named by the camera's SSID, as the camera's own
 * network would be. A kind the phone is not joined to is at a loopback address of its own where
 * nothing listens, from the app's start on.
 */
public class DashCamHost {
    private static XmlCamera xml;
    private static CgiCamera cgi;
    private static AdasBox adas;
    /** The kind the start joined: xml, cgi, adas or none. */
    private static String joined;

    /** The start's camera: the DASHCAM environment variable names its kind (xml, cgi, adas, none); xml if unset. */
    public static void start() throws IOException {
        String kind = System.getenv("DASHCAM");
        joined = kind == null ? "xml" : kind;
        if ("cgi".equals(kind)) {
            joinCgi();
        } else if ("adas".equals(kind)) {
            joinAdas();
        } else if (!"none".equals(kind)) {
            joinXml();
        }
        System.out.println("host: dash cam " + joined + ("none".equals(joined) ? "" : " on 127.0.0.1"));
    }

    public static XmlCamera joinXml() throws IOException {
        if (xml == null) {
            xml = new XmlCamera();
        }
        leave();
        Camera.defaultIp = "127.0.0.1:" + xml.port();
        Camera.setCameraIp(Camera.defaultIp);
        Camera.notifyPort = xml.notifyPort();
        joinWifi(xml.setting("ssid"));
        return xml;
    }

    public static CgiCamera joinCgi() throws IOException {
        if (cgi == null) {
            try (DatagramSocket free = new DatagramSocket(0)) {
                CameraAit.notifyPort = free.getLocalPort();
            }
            cgi = new CgiCamera(CameraAit.notifyPort);
        }
        leave();
        CameraAit.defaultHost = "127.0.0.1:" + cgi.port();
        CameraAit.setHost(CameraAit.defaultHost);
        joinWifi(cgi.setting("Net.WIFI_AP.SSID"));
        return cgi;
    }

    public static AdasBox joinAdas() throws IOException {
        if (adas == null) {
            adas = new AdasBox();
        }
        leave();
        AdasClient.hostUrl = "127.0.0.1";
        AdasClient.setHost(AdasClient.hostUrl);
        AdasClient.port = adas.port();
        AdasClient.filePort = adas.filePort();
        AdasClient.rtspPort = adas.rtspPort();
        adas.powerBack();
        joinWifi(adas.setting("ssid"));
        return adas;
    }

    /** The start's `device` action: the joined camera loses its power (powerlost) or is switched off (poweroff). */
    static void event(String what) throws IOException {
        if ("xml".equals(joined) && "powerlost".equals(what)) {
            xml.powerLost();
        } else if ("xml".equals(joined) && "poweroff".equals(what)) {
            xml.powerOff();
        } else if ("cgi".equals(joined) && "poweroff".equals(what)) {
            cgi.powerOff();
        } else if ("adas".equals(joined) && "powerlost".equals(what)) {
            adas.powerLost();
        } else {
            System.out.println("host: the " + joined + " dash cam has no event " + what);
        }
    }

    /** The phone leaves the camera it was joined to: each kind is at a loopback address where nothing listens. */
    static void leave() {
        Camera.defaultIp = "127.0.0.2";
        CameraAit.defaultHost = "127.0.0.3";
        AdasClient.hostUrl = "127.0.0.4";
        Camera.setCameraIp(Camera.defaultIp);
        CameraAit.setHost(CameraAit.defaultHost);
        AdasClient.setHost(AdasClient.hostUrl);
    }

    private static void joinWifi(String ssid) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 127 | 1 << 24;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
