/*
 * Singleton that, once init has run, becomes the process-wide uncaught exception handler and keeps
 * the previous one. On a crash it gathers the app version and every Build field into deviceInfo
 * and shows an "App Restart" toast from a helper thread. It then writes the device info and the
 * stack trace chain to a timestamped log file on external storage, waits three seconds and exits
 * the process.
 */
package im.autobot.drabefen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private Context context;
    /**
     * Filled by collectDeviceInfo and read by saveCrashInfo; entries persist between calls and are
     * overwritten key by key.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private String tag = getClass().getSimpleName();

    private CrashHandler() {
    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Must run before the crash that is to be captured; the context is kept for the package lookup
     * and the toast.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the previous handler and the
        // analytics error report run only in that case; every non-null crash takes the
        // sleep-and-exit branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            MobclickAgent.reportError(context, ex);
        } else {
            try {
                // The three-second pause leaves time for the toast thread to display before
                // System.exit ends the process.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashLog", e.getMessage());
            }

            System.exit(0);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo(context);
        cleanUp();
        //自定义输出信息
        new Thread() {
            @Override
            public void run() {
                // A new thread has no Looper and Toast needs one, so one is prepared here, and
                // loop keeps the thread alive to show the toast.
                Looper.prepare();
                Toast.makeText(context, "App Restart", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        //保存日志文件
        saveCrashInfo(ex);
        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashLog", e.getMessage());
        }

        // Build's fields are static, so get(null) reads them. A field whose read or toString
        // fails, such as one holding null, is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();//返回反映由此 Class 对象所表示的类或接口所声明的所有字段
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("CrashLog", e.getMessage());
            }
        }

    }

    private String saveCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // The top trace is followed by each cause's trace, walking getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);


        try {
            long time = System.currentTimeMillis();
            // A crash yields a name like crash-<formatted local time>-<epoch millis>.log; the
            // millis keep names distinct within the same second.
            final String fileName = "crash-"
                    + dateFormat.format(new Date())
                    + "-" + time + ".log";
            // The file is written only when external storage is mounted. The name is still
            // returned otherwise, and null comes back only when an exception is caught.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                String path = AppConfig.CRASH_LOG_DIR;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }

            return fileName;
        } catch (Exception e) {
            Log.e("CrashLog", e.getMessage());
        }

        return null;
    }

    private void cleanUp() {
    }

}
