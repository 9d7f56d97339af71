/*
 * Binds one video file entry of the camera video list to a row and handles the row's taps. A
 * class-wide set of file names read from the movie directory decides whether an entry counts as
 * downloaded. A shared static DownloadFileService reports active downloads and is handed the row's
 * progress bar. onSetValues picks the row's controls, thumbnail and text from
 * CameraVideoListActivity's static mode flags and the FileInfo model. onSetListeners wires the
 * download button to the host listener, the checkbox to the model, and the thumbnail to a player
 * launch whose URL depends on source and camera type.
 */
package im.autobot.cheche.camera;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SizeUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.FileListResult;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@LayoutId(R.layout.list_item_camera_video)
public class VideoListViewHolder extends ItemViewHolder<FileInfo> {

    static final String TAG = "QUADEMEX" + VideoListViewHolder.class.getName();
    /**
     * Holds the names found in AppConfig.movieDir. loadDownloadedFiles replaces it whole, so files
     * saved later are seen only after that method runs again.
     */
    private static HashSet<String> downloadedFiles = null;

    /**
     * For camera sources, the thumbnail click handler calls isDownloading on this, so it has to be
     * assigned before such a tap. onSetValues binds a progress bar to it only when it is non-null.
     */
    public static DownloadFileService downloadService;

