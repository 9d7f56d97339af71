/*
 * Static helpers that let the app drive a Wi-Fi dash camera reached through one of three client
 * libraries: Camera, CameraAit and AdasClient. isConnectedToDevice decides whether a device is
 * reachable, from the ARP table when the phone is a hotspot or from the DHCP gateway otherwise,
 * and points every library at the device address. When the gateway matches, it also saves the
 * gateway and BSSID that the is*Device checks read later. Callers therefore check the connection
 * first and then branch on device kind. Each branch subscribes to that library's Observable on the
 * library's executor and handles the result on the Android main thread. Static state shared across
 * calls includes lastFilePath, used to skip repeat downloads; stopInProgress, used to debounce
 * stop notices; and the shutter sound.
 */
package im.autobot.cheche.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.bean.FastControlResult;
import com.quademex.adas.bean.FileListResult;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.constant.Parameter;

import im.autobot.cheche.camera.CameraFileLister;
import im.autobot.cheche.camera.FileInfo;
import im.autobot.cheche.receiver.AitNetworkReceiver;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.common.ApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All three device kinds are told apart only by comparing the saved gateway IP with each client
 * library's default address. No other probe of the device is made.
 */
public class CameraHelper {

	static final String LOG_TAG = "QUADEMEX" + CameraHelper.class.getName();
	/**
	 * Set when Camera notify code 9 is first handled and cleared three seconds later, so repeats
	 * in that window are ignored.
	 */
	static boolean stopInProgress=false;

	/**
	 * 记录最后一次下载的文件,避免重复下载
	 */
	static String lastFilePath = null;

