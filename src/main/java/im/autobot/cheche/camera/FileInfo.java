/*
 * Serializable record for one camera file in the lists and in the download queue. It holds the
 * camera's listing entry, the local directory to save the file in, and flags that list rows and
 * the download service read and set.
 */
package im.autobot.cheche.camera;

import com.quademex.camera.response.FileInfo2;

import java.io.Serializable;

public class FileInfo implements Serializable {
	private static final long serialVersionUID = -4936516302841890059L;

	public FileInfo2 file;
	public String downloadDir;
	public boolean isChecked;
	public boolean downloaded;
	public boolean downloading;
	public boolean needDownload;
	public String date;

	/**
	 * Device-specific entry; DownloadFileService and PhotoItemHolder cast it to ADASFileInfo on
	 * ADAS devices.
	 */
	public Object cameraFile;

	@Override
	public String toString() {
		return "FileInfo [file=" + file + ", downloadDir=" + downloadDir
				+ ", isChecked=" + isChecked + ", downloaded=" + downloaded
				+ ", downloading=" + downloading + ", needDownload="
				+ needDownload + ", date=" + date + ", cameraFile="
				+ cameraFile + "]";
	}

}
