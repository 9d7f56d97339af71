package com.quademex.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.camera.constant.Parameter;
import com.quademex.camera.response.CameraResponse;
import com.quademex.camera.response.FileInfo2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This class helps connecting with the camera, communicating with the camera
 * and transferring files between camera and mobile device. <br/>
 * 
 */
@SuppressWarnings("deprecation")
public class Camera {

	/**
	 * Camera IP address.
	 */
	public static String cameraIp = "192.168.1.254";

	/**
	 * Default camera IP address.
	 */
	public static String defaultIp = "192.168.1.254";

	/**
	 * Wifi AP SSID.
	 */
	public static String apSsid = "AutoBot_DVR";

	/**
	 * Wifi AP password.
	 */
	public static String apPassword = "YOUR_AP_PASSWORD";

	private static final String TAG = Camera.class.getName();

	private static NotifyListener notifyListener;

	/**
	 * Checked before each line is read. setNotifyListener and setConnected(true) set it back to
	 * false.
	 */
	private static boolean stopRequested;

	private static WifiManager wifiManager;

	private static NotifyThread notifyThread;

	/**
	 * Becomes true once the notify socket reports status 6. While it is false and no stop is
	 * requested, a closed or failed notify connection schedules a reconnect. setNotifyListener
	 * resets it.
	 */
	private static Boolean statusDone = false;

	/**
	 * Counts reconnects since the last successful connect. resetNotifyListener schedules at most
	 * 5, and the sixth call returns without one. A connect or a new listener resets it to 0.
	 */
	private static int retryCount = 0;

	public static LogLevel logLevel = LogLevel.verbose;

	public static ExecutorService singleExecutor = Executors
			.newSingleThreadExecutor();

	public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

	/**
	 * This listener is notified of the command and status lines sent by the
	 * camera.
	 */
	public static interface NotifyListener {
		/**
		 * cmd is the text of the last Cmd line. statu is the first non-zero Status that follows
		 * it; 0 means no status yet, so it is never delivered.
		 */
		public void onNotify(String cmd, int statu);
	}

	/**
	 * Set the camera IP address.
	 * 
	 * @param ip
	 */
	public static void setCameraIp(String ip) {
		cameraIp = ip;
	}

	/**
	 * The TCP port of the camera's notifications.
	 */
	public static int notifyPort = 3333;

	/**
	 * Marks the camera connected or not; a disconnected camera's notify thread stops reading.
	 */
	public static void setConnected(boolean connected) {
		stopRequested = !connected;
		if (connected && !statusDone && notifyListener != null
				&& (notifyThread == null || !notifyThread.isAlive())) {
			notifyThread = new NotifyThread();
			notifyThread.start();
		}
	}

