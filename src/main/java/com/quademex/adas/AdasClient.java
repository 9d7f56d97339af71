/*
 * Talks to the device over one TCP socket: each public command method builds a small payload,
 * hands a group byte and a code byte to sendCommand, and maps the single reply packet to a result
 * object, false or null. The socket and its buffered streams are static and opened lazily by the
 * first command, and an IOException clears the connected flag so the next command reconnects. File
 * downloads use a separate URL connection and are streamed into a temp file that is then renamed.
 * A background poll thread, started by setListener, calls syncTime every 10 seconds and hands each
 * parsed device info to the listener, with delayed restarts capped by a retry counter.
 */
package com.quademex.adas;

import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.AdasPacket;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.bean.FastControlResult;
import com.quademex.adas.bean.FileListResult;
import com.quademex.adas.bean.DeviceConfigs.LevelConfig;
import com.quademex.adas.bean.DeviceConfigs.VersionConfig;
import com.quademex.adas.bean.DeviceConfigs.WifiConfig;
import com.quademex.adas.codec.ByteCodec;
import com.quademex.adas.constant.ErrorMessages;
import com.quademex.adas.constant.Parameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One shared instance; because commands run inside Observable.map, each is sent on whatever thread
 * subscribes to the returned Observable.
 */
public class AdasClient {

    private static final String tag = AdasClient.class.getName() + "";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdasClient instance;

    public static String hostUrl = "";

