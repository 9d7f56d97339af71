/*
 * Drives a camera over its HTTP CGI interface and listens for the camera's UDP notifications. The
 * build*Url methods put together GET requests to /cgi-bin/Config.cgi from an action and
 * property/value pairs, using the current cameraHost. The Observable methods pass such a URL to
 * openStream, which opens the connection with retries and emits the response stream, or null on
 * failure. Each method then maps that stream to its result, most often true when the reply text
 * starts with "0". Several setting builders also store the chosen value in DefaultSettings as a
 * side effect, and downloads go through saveStream, which writes a .tmp file and renames it when
 * complete. startListening runs a background thread that parses CURNAME and POWER fields from each
 * packet, hands them to a static listener, and restarts after failures up to a limit.
 */
package com.quademex.ait.camera;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.ait.camera.filelist.FileEntry;
import com.quademex.ait.camera.filelist.FileListParser;
import com.quademex.camera.constant.DefaultSettings;

import im.autobot.drabefen.common.ApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Has only static members, so the host, listener thread, retry counter, directory choice and
 * executors are shared by all callers in the process.
 */
public class CameraAit {

	private static final String logTag = CameraAit.class.getName();
    /**
     * Used by WifiEnabler to switch Wi-Fi on, so it has to be assigned before that function runs.
     */
    static WifiManager wifiManager;

    /**
     * Read each time a URL is built, so setHost affects only URLs built afterwards; URL objects
     * already built keep the host they were built with.
     */
    public static String cameraHost = "192.72.1.1";
    public static String defaultHost = "192.72.1.1";
    public static String defaultSsid = "AutoBot_DVR_AIT";
    public static String defaultPassword = "1234567890";
    /**
     * Replaced on each startListening call and read by the notify thread for every packet. A new
     * listener therefore gets packets from the next one on, without a thread restart.
     */
    private static NotifyListener listener;
    /**
     * Holds the newest listener thread. startListening starts another only when this is null or no
     * longer alive, and scheduleRestart overwrites it.
     */
    private static NotifyThread notifyThread;
    private static Boolean notifyStopped = false;
    /**
     * Counts scheduled restarts of the listener thread. startListening resets it to zero, and
     * scheduleRestart stops scheduling once it passes five.
     */
    private static int retryCount = 0;

    /** The UDP port the camera's notifications come to. */
    public static int notifyPort = 49142;

    /**
     * A request Observable created before this call keeps its old URL when subscribed later.
     * fetchLiveStreamUrl, however, reads the host again when it builds the stream address from the
     * reply.
     */
    public static void setHost(String host) {
        cameraHost = host;
    }

    /**
     * Called on the listener thread, not the caller's. Keys are the field names with their
     * trailing '=' ("CURNAME=", "POWER="), and a key is absent when the packet lacks that field.
     */
    public interface NotifyListener {
        void onNotify(Map<String, String> params);
    }
 

    public enum LogLevel {
        verbose, info
    }
    public static LogLevel logLevel = LogLevel.verbose;

    static Boolean debugFlag = false;