	/**
	 * Enable or disable wifi-AP mode. Wifi client mode is disabled when
	 * enabling, and enabled again two seconds after disabling. <br/>
	 * 
	 * @param enable
	 * @return the result of setWifiApEnabled, or false on error.
	 */
	public static boolean enableWifiAp(boolean enable) {
		// Client mode is switched off only on the enable path. Only the disable path below turns
		// it back on.
		if (enable)
			wifiManager.setWifiEnabled(false);
		try {
			WifiConfiguration configuration = new WifiConfiguration();
			configuration.SSID = apSsid;
			configuration.preSharedKey = apPassword;
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			// 4 is WPA2_PSK
			configuration.allowedKeyManagement
					.set(4);
			// setWifiApEnabled is looked up by reflection. A missing method, an access error or a
			// failure inside it ends in the catch below as false.
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class,
					boolean.class);
			boolean result = (Boolean) method.invoke(wifiManager,
					configuration, enable);
			// The arguments 2L and TimeUnit.SECONDS match the two seconds in the method comment.
			if (!enable) {
				Observable.just(0).delay(2L, TimeUnit.SECONDS)
						.map(new Func1<Integer, Void>() {

							@Override
							public Void call(Integer t) {
								wifiManager.setWifiEnabled(true);
								return null;
							}
						}).subscribe();
			}
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * It will first check if there is available storage. If yes, it will
	 * capture the current preview screen in record mode and save it if param
	 * 'captureScreen' is true. If no, it will switch to photo mode, fetch and
	 * save the file reported by the camera, and switch back to movie mode.<br/>
	 * 
	 * @param movieDir
	 *            The directory for captured screens and downloaded files.
	 * @param photoDir
	 *            The directory for fetched JPG files.
	 */
	public static Observable<Object> connectCamera(boolean captureScreen,
			final String movieDir, final String photoDir) {
		// Free space greater than 0 picks the record-mode capture. Otherwise the photo-mode fetch
		// runs.
		return hasStorage().flatMap(new Func1<Boolean, Observable<?>>() {
			@Override
			public Observable<?> call(Boolean t) {
				if (t) {
					return captureInRecordMode(movieDir, captureScreen);
				} else {
					// The steps are listed as photo mode, fetch, then back to movie mode.
					return Observable
							.concat(setMode(Parameter.Mode.WIFI_APP_MODE_PHOTO),
									fetchAndSaveFile(captureScreen, movieDir, photoDir),
									setMode(Parameter.Mode.WIFI_APP_MODE_MOVIE));
				}
			}
		});
	}

	/**
	 * If the camera is recording, capture the current preview screen and save
	 * it to 'dir' if 'capture' parameter is set to true.
	 * 
	 * @param dir
	 *            The directory to save the captured screen to.
	 * @param capture
	 *            If set to true, the captured image will be saved to 'dir'.
	 * @return true if the camera is recording, or else false.
	 */
	public static Observable<Boolean> captureInRecordMode(final String dir,
			final boolean capture) {
		Log.i(TAG, "CaptureInRecordMode");
		return isRecording().flatMap(new Func1<Boolean, Observable<Boolean>>() {

			@Override
			public Observable<Boolean> call(Boolean t) {
				if (t) {
					if (capture) {
						// SS is the millisecond field, so two captures in the same millisecond get
						// the same name.
						String fileName = new SimpleDateFormat(
								"yyyy_MMdd_HHmmss_SS").format(Calendar
								.getInstance().getTime()) + ".JPG";
						// The boolean returned below reports recording state only, not whether the
						// save succeeded.
						getPreviewStream().subscribe(
								new Action1<InputStream>() {

									@Override
									public void call(InputStream t) {
										saveStream(t, dir, fileName);
									}
								});
					}
					return Observable.just(true);
				}
				return Observable.just(false);
			}
		});
	}

	public static Observable<CameraResponse> fetchAndSaveFile(final boolean download,
			final String movieDir, final String photoDir) {
		return getResponse("1001", null, null).map(new Func1<CameraResponse, CameraResponse>() {

			@Override
			public CameraResponse call(CameraResponse r) {
				// A non-zero status returns the response unchanged, and nothing is fetched or
				// downloaded.
				if(r.getStatus() != 0)
					return r;
				
				/* Fetch the reported file and save it. */
				final String fileName = r.getFileName();
				getFileStream(r.getFilePath(), false).map(
						new Func1<CameraResponse, Void>() {

							@Override
							public Void call(CameraResponse response) {
								// The name comes from the camera. It must not carry a directory
								// part, so the file stays inside the chosen folder.
								if (response.getBytes() == null
										|| !isPlainFileName(fileName))
									return null;
								String dir = movieDir;
								// The match is case-sensitive: "a.jpg" does not count as JPG.
								if (fileName.endsWith("JPG"))
									dir = photoDir;
								File folder = new File(dir);
								if (!folder.exists())
									folder.mkdirs();
								File file = new File(dir + "/" + fileName);
								FileOutputStream fso = null;
								try {
									fso = new FileOutputStream(
											file);
									byte[] bytes = response.getBytes();
									fso.write(bytes, 0, bytes.length);
									fso.flush();
									fso.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									CloseUtils.closeIOQuietly(fso);
									file.delete();
								}
								return null;
							}
						}).subscribe();

				/* Download the file into movieDir. */
				if(download)
					downloadFile(r.getFilePath(), movieDir).subscribe();
				
				return r;
			}
		});
	}

	/**
	 * Set photo size.
	 * 
	 * @param size
	 * @return true if operation succeeded, or else false.
	 */
	public static Observable<Boolean> setPhotoSize(Parameter.PhotoSize size) {
		// The enum constant is sent as its ordinal, so reordering PhotoSize changes the value the
		// camera receives.
		return requestSuccess("1002", null, size);
	}

	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * This method will get switch state of specified parameter.
	 * 
	 * @param parameter
	 * @return
	 */
	public static Observable<Integer> getSwitchState(Parameter.Switch parameter) {
		return requestStatus("2001", null, parameter);
	}

	/**
	 * Set movie length.
	 * 
	 * @param size
	 * @return
	 */
	public static Observable<Boolean> setMovieSize(Parameter.MovieSize size) {
		return requestSuccess("2002", null, size);
	}

	/**
	 * Set expose parameter.
	 * 
	 * @param exposure
	 * @return
	 */
	public static Observable<Boolean> setExposure(Parameter.Exprosure exposure) {
		return requestSuccess("2005", null, exposure);
	}

	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * Enable or disable some auxiliary functions.
	 * 
	 * @param parameter
	 * @return
	 */
	public static Observable<Boolean> setSwitchState(Parameter.Switch parameter) {
		return requestSuccess("2007", null, parameter);
	}

	/**
	 * Set movie lock size.
	 * 
	 * @param size
	 * @return
	 */
	public static Observable<Boolean> setMovieLength(Parameter.MovieSize size) {
		return requestSuccess("2010", null, size);
	}

	/**
	 * Set G-sensor parameter.
	 * 
	 * @param gsensor
	 * @return
	 */
	public static Observable<Boolean> setGsensor(Parameter.Gsensor gsensor) {
		return requestSuccess("2011", null, gsensor);
	}

	/**
	 * Enable or disable some auxiliary functions.
	 * 
	 * @param parameter
	 * @return
	 */
	public static Observable<Boolean> setSwitchOption(Parameter.Switch parameter) {
		return requestSuccess("2015", null, parameter);
	}

	/**
	 * Get SD card free space.
	 * 
	 * @return
	 */
	public static Observable<Long> getFreeStorage() {
		return requestLong("2016", null, null);
	}

	/**
	 * Test whether camera is recording.
	 * 
	 * @return
	 */
	@Deprecated
	public static Observable<Boolean> isRecording() {
		// Status 0 counts as recording.
		return requestSuccess("2017", null, null);
	}

	/**
	 * Get data stream (JPEG) in camera preview mode.
	 * 
	 * @return
	 */
	public static Observable<InputStream> getPreviewStream() {
		// This is the raw stream; no CameraResponse parsing is done.
		return openStream(buildCommandUrl("2018", null, null));
	}

	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * Set camera mode.
	 * 
	 * @param mode
	 * @return
	 */
	public static Observable<Boolean> setMode(Parameter.Mode mode) {
		return requestSuccess("3001", null, mode);
	}

	/**
	 * Delete file in camera storage.
	 * 
	 * @param fileName
	 * @return
	 */
	public static Observable<Boolean> deleteFile(String fileName) {
		return requestSuccess("3004", fileName, null);
	}

	/**
	 * Lock specified file, so it can't be delete until unlock it.
	 * 
	 * @param fileName
	 * @return
	 */
	public static Observable<Boolean> lockFile(String fileName) {
		return requestSuccess("3005", fileName, null);
	}

	/**
	 * Unlock a locked file.
	 * 
	 * @param fileName
	 * @return
	 */
	public static Observable<Boolean> unlockFile(String fileName) {
		return requestSuccess("3006", fileName, null);
	}

	/**
	 * Set prompt tone switch state.
	 * 
	 * @param beep
	 * @return
	 */
	public static Observable<Boolean> setBeepSwitch(Parameter.Switch beep) {
		return requestSuccess("3010", null, beep);
	}

	/**
	 * Format SD card storage.
	 * 
	 * @return
	 */
	public static Observable<Boolean> formatSdCard() {
		return requestSuccess("3011", null, null);
	}

	/**
	 * Get firmware version.
	 * 
	 * @return
	 */
	public static Observable<String> getFirmwareVersion() {
		return requestString("3012", null, null);
	}

	/**
	 * Get file information.
	 * 
	 * @return
	 */
	public static Observable<CameraResponse> getFileInfo() {
		return getResponse("3014", null, null);
	}

	public static Observable<CameraResponse> getFileList() {
		Log.i(TAG, "get file list");
		return getResponse("3015", null, null);
	}

	public static Observable<CameraResponse> getRawFileList() {
		return getResponse("3017", null, null);
	}

	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Set notify listener.
	 * 
	 * @param l
	 */
	public static void setNotifyListener(NotifyListener l) {
		// A null listener is ignored and the previous one stays registered.
		if (l == null)
			return;
		// The new listener gets a fresh reconnect budget and reconnects again until status 6
		// arrives.
		statusDone = false;
		retryCount = 0;
		stopRequested = false;
		notifyListener = l;
		// At most one thread is started here. A live thread keeps running and delivers to the new
		// listener, because it reads the static field on each notification.
		if (notifyThread == null) {
			notifyThread = new NotifyThread();
			notifyThread.start();
		} else {
			if (!notifyThread.isAlive()) {
				notifyThread = new NotifyThread();
				notifyThread.start();
			}
		}
	}

	private static void resetNotifyListener() {
		retryCount++;
		if (retryCount > 5)
			return;
		// The arguments 10L and TimeUnit.SECONDS space the reconnects. The new thread replaces
		// notifyThread.
		Observable.just(0).delay(10L, TimeUnit.SECONDS).subscribe(new Action1<Object>() {

			@Override
			public void call(Object t) {
				System.out.println("resetNotifyListner");
				notifyThread = new NotifyThread();
				notifyThread.start();
			}

		});
	}

	public static Observable<Boolean> removeLastUser() {
		return requestSuccess("3023", null, null);
	}

	public static Observable<Long> getCardCapacity() {
		return requestLong("3024", null, null);
	}

	// ///////////////////////////////////////////////////////////////////////////////

	public static Observable<CameraResponse> getFileStream(final String path, boolean http) {
		// This removes every "A:" and turns backslashes into slashes, e.g. "A:\DIR\F.JPG" becomes
		// "/DIR/F.JPG".
		String p = path.replace("A:", "").replace("\\", "/");
		// With http false, the URL asks for cmd 4001 on the file. With http true, it is the plain
		// file URL used by the fallback below.
		String url = http ? "http://" + cameraIp + p : "http://" + cameraIp + p + "?custom=1&cmd=4001";
		return openStream(url).map(new Func1<InputStream, CameraResponse>() {

			@Override
			public CameraResponse call(InputStream t) {
				final CameraResponse response = CameraResponse.parseResponse(t, true);
				
				/* No thumbnail returned: fetch the full JPG and downscale it. */
				if(response.getBytes() == null && path.endsWith("JPG") && !http) {
					getFileStream(path, true).subscribe(new Action1<CameraResponse>() {

						@Override
						public void call(CameraResponse t) {
							byte[] b = t.getBytes();
							if(b != null) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								BitmapFactory.Options options = new BitmapFactory.Options();
								// Each dimension is divided by 8, e.g. 4000x3000 becomes 500x375,
								// about 1/64 of the pixels. It is then re-encoded at JPEG quality
								// 90.
								options.inSampleSize = 8;
								Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length, options);
								if (bm != null) {
									bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
									response.setBytes(bos.toByteArray());
									bm.recycle();
								}
							}
						}
						
					});
				}
				return response;
			}

		});
	}
	

	public static Observable<Integer> getPlaybackStatus(String fileName) {
		return requestStatus("4003", fileName, null);
	}

	/**
	 * Download the file at the given camera path into the local directory.
	 * 
	 * @param path
	 * @param localDir
	 * @return
	 */
	public static Observable<Boolean> downloadFile(String path, final String localDir) {
		// The regex strips everything up to the last colon, e.g. "A:\DIR\F.MOV" becomes
		// "/DIR/F.MOV" with fileName "F.MOV". A path without a slash keeps the whole string as the
		// name.
		String p = path.replaceFirst("^.*:", "").replaceAll("\\\\", "/");
		String fileName = p
				.substring(p.lastIndexOf("/") + 1);
		String url = "http://" + cameraIp + p;
		Log.i(TAG, "url");
		
		return openStream(url).map(new Func1<InputStream, Boolean>() {

			@Override
			public Boolean call(InputStream t) {
				return saveStream(t, localDir, fileName);
			}
		});
	}

	/*******************************************************************/
	/*                      Synchronizing media files.                 */
	/*******************************************************************/

	/**
	 * Save the input stream to specified local directory.
	 * 
	 * @param is
	 *            The input stream to be written to the file.
	 * @param localDir
	 *            The local directory to write file to.
	 * @param fileName
	 *            Filename.
	 * @return
	 */
	private static boolean saveStream(InputStream is, String localDir,
			String fileName) {
		// Names with a directory part, "." or ".." are rejected before anything touches the disk.
		if (is == null || !isPlainFileName(fileName))
			return false;
		File tempFile = null;
		File destFile = null;
		FileOutputStream fos = null;
		try {
			String destFileName = localDir + "/" + fileName;
			// Data goes to "<name>.tmp" first, so the final name only appears once the copy has
			// finished.
			tempFile = new File(destFileName + ".tmp");
			destFile = new File(destFileName);
			// mkdirs on the temp path also creates localDir. The delete below removes the empty
			// directory it leaves, or a stale .tmp file, which makes mkdirs fail.
			tempFile.mkdirs();
			if (tempFile.exists())
				tempFile.delete();

			fos = new FileOutputStream(tempFile);

			byte[] buff = new byte[1024];
			int length;
			while ((length = is.read(buff)) != -1)
				fos.write(buff, 0, length);
			is.close();
			fos.flush();
			fos.close();

			// rename temp file to dest file
			tempFile.renameTo(destFile);

			Log.i(TAG, "end download");

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			CloseUtils.closeIOQuietly(fos, is);
			// After a failed copy, both the temp file and any existing file under the final name
			// are removed.
			if (tempFile != null && tempFile.exists())
				tempFile.delete();
			if (destFile != null && destFile.exists())
				destFile.delete();
			return false;
		}
	}

	/**
	 * Tests whether the name is a single file name without any directory part.
	 */
	private static boolean isPlainFileName(String name) {
		// For example "a.JPG" passes, while "", ".", "..", "d/a.JPG" and "d\a.JPG" fail.
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}

	/**
	 * Deletes local files that are no longer in the camera file list, and
	 * downloads the camera files that are missing locally.
	 * 
	 * @param jpgDir
	 *            The directory for JPG files.
	 * @param otherDir
	 *            The directory for all other files.
	 * @return An observable that emits once for each file to download.
	 */
	public static Observable<Void> syncFolders(final String jpgDir, final String otherDir) {
		// Names from both folders share one set, so a name present in either counts as already
		// local.
		final HashSet<String> localNames = new HashSet<String>();
		final File jpgFolder = new File(jpgDir);
		final File otherFolder = new File(otherDir);
		String[] image = jpgFolder.list();
		String[] media = otherFolder.list();

		if (image != null)
			for (String n : jpgFolder.list())
				localNames.add(n);
		if (media != null)
			for (String n : otherFolder.list())
				localNames.add(n);

		return getFileList()
				.flatMap(new Func1<CameraResponse, Observable<FileInfo2>>() {

					@Override
					public Observable<FileInfo2> call(CameraResponse t) {
						/* Delete obsolete files. */
						if (t.getFiles() != null && t.getFiles().size() > 0) {
							HashSet<String> cameraNames = new HashSet<String>();
							for (FileInfo2 info : t.getFiles())
								cameraNames.add(info.getName());
							for (String n : localNames) {
								if (!cameraNames.contains(n)) {
									// JPG names belong to jpgDir and all others to otherDir, the same
									// split used for writing below.
									if (n.endsWith("JPG"))
										new File(jpgDir + "/" + n).delete();
									else
										new File(otherDir + "/" + n).delete();
								}
							}
						}
						return Observable.from(t.getFiles());
					}
				})
				.filter(new Func1<FileInfo2, Boolean>() {
					@Override
					public Boolean call(FileInfo2 t) {
						// Only the name is compared, so a local file with the same name is never
						// fetched again.
						return !localNames.contains(t.getName());
					}
				}).map(new Func1<FileInfo2, Void>() {

					@Override
					public Void call(FileInfo2 t) {
						final String name = t.getName();
						// This writes the cmd 4001 response bytes, or the downscaled JPG fallback,
						// directly without a temp file. It is not a full download through
						// saveStream.
						getFileStream(t.getFpath(), false).map(new Func1<CameraResponse, Void>() {

							@Override
							public Void call(CameraResponse t) {
								if (t.getBytes() == null || !isPlainFileName(name))
									return null;
								String dir;
								if (name.endsWith("JPG")) {
									dir = jpgDir;
								} else {
									dir = otherDir;
								}
								File folder = new File(dir);
								if (!folder.exists())
									folder.mkdirs();
								File file = new File(dir + "/" + name);
								FileOutputStream fso = null;
								try {
									fso = new FileOutputStream(
											file);
									byte[] bytes = t.getBytes();
									fso.write(bytes, 0, bytes.length);
									fso.flush();
									fso.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									CloseUtils.closeIOQuietly(fso);
									file.delete();
								}
								System.out.println("----------------- done with " + name);
								return null;
							}
						}).subscribe();
						return null;
					}

				});
	}

	/**
	 * If there are some files that do not have the relative thumbnails, then
	 * generate the thumbnails. Thumbnails without a source file are deleted.
	 * 
	 * @param sourceDir
	 *            Specified source file directory.
	 * @param dstDir
	 *            Specified destination directory.
	 */
	public static void generateThumbnails(String sourceDir, final String dstDir) {
		// dstList gets the source names. A thumbnail whose name has no source is deleted, and the
		// surviving names go into nameList.
		File[] sourceFiles = new File(sourceDir).listFiles();
		File[] dstFiles = new File(dstDir).listFiles();

		final HashSet<String> nameList = new HashSet<String>();
		final HashSet<String> dstList = new HashSet<String>();

		if (sourceFiles != null) {
			for (File f : sourceFiles)
				dstList.add(f.getName());
		}

		if (dstFiles != null) {
			for (File f : dstFiles) {
				if (!dstList.contains(f.getName())) {
					f.delete();
					continue;
				}
				nameList.add(f.getName());
			}
		}

		// Pruning above still runs when the source folder is empty or missing.
		if (sourceFiles == null || sourceFiles.length == 0)
			return;

		Observable.from(sourceFiles).filter(new Func1<File, Boolean>() {

			@Override
			public Boolean call(File t) {
				return !nameList.contains(t.getName());
			}

		}).map(new Func1<File, Void>() {

			@Override
			public Void call(File t) {
				Bitmap thumbNail = null;
				// "JPG", "jpg" and any-case "png" decode as images. Anything else, including
				// "Jpg", goes to the video thumbnail branch.
				if (t.getName().endsWith("JPG") || t.getName().toUpperCase().endsWith("PNG")
						|| t.getName().endsWith("jpg") || t.getName().endsWith("png")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Each dimension is divided by 16, e.g. 4000x3000 gives roughly 250x187.
					options.inSampleSize = 16;
					try {
						thumbNail = BitmapFactory.decodeFile(t.getAbsolutePath(), options);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						thumbNail = null;
					}
				} else
					thumbNail = ThumbnailUtils.createVideoThumbnail(
							t.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
				if (thumbNail == null) {
					System.out.println("thumbnail error " + t.getName());
					return null;
				}
				File folder = new File(dstDir);
				if (!folder.exists())
					folder.mkdirs();
				File file = null;
				FileOutputStream fso = null;
				try {
					// The thumbnail keeps the source name, so a video's JPEG thumbnail is stored
					// under the video's extension.
					file = new File(dstDir + "/" + t.getName());
					fso = new FileOutputStream(file);
					thumbNail.compress(Bitmap.CompressFormat.JPEG, 80, fso);
					fso.flush();
					fso.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					CloseUtils.closeIOQuietly(fso);
					file.delete();
				}
				return null;
			}

		}).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onNext(Object n) {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}

		});
	}

	public static Observable<Boolean> hasStorage() {
		return getFreeStorage().map(new Func1<Long, Boolean>() {

			@Override
			public Boolean call(Long t) {
				return t > 0;
			}

		});
	}

	// ///////////////////////////////////////////////////////////////////////////////

	private static Observable<Long> requestLong(final String cmd, String par,
			final Enum option) {
		return getResponse(cmd, par, option).map(new Func1<CameraResponse, Long>() {
			@Override
			public Long call(CameraResponse t) {
				return t.getValue();
			}
		});
	}

	private static Observable<Integer> requestStatus(final String cmd, final String par,
			final Enum option) {
		return getResponse(cmd, par, option).map(new Func1<CameraResponse, Integer>() {
			@Override
			public Integer call(CameraResponse t) {
				return t.getStatus();
			}
		});
	}

	private static Observable<Boolean> requestSuccess(final String cmd, String par,
			final Enum option) {
		return getResponse(cmd, par, option).map(
				new Func1<CameraResponse, Boolean>() {
					@Override
					public Boolean call(CameraResponse t) {
						// Status 0 means success. Any other status, or an empty response, gives
						// false.
						return t.getStatus() == 0;
					}
				});
	}

	private static Observable<String> requestString(final String cmd, String par,
			final Enum option) {
		return getResponse(cmd, par, option).map(
				new Func1<CameraResponse, String>() {
					@Override
					public String call(CameraResponse t) {
						return t.getString();
					}
				});
	}

	private static Observable<CameraResponse> getResponse(final String cmd,
			final String par, final Enum option) {
		return openStream(buildCommandUrl(cmd, par, option)).map(
				new Func1<InputStream, CameraResponse>() {

					@Override
					public CameraResponse call(InputStream is) {
						// A null stream is the error value produced by openStream. It gives a
						// fresh CameraResponse instead of being parsed.
						if (is == null)
							return new CameraResponse();
						return CameraResponse.parseXmlResponse(is);
					}
				});
	}

	/**
	 * Build the HTTP URL of a file stored on the camera.
	 * 
	 * @param par
	 *            The file path on the camera.
	 * @return
	 */
	public static String buildFileUrl(String par) {
		// This uses the same path conversion as downloadFile.
		String p = par.replaceFirst("^.*:", "").replaceAll("\\\\", "/");
		return "http://" + cameraIp + p;
	}

	/**
	 * Build command URL. 'par' is sent as string parameter, otherwise the
	 * ordinal of 'option' is sent as parameter.
	 * 
	 * @param cmd
	 * @param par
	 * @param option
	 * @return
	 */
	private static String buildCommandUrl(String cmd, String par, Enum option) {
		// par wins when both are given. option sends its ordinal, so the third constant sends
		// par=2.
		if (par != null) {
			return "http://" + cameraIp + "?custom=1&cmd=" + cmd + "&str="
					+ (par);
		} else if (option != null) {
			return "http://" + cameraIp + "?custom=1&cmd=" + cmd + "&par="
					+ option.ordinal();
		} else {
			return "http://" + cameraIp + "?custom=1&cmd=" + cmd;
		}
	}

	private static Observable<InputStream> openStream(final String url) {
		return Observable.create(new Observable.OnSubscribe<InputStream>() {

			@Override
			public void call(Subscriber<? super InputStream> subscriber) {
				try {
					Log.i(TAG, url);
					URL u = new URL(url);
					URLConnection urlConnection = u.openConnection();
					// Connect and read each time out after 5000 ms.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					subscriber.onNext(urlConnection.getInputStream());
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

			// Any Throwable becomes a null stream, which getResponse checks for.
			@Override
			public InputStream call(Throwable t) {
				t.printStackTrace();
				System.out.println("error............");
				return null;
			}

		});
	}

	private static class NotifyThread extends Thread {
		@Override
		public void run() {
			super.run();
			Socket socket = null;
			try {
				// Port notifyPort (3333) carries the line-based notifications.
				socket = new Socket(cameraIp.split(":")[0], notifyPort);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				System.out.println("--------------listern notification............");
				// A successful connect restores the full reconnect budget.
				if (socket.isConnected())
					retryCount = 0;
				String temp = reader.readLine();
				System.out.println("-----------line-" + temp);
				String cmd = null;
				int status = 0;
				while (!stopRequested && temp != null && socket.isConnected()) {
					System.out.println("----------- read : " + temp);
					if (temp.contains("Cmd")) {
						// The greedy group takes the text between the first '>' and the last '<',
						// e.g. "<Cmd>3001</Cmd>" gives "3001".
						Matcher matcher = Pattern.compile(">(.*)<").matcher(
								temp);
						if (matcher.find())
							cmd = matcher.group(1);
					} else if (temp.contains("Status")) {
						Matcher matcher = Pattern.compile(">(.*)<").matcher(
								temp);
						if (matcher.find()) {
							// A non-numeric status throws and ends in the catch below, which
							// reconnects unless statusDone is set.
							status = Integer.parseInt(matcher.group(1));
							if (status == 6)
								statusDone = true;
						}
					}
					// Cmd and Status may arrive in either order. A pair is delivered once, then
					// both are cleared.
					if (cmd != null && status != 0) {
						notifyListener.onNotify(cmd, status);
						cmd = null;
						status = 0;
					}
					temp = reader.readLine();
				}
				socket.close();
				System.out.println("--------------listern notificatione end............");
				// The connection is reopened until status 6 has been seen or a stop is requested.
				if (!statusDone && !stopRequested)
					resetNotifyListener();
			} catch (Exception e) {
				e.printStackTrace();
				if (!statusDone && !stopRequested)
					resetNotifyListener();
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
			}
		}
	}

	public enum LogLevel {
		verbose, info
	};

	static Boolean pending = false;

}
