/*
 * Lists recorded videos or pictures, either from the connected dash camera or from the phone's
 * local download folders, and lets the user queue camera files for download or delete selected
 * files. Static flags set by start choose picture or video mode and the first source. The three
 * radio tabs switch between camera recordings, camera event recordings and phone files; each tab
 * click clears fileList and reloads it through a loader that installs a new adapter. A bound
 * DownloadFileService owns the download queue. refreshFileStates copies that queue and the
 * service's current file onto per-item flags, and broadcasts received between onResume and onPause
 * drive it. Edit mode adds per-item checks, which the delete and download buttons act on.
 */
package im.autobot.cheche.camera;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import uk.co.ribot.easyadapter.EasyRecyclerAdapter;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CameraVideoListActivity extends Activity {
    final static String LOG_TAG = CameraVideoListActivity.class.getName();

    /**
     * Static so that start can set it before the activity exists. It keeps its value across
     * instances and decides the save folder, title, layout and loaders in onCreate.
     */
    public static boolean isPictureMode;

    /**
     * True while the phone tab is the source. Tab clicks overwrite it, and the camera loaders'
     * callbacks read it to drop results that arrive after a switch to the phone tab.
     */
    public static boolean isPhoneSource;

    public static boolean isEventMode;

    // 与ListView绑定的文件信息列表
    List<FileInfo> fileList = new ArrayList<>();

    @Bind(R.id.rv_videos)
    RecyclerView mListView;

    @Bind(R.id.rb_camera)
    RadioButton mCameraRB;

    @Bind(R.id.rb_camera_event)
    RadioButton mCameraEventRB;

    @Bind(R.id.rb_phone)
    RadioButton mPhoneRB;

    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;

    @Bind(R.id.ll_button)
    LinearLayout mButtonLL;

    @Bind(R.id.btn_delete)
    Button mDeleteBTN;

    @Bind(R.id.btn_download)
    Button mDownloadBTN;

    @Bind(R.id.tv_edite)
    TextView mEditeTV;

    @Bind(R.id.tv_title)
    TextView mTitleTV;

    @Bind(R.id.tv_select_all)
    TextView mSelectAllTV;

    @Bind(R.id.iv)
    ImageView iv;

    /**
     * Local folder for the current mode, chosen in onCreate. deleteLocalFiles builds each path by
     * appending a file name directly to it.
     */
    String saveDir;

    /**
     * Null until onServiceConnected runs and again after a disconnect. Every use in this class
     * checks it first, so download actions taken before binding do nothing.
     */
    DownloadFileService downloadService;

    FileActionReceiver fileReceiver;

    /**
     * Which camera tab was last accepted: true for recordings, false for events. When a tab click
     * is refused, the refusal branch uses it to put the check back on that tab, undoing the radio
     * button's own toggle.
     */
    private boolean isCameraMode = true;

    /**
     * Static, so onDestroy resets it; otherwise a later instance would open in edit mode.
     */
    public static boolean isEditMode = false;

    /**
     * Sets the static flags and then launches the screen. This overload always clears event mode.
     */
    public static void start(Context context, boolean isPhoneSource, boolean isPictureMode) {
        CameraVideoListActivity.isPhoneSource = isPhoneSource;
        CameraVideoListActivity.isPictureMode = isPictureMode;
        CameraVideoListActivity.isEventMode = false;
        context.startActivity(new Intent(context, CameraVideoListActivity.class));
    }

    /**
     * Same as the other overload, but the caller chooses the event flag.
     */
    public static void start(Context context, boolean isPhoneSource, boolean isPictureMode, boolean isEventMode) {
        CameraVideoListActivity.isPhoneSource = isPhoneSource;
        CameraVideoListActivity.isPictureMode = isPictureMode;
        CameraVideoListActivity.isEventMode = isEventMode;
        context.startActivity(new Intent(context, CameraVideoListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置当前窗口布局
        setContentView(R.layout.activity_camera_video_list);
        // Must follow setContentView, because binding looks the views up in the layout that was
        // just set.
        ButterKnife.bind(this);
        // Picture mode saves to the picture folder under a picture title. Video mode uses the
        // movie folder and may show the event tab.
        if (isPictureMode) {
            saveDir = AppConfig.pictureDir;
            mTitleTV.setText(R.string.picture);
        } else {
            saveDir = AppConfig.movieDir;
            mTitleTV.setText(R.string.video);
            //有急救事件功能的设备
            if (CameraHelper.isCameraAitDevice() || CameraHelper.isAdasDevice()) {
                mCameraEventRB.setVisibility(View.VISIBLE);
            }
        }
        // Checks the starting tab and calls its handler directly to load the first list. The
        // service is not bound yet, so the handler's download guard cannot refuse here.
        if (isPhoneSource) {
            mPhoneRB.setChecked(true);
            onPhoneClick();
        } else {
            mCameraRB.setChecked(true);
            onCameraClick();
        }
        // Created here but registered only in onResume, which always runs after onCreate.
        fileReceiver = new FileActionReceiver();
        Intent service = new Intent(this, DownloadFileService.class);
        // Started as well as bound, so the service is not tied to this binding and keeps running
        // after unbindService in onDestroy.
        startService(service);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isEditMode = false;
        unbindService(serviceConnection);
    }

    /**
     * Chooses one of four loaders from the picture and phone flags and checks the matching tab.
     * Deletes use it to reload the list, and so does a camera tab that has entered playback. Its
     * camera branches load recordings, never events.
     */
    private void loadListByMode() {
        if (isPictureMode) {
            if (isPhoneSource) {
                // Thumbnails for local pictures are generated before listing, so the grid rows
                // have images to show.
                Camera.generateThumbnails(AppConfig.pictureDir, AppConfig.downloadedPictureThumbDir);
                mPhoneRB.setChecked(true);
                loadPhonePictures();
            } else {
                mCameraRB.setChecked(true);
                loadCameraPictures();
            }
        } else {
            if (isPhoneSource) {
                mPhoneRB.setChecked(true);
                loadPhoneVideos();
            } else {
                mCameraRB.setChecked(true);
                loadCameraVideos();
            }
        }
    }

    /**
     * Gives the service to both item holder classes through their static fields, so each row can
     * query it. Then it syncs the item flags with the queue the service already holds.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(LOG_TAG, "获取DownloadFileService成功");
            downloadService = ((DownloadFileService.LocalBinder) service).getService();
            VideoListViewHolder.downloadService = downloadService;
            PhotoItemHolder.downloadService = downloadService;
            // 进入下载界面后，判断各文件的状态
            refreshFileStates();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Both item listeners send a row's download button to handleFileClick.
     */
    VideoListViewHolder.OnVideoItemClickListener videoItemListener = new VideoListViewHolder.OnVideoItemClickListener() {
        @Override
        public void onDownloadClick(final FileInfo fileInfo) {
            handleFileClick(fileInfo);
        }
    };

    PhotoItemHolder.OnPhotoItemClickListener photoItemListener = new PhotoItemHolder.OnPhotoItemClickListener() {
        @Override
        public void onDownloadClick(final FileInfo fileInfo) {
            handleFileClick(fileInfo);
        }
    };

    /**
     * Does nothing while the service is unbound. A file that is already queued or in progress gets
     * a confirmation dialog to cancel it. Any other file is added to the queue, and the download
     * is started.
     */
    void handleFileClick(final FileInfo fileInfo) {
        if (null != downloadService) {
            if (fileInfo.needDownload || fileInfo.downloading) {
                // 取消下载
                new AlertDialog.Builder(CameraVideoListActivity.this)
                        .setMessage(R.string.prompt_confirm_cancel_download)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadService.cancelFile(fileInfo);
                                notifyListAdapter();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                //不论Camera还是CameraAit都可以直接下载文件
                downloadService.addToQueue(fileInfo);
                downloadService.startDownload();
            }
        }
    }

    /*
     * 遍历文件列表，获取文件传输状态并应用于fileList列表中的对应文件信息
     */
    private void refreshFileStates() {
        Log.i(LOG_TAG, "刷新文件列表");
        // Clears all three transfer flags on every item, then sets them again from the service
        // state.
        if (downloadService == null || fileList == null) return;
        List<FileInfo> needPlaybackList = downloadService.getDownloadQueue();
        // Queued files are matched by file name only, so items that share a name share their
        // state.
        Set<String> playbackNameList = new HashSet<>();
        for (FileInfo fileInfo : needPlaybackList) {
            playbackNameList.add(fileInfo.file.getName());
        }
        FileInfo downloadingInfo = downloadService.getCurrentFile();
        // Example: the queue holds a.mp4 and b.mp4, and a.mp4 is the current file. Then a.mp4 ends
        // up downloading, b.mp4 needs download, and every other item has all flags false.
        for (FileInfo fileInfo : fileList) {
            fileInfo.downloaded = false;
            fileInfo.downloading = false;
            fileInfo.needDownload = false;
            if (playbackNameList.contains(fileInfo.file.getName())) {
                fileInfo.needDownload = true;
                Log.i(LOG_TAG, "need download " + fileInfo.file.getName());
            }
            // The file in progress overrides the queued state, so an item is never both
            // downloading and waiting.
            if (downloadingInfo != null && downloadingInfo.file.getName().equals(fileInfo.file.getName())) {
                fileInfo.downloading = true;
                fileInfo.needDownload = false;
            }
        }
        notifyListAdapter();
    }

    /**
     * Reloads the names of downloaded files for the holders first, so rows reflect downloads that
     * finished while the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPictureMode) {
            PhotoItemHolder.loadLocalFileNames();
        } else {
            VideoListViewHolder.loadDownloadedFiles();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.com.quademex.autobot.view.camera.action_file_downloading");
        intentFilter.addAction("com.com.quademex.autobot.view.camera.action_file_start_donwload");
        // Registered as not exported, so only this app's broadcasts reach it. The receiver is
        // paired with the unregister in onPause.
        ContextCompat.registerReceiver(this, fileReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must balance the registration in onResume; a second unregister without a registration
        // would throw.
        unregisterReceiver(fileReceiver);
        MobclickAgent.onPause(this);
    }

    // 清空文件列表
    private void clearFileList() {
        // Empties the list the current adapter holds, so the old rows disappear before the next
        // loader installs a new adapter.
        if (fileList != null) {
            fileList.clear();
        }
        notifyListAdapter();
    }

    private void notifyListAdapter() {
        // The adapter is null until the first loader runs, and the list can be cleared before
        // then.
        if (mListView.getAdapter() != null) {
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /*
     * 处理广播消息
     */
    class FileActionReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it updates fileList and the adapter directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A download has started: only the flags need to be synced again.
            if ("com.com.quademex.autobot.view.camera.action_file_start_donwload".equals(action)) {
                // 下载开始，刷新文件列表状态
                refreshFileStates();
            } else if ("com.com.quademex.autobot.view.camera.action_file_downloading".equals(action)) {
                // 文件下载服务在下载完一个文件后发出文件下载广播，收到广播后，更改状态为已下载
                String doneFileName = intent.getStringExtra("FileNameOld");
                // One broadcast reports both the finished file and the next file in progress.
                // Either extra may match no item in the current list.
                String downloadingFileName = intent.getStringExtra("FileNameNew");
                Log.i(LOG_TAG, "download complete : " + doneFileName);
                Log.i(LOG_TAG, "download begin : " + downloadingFileName);
                if (fileList != null && fileList.size() > 0) {
                    for (FileInfo fileInfo : fileList) {
                        if (fileInfo.file.getName().equals(doneFileName)) {
                            fileInfo.downloaded = true;
                            fileInfo.downloading = false;
                            fileInfo.needDownload = false;
                        } else if (fileInfo.file.getName().equals(downloadingFileName)) {
                            fileInfo.downloaded = false;
                            fileInfo.downloading = true;
                            fileInfo.needDownload = false;
                        }
                    }
                }
                // Refreshes the holders' record of local files, so the finished file shows as
                // downloaded.
                if (isPictureMode) {
                    PhotoItemHolder.loadLocalFileNames();
                } else {
                    VideoListViewHolder.loadDownloadedFiles();
                }
                // 更新列表
                refreshFileStates();
            }
        }
    }

    /**
     * Loads camera recordings. While the service is downloading on any device that is not a Camera
     * device, switching is refused and the previous tab is checked again.
     */
    @OnClick(R.id.rb_camera)
    void onCameraClick() {
        if (!CameraHelper.isCameraDevice()
                && downloadService != null && downloadService.isDownloading()) {
            // Restores the tab that was checked before this click, because the click has already
            // moved the check.
            if (isCameraMode) {
                mCameraRB.setChecked(true);
                mCameraEventRB.setChecked(false);
                mPhoneRB.setChecked(false);
            } else {
                mCameraRB.setChecked(false);
                mCameraEventRB.setChecked(true);
                mPhoneRB.setChecked(false);
            }
            Toast.makeText(this, R.string.camera_prompt_playback_mode_unavailable, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            isCameraMode = true;
            // All three buttons stay unclickable until a load callback, a refused playback or the
            // no-connection branch re-enables them. This stops a second switch during loading.
            mPhoneRB.setClickable(false);
            mCameraRB.setClickable(false);
            mCameraEventRB.setClickable(false);
            // The old list is dropped and edit mode is left before loading, so no checks carry
            // over to files from the new source.
            clearFileList();
            exitEditModeIfNeeded();
            // Cleared before the asynchronous load, so loader callbacks do not drop the camera
            // results as late phone-mode items.
            isPhoneSource = false;
            if (CameraHelper.isConnectedToDevice()) {
                // The list loads only if entering playback (AIT) reports true.
                (CameraHelper.isCameraAitDevice() ? CameraAit.enterPlayback() : Observable.just(true)).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isPlyback) {
                                // On refusal only the other two tabs are enabled again; the camera
                                // tab stays unclickable, so tapping it again cannot retry.
                                if (isPlyback) {
                                    loadListByMode();
                                } else {
                                    mPhoneRB.setClickable(true);
                                    mCameraEventRB.setClickable(true);
                                }
                            }
                        });
            } else {
                Toast.makeText(this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
                mPhoneRB.setClickable(true);
                mCameraEventRB.setClickable(true);
            }
        }
        // Camera files can be downloaded, so the download button shows again after the phone tab
        // hid it.
        mDownloadBTN.setVisibility(View.VISIBLE);
    }

    /**
     * Loads event recordings. It uses the same refusal guard and playback step as the camera tab,
     * but it loads events directly, whatever the picture flag says.
     */
    @OnClick(R.id.rb_camera_event)
    void onCameraEventClick() {
        if (!CameraHelper.isCameraDevice()
                && downloadService != null && downloadService.isDownloading()) {
            if (isCameraMode) {
                mCameraRB.setChecked(true);
                mCameraEventRB.setChecked(false);
                mPhoneRB.setChecked(false);
            } else {
                mCameraRB.setChecked(false);
                mCameraEventRB.setChecked(true);
                mPhoneRB.setChecked(false);
            }
            Toast.makeText(this, R.string.camera_prompt_playback_mode_unavailable, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            // Marks events as the accepted camera tab, so a later refusal restores the check here.
            isCameraMode = false;
            mPhoneRB.setClickable(false);
            mCameraRB.setClickable(false);
            mCameraEventRB.setClickable(false);
            clearFileList();
            exitEditModeIfNeeded();
            isPhoneSource = false;
            if (CameraHelper.isConnectedToDevice()) {
                (CameraHelper.isCameraAitDevice() ? CameraAit.enterPlayback() : Observable.just(true)).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isPlayback) {
                                if (isPlayback) {
                                    // The event tab is checked explicitly because loadListByMode,
                                    // which would check the camera tab, is not used on this path.
                                    mCameraEventRB.setChecked(true);
                                    loadCameraEvents();
                                } else {
                                    mPhoneRB.setClickable(true);
                                    mCameraRB.setClickable(true);
                                }
                            }
                        });
            } else {
                Toast.makeText(this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
                mPhoneRB.setClickable(true);
                mCameraRB.setClickable(true);
            }
        }
        mDownloadBTN.setVisibility(View.VISIBLE);
    }

    /**
     * Shows local files. The same download guard applies, but there is no device step, so the list
     * loads synchronously.
     */
    @OnClick(R.id.rb_phone)
    void onPhoneClick() {
        Log.i(LOG_TAG, "on phone click");
        if (!CameraHelper.isCameraDevice()
                && downloadService != null && downloadService.isDownloading()) {
            if (isCameraMode) {
                mCameraRB.setChecked(true);
                mCameraEventRB.setChecked(false);
                mPhoneRB.setChecked(false);
            } else {
                mCameraRB.setChecked(false);
                mCameraEventRB.setChecked(true);
                mPhoneRB.setChecked(false);
            }
            Toast.makeText(this, R.string.camera_prompt_playback_mode_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        mPhoneRB.setClickable(false);
        mCameraRB.setClickable(false);
        mCameraEventRB.setClickable(false);
        clearFileList();
        exitEditModeIfNeeded();
        // Set before loading, so loadListByMode takes its phone branch and any camera callback
        // still arriving is dropped.
        isPhoneSource = true;
        loadListByMode();
        // Phone files are already local, so the download button is hidden.
        mDownloadBTN.setVisibility(View.GONE);
    }

    /**
     * Toggles edit mode. Leaving it resets the select-all label, hides the action buttons and
     * clears every item's check. The final refresh redraws the rows with the new state. Delete,
     * download and tab switches call it to leave edit mode.
     */
    @OnClick(R.id.tv_edite)
    void onEditeViewClick() {
        Log.i(LOG_TAG, "edite textview clicked");
        // 还原编辑模式中的所有状态
        if (isEditMode) {
            isEditMode = false;
            mSelectAllTV.setVisibility(View.INVISIBLE);
            mSelectAllTV.setText(R.string.menu_select_all);
            mEditeTV.setText(R.string.menu_edit);
            mButtonLL.setVisibility(View.GONE);
            for (FileInfo info : fileList) {
                info.isChecked = false;
            }
        } else {
            isEditMode = true;
            mSelectAllTV.setVisibility(View.VISIBLE);
            mEditeTV.setText(R.string.cancel);
            mButtonLL.setVisibility(View.VISIBLE);
        }
        refreshFileStates();
    }

    /**
     * The label's current text is the selection state: when it reads select-all, every item is
     * checked; otherwise every item is unchecked. The label flips each time.
     */
    @OnClick(R.id.tv_select_all)
    void onSelectAllClick() {
        if (mSelectAllTV.getText().equals(getString(R.string.menu_select_all))) {
            mSelectAllTV.setText(R.string.menu_cancel_select_all);
            for (FileInfo info : fileList) {
                // The grid's blank placeholders (empty name) are no files to check.
                info.isChecked = !"".equals(info.file.getName());
            }
        } else {
            mSelectAllTV.setText(R.string.menu_select_all);
            for (FileInfo info : fileList) {
                info.isChecked = false;
            }
        }
        refreshFileStates();
    }

    /**
     * Event recordings cannot be deleted; the user is told so and no dialog opens.
     */
    @OnClick(R.id.btn_delete)
    void onDeleteClick(View view) {
        if (mCameraEventRB.isChecked()) {
            Toast.makeText(this, R.string.emergency_not_delete, Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(CameraVideoListActivity.this)
                    .setMessage(R.string.prompt_confirm_delete)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The source flag decides between deleting files on the phone and
                            // sending delete commands to the camera.
                            if (isPhoneSource) {
                                deleteLocalFiles();
                            } else {
                                deleteCameraFiles();
                            }
                            // Toggles edit mode off, which clears the checks; the deleters only
                            // read checks synchronously before this.
                            onEditeViewClick();
                            if (isPictureMode) {
                                // Reloads the holders' local file names, so rows for deleted local
                                // files stop showing as downloaded.
                                PhotoItemHolder.loadLocalFileNames();
                            } else {
                                VideoListViewHolder.loadDownloadedFiles();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Queues every checked item, starts the service, then leaves edit mode.
     */
    @OnClick(R.id.btn_download)
    void onDownloadClick(View view) {
        // Must run before onEditeViewClick, which clears the checks this loop reads.
        for (FileInfo info : fileList) {
            if (null != downloadService && info.isChecked) {
                downloadService.addToQueue(info);
            }
        }
        // 下载
        if (null != downloadService) {
            downloadService.startDownload();
        }
        // 还原编辑模式中的所有状态
        onEditeViewClick();
        refreshFileStates();
        notifyListAdapter();
    }

    /**
     * Deletes synchronously on the main thread, so the progress bar is shown and hidden within the
     * same pass and is not drawn in between.
     */
    private void deleteLocalFiles() {
        mProgressBar.setVisibility(View.VISIBLE);
        for (FileInfo info : fileList) {
            if (info.isChecked) {
                String filePathString = saveDir + info.file.getName();
                AppUtils.deleteFile(filePathString);
            }
        }
        mProgressBar.setVisibility(View.GONE);
        // Reloads the phone list, so the deleted files drop out of it.
        loadListByMode();
    }

    private void deleteCameraFiles() {
        mProgressBar.setVisibility(View.VISIBLE);
        ExecutorService executorService = null;
        // 按设备类型选择执行删除的线程池
        switch (CameraHelper.getDeviceType()) {
            case 1:
                executorService = Camera.singleExecutor;
                break;
            case 2:
                executorService = CameraAit.singleThreadExecutor;
                break;
            case 3:
                executorService = AdasClient.executor;
                break;
        }
        // Starts from an empty stream and appends one request per checked file with concatWith, so
        // requests run one after another in list order. With nothing checked, the stream completes
        // at once and only reloads the list.
        Observable<Object> delChain = Observable.empty();
        for (FileInfo info : fileList) {
            if (info.isChecked) {
                System.out.println("delete file " + info.file.getFpath());
                if (CameraHelper.isCameraDevice()) {
                    delChain = delChain.concatWith(Camera.getPlaybackStatus(info.file.getFpath()));
                } else if (CameraHelper.isCameraAitDevice()) {
                    delChain = delChain.concatWith(CameraAit.sendCommand(CameraAit.buildDeleteUrl(info.file.getFpath())));
                } else {
                    // ADAS files are deleted by their index on the device, not by path.
                    int index = ((ADASFileInfo) info.cameraFile).index;
                    delChain = delChain.concatWith(AdasClient.getInstance().deleteFile(index));
                }
            }
        }
        // Subscribed on the device executor and observed on the main thread, so the completion
        // handlers can touch views.
        delChain.subscribeOn(Schedulers.from(executorService)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                mProgressBar.setVisibility(View.GONE);
                loadListByMode();
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the concatenated stream, so later files are not sent. The list
                // still reloads to show what remains.
                mProgressBar.setVisibility(View.GONE);
                loadListByMode();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * Lists local videos synchronously and shows them in a single column. The adapter gets no
     * click listener.
     */
    private void loadPhoneVideos() {
        mProgressBar.setVisibility(View.VISIBLE);
        Camera.generateThumbnails(AppConfig.movieDir, AppConfig.downloadedMovieThumbDir);
        fileList = CameraFileLister.listVideoFiles();
        // Reverses the order the lister returns.
        Collections.reverse(fileList);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(new EasyRecyclerAdapter<>(this, VideoListViewHolder.class, fileList));
        mProgressBar.setVisibility(View.GONE);
        // The phone tab stays unclickable while it is the active tab; the other two tabs become
        // usable.
        mPhoneRB.setClickable(false);
        mCameraEventRB.setClickable(true);
        mCameraRB.setClickable(true);
    }

    /**
     * Installs an adapter on an empty list, then adds camera recordings one by one as the lister
     * emits them on Camera's executor.
     */
    private void loadCameraVideos() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (CameraHelper.isCameraDevice()) {
            // For Camera devices, a folder sync is started on the same executor before the listing
            // is queued; its result is ignored.
            Camera.syncFolders(AppConfig.undownloadedPictureThumbDir, AppConfig.undownloadedMovieThumbDir)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor)).subscribe();
        }
        fileList = new ArrayList<>();
        // Keeps this load's list instance, so callbacks can tell whether a later load has replaced
        // fileList.
        final List<FileInfo> cycleList = fileList;
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(new EasyRecyclerAdapter<>(this, VideoListViewHolder.class, fileList,
                videoItemListener));

        CameraFileLister.getCycleVideos().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileInfo>() {
                    @Override
                    public void call(FileInfo info) {
                        // Items that arrive after the user switched to phone mode or to another
                        // list are dropped.
                        if (isPhoneSource || cycleList != fileList) return;
                        // The first emission, whether an item or null, ends the loading state and
                        // enables the other tabs. Later emissions skip this.
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            //无论有没有数据都要隐藏ProgressBar
                            mProgressBar.setVisibility(View.GONE);
                            mPhoneRB.setClickable(true);
                            mCameraEventRB.setClickable(true);
                            mCameraRB.setClickable(false);
                        }
                        // A null emission means there is nothing to show; it is reported with a
                        // toast and not added.
                        if (info == null) {
                            Toast.makeText(CameraVideoListActivity.this,
                                    R.string.no_data, Toast.LENGTH_SHORT).show();
                        } else {
                            fileList.add(info);
                            refreshFileStates();
                            // The adapter was built on this same list, so adding to fileList and
                            // notifying shows the new row.
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Same flow as loadCameraVideos, but it lists event recordings and leaves the event tab as the
     * unclickable active one.
     */
    private void loadCameraEvents() {
        mProgressBar.setVisibility(View.VISIBLE);
        fileList = new ArrayList<>();
        final List<FileInfo> eventList = fileList;
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(new EasyRecyclerAdapter<>(this, VideoListViewHolder.class, fileList,
                videoItemListener));
        CameraFileLister.getEventVideos().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileInfo>() {
                    @Override
                    public void call(FileInfo info) {
                        // Drops results once the user is on the phone tab or another load has
                        // replaced fileList.
                        if (isPhoneSource || eventList != fileList) return;
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            //无论有没有数据都要隐藏ProgressBar
                            mProgressBar.setVisibility(View.GONE);
                            mPhoneRB.setClickable(true);
                            mCameraEventRB.setClickable(false);
                            mCameraRB.setClickable(true);
                        }
                        if (info == null) {
                            Toast.makeText(CameraVideoListActivity.this,
                                    R.string.no_data, Toast.LENGTH_SHORT).show();
                        } else {
                            fileList.add(info);
                            refreshFileStates();
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Toggles only when edit mode is on, so calling it outside edit mode changes nothing.
     */
    private void exitEditModeIfNeeded() {
        if (isEditMode)
            onEditeViewClick();
    }

    /**
     * Lists local pictures synchronously in a two-column grid, after generating their thumbnails.
     */
    private void loadPhonePictures() {
        mProgressBar.setVisibility(View.VISIBLE);
        Camera.generateThumbnails(AppConfig.pictureDir, AppConfig.downloadedPictureThumbDir);
        fileList = CameraFileLister.listPhotoFiles();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mListView.setLayoutManager(gridLayoutManager);
        mListView.setAdapter(new EasyRecyclerAdapter<>(this, PhotoItemHolder.class, fileList,
                photoItemListener));
        mProgressBar.setVisibility(View.GONE);
        mPhoneRB.setClickable(false);
        mCameraEventRB.setClickable(true);
        mCameraRB.setClickable(true);
    }

    /**
     * Same flow as loadCameraVideos, but it shows camera pictures in a two-column grid with the
     * photo holder.
     */
    private void loadCameraPictures() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (CameraHelper.isCameraDevice()) {
            Camera.syncFolders(AppConfig.undownloadedPictureThumbDir, AppConfig.undownloadedMovieThumbDir)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor)).subscribe();
        } else if (CameraHelper.isCameraAitDevice()) {
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mListView.setLayoutManager(gridLayoutManager);
        fileList = new ArrayList<>();
        final List<FileInfo> pictureList = fileList;
        mListView.setAdapter(new EasyRecyclerAdapter<>(this, PhotoItemHolder.class,
                fileList, photoItemListener));

        CameraFileLister.getImageFiles().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileInfo>() {
                    @Override
                    public void call(FileInfo info) {
                        // Drops results once the user is on the phone tab or another load has
                        // replaced fileList.
                        if (isPhoneSource || pictureList != fileList) return;
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            //无论有没有数据都要隐藏ProgressBar
                            mProgressBar.setVisibility(View.GONE);
                            mPhoneRB.setClickable(true);
                            mCameraEventRB.setClickable(true);
                            mCameraRB.setClickable(false);
                        }
                        if (info == null) {
                            Toast.makeText(CameraVideoListActivity.this,
                                    R.string.no_data, Toast.LENGTH_SHORT).show();
                        } else {
                            fileList.add(info);
                            refreshFileStates();
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Back is refused on devices other than Camera while a download runs or the progress bar is
     * visible; otherwise the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (!CameraHelper.isCameraDevice()
                && downloadService != null && downloadService.isDownloading()) {
            Toast.makeText(this, R.string.camera_prompt_playback_mode_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CameraHelper.isCameraDevice() && mProgressBar.isShown()) {
            Toast.makeText(this, R.string.camera_prompt_load_thumbail_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }
}
