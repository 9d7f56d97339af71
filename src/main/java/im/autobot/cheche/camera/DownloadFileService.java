/*
 * Downloads camera files to local storage on a single background worker, one file at a time.
 * Requests arrive either as start intents carrying a name, a camera path and a target directory,
 * or through the bound service's addToQueue and startDownload. Both routes append to
 * downloadQueue, which is guarded by its own monitor, and start the worker if none is alive. The
 * worker moves the head of the queue into currentFile, streams it to a .tmp file, renames it on
 * success and broadcasts each change of current file. Progress goes, through the main-thread
 * handler, to whichever ProgressBar a list row last handed over; cancelFile removes queued entries
 * or sets the cancelled flag that the worker polls.
 */
package im.autobot.cheche.camera;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.response.FileInfo2;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.common.AppConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadFileService extends Service {
    static final String TAG = DownloadFileService.class.getName();

    /**
     * Pending files in arrival order; every read or change of the list, including the worker's
     * take from the head, happens inside synchronized (downloadQueue).
     */
    List<FileInfo> downloadQueue;
    DownloadThread downloadThread;
    FileInfo currentFile; // == null means no file;
    /**
     * Percent of currentFile read so far, 0 to 100. The worker writes it and posted UI runnables
     * read it; it keeps its last value when the file's size is not above zero.
     */
    int downloadProgress;

    /**
     * Set by cancelFile for the file in progress. The worker checks it after each read, and it is
     * reset when the next file is taken and after a cancelled file's temp copy is deleted.
     */
    boolean cancelled = false;

    LocalBinder binder = new LocalBinder();

    /**
     * Rebuilt from scratch by refreshExistingFiles from the names in the movie and picture
     * directories; addToQueue uses it to skip files already on disk.
     */
    static HashSet<String> existingFileNames; // 已经存在的文件

    /**
     * Set by a list row that shows the active download; the service touches it only from the main
     * handler and only while it is shown.
     */
    ProgressBar progressBar;

    /**
     * True while downloadFile runs; every exit path clears it, including the finally block.
     */
    boolean downloading = false;

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Created in onCreate, so it posts to the thread onCreate runs on, the Android main thread; it
     * is static, so every instance shares it.
     */
    static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        downloadQueue = new ArrayList<FileInfo>();

        mainHandler = new Handler();

        DownloadFileService.refreshExistingFiles();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the service can deliver a null intent. In that case, or when any of the
        // three extras is missing, nothing is queued.
        if (intent != null) {
            String name = intent.getStringExtra("FileName");
            String path = intent.getStringExtra("FilePath");
            String dir = intent.getStringExtra("DownloadPath");
            if (name != null && path != null && dir != null) {
                FileInfo fi = new FileInfo();

                fi.file = new FileInfo2();
                fi.file.setName(name);
                fi.file.setFpath(path);
                fi.downloadDir = dir;

                // addToQueue may drop the file if it already exists locally; startDownload still
                // runs and broadcasts the start action either way.
                addToQueue(fi);
                startDownload();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startDownload() {
        refreshExistingFiles();

        // Checked under the queue lock so two callers cannot both start a worker. The worker
        // clears downloadThread under the same lock when it finds the queue empty, so a later call
        // starts a fresh worker.
        synchronized (downloadQueue) {
            if (downloadThread == null || !downloadThread.isAlive()) {
                downloadThread = new DownloadThread();
                downloadThread.start();
            }
        }

        // Broadcast on every call, even when a worker was already running or the queue is empty.
        sendBroadcast(new Intent(
                "com.com.quademex.autobot.view.camera.action_file_start_donwload"));
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock while the worker removes
     * entries.
     */
    public List<FileInfo> getDownloadQueue() {
        synchronized (downloadQueue) {
            return new ArrayList<FileInfo>(downloadQueue);
        }
    }

    public FileInfo getCurrentFile() {
        return currentFile;
    }

    /**
     * Skips a file whose name, or whose name plus .mp4 or .png, is already in the movie or picture
     * directory; for example, camera file A.MOV is skipped when A.MOV.mp4 exists. Entries already
     * in the queue are not checked for duplicates.
     */
    public void addToQueue(FileInfo f) {
        refreshExistingFiles();

        if (!existingFileNames.contains(f.file.getName())
                && !existingFileNames.contains(f.file.getName() + ".mp4")
                && !existingFileNames.contains(f.file.getName() + ".png")) {
            synchronized (downloadQueue) {
                downloadQueue.add(f);
            }
        }
    }

    /**
     * Matches by name, ignoring case. A queued match is removed and the argument's needDownload is
     * cleared. If the file is the one now downloading, the worker is told to stop and discard its
     * temp copy. The removal inside the for-each is followed at once by break, so the loop never
     * continues over the changed list.
     */
    public void cancelFile(FileInfo f) {
        synchronized (downloadQueue) {
            for (FileInfo fi : downloadQueue) {
                if (fi.file.getName().equalsIgnoreCase(f.file.getName())) {
                    downloadQueue.remove(fi);

                    f.needDownload = false;

                    break;
                }
            }

            if (currentFile != null
                    && currentFile.file.getName().equalsIgnoreCase(
                            f.file.getName())) {
                cancelled = true;
                f.downloading = false;
            }
        }
    }

    /**
     * Returned from onBind, so clients bound in the same process can call the service's methods
     * directly.
     */
    class LocalBinder extends Binder {
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();

            System.out.println(downloadQueue.size() + " to download...");

            // Loops until it finds the queue empty; each pass finishes one file before taking the
            // next.
            while (true) {
                FileInfo oldFi = currentFile;

                synchronized (downloadQueue) {
                    if (downloadQueue.isEmpty()) {
                        // Clearing downloadThread while still holding the lock lets startDownload,
                        // which checks it under the same lock, start a new worker for items added
                        // after this point.
                        currentFile = null;
                        downloadThread = null;
                        notifyFileChanged(oldFi);
                        break;
                    }
                    currentFile = downloadQueue.remove(0);
                    // Reset for each file, so a cancel aimed at the previous file does not stop
                    // this one.
                    cancelled = false;
                }

                // Broadcasts the old and new names so list screens can move the progress display
                // to the new file.
                notifyFileChanged(oldFi);

                DownloadFileService.refreshExistingFiles();

                downloadFile();
            }
        }

        /**
         * Builds the source URL for the device type, checks that the target names stay inside
         * downloadDir, and streams the data into name.tmp. It renames the temp file to the final
         * name only when the read finished and was not cancelled.
         */
        private void downloadFile() {

            downloading = true;

            String path = "";
            // 相机
            if (CameraHelper.isCameraDevice()) {
                path = currentFile.file.getFpath().replaceFirst("^.*:", "")
                        .replaceAll("\\\\", "/");
                path = "http://" + Camera.cameraIp + path;
            } else if (CameraHelper.isCameraAitDevice()) {
                path = "http://" + CameraAit.cameraHost
                        + currentFile.file.getFpath();
            } else {
                // For any other device, cameraFile must hold an ADASFileInfo, whose url() gives
                // the address.
                path = ((ADASFileInfo) currentFile.cameraFile).url();
            }
            URL url = null;
            File download = null;
            File tmp = null;
            InputStream in = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                // An empty path skips the whole download, and only the finally block runs.
                if (!"".equals(path)) {
                    String tmpFP = currentFile.downloadDir + "/"
                            + currentFile.file.getName() + ".tmp";
                    String downloadFP = currentFile.downloadDir + "/"
                            + currentFile.file.getName();
                    File targetDir = new File(currentFile.downloadDir + "/");
                    // Canonical paths are compared, so a name such as ../x, which resolves outside
                    // downloadDir, is rejected before any connection is opened.
                    if (!isInsideDir(targetDir, new File(tmpFP))
                            || !isInsideDir(targetDir, new File(downloadFP))) {
                        Log.w(TAG, "invalid file name: " + currentFile.file.getName());
                        downloading = false;
                        return;
                    }

                    // This is a JVM-wide system property, so it affects every later URL connection
                    // in the process, not only this one.
                    System.setProperty("http.keepAlive", "false"); // 关闭keep-alive
                    url = new URL(path);
                    URLConnection connection = url.openConnection();
                    in = connection.getInputStream();

                    tmp = new File(tmpFP);
                    download = new File(downloadFP);
                    // 一下是确保文件存在
                    tmp.mkdirs();
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    fos = new FileOutputStream(tmp);
                    bos = new BufferedOutputStream(fos);
                    // 读取大文件
                    int size = 5 * 1024 * 1024;
                    byte[] buf = new byte[size];
                    int len = 0;
                    long downloadedLen = 0;
                    int i = 0;
                    int preDownloadProcess = 0;
                    while ((len = in.read(buf)) != -1) {
                        if (cancelled) {
                            break;
                        }
                        downloadedLen += len;
                        if (currentFile.file.getSize() > 0) {
                            // For example, 5,242,880 bytes read of a 10,000,000-byte file gives
                            // 52. The multiply is done in long, so large sizes do not overflow
                            // int.
                            downloadProgress = (int) (downloadedLen * 100 / currentFile.file
                                    .getSize());
                            Log.i(TAG, "当前下载进度:" + downloadProgress);
                        }

                        bos.write(buf, 0, len);

                        // i counts changes in percent, and a UI update is posted on every second
                        // change, which limits the posts to the main thread.
                        if (downloadProgress != preDownloadProcess) {
                            // 有进度变
                            if (++i > 1) { // 超过1次有变化则刷新
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressBar != null
                                                && progressBar.isShown()) {
                                            progressBar.setProgress(downloadProgress);
                                        }
                                    }
                                });
                                i = 0;
                            }
                        }
                        preDownloadProcess = downloadProgress;
                    }
                    // A connection that drops mid-file can end the read early, short of its length.
                    if (!cancelled && downloadedLen < connection.getContentLength()) {
                        throw new IOException("connection closed after " + downloadedLen + " bytes");
                    }
                    downloading = false;
                    in.close();// 输入流关闭
                    bos.flush();
                    bos.close();
                    fos.close();
                    // For a cancelled download only the temp copy exists, and it is deleted.
                    // Otherwise the temp file takes the final name, and thumbnails are regenerated
                    // for the whole directory chosen by a case-sensitive JPG or MOV suffix.
                    if (cancelled) {
                        tmp.delete();
                        cancelled = false;
                    } else {
                        tmp.renameTo(download);

                        if (download.getName().endsWith("JPG")) {
                            Camera.generateThumbnails(AppConfig.pictureDir,
                                    AppConfig.downloadedPictureThumbDir);
                        } else if (download.getName().endsWith("MOV")) {
                            Camera.generateThumbnails(AppConfig.movieDir,
                                    AppConfig.downloadedMovieThumbDir);
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null && progressBar.isShown()) {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (tmp != null && tmp.exists())
                    tmp.delete();
                if (download != null && download.exists())
                    download.delete();
            } catch (IOException e) {
                e.printStackTrace();
                if (tmp != null && tmp.exists())
                    tmp.delete();
                if (download != null && download.exists())
                    download.delete();
            } finally {
                // Runs on every exit, including the early return for a bad name; the quiet close
                // releases whatever streams were opened and swallows errors, so a failure mid-copy
                // still releases them.
                downloading = false;
                CloseUtils.closeIOQuietly(in, bos, fos);
            }
            System.out.println("--------download complete");
        }
    }

    public void setProgressBar(ProgressBar p) {
        progressBar = p;
    }


    /**
     * Resolves both paths canonically and requires the file's path to start with the directory's
     * path plus a separator. The added separator stops /data/movies2/x from passing as inside
     * /data/movies. It throws IOException when resolution fails, and downloadFile treats that as a
     * failed download.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** 刷新已经存在的文件名称列表 */
    public static void refreshExistingFiles() {
        // Assigns a new set each time rather than clearing the shared one.
        existingFileNames = new HashSet<String>();
        File movieDir = new File(AppConfig.movieDir);
        String[] existingMovieFiles = movieDir.list();
        // list() returns null for a missing or unreadable directory, which is then skipped.
        if (existingMovieFiles != null) {
            for (String str : existingMovieFiles) {
                existingFileNames.add(str);
            }
        }
        File pictureDir = new File(AppConfig.pictureDir);
        String[] existingPictureFiles = pictureDir.list();
        if (existingPictureFiles != null) {
            for (String str : existingPictureFiles) {
                existingFileNames.add(str);
            }
        }
    }

    /**
     * Runs on the main thread with the file current when it is posted. A missing file is sent as
     * an empty name.
     */
    private void notifyFileChanged(final FileInfo oldFile) {
        // Captured now, so the broadcast reports the file current at posting time even if the
        // worker has moved on before the runnable runs.
        final FileInfo currentFile = this.currentFile;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent noti = new Intent(
                        "com.com.quademex.autobot.view.camera.action_file_downloading");
                if (oldFile == null) {
                    noti.putExtra("FileNameOld", "");
                } else {
                    noti.putExtra("FileNameOld", oldFile.file.getName());
                }

                if (currentFile == null) {
                    noti.putExtra("FileNameNew", "");
                } else {
                    noti.putExtra("FileNameNew", currentFile.file.getName());
                }

                sendBroadcast(noti);
            }
        });
    }
}