	/**
	 * Shared shutter sound, created on first use and reused for every picture.
	 */
	private static MediaActionSound shutterSound = null;
	/**
	 * Saved under "sp_camera_ap_device_ip"; commit writes synchronously on the calling thread.
	 */
	public static void setApDeviceIp(Context context, String ip){
		SharedPreferences pre = context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("sp_camera_ap_device_ip", ip);
		edit.commit();
	}
	public static String getApDeviceIp(Context context){
		return context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE).getString("sp_camera_ap_device_ip", "");
	}

	/**
	 * Shares the "sp_camera" file with the other camera settings, so keys must not collide with
	 * the fixed keys used elsewhere here.
	 */
	public static void saveCameraString(Context context, String key, String value){
		SharedPreferences pre = context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static void saveCameraBoolean(Context context, String key, boolean value){
		SharedPreferences pre = context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Fetches the firmware version on the Camera executor and stores it under
	 * "sp_camera_fw_version" once it arrives on the main thread.
	 */
	public static void loadFirmwareVersion(final Context context){
		Camera.getFirmwareVersion().subscribeOn(Schedulers.from(Camera.singleExecutor))
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				saveCameraString(context, "sp_camera_fw_version", s);
			}
		});
	}

	/**
	 * 检查连接摄像头情况,并执行
	 */
	public static void checkCameraAndRun(Context context, boolean checkRecording, Runnable runnable){
		// Same check with no dialog to dismiss on the failure or confirm paths.
		checkCameraAndRun(context, checkRecording, runnable, null);
	}

	/**
	 * Null-safe, and skips dialogs that are already hidden.
	 */
	private static void dismissDialog(Dialog mDialog){
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	/**
	 * 检查连接摄像头情况,并执行
	 * @param checkRecording 是否检查录像情况
	 */
	public static void checkCameraAndRun(final Context context, final boolean checkRecording, final Runnable runnable, final Dialog dialog){
		// Runs first because it also refreshes the saved gateway and the library hosts that the
		// device-kind checks below depend on.
		if(!isConnectedToDevice()){
			dismissDialog(dialog);
			Toast.makeText(context, context.getString(R.string.camera_prompt_need_connect_camera), Toast.LENGTH_SHORT).show();
			return;
		}
		// ADAS设备不检查录影状态
		if(checkRecording){
			// Camera and CameraAit report recording state differently but both yield a Boolean, so
			// they share one listener.
			if(isCameraDevice()){
				Camera.isRecording()
				.subscribeOn(Schedulers.from(Camera.singleExecutor))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(buildStopRecordingListener(context, runnable, dialog));

			}else if(isCameraAitDevice()){
				CameraAit.queryRecordingStatus()
				.subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(buildStopRecordingListener(context, runnable, dialog));

			}else if(isAdasDevice()){
				runnable.run();
			}
		}else{
			runnable.run();
		}
	}

	/**
	 * Builds the handler for a recording-state reply. If the device is not recording, runnable
	 * runs at once. If it is, the user is asked to confirm. On confirm, recording is stopped using
	 * whichever device kind is current at click time. The runnable then runs only if the stop
	 * reports success: 0 from Camera or true from CameraAit. On cancel, or for ADAS, the runnable
	 * never runs.
	 */
	private static Action1<Boolean> buildStopRecordingListener(final Context context, final Runnable runnable, final Dialog dialog){
		return new Action1<Boolean>() {
			@Override
			public void call(Boolean isRecordingOn) {
				if(isRecordingOn.booleanValue()){
					new AlertDialog.Builder(context)
					.setMessage(R.string.camera_prompt_stop_recording_with_detail)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dismissDialog(dialog);
							if(isCameraDevice()){
								// The OFF switch command is what stops Camera recording here, and
								// a return of 0 is treated as success.
								Camera.getSwitchState(Parameter.Switch.OFF)
								.subscribeOn(Schedulers.from(Camera.singleExecutor))
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Integer>() {
									@Override
									public void call(Integer ret) {
										if(ret == 0){
											runnable.run();
										}
									}
								});

							}else if(isCameraAitDevice()){
								CameraAit.stopRecording()
								.subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Boolean>() {
									@Override
									public void call(Boolean retBoolean) {
										if(retBoolean){
											runnable.run();
										}
									}
								});

							}else if(isAdasDevice()){
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dismissDialog(dialog);
						}
					})
					.show();


				}else{
					runnable.run();
				}
			}
		};
	}

	/**
	 * 是否开启自动行程模式
	 */
	public static Boolean isAutoTripsModel(Context context){
		// Defaults to false when never saved.
		SharedPreferences pre = context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE);
		return pre.getBoolean("sp_camera_auto_trips_model", false);
	}

	/**
	 * 是否自动下载图片
	 */
	public static Boolean isAutoDownloadPic(Context context){
		// Unlike the trips setting, this defaults to true, so auto-download is on until the user
		// turns it off.
		SharedPreferences pre = context.getSharedPreferences("sp_camera", Context.MODE_PRIVATE);
		return pre.getBoolean("sp_camera_auto_download_pic", true);
	}

	/**
	 * 拍照后自动下载
	 * @param finishedRunnable 拍照结束后执行,可为null
	 */
	public static void takePictureOnStop(final Context context,final Runnable finishedRunnable){
		// Captured once so the CameraAit branch uses the value from call time.
		final boolean autoTripsModel = isAutoTripsModel(context);
		// A download is wanted if any one of the three settings is on.
		boolean autoDownloadPic = autoTripsModel || SettingsPrefs.getBoolean(context, "sp_setting_take_pic_when_stop") || isAutoDownloadPic(context);
		// finishedRunnable still runs when disconnected, so callers can always rely on it to
		// continue.
		if(!isConnectedToDevice()){
			Toast.makeText(context, R.string.camera_notify_disconnected, Toast.LENGTH_SHORT).show();
			if(finishedRunnable!=null){
				finishedRunnable.run();
			}
			return;
		}
		if(isCameraDevice()){
			// All follow-up work is in doOnCompleted, so it runs only if the stream completes;
			// subscribe() has no result or error handler.
			Camera.connectCamera(autoDownloadPic,AppConfig.pictureDir, AppConfig.downloadedPictureThumbDir)
			.subscribeOn(Schedulers.from(Camera.singleExecutor))
			.observeOn(AndroidSchedulers.mainThread())
			.doOnCompleted(new Action0() {

				@Override
				public void call() {
					playShutterSound(context);
					if(finishedRunnable!=null){
						finishedRunnable.run();
					}

					// Re-read here so a change made during the capture is honoured; the newest
					// local JPG is handed to onFileSaved.
					if(isAutoTripsModel(context)){
						File retPic = findLatestJpg();
						if(retPic!=null){
							onFileSaved(context,retPic);
						}
					}
				}
			})
			.subscribe();

		}else if(isCameraAitDevice()){
			final boolean needList = autoDownloadPic;
			CameraAit.capturePhoto().subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean isOk) {
					if (isOk) {
						playShutterSound(context);
						if(needList){
							// Collects emitted files, but only the first emission triggers a
							// download; later items are appended and ignored.
							final List<FileInfo> fileList = new ArrayList<FileInfo>();
							CameraFileLister.getImageFiles()
							.subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<FileInfo>() {

								@Override
								public void call(FileInfo fileInfo) {
									fileList.add(fileInfo);
									if(fileList.size() == 1){
										if(fileList.get(0)==null) return;
										String server_path = fileList.get(0).file.getFpath();
										if(server_path == null) return;

										// Skips the download when this device path equals the last
										// one fetched, whether that was fetched here or by
										// uploadLatestFile.
										if(!server_path.equals(lastFilePath)){
											lastFilePath = server_path;

											CameraAit.downloadFile(server_path,AppConfig.pictureDir).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
														@Override
														public void call(Boolean arg0) {
															if (arg0) {
																Log.i(LOG_TAG, "AIT拍照下载成功");
															}
														}
													});

										}
									}
								}
							});
						}

					} else {
						Toast.makeText(context, R.string.prompt_operation_failed, Toast.LENGTH_SHORT).show();

					}
					// Runs right after the capture result, success or failure, without waiting for
					// the download.
					if(finishedRunnable!=null){
						finishedRunnable.run();
					}
				}
			});
		}else if(isAdasDevice()){
			AdasClient.getInstance()
			.fastPhotography()
			.subscribeOn(Schedulers.from(AdasClient.executor))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<FastControlResult>() {
				@Override
				public void call(FastControlResult result) {
					if (result.success) {
						playShutterSound(context);
						// Unlike the Camera branch, the three settings are re-read when the
						// capture result arrives.
						final boolean needPic = isAutoTripsModel(context) || isAutoDownloadPic(context) || SettingsPrefs.getBoolean(context, "sp_setting_take_pic_when_stop");
						if(needPic){
							// Waits 1.5 seconds before asking for the one newest image, then takes
							// the first entry of that list.
							Observable
							.timer(1500L, TimeUnit.MILLISECONDS)
							.subscribeOn(Schedulers.from(AdasClient.executor))
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<Long>() {
								@Override
								public void call(Long arg0) {
									AdasClient.getInstance()
									.requestFileData(ADASFileInfo.Path.image, ADASFileInfo.Type._image,1)
									.subscribeOn(Schedulers.from(AdasClient.executor))
									.observeOn(AndroidSchedulers.mainThread())
									.map(new Func1<FileListResult, ADASFileInfo>() {

										@Override
										public ADASFileInfo call(FileListResult fileListResult) {
											// A null result or an empty list maps to null, which
											// the subscriber below ignores.
											if(fileListResult !=null && !fileListResult.files.isEmpty()){
												return fileListResult.files.get(0);
											}
											return null;
										}
									})
									.subscribe(new Action1<ADASFileInfo>() {
										@Override
										public void call(ADASFileInfo fileinfo) {
											if(fileinfo!=null){
												AdasClient.getInstance().downloadFile(fileinfo, AppConfig.pictureDir)
												.subscribeOn(Schedulers.from(AdasClient.executor))
												.observeOn(AndroidSchedulers.mainThread())
												.subscribe(new Action1<Boolean>() {
													@Override
													public void call(Boolean success) {
														if(success){
															Log.i(LOG_TAG, "ADAS拍照下载成功");
														}else{
															Log.i(LOG_TAG, "ADAS拍照下载失败");
														}
													}
												});

											}
										}
									});
								}
							});
						}

					} else {
						Toast.makeText(context, R.string.prompt_operation_failed, Toast.LENGTH_SHORT).show();
					}
					// Called whether the capture succeeded or not, and before any download
					// finishes.
					if(finishedRunnable!=null){
						finishedRunnable.run();
					}
				}
			});
		}
	}

	/**
	 * 播放快门音
	 */
	@SuppressLint("NewApi")
	public static void playShutterSound(Context context){
		// On Jelly Bean and later, one MediaActionSound is created lazily and reused. Older
		// systems play the system camera click file, and fall back to the bundled raw sound
		// through a SoundPool if MediaPlayer.create returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if(shutterSound == null){
				shutterSound = new MediaActionSound();
			}
			shutterSound.play(MediaActionSound.SHUTTER_CLICK);
		} else{
			MediaPlayer mediaplay = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if(mediaplay != null){
				mediaplay.start();
			}else{
				SoundPool sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
				sp.play(sp.load(context, R.raw.camera_click,0), 1, 1, 0, 0, 1);
			}
		}
	}

	/**
	 * Returns the newest file in pictureDir, by lastModified, whose name ends in "JPG". The check
	 * is case-sensitive, so ".jpg" names are passed over. Null is returned if the directory is
	 * missing or holds no such file.
	 */
	public static File findLatestJpg(){
		File latestPic = null;
		File dir = new File(AppConfig.pictureDir);
		if(dir.exists()){
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if(f.getName().endsWith("JPG")){
					if(latestPic == null) latestPic = f;
				// The first match seeds latestPic; a later file replaces it only when strictly
				// newer, so on equal times the earlier listed file is kept.
				if(latestPic.lastModified() < f.lastModified()){
					latestPic = f;
				}
				}
			}
		}
		return latestPic;
	}

	public static void onFileSaved(Context context,File filePath){
	}

	/***
	 * 同步摄像头时间
	 */
	public static void syncCameraTime(){
		// Formats the current local time as "yyyy-MM-dd" and "HH:mm:ss" and sends the date through
		// lockFile and the time through unlockFile, in that order. Neither result is checked.
		// CameraAit gets a single set-time URL instead; ADAS devices get nothing.
		if(isCameraDevice()){
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			String dateStr = dateFormat.format(date);
			String timeStr = timeFormat.format(date);
			System.out.println("--checkCameraTime--" + dateStr + "-" + timeStr);
			Camera.lockFile(dateStr).subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe();
			Camera.unlockFile(timeStr).subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe();

		}else if(isCameraAitDevice())
		{
			CameraAit.sendCommand(CameraAit.buildSetTimeUrl()).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
			.observeOn(AndroidSchedulers.mainThread()).subscribe();
		}
	}

	/**
	 * 检查录像设备sd卡状态
	 */
	public static void checkSdCard(){
		// The Camera path goes through checkCameraAndRun without the recording check, so a
		// disconnected device gets the connect prompt instead. The CameraAit path queries the card
		// directly.
		if(isCameraDevice()){
			checkCameraAndRun(ApplicationContext.getAppContext(), false, new Runnable() {
				@Override
				public void run() {
					Camera.getCardCapacity().subscribeOn(Schedulers.from(Camera.singleExecutor))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long cardStatus) {
							// The Long reply is compared with the CARD_REMOVED ordinal; any other
							// value shows nothing.
							if(cardStatus==Parameter.CardStatus.CARD_REMOVED.ordinal()){
								Toast.makeText(ApplicationContext.getAppContext(), R.string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}else if(isCameraAitDevice()){
			CameraAit.queryTfCard().subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Boolean>() {

				@Override
				public void call(Boolean isCardInserted) {
					if(!isCardInserted.booleanValue()){
						Toast.makeText(ApplicationContext.getAppContext(), R.string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 移除上一个连接设备
	 */
	public static void removeLastDevice(){
		// Acts only for Camera devices, and only logs when the command reports success.
		if(isCameraDevice()){
			Camera.removeLastUser().subscribeOn(Schedulers.from(Camera.singleExecutor))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean result) {
					if(result){
						System.out.println("-----移除上一个设备cmd发送成功");
					}
				}
			});
		}else if(isCameraAitDevice()){

		}
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatSize(long size){
		// Each step uses whole-number division, so fractions are dropped before formatting. For
		// example, 3,500,000,000 bytes gives sizeKb 3417968, sizeMb 3337 and sizeGb 3, so the
		// result is "3G". 1,500,000 bytes gives 1464 KB and 1 MB, so "1M". 500 bytes gives "0K".
		long sizeKb = size / 1024L;
		float sizeMb = (float) (sizeKb / 1024L);
		float sizeGb = (float) ((long) sizeMb / 1024L);
		if(sizeGb >= 1){
			return String.format("%.0f", sizeGb) + "G";
		}else if(sizeMb >= 1){
			return String.format("%.0f", sizeMb) + "M";
		}else {
			return String.format("%.0f", (float)sizeKb) + "K";
		}
	}

	/**
	 * Stores the gateway and BSSID that getWifiIp, getWifiBssid and so the device-kind checks
	 * read; returns the commit result.
	 */
	public static boolean saveWifiInfo(String ip,String mac){
		SharedPreferences sp = ApplicationContext.getAppContext().getSharedPreferences("sp_wifi", Context.MODE_PRIVATE);
		System.out.println("============="+"mac"+"============" + mac);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("sp_wifi_bssid", mac);
		edit.putString("sp_wifi_ipadd", ip);
		return edit.commit();
	}

	public static String getWifiIp(){
		// Falls back to Camera.defaultIp. Until a gateway has been saved, isCameraDevice() is
		// therefore true and the other two checks are false.
		return ApplicationContext.getAppContext().getSharedPreferences("sp_wifi", Context.MODE_PRIVATE).getString("sp_wifi_ipadd", Camera.defaultIp);
	}
	/**
	 * Null until a device has been matched by gateway; a null BSSID then matches no ARP entry in
	 * findDeviceIpFromArp.
	 */
	public static String getWifiBssid(){
		return ApplicationContext.getAppContext().getSharedPreferences("sp_wifi", Context.MODE_PRIVATE).getString("sp_wifi_bssid", null);
	}

	/**
	 * Whether a device address setting ("ip" or "ip:port") names this IP.
	 */
	private static boolean isAddressOf(String address, String ip){
		// Compares only the part before the first ':' on each side, so "h:8080" matches "h". A
		// null ip is never a match.
		return ip != null && address.split(":")[0].equals(ip.split(":")[0]);
	}

	/**
	 * 是否连接Camera设备
	 */
	public static boolean isCameraDevice(){
		// Reflects the last saved gateway, not a live probe.
		return isAddressOf(Camera.defaultIp, getWifiIp());
	}
	public static boolean isCameraAitDevice(){
		return isAddressOf(CameraAit.defaultHost, getWifiIp());
	}
	public static boolean isAdasDevice(){
		return isAddressOf(AdasClient.hostUrl, getWifiIp());
	}

	/**
	 * Returns 0 when disconnected or unmatched, otherwise 1, 2 or 3, checked in that order. In
	 * hotspot mode the connection comes from the ARP table without saving a gateway, so the kind
	 * comes from the previously saved value.
	 */
	public static int getDeviceType(){
		if(!isConnectedToDevice())
			return 0;
		if (isCameraDevice()) {
			return 1;
		} else if (isCameraAitDevice()) {
			return 2;
		} else if (isAdasDevice()) {
			return 3;
		}
		return 0;
	}

	public static boolean isBluetoothEnabled(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Devices with no Bluetooth adapter report false.
		return adapter == null?false:adapter.isEnabled();
	}

	/**
	 *查看是否是热点
	 *@param wifimanager 管理wifiManager
	 */
	public static boolean isWifiApEnabled(WifiManager wifimanager) {
		// Calls the WifiManager's isWifiApEnabled by reflection; any reflection failure is logged
		// and treated as not a hotspot.
		try {
			Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(wifimanager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * 是否已连接设备热点
	 */
	public static boolean isConnectedToDevice(){
		// Has side effects on every call: it resets or repoints the host of all three libraries.
		Context context =  ApplicationContext.getAppContext();
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean ap = isWifiApEnabled(wifiMgr);
		// With the phone as hotspot, the device is whatever the ARP scan finds; a hit points all
		// three libraries at it, and a miss resets them and reports not connected.
		if(ap){//AP 连接
			String ip = findDeviceIpFromArp();
			if(ip!=null){
				Camera.setCameraIp(ip);
				CameraAit.setHost(ip);
				AdasClient.setHost(ip);
				return true;
			}else{
				Camera.setCameraIp(Camera.defaultIp);
				CameraAit.setHost(CameraAit.defaultHost);
				AdasClient.setHost(AdasClient.hostUrl);
				return false;
			}
		}else{
			Camera.setCameraIp(Camera.defaultIp);
			CameraAit.setHost(CameraAit.defaultHost);
			AdasClient.setHost(AdasClient.hostUrl);
		}
		// Otherwise the phone is a client, and the device is recognised when the DHCP gateway
		// equals one of the three default addresses.
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		DhcpInfo dhcpinfo = wifiMgr.getDhcpInfo();
		String gateWay = null;
		// A zero gateway means none is known, leaving gateWay null so no match is possible.
		if(dhcpinfo!=null && dhcpinfo.gateway!=0){
			gateWay = Formatter.formatIpAddress(dhcpinfo.gateway).toString();
		}
		boolean connected = isAddressOf(Camera.defaultIp, gateWay) || isAddressOf(CameraAit.defaultHost, gateWay)
				|| isAddressOf(AdasClient.hostUrl, gateWay);
		if(connected){
			// Saving here changes what isCameraDevice, isCameraAitDevice and isAdasDevice return
			// afterwards.
			saveWifiInfo(gateWay,wifiInfo.getBSSID());
		}
		return connected;
	}

	/**
	 * Scans /proc/net/arp, splitting each line on runs of spaces and taking the first field as IP
	 * and the fourth as MAC. For ADAS, the first entry with a non-zero MAC and an IP of at least
	 * four characters wins; the short first field of the header line fails that length test. For
	 * the other kinds, the MAC must equal the saved BSSID exactly, case included. Any exception
	 * yields null, and the reader is always closed.
	 */
	public static String findDeviceIpFromArp(){
		BufferedReader brPids = null;
		try {
			brPids = new BufferedReader(new FileReader("/proc/net/arp"));
			String s = null;
			String deviceIp = null;
			String deviceMac = getWifiBssid();
			Log.i(LOG_TAG, "BSSID"+deviceMac);
			while((s = brPids.readLine())!=null){
				String[] infos = s.split(" +");
				if(infos!=null && infos.length >= 4){
					String oneIp = infos[0];
					String oneMac = infos[3];
					Log.i(LOG_TAG, "IP"+oneIp+"--MAC"+oneMac);
					if(isAdasDevice()){// adas设备,只要有设备接入,就连接上
						if(oneMac != null && oneIp.length() >= 4 && !oneMac.equalsIgnoreCase("00:00:00:00:00:00")){
							deviceIp = oneIp;
							Log.i(LOG_TAG, "设备IP"+deviceIp);
							break;
						}
					}else if(oneMac != null && oneMac.equals(deviceMac) ){
						deviceIp = oneIp;
						Log.i(LOG_TAG, "设备IP"+deviceIp);
						break;
					}
				}
			}
			return deviceIp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeIOQuietly(brPids);
		}
		return null;
	}

	/**
	 * 注册服务通知
	 */
	public static void registerDeviceListeners(final Context context){
		// Registers one listener, chosen by the device kind at call time; a later change of device
		// needs another call.
		if(isCameraAitDevice()){
			CameraAit.startListening(new CameraAit.NotifyListener() {
				@Override
				public void onNotify(Map<String, String> infos) {
					// The CameraAit notify map keys include the trailing '='.
					String curName = infos.get("CURNAME=");
					String power_status = infos.get("POWER=");
					// On power-off the current file is fetched, a toast is shown at once, and ten
					// seconds later the hosts are reset and a disconnect broadcast is sent.
					if("POWEROFF".equals(power_status)){
						uploadLatestFile(curName);
						Observable.just(0).subscribeOn(Schedulers.io()).delay(10L, TimeUnit.SECONDS).subscribe(new Action1<Object>() {
							@Override
							public void call(Object arg0) {
								//恢复成正常状态
								Camera.setCameraIp(Camera.defaultIp);
								CameraAit.setHost(CameraAit.defaultHost);
								Camera.setConnected(false);
								//发送断开连接的广播
								sendCameraBroadcast(context, false, true);
							}
						});
						Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
							@Override
							public void call(Object arg0) {
								Toast.makeText(context, R.string.camera_notify_battery_unconnected, Toast.LENGTH_LONG).show();
							}
						});
					}else if(curName!=null && curName.endsWith(".JPG")){
						if(isAutoDownloadPic(context))
							uploadLatestFile(curName);
					}
				}
			});

		}else if(isCameraDevice()){
			Camera.setNotifyListener(new Camera.NotifyListener() {
				@Override
				public void onNotify(String ip, int msg) {
					int resid = 0;
					// Maps Camera notify codes to toast messages; codes not listed show nothing.
					switch (msg) {
					case -11:
					case -12:
						resid = R.string.camera_notify_storage_full;
						break;
					case -10:
						resid = R.string.camera_notify_battery_low;
						break;
					case -7:
						resid = R.string.camera_notify_movie_full;
						break;
					case 3:
						resid = R.string.camera_notify_disconnected;
						break;
					case 6:
						// Power-off also broadcasts a disconnect without a dialog.
						sendCameraBroadcast(context, false, true);
						resid = R.string.camera_notify_power_off;
						break;
					case 7:
						resid = R.string.camera_notify_remove_last_user;
						break;
					case 9:
						// The first code 9 in a three-second window disables AitNetworkReceiver,
						// resets the hosts after thirteen seconds and may take a stop picture.
						// Repeats inside the window leave resid at 0, so no toast appears.
						if(!stopInProgress){
							stopInProgress = true;
							AitNetworkReceiver.enabled = false;
							Observable.just(0).subscribeOn(Schedulers.io()).delay(13L, TimeUnit.SECONDS).subscribe(new Action1<Object>() {
								@Override
								public void call(Object arg0) {
									Camera.setCameraIp(Camera.defaultIp);
									CameraAit.setHost(CameraAit.defaultHost);
									Camera.setConnected(false);
								}
							});
							if(SettingsPrefs.getBoolean(context, "sp_setting_take_pic_when_stop")){
								// The Bluetooth-disconnect picture setting is turned off before
								// this stop picture is taken.
								SettingsPrefs.putBoolean(context, "sp_setting_take_pic_when_ble_disconnected", false);
								takePictureOnStop(context, null);
							}
							//3秒后可进行下一次操作
							Observable.just(0).subscribeOn(Schedulers.io()).delay(3L, TimeUnit.SECONDS)
							.subscribe(new Action1<Object>() {
								@Override
								public void call(Object arg0) {
									stopInProgress = false;
								}
							});
							resid = R.string.camera_notify_battery_unconnected;
						}
						break;
					default:
						break;
					}
					if(resid!=0){
						final String prompt = context.getResources().getString(resid);
						// The toast is posted to the main thread instead of being shown on the
						// thread that delivered the notice.
						Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

							@Override
							public void call(Object arg0) {
								Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
		}else if(isAdasDevice()){
			AdasClient.setListener(new AdasClient.AdasListener() {
				@Override
				public void onDeviceInfo(ConnectionResult result) {
					// When external power reports not_access, the newest image is fetched and
					// downloaded with no delay and no main-thread hop; results are only logged.
					if(com.quademex.adas.constant.Parameter.ExtPowerStatus.not_access==result.extPowerStatus){
						AdasClient.getInstance()
						.requestFileData(ADASFileInfo.Path.image, ADASFileInfo.Type._image,1)
						.observeOn(Schedulers.from(AdasClient.executor))
						.map(new Func1<FileListResult, ADASFileInfo>() {

							@Override
							public ADASFileInfo call(FileListResult fileListResult) {
								if(fileListResult !=null && !fileListResult.files.isEmpty()){
									return fileListResult.files.get(0);
								}
								return null;
							}
						})
						.subscribe(new Action1<ADASFileInfo>() {
							@Override
							public void call(ADASFileInfo fileinfo) {
								if(fileinfo!=null){
									AdasClient.getInstance().downloadFile(fileinfo, AppConfig.pictureDir)
									.subscribeOn(Schedulers.from(AdasClient.executor))
									.subscribe(new Action1<Boolean>() {
										@Override
										public void call(Boolean success) {
											if(success){
												Log.i(LOG_TAG, "ADAS停车拍照下载成功");
											}else{
												Log.i(LOG_TAG, "ADAS停车拍照下载失败");
											}
										}
									});

								}
							}
						});

					}
				}
			});

		}
	}

	/**
	 * Downloads the named file from the CameraAit device into pictureDir. Null names are ignored,
	 * as is a name equal to lastFilePath, which is updated before the download starts. The
	 * download result is ignored.
	 */
	public static void uploadLatestFile(String curName){
		if(curName==null) return;
		if(!curName.equals(lastFilePath)){
			lastFilePath = curName;
			CameraAit.downloadFile(curName,AppConfig.pictureDir).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
						@Override
						public void call(Boolean arg0) {
						}
					});
		}
	}

	/**
	 * Broadcasts action "com.camera.ap" with showDialog under "msg" and isDisconnected under
	 * "value".
	 */
	public static void sendCameraBroadcast(Context context, boolean showDialog, boolean isDisconnected){
		Intent intent = new Intent();
		intent.setAction("com.camera.ap");
		intent.putExtra("msg", showDialog);
		intent.putExtra("value", isDisconnected);
		context.sendBroadcast(intent);
	}

}