    /**
     * Address the command socket connects to. connect reads it only while no connection is open,
     * so a new value takes effect only after a failure has cleared connected.
     */
    private static String host = "";

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        AdasClient.host = host;
    }

    /**
     * Sent in byte 0 of the syncTime payload; replaced only when setCameraUI gets a reply whose
     * first int reads 0.
     */
    private static byte sessionId = 0x00;

    public byte getSessionId() {
        return sessionId;
    }

    Socket socket;

    /**
     * Set by connect only after both streams are wrapped; cleared by sendCommand on socket, EOF or
     * other I/O errors, which makes the next command open a new socket.
     */
    boolean connected = false;

    /** The command port (TCP), the file server's port (HTTP) and the live stream's port (RTSP). */
    public static int port = 2000;

    public static int filePort = 8080;

    public static int rtspPort = 554;

    /**
     * Static streams shared by every command; sendCommand writes one request and then reads one
     * reply, so requests and replies are matched by order alone.
     */
    private static BufferedInputStream inputStream;

    private static BufferedOutputStream outputStream;

    private AdasClient() {
    }

    public static AdasClient getInstance() {
        if (instance == null) {
            instance = new AdasClient();
        }
        return instance;
    }

    /**
     * Opens the command socket to host:port and wraps its streams. On failure it only prints the
     * stack trace and leaves connected false; on a first attempt the streams are still null, so
     * the write in sendCommand throws a NullPointerException that sendCommand turns into a null
     * packet.
     */
    private void connect() {
        try {
            socket = new Socket(host, port);
            inputStream = new BufferedInputStream(socket.getInputStream());
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            connected = true;
            Log.i(tag,host+"");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last non-null device info stored by the poll thread; syncTime returns it in place of a reply
     * that does not echo group 0 and code 16.
     */
    public static ConnectionResult latestDeviceInfo;

    /**
     * Sends the local date and time as group 0, code 16, and maps the reply to device info. Each
     * field is formatted from the same Date and parsed to a short; HH is the 24-hour clock, so 2
     * p.m. is sent as 14.
     */
    public Observable<ConnectionResult> syncTime() {
        // Sized exactly: six two-byte fields starting at offset 4 end at 4 + 6 × 2 = 16, and bytes
        // 1 to 3 stay zero.
        byte[] data = new byte[16];
        final Date date = new Date(System.currentTimeMillis());
        // Separate formatters read one shared Date, so all six fields come from the same instant.
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat month = new SimpleDateFormat("MM", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat minute = new SimpleDateFormat("mm", Locale.getDefault());
        SimpleDateFormat second = new SimpleDateFormat("ss", Locale.getDefault());
        final short dataYear = Short.parseShort(year.format(date));
        final short dataMonth = Short.parseShort(month.format(date));
        final short dataDay = Short.parseShort(day.format(date));
        final short dataHour = Short.parseShort(hour.format(date));
        final short dataMinute = Short.parseShort(minute.format(date));
        final short dataSecond = Short.parseShort(second.format(date));

        // Byte 0 carries the current session; the date and time follow as shorts from offset 4
        data[0] = sessionId;
        ByteCodec.writeShort(dataYear, data, 4);
        ByteCodec.writeShort(dataMonth, data, 6);
        ByteCodec.writeShort(dataDay, data, 8);
        ByteCodec.writeShort(dataHour, data, 10);
        ByteCodec.writeShort(dataMinute, data, 12);
        ByteCodec.writeShort(dataSecond, data, 14);
        Log.i(tag, "" + dataYear + "-" + dataMonth + "-" + dataDay + "" + " " + dataHour + ":" + dataMinute + ":" + dataSecond + "" + host);
        // Here 16 is the code byte, not the payload length.
        return sendCommand((byte) 0, (byte) 16, data).map(new Func1<AdasPacket, ConnectionResult>() {
            @Override
            public ConnectionResult call(AdasPacket adasPacket) {
                // A null packet means sendCommand failed; mapping it to null makes the poll thread
                // schedule a retry.
                if (adasPacket == null) return null;
                ConnectionResult connectionResult = new ConnectionResult();

                // Only a reply that echoes group 0 and code 16 is parsed; any other reply yields
                // the cached info, which is null until the poll thread has stored one.
                if (adasPacket.group == 0 && adasPacket.code == 16) {
                    try {
                        connectionResult.parse(adasPacket.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    Log.i(tag, "\ufffd\ufffd\ufffd\u0575\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + connectionResult.toString());
                    return connectionResult;
                } else {
                    return latestDeviceInfo;
                }
            }
        });
    }

    /**
     * Sends group 1 with the given session id as the code byte and no payload. On a reply whose
     * first four bytes read as int 0 it adopts that id as sessionId for later syncTime payloads.
     */
    public Observable<Boolean> setCameraUI(final byte sessionID) {
        return sendCommand((byte) 1, sessionID, null).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket != null && ByteCodec.readInt(adasPacket.data, 0) == 0) {
                    Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                    Log.e(tag, "SetCameraUI " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                    sessionId = sessionID;
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Group 2, code 17, no payload. It never maps to null: a failed send gives a result with
     * success false, and on a first int of 0 the short at offset 4 becomes the file index.
     */
    public Observable<FastControlResult> fastPhotography() {
        return sendCommand((byte) 2, (byte) 17, null).map(new Func1<AdasPacket, FastControlResult>() {
            @Override
            public FastControlResult call(AdasPacket adasPacket) {
                FastControlResult fastControlResult = new FastControlResult();
                if (adasPacket != null && ByteCodec.readInt(adasPacket.data, 0) == 0) {
                    Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                    Log.e(tag, "SetFastPhotography " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                    fastControlResult.success = true;
                    fastControlResult.fileIndex = ByteCodec.readShort(adasPacket.data, 4);
                    Log.e(tag, "SetFastPhotography " + "Result:" + fastControlResult.toString());
                } else {
                    fastControlResult.success = false;
                }
                return fastControlResult;
            }
        });
    }

    /**
     * Builds a 4-byte payload in this order: one byte for the path enum's ordinal, one for the
     * type enum's ordinal and two for the start index, each written by ByteCodec into its own
     * array and then concatenated. It is sent as group 16, code 2.
     */
    public Observable<FileListResult> requestFileData(ADASFileInfo.Path fileType, ADASFileInfo.Type fileStyle, int startIndex) {
        byte[] typeBytes = new byte[1];
        byte[] styleBytes = new byte[1];
        byte[] indexBytes = new byte[2];
        ByteCodec.writeInt(fileType.ordinal(), typeBytes, 0, typeBytes.length);
        ByteCodec.writeInt(fileStyle.ordinal(), styleBytes, 0, styleBytes.length);
        ByteCodec.writeInt(startIndex, indexBytes, 0, indexBytes.length);
        byte[] data = ByteBuffer.allocate(4).put(typeBytes).put(styleBytes).put(indexBytes).array();
        return sendCommand((byte) 16, (byte) 2, data).map(new Func1<AdasPacket, FileListResult>() {
            @Override
            public FileListResult call(AdasPacket adasPacket) {
                // A null packet maps to null; an exception thrown by parse is not caught here and
                // reaches the subscriber as onError.
                if (adasPacket == null) return null;
                FileListResult result = new FileListResult();
                result.parse(adasPacket.data);
                Log.e(tag, result.toString());
                return result;
            }
        });
    }

    /**
     * Fetches fileInfo.url() over a plain URL connection, not the command socket, and saves the
     * body as savePath/fileName. A malformed URL yields false at once without opening anything.
     */
    public Observable<Boolean> downloadFile(final ADASFileInfo fileInfo, final String savePath) {
        URL eTarget = null;
        try {
            eTarget = new URL(fileInfo.url());
            Log.i(tag, eTarget.toString() + "");
            // When openStream gives up it emits null; writeStreamToFile then fails on its first
            // read, catches that and returns false, so a failed download shows up as false rather
            // than onError.
            return openStream(eTarget).map(new Func1<InputStream, Boolean>() {
                @Override
                public Boolean call(InputStream inputStream) {
                    return writeStreamToFile(inputStream, savePath, fileInfo.fileName());
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return Observable.just(false);
    }

    /**
     * Opens the connection on subscription with a 3 s connect timeout and a 60 s read timeout, and
     * emits the raw stream for the caller to read and close. retry(2) resubscribes up to two more
     * times, three attempts in all, and after that onErrorReturn swaps the error for a null
     * stream, so subscribers never see onError from here.
     */
    private static Observable<InputStream> openStream(final URL url) {
        return Observable.create(new Observable.OnSubscribe<InputStream>() {
            @Override
            public void call(Subscriber<? super InputStream> subscriber) {
                try {
                    Log.i(tag, url.toString() + "");
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(60000);
                    InputStream in = connection.getInputStream();
                    subscriber.onNext(in);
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
                Log.e(tag,throwable.toString()+"");
                throwable.printStackTrace();
                return null;
            }
        });
    }

    // Writes to a ".tmp" file first and renames it once the stream is fully read
    private static boolean writeStreamToFile(InputStream inputStream, String savePath, String filename) {
        File file = null;
        File tmpFile = null;
        FileOutputStream outputStream = null;
        try {
            // Both paths are compared after canonicalization, so a file name whose '..' or
            // separators resolve outside savePath returns false before anything is written.
            File target = new File(savePath + "/" + filename);
            if (!isInsideFolder(savePath, target)) {
                Log.e(tag, "" + filename);
                return false;
            }
            // file is assigned only after the check passes; if getCanonicalPath throws, file and
            // tmpFile are still null and the catch block deletes nothing.
            file = target;
            tmpFile = new File(savePath + "/" + filename + ".tmp");
            tmpFile.mkdirs();

            // mkdirs above creates savePath when it is missing and may leave an empty directory at
            // the temp path; this delete clears it, or a leftover temp file, before
            // FileOutputStream opens that path as a file.
            if (tmpFile.exists()) tmpFile.delete();
            outputStream = new FileOutputStream(tmpFile);
            byte[] bytes = new byte[1024];
            int read = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            tmpFile.renameTo(file);
            Log.i(tag, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeIOQuietly(outputStream, inputStream);
            if (tmpFile != null && tmpFile.exists()) tmpFile.delete();
            if (file != null && file.exists()) file.delete();
            return false;
        }
    }

    /**
     * Canonicalizes both paths and appends a separator to the base so a sibling folder sharing the
     * prefix does not match. Example: folder /data/files and target /data/files/../x resolve to
     * /data/files/ and /data/x, which fails the startsWith test, while /data/files2/x also fails
     * because the base ends in a separator.
     */
    private static boolean isInsideFolder(String folder, File target) throws IOException {
        String base = new File(folder + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes the index into 2 bytes through ByteCodec and sends group 16, code 33; the result is
     * true only when the reply's first int is 0 and false on a failed send.
     */
    public Observable<Boolean> deleteFile(final int index) {
        byte[] data = new byte[2];
        ByteCodec.writeInt(index, data, 0, data.length);
        return sendCommand((byte) 16, (byte) 33, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "ReqFileDelete " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                if (succ == 0) {
                    Log.i(tag, "\u027e\ufffd\ufffd\ufffd\u013c\ufffd:" + succ);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Group 17, code 1. A parse exception is swallowed, so the WifiConfig returned may be only
     * partly filled rather than null.
     */
    public Observable<WifiConfig> getStatus() {
        return sendCommand((byte) 17, (byte) 1, null).map(new Func1<AdasPacket, WifiConfig>() {
            @Override
            public WifiConfig call(AdasPacket adasPacket) {
                if (adasPacket == null) return null;
                WifiConfig wifiConfig = new WifiConfig();
                try {
                    wifiConfig.parse(adasPacket.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return wifiConfig;
            }
        });
    }

    /**
     * Group 17, code 17, parsed into a LevelConfig; unlike getStatus, a parse exception here is
     * not caught and reaches the subscriber as onError.
     */
    public Observable<LevelConfig> getVersion() {
        return sendCommand((byte) 17, (byte) 17, null).map(new Func1<AdasPacket, LevelConfig>() {
            @Override
            public LevelConfig call(AdasPacket adasPacket) {
                if (adasPacket == null) return null;
                LevelConfig levelConfig = new LevelConfig();
                levelConfig.parse(adasPacket.data);
                return levelConfig;
            }
        });
    }

    /**
     * Same shape as getVersion, with code 32 and a VersionConfig.
     */
    public Observable<VersionConfig> getStorageInfo() {
        return sendCommand((byte) 17, (byte) 32, null).map(new Func1<AdasPacket, VersionConfig>() {
            @Override
            public VersionConfig call(AdasPacket adasPacket) {
                if (adasPacket == null) return null;
                VersionConfig versionConfig = new VersionConfig();
                versionConfig.parse(adasPacket.data);
                return versionConfig;
            }
        });
    }

    /**
     * One-byte payload holding the switch's ordinal, sent as group 18, code 2.
     */
    public Observable<Boolean> setAudioRecord(Parameter.Switch enable) {
        byte[] data = new byte[1];
        data[0] = (byte) enable.ordinal();
        return sendCommand((byte) 18, (byte) 2, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                // The same check ends most group-18 setters: a null packet gives false, otherwise
                // the result is true exactly when the reply's first int is 0.
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "SetAudioRecord " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }

    /**
     * One-byte ordinal payload as group 18, code 3, with the same reply check as setAudioRecord.
     */
    public Observable<Boolean> setHdrEnable(Parameter.Switch enable) {
        byte[] data = new byte[1];
        data[0] = (byte) enable.ordinal();
        return sendCommand((byte) 18, (byte) 3, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "SetHDREnable " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }

    /**
     * Each string goes into its own 50-byte field at offset 0, so the payload is always 100 bytes
     * with the SSID first; bytes that writeString does not fill keep their initial zero. Sent as
     * group 18, code 5.
     */
    public Observable<Boolean> setSsidAndPassword(String mSSID, String mPassword) {
        byte[] ssidBytes = new byte[50];
        ByteCodec.writeString(mSSID, ssidBytes, 0);
        byte[] passwordBytes = new byte[50];
        ByteCodec.writeString(mPassword, passwordBytes, 0);
        byte[] data = ByteBuffer.allocate(100).put(ssidBytes).put(passwordBytes).array();
        return sendCommand((byte) 18, (byte) 5, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "SetSSIDAndPWD " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }

    /**
     * Six-byte payload: the volume, then the ordinals of the five switches in parameter order,
     * sent as group 18, code 16.
     */
    public Observable<Boolean> setAudioPlayConfig(int volume, Parameter.Switch keySound, Parameter.Switch tripSound, Parameter.Switch accelerSound, Parameter.Switch crashSound, Parameter.Switch reverse) {
        // Volume is clamped to 0..100
        if (volume > 100) volume = 100; else if (volume < 0) volume = 0;
        // After clamping, the volume cast to byte keeps its value, for example 150 is sent as 100
        // and -5 as 0.
        byte data[] = ByteBuffer.allocate(6).put((byte) volume).put((byte) keySound.ordinal()).put((byte) tripSound.ordinal())
                .put((byte) accelerSound.ordinal()).put((byte) crashSound.ordinal()).put( (byte) reverse.ordinal()).array();

        return sendCommand((byte) 18, (byte) 16, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "SetAudioPlayCfg " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }

    /**
     * Two bytes sent as group 18, code 17; the levels are cast to byte without range checks, so
     * only their low 8 bits go out, for example 300 is sent as 44.
     */
    public Observable<Boolean> setGSensorConfig(int gSensorLevel, int emergencyLevel) {
        byte[] data = ByteBuffer.allocate(2).put((byte) gSensorLevel).put((byte) emergencyLevel).array();
        return sendCommand((byte) 18, (byte) 17, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "SetGSensorCfg " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }

    /**
     * Five bytes of ordinals in parameter order, sent as group 18, code 18.
     */
    public Observable<Boolean> setAdasConfig(Parameter.Switch enableADAS, Parameter.Level level, Parameter.Level safeLevel, Parameter.Level sensitive, Parameter.Switch uploadGPS) {
        byte[] data = ByteBuffer.allocate(5).put((byte) enableADAS.ordinal()).put((byte) level.ordinal())
                .put((byte) safeLevel.ordinal()).put((byte) sensitive.ordinal()).put((byte) uploadGPS.ordinal()).array();
        return sendCommand((byte) 18, (byte) 18, data).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                Log.e(tag, "setADASCfg " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                return succ == 0;
            }
        });
    }


    /**
     * Group 18, code 32. Unlike the other setters it looks only at the first reply byte: 0 to 127
     * counts as success, and a byte with its high bit set, negative as a Java byte, counts as
     * failure.
     */
    public Observable<Boolean> formatSdCard() {
        return sendCommand((byte) 18, (byte) 32, null).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null) return false;
                Log.e(tag, "setFormat SD Card " + "ERRORCODE:" + adasPacket.data[0]);
                return adasPacket.data[0] >= 0 ? true : false;
            }
        });
    }

    /**
     * Group 18, code 33, no payload; true when the reply's first int is 0.
     */
    public Observable<Boolean> resetFactory() {
        return sendCommand((byte) 18, (byte) 33, null).map(new Func1<AdasPacket, Boolean>() {
            @Override
            public Boolean call(AdasPacket adasPacket) {
                if (adasPacket == null)
                    return false;
                int succ = ByteCodec.readInt(adasPacket.data, 0);
                if (succ == 0){
                    Long errorcode = ByteCodec.readUnsignedInt(adasPacket.data, 0);
                    Log.e(tag, "ResetFactory " + "ERRORCODE:" + ErrorMessages.getErrorMessage(errorcode));
                    return true;
                }

                return false;
            }
        });
    }

    // Connects on demand, sends one packet and reads one response packet; null on failure
    private Observable<AdasPacket> sendCommand(final byte group, final byte code, byte[] data) {
        // The work runs inside map, so nothing is sent until subscription, and it runs on the
        // subscribing thread unless the caller applies subscribeOn, as the poll thread does with
        // the single-thread executor.
        return Observable.just(data).map(new Func1<byte[], AdasPacket>() {
            @Override
            public AdasPacket call(byte[] bytes) {
                AdasPacket adasPacket = new AdasPacket(group, code, bytes);
                AdasPacket receivedPacket = null;
                try {
                    // A connect is attempted at most once per command; if it fails, connected
                    // stays false and the next command tries again.
                    if (!connected) {
                        connect();
                    }
                    Log.i(tag, "" + adasPacket.toString());
                    outputStream.write(adasPacket.toBytes());
                    outputStream.flush();

                    // The reply is read right after the flush from the same static stream, so it
                    // is taken to answer this request.
                    receivedPacket = ByteCodec.readPacket(inputStream);
                    Log.i(tag, "" + receivedPacket.toString());
                    return receivedPacket;
                } catch (SocketException e) {
                    connected = false;
                    Log.e(tag, "");
                    e.printStackTrace();
                } catch (EOFException e) {
                    connected = false;
                    Log.e(tag, "");
                    e.printStackTrace();
                } catch (IOException e) {
                    connected = false;
                    Log.e(tag, "");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e(tag, "");
                }
                return null;
            }
        });
    }

    private static AdasListener listener;
    /**
     * Identity of the current poll thread; a PollThread keeps looping only while this field still
     * points to it, so assigning another thread or null stops the old one at its next loop check.
     */
    private static volatile PollThread pollThread;

    /**
     * Ignores null. Resets the retry budget and starts a poll thread if none exists or the current
     * one has finished; a live thread keeps running and uses the new listener on its next
     * callback.
     */
    public static void setListener(AdasListener listener) {
        if (listener == null)
            return;
        retryCount = 0;
        AdasClient.listener = listener;
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        } else if (!pollThread.isAlive()) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    public interface AdasListener {
        void onDeviceInfo(ConnectionResult result);
    }

    /**
     * Set true by each poll thread when it starts; cleared once the retry budget is spent, at the
     * same moment pollThread is set to null.
     */
    public static boolean running = true;

    // Syncs the time with the device every 10 seconds and reports the device info, until another poll thread takes its place
    private static class PollThread extends Thread {
        @Override
        public void run() {
            super.run();
            running = true;
            Log.i(tag, "");
            while (pollThread == this) {
                try {
                    if (running) {
                        // syncTime is queued on the shared single-thread executor, so the loop
                        // does not wait for the reply, and a slow reply makes later polls queue
                        // behind it. The listener is called on that executor thread.
                        getInstance().syncTime().subscribeOn(Schedulers.from(executor))
                                .subscribe(new Action1<ConnectionResult>() {
                                    @Override
                                    public void call(ConnectionResult result) {
                                        // A null result from a send failure, a parse failure or a
                                        // missing cached info triggers scheduleRetry, whose
                                        // replacement thread ends this loop after about 10 s.
                                        if (result != null) {
                                            latestDeviceInfo = result;
                                            listener.onDeviceInfo(result);
                                        } else {
                                            Log.e(tag, "");
                                            scheduleRetry();
                                        }
                                    }
                                });
                    }
                    try {
                        // Fixed 10 s period between sends; an interrupt only cuts the current
                        // sleep short.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // An exception while queuing counts as a failure and schedules a retry, while
                    // this loop keeps running until it is replaced.
                    scheduleRetry();
                }
            }
        }
    }

    /**
     * Single thread shared by every poll-thread syncTime call, so those calls reach the socket one
     * at a time.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Retries since the last setListener, which resets it to 0.
     */
    private static int retryCount = 0;

    // Starts a new poll thread in the old one's place after 10 seconds, at most 50 times; then polling stops until a listener is set again
    private static final void scheduleRetry() {
        // Example: the 50th call still schedules a restart, while the 51st stops polling by
        // clearing running and pollThread, which ends the current loop.
        retryCount++;
        if (retryCount <= 50) {
            // delay runs on RxJava's computation scheduler, so the replacement thread is started
            // from there 10 s later; assigning it to pollThread makes the previous thread exit.
            Observable.just(0).delay(10, TimeUnit.SECONDS).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    Log.i(tag, "");
                    pollThread = new PollThread();
                    pollThread.start();
                }
            });
            Log.e(tag, "" + (retryCount - 1));
        } else {
            running = false;
            pollThread = null;
        }
    }
}
