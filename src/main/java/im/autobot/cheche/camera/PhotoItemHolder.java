/*
 * Fills one row of the camera photo list from a FileInfo: the date header, the thumbnail, a
 * checkbox in edit mode, and a download state that reads downloaded, waiting, or in progress with
 * a live progress bar. It reads screen-wide state from static fields of CameraVideoListActivity
 * and from the static downloadService. A static set of names from the local picture directory
 * tells which camera photos are already saved. Tapping the thumbnail opens the photo viewer on the
 * local or camera copy; tapping the download icon goes to the adapter's listener, and checkbox
 * changes are written back into the item.
 */
package im.autobot.cheche.camera;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quademex.ait.camera.CameraAit;
import com.squareup.picasso.Picasso;
import com.quademex.adas.bean.ADASFileInfo;

import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

import java.io.File;
import java.util.HashSet;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;

@LayoutId(R.layout.camera_photo_item)
public class PhotoItemHolder extends ItemViewHolder<FileInfo> {

	@Bind(R.id.item_tv_time)
	TextView mTimeTV;
	@Bind(R.id.iv_video)
	ImageView mVideoIV;
	@Bind(R.id.tv_download_state)
	TextView mDownloadStateTV;
	@Bind(R.id.iv_download)
	ImageView mDownloadIV;
	@Bind(R.id.cb_edite)
	CheckBox mEditeCB;
	@Bind(R.id.progress_bar)
	ProgressBar mProgressBar;


	/**
	 * Set from outside; while it is null, a row for a downloading file shows no progress bar.
	 */
	public static DownloadFileService downloadService;


	/**
	 * Names in the local picture directory. They are loaded when the class is first used and
	 * reloaded only when loadLocalFileNames is called, so a freshly downloaded photo shows as
	 * downloaded only after a reload.
	 */
	private static HashSet<String> localFileNames;
	static {
		loadLocalFileNames();
	}

	public static void loadLocalFileNames() {
		localFileNames = new HashSet<String>();
		File file = new File(AppConfig.pictureDir);
		String[] dirFiles = file.list();
		if (dirFiles != null) {
			for (String str : dirFiles) {
				localFileNames.add(str);
			}
		}
	}

	public interface OnPhotoItemClickListener {
		void onDownloadClick(FileInfo data);
	}