    @Bind(R.id.iv_video)
    ImageView mVideoIV;
    @Bind(R.id.iv_video_icon)
    ImageView mVideoIconIV;
    @Bind(R.id.tv_download_state)
    TextView mDownloadStateTV;
    @Bind(R.id.tv_time1)
    TextView mTime1TV;
    @Bind(R.id.tv_time2)
    TextView mTime2TV;
    @Bind(R.id.tv_size)
    TextView mSizeTV;
    @Bind(R.id.cb_edite)
    CheckBox mEditeCB;
    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.iv_download)
    ImageView mDownloadIV;

    View itemView;

    static {
        loadDownloadedFiles();
    }

    /**
     * Builds a fresh set, so files removed from the directory drop out. If the directory is
     * missing or unreadable, File.list returns null, the set stays empty and every camera file
     * counts as not downloaded.
     */
    public static void loadDownloadedFiles() {
        downloadedFiles = new HashSet<>();
        File dir = new File(AppConfig.movieDir);
        String[] filelist = dir.list();
        if (filelist != null) {
            for (String filename : filelist) {
                downloadedFiles.add(filename);
            }
        }
    }

    public VideoListViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        mDownloadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read from the adapter at click time and cast, so whatever the
                // host registered must implement OnVideoItemClickListener. With none registered,
                // the tap does nothing.
                OnVideoItemClickListener listener = (OnVideoItemClickListener) getListener();
                if (listener != null) {
                    listener.onDownloadClick(getItem());
                }
            }
        });

        mVideoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入播放界面,需要检查参数:是否是下载,可否播放.
                // 2秒内防止重复点击
                mVideoIV.setClickable(false);
                // Re-enables the thumbnail two seconds after a tap. delaySubscription holds back
                // the single value 0, and observeOn delivers the callback on the main thread,
                // where view state may be changed.
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).delaySubscription(2, TimeUnit.SECONDS).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        mVideoIV.setClickable(true);
                    }
                });
                // Phone-source entries already sit in AppConfig.movieDir, so the local path built
                // from the file name is played directly, with no download check.
                if (CameraVideoListActivity.isPhoneSource) {
                    VideoActivity.launch(getContext(), false, AppConfig.movieDir + getItem().file.getName());
                } else {
                    // Camera playback is refused while a download runs. The dialog only explains
                    // this, and the method returns before any URL is built.
                    if (downloadService.isDownloading()) {
                        // 正在下载中->播放不了
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.camera_prompt_playback_mode_unavailable)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }

                    // 分辨相机接口
                    if (CameraHelper.isAdasDevice()) {
                        String index = ((ADASFileInfo) getItem().cameraFile).formatIndex();
                        // Fetches the camera's full file list (all paths, small type, from 0) on
                        // the ADAS client's executor, then matches it against the index captured
                        // above.
                        AdasClient.getInstance().requestFileData(ADASFileInfo.Path.all, ADASFileInfo.Type._small, 0)
                                .subscribeOn(Schedulers.from(AdasClient.executor))
                                .subscribe(new Action1<FileListResult>() {
                                    @Override
                                    public void call(FileListResult fileListResult) {
                                        // 查找同组的mp4
                                        String url = "";
                                        // Every listed file is checked, so if several mp4 files
                                        // share the index, the last one wins. For example, a
                                        // tapped mov with index "7" plays the URL of the mp4 whose
                                        // index is "7".
                                        for (ADASFileInfo file : fileListResult.files) {
                                            if (file.formatIndex().equals(index) && file.suffix == ADASFileInfo.Suffix.mp4) {
                                                Log.i(TAG, "播放记录仪视频:" + file.url());
                                                url = file.url();
                                            }
                                        }
                                        if ("".equals(url)) {
                                            // 如果只有mov,也要播放
                                            url = ((ADASFileInfo) getItem().cameraFile).url();
                                        }
                                        VideoActivity.launch(getContext(), false, url);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.e(TAG, "requestFileData failed", throwable);
                                    }
                                });
                    } else if (CameraHelper.isCameraDevice() && !CameraVideoListActivity.isEventMode) {
                        // Non-ADAS cameras outside event mode get their URL from
                        // Camera.buildFileUrl. Every other case, event mode included, uses
                        // CameraAit.buildHttpUrl on the same file path.
                        String url = Camera.buildFileUrl(getItem().file.getFpath());
                        VideoActivity.launch(getContext(), false, url);  // 直接使用URL显示
                    } else {
                        String url = CameraAit.buildHttpUrl(getItem().file.getFpath());
                        VideoActivity.launch(getContext(), false, url);  // 直接使用URL显示
                    }
                }
            }
        });

        mEditeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean b) {
                // Keeps the selection on the model, so a reused row shows the right state when
                // onSetValues calls setChecked. That call also fires this listener whenever it
                // changes the box.
                getItem().isChecked = b;
            }
        });

        // NOTE: 不需要在这里设置progress-bar,在a中设置即可.
    }

    @Override
    public void onSetValues(FileInfo model, PositionInfo viewHolder) {
        if (CameraVideoListActivity.isEditMode) {
            mEditeCB.setVisibility(View.VISIBLE);
            mDownloadIV.setVisibility(View.GONE);
        } else {
            mEditeCB.setVisibility(View.GONE);
            mDownloadIV.setVisibility(View.VISIBLE);
        }

        String thumbURL;
        // thumbURL holds a directory. Phone entries always use the downloaded-thumb directory,
        // while camera entries switch to it only when their name, or the name plus .mp4, is in
        // downloadedFiles.
        if (CameraVideoListActivity.isPhoneSource) {
            thumbURL = AppConfig.downloadedMovieThumbDir;
            mDownloadStateTV.setVisibility(View.GONE);
            mDownloadIV.setVisibility(View.GONE);
        } else {
            thumbURL = AppConfig.undownloadedMovieThumbDir;
            // 检测下载状态
            if (downloadedFiles.contains(model.file.getName())
                    || downloadedFiles.contains(model.file.getName() + ".mp4")) {
                mDownloadStateTV.setVisibility(View.VISIBLE);
                mDownloadStateTV.setText(R.string.camera_downloaded);
                mDownloadIV.setVisibility(View.GONE);
                thumbURL = AppConfig.downloadedMovieThumbDir;
            } else {
                mDownloadStateTV.setVisibility(View.GONE);// 默认任务还没有下载.
            }
        }
        // A local thumb with the same name is preferred; otherwise a camera file's (a phone file has
        // no camera path) is fetched over HTTP.
        File thumbFile = new File(thumbURL + "/" + model.file.getName());
        // Cancels any Picasso load still pending for this reused ImageView, which could otherwise
        // finish later and overwrite the local thumbnail.
        if (thumbFile.exists()) {
            Picasso.get().cancelRequest(mVideoIV);
            mVideoIV.setImageURI(Uri.fromFile(thumbFile));
        } else if (model.file.getFpath() != null) {
            // 使用http接口获取thumb图片
            String filepath = model.file.getFpath();
            String fileName = filepath.substring(filepath.lastIndexOf("SD") + 2);
            String url = "http://" + CameraAit.cameraHost + "/thumb" + fileName;
            Picasso.get().load(url).placeholder(R.drawable.bg_drivingrecord_video_default).resize(SizeUtils.dp2px(160.0F), SizeUtils.dp2px(90.0F)).into(mVideoIV);
        }

        mTime1TV.setText(formatDate(model.file.getName()));
        mTime2TV.setText(formatTime(model.file.getName()));
        mSizeTV.setText(CameraHelper.formatSize(model.file.getSize()));
        mEditeCB.setChecked(model.isChecked);

        mVideoIconIV.setVisibility(View.VISIBLE);
        // Runs last, so download progress and queue state override the visibility chosen above.
        // The icon is first reset to the plain download image because rows are reused.
        if (!CameraVideoListActivity.isPhoneSource) {
            mDownloadIV.setImageResource(R.drawable.ic_drivingrecord_video_download);
            if (model.downloading) {
                if (downloadService != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Hands this row's ProgressBar to the service. Each rebinding of a downloading
                    // item passes the bar of whichever row now shows it.
                    downloadService.setProgressBar(mProgressBar);
                    mDownloadStateTV.setVisibility(View.GONE);
                    mVideoIconIV.setVisibility(View.GONE);
                    mDownloadIV.setVisibility(View.VISIBLE);
                    mDownloadIV.setImageResource(R.drawable.ic_drivingrecord_video_download_pressed);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                if (model.needDownload) {
                    mDownloadStateTV.setVisibility(View.VISIBLE);
                    mDownloadStateTV.setText(R.string.camera_wait_donwload);
                    mDownloadIV.setVisibility(View.VISIBLE);
                    mDownloadIV.setImageResource(R.drawable.ic_drivingrecord_video_download_pressed);
                }
            }
        }
    }

    // 从文件名中解析日期
    private String formatDate(String filename) {
        // Three shapes are tried in order. An "event" or "cycle" third field returns field 0
        // unchanged. Four or more fields give A_1234_5678_B → A-12-34. Otherwise only digits
        // count: 123456789012 gives 2012-34-56, 18 digits use the same first six, 14 digits give
        // 1234-56-78 from the first eight, and any other count gives "".
        String[] filedata = filename.split("_");
        if (filedata.length > 2 && (filedata[2].equalsIgnoreCase("event") || filedata[2].equalsIgnoreCase("cycle"))) {
            return filedata[0];
        } else if (filedata.length > 3) {
            return filedata[0] + "-" + filedata[1].substring(0, 2) + "-" + filedata[1].substring(2);
        } else {
            String s = digitsOnly(filename);
            if (s.length() == 18) {
                return "20" + s.substring(0, 2) + "-" + s.substring(2, 4) + "-" + s.substring(4, 6);
            } else if (s.length() == 14) {
                return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
            } else if (s.length() == 12) {
                return "20" + s.substring(0, 2) + "-" + s.substring(2, 4) + "-" + s.substring(4, 6);
            }
        }
        return "";
    }

    // 从文件名中解析时间
    private String formatTime(String filename) {
        // Mirrors formatDate. x_12-34-56_event gives 12:34:56. A_1234_5678_B takes the first four
        // characters of field 2: 56:78. For digit strings, 18 digits take positions 6–12 (78:90:12
        // from 123456789012345678), 14 digits take 8–12, and 12 digits take 6–10 (78:90 from
        // 123456789012).
        String[] filedata = filename.split("_");
        if (filedata.length > 2 && (filedata[2].equalsIgnoreCase("event") || filedata[2].equalsIgnoreCase("cycle"))) {
            return filedata[1].replace("-", ":");
        } else if (filedata.length > 3) {
            return filedata[2].substring(0, 2) + ":" + filedata[2].substring(2, 4);
        } else {
            String s = digitsOnly(filename);
            if (s.length() == 18) {
                return s.substring(6, 8) + ":" + s.substring(8, 10) + ":" + s.substring(10, 12);
            } else if (s.length() == 14) {
                return s.substring(8, 10) + ":" + s.substring(10, 12);
            } else if (s.length() == 12) {
                return s.substring(6, 8) + ":" + s.substring(8, 10);
            }
        }
        return "";
    }

    /**
     * Removes every non-digit, so A_12_b3.MOV becomes 123. The pattern is compiled anew on each
     * call.
     */
    private String digitsOnly(String input) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    public static interface OnVideoItemClickListener {
        void onDownloadClick(FileInfo model);
    }
}