    /**
     * Only the value is URL-encoded; the property name goes in as given, so ("Video", "record")
     * gives property=Video&value=record. If UTF-8 encoding fails the result is null, which
     * joinParams then drops.
     */
    private static String buildSetPropertyParam(String property, String value) {
        String param = null;
        try {
            param = "property=" + property + "&value=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The property is not encoded, so names with wildcards or '$' separators reach the camera
     * exactly as written.
     */
    private static String buildGetPropertyParam(String property) {
        return "property=" + property;
    }

    /**
     * Prefixes each non-null param with '&' so the result can follow ?action=.... For
     * ["property=A", null, "property=B"] it yields "&property=A&property=B", and an empty array
     * yields an empty string.
     */
    private static String joinParams(String[] params) {
        String paramString = "";
        for (String param : params) {
            if (param != null) {
                paramString += "&" + param;
            }
        }
        return paramString;
    }

    private static URL buildUrl(String path, String action, String paramString) {
        URL url = null;
        try {
            url = new URL("http://" + cameraHost + path + "?action=" + action + paramString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }



    /**
     * Sends both AP settings in one set request, SSID first, each as its own property/value pair
     * with the value URL-encoded.
     */
    public static URL buildWifiApUrl(String ssid, String password) {
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("Net.WIFI_AP.SSID", ssid),
                buildSetPropertyParam("Net.WIFI_AP.CryptoKey", password)
        }));
    }

    public static URL buildPreviewStatusUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
                buildGetPropertyParam("Camera.Preview.MJPEG.status.*")
        }));
    }

    /**
     * Queries whether the camera is currently recording video.
     */
    public static Observable<Boolean> queryRecordingStatus()
    {
        // Issues one get for all MJPEG preview status fields and answers from the record field
        // alone. A failed request gives a null stream, and so false.
        return openStream(buildPreviewStatusUrl()).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null) {
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null) {
                    FileListParser parser = new FileListParser();
                    // The record state is the text after the first "...status.record=", up to the
                    // next platform line separator. Only the exact text "Recording" makes the
                    // result true.
                    String[] sr = str.split("Camera.Preview.MJPEG.status.record=");
                    String[] lastStr;
                    try {
                        lastStr = sr[1].split(System.getProperty("line.separator"));
                        parser.ready = lastStr[0].equals("Recording");
                        // The mode field is parsed into the same local parser but does not affect
                        // the returned value, and the parser goes out of scope when this call
                        // returns.
                        String[] sr2 = str.split("Camera.Preview.MJPEG.status.mode=");

                        String[] lastStr2 = sr2[1].split(System
                                .getProperty("line.separator"));
                        parser.mode = lastStr2[0];
                    } catch (Exception e) {
                        // status fields missing from the response
                    }

                    // When the record field is missing, sr[1] throws and the catch swallows it.
                    // ready then keeps whatever value a new FileListParser starts with.
                    return parser.ready;
                }
                return false;
            }
        });
    }

    /**
     * Builds the URL that sends the video record command.
     */
    public static URL buildRecordUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
            buildSetPropertyParam("Video", "record")
        }));
    }

    public static URL buildPlaybackEnterUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "BY2", joinParams(new String[] {
            buildSetPropertyParam("Playback", "enter")
        }));
    }

    public static URL buildPlaybackExitUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "BY2", joinParams(new String[] {
            buildSetPropertyParam("Playback", "exit")
        }));
    }

    public static Observable<Boolean> exitPlayback()
    {
        // Sends the playback exit command with the BY2 action. The result is true only when the
        // reply text begins with "0", and false for any other reply or a failed request.
        return openStream(buildPlaybackExitUrl()).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null) {
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null && str.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public static Observable<Boolean> enterPlayback()
    {
        // Same reply rule as exitPlayback, for the enter command.
        return openStream(buildPlaybackEnterUrl()).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null) {
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null && str.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Stops recording: the record command toggles, so it is sent only while the camera records.
     */
    public static Observable<Boolean> stopRecording() {
        // Chains two requests: the status query first, then either the record command (when
        // recording) or a reachability check. When recording has already stopped, no command is
        // sent and the result only says whether the camera answered.
        return queryRecordingStatus().flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean recording) {
                return recording ? startRecording() : checkConnection();
            }
        });
    }

    /**
     * True when the camera answers its status query.
     */
    public static Observable<Boolean> checkConnection() {
        // Reuses the preview status query but ignores its content. The result is true when a
        // stream was opened and readStream returned non-null text, and false when the request
        // failed after its retries.
        return fetchText(buildPreviewStatusUrl()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String str) {
                return str != null;
            }
        });
    }

    public static Observable<Boolean> startRecording()
    {
        // Sends the record command without checking the current state. stopRecording calls this
        // same method to stop, but only after confirming that the camera is recording.
        return openStream(buildRecordUrl()).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null) {
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null && str.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

     
    public static URL buildSetTimeUrl() {
        // Uses the device's current local time, with each field followed by '$', which URLEncoder
        // sends as %24. The formatted text is also stored in DefaultSettings.defaultDateTime
        // before the URL is built.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$");
        DefaultSettings.defaultDateTime =sdf.format(c.getTime());
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
            buildSetPropertyParam("TimeSettings", DefaultSettings.defaultDateTime)
        }));
    } 

    /**
     * Builds the URL that captures a still picture.
     */
    public static URL buildCaptureUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
            buildSetPropertyParam("Video", "capture")
        }));
    }

    public static Observable<Boolean>capturePhoto()
    {
        // True only when the capture reply begins with "0"; a null stream from a failed request
        // gives false.
        return openStream(buildCaptureUrl()).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null){
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null && str.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Builds the URL that resets the Wi-Fi to access point mode.
     */
    public static URL buildResetWifiUrl() {
        // Both pairs go in one request, the AP type before the reset command, in that order in the
        // query string.
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("Net.Dev.1.Type", "AP"),
                buildSetPropertyParam("Net", "reset")
        }));
    }

 

    /**
     * Builds the URL that formats the SD card.
     */
    public static URL buildFormatSdUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
            buildSetPropertyParam("SD0", "format")
        }));
    }

    /**
     * Builds the URL that restores the camera's default settings.
     */
    public static URL buildFactoryResetUrl() {
        // Uses the BY2 action, like the playback and microphone builders, rather than set.
        return buildUrl("/cgi-bin/Config.cgi", "BY2", joinParams(new String[] {
            buildSetPropertyParam("FactoryReset", "Camera")
        }));
    }
    /**
     * obtain information of TF cards
     */
    public static URL buildTfStatusUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
            buildGetPropertyParam("Camera.Menu.ApkTFStatus")
        }));
    }


    public static Observable<Boolean> queryTfCard() {
    	 
        // A null stream from a failed request gives false without any broadcast.
        return openStream(buildTfStatusUrl()).map(new Func1<InputStream, Boolean>() {
            @Override
            public Boolean call(InputStream stream) {
                if (stream == null)
                    return false;

                String str = FileListParser.readStream(stream);
                if (str != null) {
                    // True unless the ApkTFStatus value, read up to the next line separator, is
                    // exactly "NotFound"; any other value counts as a card present.
                    String[] sr = str.split("ApkTFStatus=");
                    String[] lastStr;
                    try {
                        lastStr = sr[1].split(System.getProperty("line.separator"));
                        return !lastStr[0].equals("NotFound");
                    } catch (Exception e) {
                        
                        // Reached when the reply lacks the ApkTFStatus field. A broadcast with
                        // action "VERSION" and isNew=false is sent through the application
                        // context, and the result falls through to false.
                        Intent intent = new Intent();
                        intent.setAction("VERSION");
                        intent.putExtra("isNew", false);
                        ApplicationContext.getAppContext().sendBroadcast(intent);
                    }

                }
                return false;
            }
        });
    }

    public static URL buildSetMicUrl(String s) {
        // The value s is URL-encoded and passed on without any check against accepted values.
        return buildUrl("/cgi-bin/Config.cgi", "BY2", joinParams(new String[] {
            buildSetPropertyParam("ApkSetMic", s)
        }));
    }

      

    /**
     * Builds the same URL as buildStorageInfoUrl, so fetchStorageStatus and fetchStorageInfo send
     * identical requests.
     */
    public static URL buildStorageStatusUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
            buildGetPropertyParam("Camera.Menu.ApkStorageStatus")
        }));
    }

    public static URL buildStorageInfoUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
            buildGetPropertyParam("Camera.Menu.ApkStorageStatus")
        }));
    }

    public static Observable<String> fetchStorageStatus() {
        // Emits the raw reply text, or null when the request failed, and leaves any parsing to the
        // caller.
        return openStream(buildStorageStatusUrl()).map(new Func1<InputStream, String>() {
            @Override
            public String call(InputStream stream) {
                if (stream == null)
                    return null;
                return FileListParser.readStream(stream);
            }
        });
    }

    public static Observable<String> fetchStorageInfo() {
        // Same request and result as fetchStorageStatus.
        return openStream(buildStorageInfoUrl()).map(new Func1<InputStream, String>() {
            @Override
            public String call(InputStream stream) {
                if (stream == null)
                    return null;
                return FileListParser.readStream(stream);
            }
        });
    }

  

    /**
     * Builds the URL that sets the video resolution.
     * @param num  0:1080P30fps,1:720P30fps ,2:720P60FPS,3:VGA
     * @param value resolution to use instead of num when not null
     */
    public static URL buildVideoResolutionUrl(int num, String value) {
        // A non-null value overrides num and is sent as given. Otherwise num 0..3 picks a name,
        // and anything else falls back to 1080P30fps. The choice is stored in
        // DefaultSettings.defaultMovieSize first; num 2, for example, stores 720P60fps and sends
        // property=Videores&value=720P60fps.
        if (value == null) {
            switch (num) {
                case 0:
                    DefaultSettings.defaultMovieSize = "1080P30fps";
                    break;
                case 1:
                    DefaultSettings.defaultMovieSize = "720P30fps";
                    break;
                case 2:
                    DefaultSettings.defaultMovieSize = "720P60fps";
                    break;
                case 3:
                    DefaultSettings.defaultMovieSize = "VGA";
                    break;
                default:
                    DefaultSettings.defaultMovieSize = "1080P30fps";
                    break;
            }
        }else
        	DefaultSettings.defaultMovieSize = value;
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("Videores", DefaultSettings.defaultMovieSize)
            }));
    }

   
    /**
     * Builds the URL that sets the picture resolution.
     * @param num  0:14M ,1:12M,2:8M,3:5M,4:3M,5:2M,6:1.2M,7:VGA
     * @param value resolution to use instead of num when not null
     */
    public static URL buildImageResolutionUrl(int num, String value) {
        // Same pattern as the video builder: value overrides num, and num 0..7 picks a size. Any
        // other num stores and sends 5MP, the same as num 3.
        if (value == null) {
            switch (num) {
                case 0:
                    DefaultSettings.defaultPhotoSize = "14MP";
                    break;
                case 1:
                    DefaultSettings.defaultPhotoSize = "12MP";
                    break;
                case 2:
                    DefaultSettings.defaultPhotoSize = "8MP";
                    break;
                case 3:
                    DefaultSettings.defaultPhotoSize = "5MP";
                    break;
                case 4:
                    DefaultSettings.defaultPhotoSize = "3MP";
                    break;
                case 5:
                    DefaultSettings.defaultPhotoSize = "2MP";
                    break;
                case 6:
                    DefaultSettings.defaultPhotoSize = "1.2MP";
                    break;
                case 7:
                    DefaultSettings.defaultPhotoSize = "VGA";
                    break;
                default:
                    DefaultSettings.defaultPhotoSize = "5MP";
                    break;
            }
        }else
        	DefaultSettings.defaultPhotoSize = value;
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("Imageres", DefaultSettings.defaultPhotoSize)
            }));
    }
    
    /**
     * Builds the URL that sets the exposure.
     * @param num 0..12 selects EVN200 up to EVP200, 6 is EV0; other values select EV0
     */
    public static URL buildExposureUrl(int num) {
         
            // There is no override argument here. num picks one of thirteen exposure names, which
            // is stored in DefaultSettings.defaultExposure and sent as the Exposure value; num 9,
            // for example, sends EVP100.
            switch (num) {
                case 0:
                    DefaultSettings.defaultExposure = "EVN200";
                    break;
                case 1:
                    DefaultSettings.defaultExposure = "EVN167";
                    break;
                case 2:
                    DefaultSettings.defaultExposure = "EVN133";
                    break;
                case 3:
                    DefaultSettings.defaultExposure = "EVN100";
                    break;
                case 4:
                    DefaultSettings.defaultExposure = "EVN067";
                    break;
                case 5:
                    DefaultSettings.defaultExposure = "EVN033";
                    break;
                case 6:
                    DefaultSettings.defaultExposure = "EV0";
                    break;
                case 7:
                    DefaultSettings.defaultExposure = "EVP033";
                    break;
                case 8:
                    DefaultSettings.defaultExposure = "EVP067";
                    break;
                case 9:
                    DefaultSettings.defaultExposure = "EVP100";
                    break;
                case 10:
                    DefaultSettings.defaultExposure = "EVP133";
                    break;
                case 11:
                    DefaultSettings.defaultExposure = "EVP167";
                    break;
                case 12:
                    DefaultSettings.defaultExposure = "EVP200";
                    break;
                default:
                    DefaultSettings.defaultExposure = "EV0";
                    break;
            }
       
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("Exposure", DefaultSettings.defaultExposure)
            }));
    }
    
    /**
     * Builds the URL that sets the G-sensor sensitivity.
     * @param num 0:Off ,1:Low ,2:Middle ,3:High
     * @param value sensitivity to use instead of num when not null
     */
    public static URL buildGSensorUrl(int num, String value) {
        // The result is stored in DefaultSettings.defaultOffSetting. value overrides num, and a
        // num outside 0..3 stores Off, the same as 0.
        if (value == null) {
            switch (num) {
                case 0:
                    DefaultSettings.defaultOffSetting = "Off";
                    break;
                case 1:
                    DefaultSettings.defaultOffSetting = "Low";
                    break;
                case 2:
                    DefaultSettings.defaultOffSetting = "Middle";
                    break;
                case 3:
                    DefaultSettings.defaultOffSetting = "High";
                    break;
                default:
                    DefaultSettings.defaultOffSetting = "Off";
                    break;
            }
        }else
        	DefaultSettings.defaultOffSetting = value;
        return buildUrl("/cgi-bin/Config.cgi", "set", joinParams(new String[] {
                buildSetPropertyParam("GSensor", DefaultSettings.defaultOffSetting)
            }));
    }
    
    
    public static URL buildDeleteUrl(String path) {
        // Uses the del action with the file path as the property name. Every '/' becomes '$' (the
        // replacement escapes the dollar sign), so /SD/Normal/A.MOV is sent as
        // property=$SD$Normal$A.MOV, without URL encoding.
        return buildUrl("/cgi-bin/Config.cgi", "del", joinParams(new String[] {
                buildGetPropertyParam( path.replaceAll("/", "\\$"))
        }));
    }

    public static URL buildWifiSettingsUrl() {
        // Reads the AP SSID and key and the second station entry's SSID and key in one get
        // request, in this order.
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
                buildGetPropertyParam("Net.WIFI_AP.SSID"),
                buildGetPropertyParam("Net.WIFI_AP.CryptoKey"),
                buildGetPropertyParam("Net.WIFI_STA.AP.2.SSID"),
                buildGetPropertyParam("Net.WIFI_STA.AP.2.CryptoKey")
        }));
    }

    /**
     * Queries the preview stream type field, which fetchLiveStreamUrl maps to a stream address.
     */
    public static URL buildRtspUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
            buildGetPropertyParam("Camera.Preview.RTSP.av")
        }));
    }

 

    public static URL buildMenuUrl() {
        return buildUrl("/cgi-bin/Config.cgi", "get", joinParams(new String[] {
            buildGetPropertyParam("Camera.Menu.*")
        }));
    }

    public static Observable<String> fetchMenu() {
        // Emits the full text of all Camera.Menu fields, or null when the request failed.
        return openStream(buildMenuUrl()).map(new Func1<InputStream, String>() {
            @Override
            public String call(InputStream stream) {
                if (stream == null)
                    return null;
                return FileListParser.readStream(stream);
            }
        });
    }

    /**
     * monitor UDP port to get notification from server
     * 
     * @param listener receiver of the parsed notifications
     */
    public static void startListening(final NotifyListener listener) {
        // A null listener is ignored, leaving the current listener and thread as they were.
        if (listener == null)
            return;
        // Resetting retryCount gives a listener that gave up after five restarts a new budget of
        // five.
        notifyStopped = false;
        retryCount = 0;
        CameraAit.listener = listener;
        // Starts a thread only when there is none or the previous one has ended. When one is still
        // running, only the listener is swapped.
        if (notifyThread == null) {
            notifyThread = new NotifyThread();
            notifyThread.start();
        } else if (!notifyThread.isAlive()) {
            notifyThread = new NotifyThread();
            notifyThread.start();
        }

    }

    /**
     * Each run binds the notify socket, blocks on packets and forwards the parsed fields to the
     * static listener. Any exception outside the inner receive handler ends the run, closes the
     * socket and schedules a restart.
     */
    private static class NotifyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // A 1024 * 1024 byte buffer, reused for every packet this thread receives.
            int MAX_NOTIFY_PKT_SIZE = 1024 * 1024;
            byte[] buf = new byte[MAX_NOTIFY_PKT_SIZE];
            DatagramSocket socket = null;
            DatagramPacket pkt = null;

            try {
                System.out.println("--------------listern xxx notification............");
                pkt = new DatagramPacket(buf, buf.length);
                // Binds UDP port notifyPort (49142) on all interfaces. If the port is still held, the
                // constructor throws and the outer catch schedules a restart.
                socket = new DatagramSocket(notifyPort, InetAddress.getByName("0.0.0.0"));
                socket.setBroadcast(true);
                // A timeout of zero makes receive wait indefinitely for the next packet.
                socket.setSoTimeout(0);
                if (socket.isConnected()) {
                    retryCount = 0;
                    System.out.println("--------------listern notification......xxx......");
                }
                while (true) {
                    String str;
                    Map<String, String> params;
                     
                    try {
                        // receive shrinks the packet length to the size of the datagram it got, so
                        // the length is reset to the full buffer before each call. Without this,
                        // each packet could be cut to the size of the one before it.
                        pkt.setLength(buf.length);
                        socket.receive(pkt);
                        
                        // Decodes only the bytes received, using the platform default charset.
                        str = new String(pkt.getData(), 0, pkt.getLength());
                        if (listener != null) {
                            params = new HashMap<String, String>();
                            try {
                                // Each field is the text after its key, up to the next line
                                // separator. A packet with the lines CURNAME=A1 and POWER=OFF
                                // gives key "CURNAME=" mapping to "A1" and key "POWER=" mapping to
                                // "OFF".
                                String[] sr = str.split("CURNAME=") ;
                                String[] lastStr2= sr[1].split(System.getProperty("line.separator"));
                                params.put("CURNAME=", lastStr2[0]);
                            }catch (Exception e) {
								// field missing from this notification
							}
                            
                            try{
                                // Parsed independently of CURNAME, so a missing POWER field does
                                // not drop CURNAME, and the reverse.
                                String[] srPower = str.split("POWER=");
                            	String[] lastStrPower = srPower[1].split(System.getProperty("line.separator"));
                              params.put("POWER=", lastStrPower[0]);
                          }catch (Exception e) {
                          	// field missing from this notification
						}
     
                            // Called for every packet while a listener is set, even when neither
                            // field was found and the map is empty.
                            listener.onNotify(params);

                        }

                    } catch (InterruptedIOException e) {
                        // Schedules a delayed restart and goes on receiving on this same socket.
                        scheduleRestart();
                        System.out.println("---------listern-InterruptedIOException");
                        continue;
                    }

                }

            } catch (Exception e) {
                // Covers a failed bind and any other error outside the inner handler. A restart is
                // scheduled, finally closes the socket, and this thread ends.
                scheduleRestart();
            } finally {
                System.out.println("-----finally");
                // socket stays null when the constructor threw, so only a bound socket is closed
                // here.
                if (socket != null) {
                    socket.close();
                }
   
            }
        }
    }

   
    /**
     * Restarts are limited to five per startListening call. retryCount is incremented before the
     * check, so calls one to five schedule a restart and the sixth and later return at once.
     */
    private static void scheduleRestart() {
        if (++retryCount > 5) {
            return;
        }

        // restart the listener thread after 10 seconds
        Observable.just((Object) 0).delay(10L, TimeUnit.SECONDS)
                .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    System.out.println("resetNotifyListner");
                    // Runs after the ten-second delay on an Rx scheduler thread. The new thread
                    // replaces notifyThread, so startListening's isAlive check then looks at it.
                    notifyThread = new NotifyThread();
                    notifyThread.start();
                }
            });
    }

    /**
     * Gets the URL of the camera's live preview stream.
     */
    public static Observable<String> fetchLiveStreamUrl() {

        // A null stream gives null. Any other outcome yields an address, starting from the MJPEG
        // address over HTTP.
        return openStream(buildRtspUrl()).map(new Func1<InputStream, String>() {
            @Override
            public String call(InputStream stream) {
                if (stream == null)
                    return null;

                String str = FileListParser.readStream(stream);
                String streamUrl = "http://" + cameraHost + "/cgi-bin/liveMJPEG";
                if (str != null) {
                    String[] sr = str.split("Camera.Preview.RTSP.av=");
                    String[] lastStr;
                    int outputStreamType = -1;
                    try {
                        lastStr = sr[1].split(System.getProperty("line.separator"));
                        outputStreamType = Integer.valueOf(lastStr[0]);
                        switch (outputStreamType) {
                            case 1:
                                streamUrl = "rtsp://" + cameraHost + "/liveRTSP/av1";
                                break;
                            case 2:
                                streamUrl = "rtsp://" + cameraHost + "/liveRTSP/v1";
                                break;
                            case 3:
                                streamUrl = "rtsp://" + cameraHost + "/liveRTSP/av2";
                                break;
                            case 4:
                                streamUrl = "rtsp://" + cameraHost + "/liveRTSP/av4";
                                break;
                        }

                    } catch (Exception e) {
                    }

                }

                return streamUrl;
            }
        });
    }

    /**
     * fetchFileList sets this when it is called, and each call's parser uses the value that call
     * set.
     */
    static String mediaDirectory = "DCIM";
    static String pictureDirectory = "Picture";
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * Lists the camera's files.
     * @param type "jpeg" for pictures, "all" for events, anything else for videos
     */
    public static Observable<FileListParser> fetchFileList(final String type) {
        Log.i(logTag, "get file list");
        URL url = null;
        try {
            // type chooses both the directory property and the format parameter: "jpeg" lists
            // Picture, "all" lists Event, and anything else, null included, lists DCIM.
            // backward=1, count=500 and from=0 are fixed, and no further pages are requested.
            if ("jpeg".equals(type)) {
                mediaDirectory = "Picture";
                url = new URL("http://" + cameraHost + "/cgi-bin/Config.cgi?action=dir&backward=1&property="
                        + mediaDirectory + "&format=" + type + "&count=500&from=0");
            } else if ("all".equals(type)) {
            	 mediaDirectory ="Event";
                url = new URL("http://" + cameraHost + "/cgi-bin/Config.cgi?action=dir&backward=1&property="
                        + mediaDirectory + "&format=" + type + "&count=500&from=0");
            } else {
                mediaDirectory = "DCIM";
                url = new URL("http://" + cameraHost + "/cgi-bin/Config.cgi?action=dir&backward=1&property="
                        + mediaDirectory + "&format=" + type + "&count=500&from=0");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final String directory = mediaDirectory;
        return openStream(url).map(new Func1<InputStream, FileListParser>() {
            @Override
            public FileListParser call(InputStream stream) {
                // A failed request yields a new, unfilled parser rather than null.
                if (stream == null)
                    return new FileListParser();
                return FileListParser.parseFileList(stream, directory);
            }
        });
    }

    public static Observable<FileEntry> fetchFileEntries(String type) {
    	
        Log.i(logTag, "get file list");
        return fetchFileList(type).flatMap(new Func1<FileListParser, Observable<? extends FileEntry>>() {

            @Override
            public Observable<? extends FileEntry> call(FileListParser parser) {

                // When the list is empty, a single null item is emitted instead of completing with
                // none, so subscribers must accept a null FileEntry. Otherwise each entry is
                // emitted in the parser's order.
                if (parser.getFiles().size() < 1) {
                    return Observable.just(null);
                }
                return Observable.from(parser.getFiles());
            }
        });
    }

    /**
     * The argument is appended right after the host, so it needs its own leading '/', as in
     * "/SD/Picture/A.JPG".
     */
    public static String buildHttpUrl(String string) {
        return "http://" + cameraHost + string;
    }

    public static Observable<Boolean> sendCommand(URL url) {
        // General form of the command helpers: the result is true only when the reply begins with
        // "0".
        return openStream(url).map(new Func1<InputStream, Boolean>() {

            @Override
            public Boolean call(InputStream stream) {
                if (stream == null) {
                    return false;
                }
                String str = FileListParser.readStream(stream);
                if (str != null && str.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Downloads a picture from the camera's Picture folder.
     * 
     * @param name file name on the camera
     * @param savePath local directory to save into
     */
    public static Observable<Boolean> downloadPicture(final String name, final String savePath) {
        // The name is appended to the Picture path without URL encoding, and the saved file takes
        // the same name inside savePath.
        String mediaPath = "http://" + cameraHost + "/SD/Picture/" + name;
        URL url;
        
        try {
            url = new URL(mediaPath);
            Log.i(logTag, "url");
            return openStream(url).map(new Func1<InputStream, Boolean>() {

                @Override
                public Boolean call(InputStream stream) {
                    return saveStream(stream, savePath, name);
                }
            });
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return Observable.just(false);
        }
    }

    /**
     * Downloads a file of the camera by its path there (e.g. /SD/Picture/X.JPG) into savePath,
     * under its own name.
     */
    public static Observable<Boolean> downloadFile(final String path, final String savePath) {
        try {
            final URL url = new URL(buildHttpUrl(path));
            return openStream(url).map(new Func1<InputStream, Boolean>() {
                @Override
                public Boolean call(InputStream stream) {
                    // The local name is the text after the last '/'. A path without '/' keeps its
                    // full text, since lastIndexOf gives -1 and substring then starts at 0.
                    return saveStream(stream, savePath, path.substring(path.lastIndexOf('/') + 1));
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return Observable.just(false);
        }
    }

    /**
     * Returns true after the stream is copied and renamed into place. Any exception, a null stream
     * failing on read included, deletes both the .tmp file and any file at the target name and
     * returns false.
     */
    private static boolean saveStream(InputStream stream, String savePath, String name) {
        FileOutputStream fs = null;
        File tmpFile = null;
        File file = null;
        try {
            String fullName = savePath + "/" + name;
            File baseDir = new File(savePath);
            // Both the final and the .tmp path are checked against savePath after canonical
            // resolution, so a name such as "../x" is rejected before anything is created.
            if (!isInsideDirectory(baseDir, new File(fullName))
                    || !isInsideDirectory(baseDir, new File(fullName + ".tmp"))) {
                throw new IOException("File name leaves the save directory: " + name);
            }
            tmpFile = new File(fullName + ".tmp");
            file = new File(fullName);
            // mkdirs makes the .tmp path itself a directory, along with any missing parents, and
            // the delete below removes that empty directory. This leaves the parents, so savePath
            // exists. A stale .tmp file makes mkdirs fail and is then deleted instead.
            tmpFile.mkdirs();
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            // Writing under the .tmp name means the target name appears only once the whole body
            // has been copied.
            fs = new FileOutputStream(tmpFile);

            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            for (int n; (n = stream.read(buffer)) != -1;) {
                fs.write(buffer, 0, n);
            }

            // finally closes both streams again quietly, which also releases them when the copy
            // throws.
            stream.close();
            fs.flush();
            fs.close();

            tmpFile.renameTo(file);
            Log.i(logTag, "end download");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIOQuietly(fs, stream);
        }

        // Reached only after an exception; it removes the partial .tmp file and any file at the
        // target name.
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        if (file != null && file.exists()) {
            file.delete();
        }

        return false;
    }

    /**
     * Appending the separator stops prefix matches on sibling names: with base /data/dl,
     * /data/dl2/x fails even though its path starts with /data/dl. The base itself also fails,
     * because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Emits the reply text, or null when the request failed after its retries.
     */
    public static Observable<String> fetchText(URL url) {
        return openStream(url).map(new Func1<InputStream, String>() {
            @Override
            public String call(InputStream stream) {
                if (stream == null)
                    return null;
                return FileListParser.readStream(stream);
            }
        });
    }

    /**
     * Nothing is sent until subscription. Each subscription then makes a new request on the
     * subscribing thread, since no scheduler is set here. The emitted stream is left open for the
     * subscriber to read and close.
     */
    private static Observable<InputStream> openStream(final URL url) {
        return Observable.create(new Observable.OnSubscribe<InputStream>() {
            @Override
            public void call(Subscriber<? super InputStream> subscriber) {
                InputStream stream;
                try {
                    // the query may carry Wi-Fi credentials, so it is not logged
                    Log.i(logTag, url.getProtocol() + "://" + url.getHost() + url.getPath());
                    URLConnection connection = url.openConnection();
                    // Allows three seconds to connect and sixty seconds between reads, so an
                    // unreachable camera fails quickly while a slow download may stall up to a
                    // minute per read.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(60 * 1000) ;

                    stream = connection.getInputStream();

                    subscriber.onNext(stream);
                    subscriber.onCompleted();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).retry(2L).onErrorReturn(new Func1<Throwable, InputStream>() {
            @Override
            public InputStream call(Throwable throwable) {
                // Reached when the first attempt and both retries fail. The error becomes a null
                // stream, so callers see failure as null rather than as onError.
                throwable.printStackTrace();
                System.out.println("error............");
                return null;
            }
        });
    }
}