	public PhotoItemHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	@Override
	public void onSetValues(FileInfo data, PositionInfo positionInfo) {


		// An empty name marks a filler cell: the row is hidden but keeps its space, and nothing
		// else is bound.
		if("".equals(data.file.getName())){
			getView().setVisibility(View.INVISIBLE);
			mTimeTV.setVisibility(View.GONE);
			return;
		}else if (!"".equals(data.file.getName())) {
			getView().setVisibility(View.VISIBLE);
			if (data.date != null) {
				mTimeTV.setVisibility(View.VISIBLE);
				mTimeTV.setText(data.date);
			} else {
				mTimeTV.setVisibility(View.GONE);
			}
		}

		// In edit mode the checkbox replaces the download icon; the branches below may still show
		// or hide the icon for the download state.
		if (CameraVideoListActivity.isEditMode) {
			mEditeCB.setVisibility(View.VISIBLE);
			mDownloadIV.setVisibility(View.GONE);
		} else {
			mEditeCB.setVisibility(View.GONE);
			mDownloadIV.setVisibility(View.VISIBLE);
		}


		String thumbnailDirPath = new String();
		if (CameraVideoListActivity.isPhoneSource) {
			thumbnailDirPath = AppConfig.downloadedPictureThumbDir;
			mDownloadStateTV.setVisibility(View.GONE);
			mDownloadIV.setVisibility(View.GONE);
		} else {
			thumbnailDirPath = AppConfig.undownloadedPictureThumbDir;
			//如果没有则mDownload设置为不可见，如果有就显示并设置字体为已下载
			if (localFileNames.contains(data.file.getName())
					|| localFileNames.contains(data.file.getName() + ".png")) {
				mDownloadStateTV.setVisibility(View.VISIBLE);
				mDownloadStateTV.setText(R.string.camera_downloaded);
				mDownloadIV.setVisibility(View.GONE);
			} else {
				mDownloadStateTV.setVisibility(View.GONE);
			}
		}
		File f = new File(thumbnailDirPath + "/"
				+ data.file.getName());
		if (f.exists()) {
			// Cancelling any pending Picasso load keeps an earlier request for this reused view
			// from overwriting the local thumbnail.
			Picasso.get().cancelRequest(mVideoIV);
			mVideoIV.setImageURI(Uri.fromFile(f));
		} else {
			String name = data.file.getFpath();
			String thumbName = name.substring(name.lastIndexOf("SD") + 2);
			// 从摄像头下载文件 路径
			String thumbPath = "http://" + CameraAit.cameraHost + "/thumb" + thumbName;
			Picasso.get()
					.load(thumbPath)
					.placeholder(R.drawable.bg_drivingrecord_photo_default)
					.into(mVideoIV);
		}

		mEditeCB.setChecked(data.isChecked);

		mVideoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CameraVideoListActivity.isPhoneSource) {
					CameraPhotoPlayerActivity.launch(getContext(), data.file.getName(),
							false);
				} else {
					if (CameraHelper.isAdasDevice()) { // ADAS
						// A visible downloaded label (not the waiting one) means the local copy in
						// pictureDir is opened instead of the camera's copy.
						if (PhotoItemHolder.this.mDownloadStateTV.isShown()
								&& !data.needDownload) {
							CameraPhotoPlayerActivity.launchParking(getContext(),
									AppConfig.pictureDir + data.file.getName(),
									false, true);
						} else {
							CameraPhotoPlayerActivity.launchAdas(getContext(),
									(ADASFileInfo) data.cameraFile, true);
						}
					} else { // 相机
						CameraPhotoPlayerActivity.launch(getContext(),
								data.file.getFpath(), true);
					}
				}
			}
		});

		if (!CameraVideoListActivity.isPhoneSource) {
			mDownloadIV.setImageResource(R.drawable.ic_drivingrecord_photo_download);

			if (data.downloading) {
				// The row of the file being downloaded hands its bar to the service, which then
				// posts progress to it; only the last row bound this way receives the updates.
				if (downloadService != null) {
					System.out.println("--------------------- downloading");
					mProgressBar.setVisibility(View.VISIBLE);
					downloadService.setProgressBar(mProgressBar);
					mDownloadStateTV.setVisibility(View.GONE);
					mDownloadIV.setVisibility(View.VISIBLE);
					mDownloadIV
							.setImageResource(R.drawable.ic_drivingrecord_photo_download_pressed);
				}
			} else {
				mProgressBar.setVisibility(View.GONE);
				// needDownload marks a queued file; the waiting label and the pressed icon show
				// until its download starts.
				if (data.needDownload) {
					System.out
							.println("---------------------- need download "
									+ data.file.getName());
					mDownloadStateTV.setVisibility(View.VISIBLE);
					mDownloadStateTV
							.setText(R.string.camera_wait_donwload);
					mDownloadIV.setVisibility(View.VISIBLE);
					mDownloadIV
							.setImageResource(R.drawable.ic_drivingrecord_photo_download_pressed);
				}
			}
		}
	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();
		mDownloadIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The adapter's listener must implement OnPhotoItemClickListener, or the cast
				// fails; with no listener set, clicks are ignored.
				OnPhotoItemClickListener listener = (OnPhotoItemClickListener) getListener();
				if (listener != null) {
					listener.onDownloadClick(getItem());
				}
			}
		});
		// Writes the box state back into the item so the screen can collect checked files;
		// setChecked in onSetValues also fires this with the item's own value.
		mEditeCB
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton p1,
							boolean isChecked) {
						FileInfo fi = getItem();
						fi.isChecked = isChecked;
					}
				});
	}
}
