/*
 * Describes one file stored on the device and builds its local name and download URL from the
 * fields. fileName joins the formatted timestamp, the type tag, a five-digit index and the suffix,
 * and url puts the host, file port and path directory in front of it. path, type and suffix must
 * be set before fileName, url or toString is called, because each of them dereferences these
 * fields.
 */
package com.quademex.adas.bean;

import com.quademex.adas.AdasClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ADASFileInfo {

	public int index;

	public Path path;

	public Type type;

	public Suffix suffix;

	public long size;

	public long timestamp;

	public enum Path {
		cycle("/video/cycle"), event("/video/event"), image("/image"), all("all");

		private String path;

		public String getPath() {
			return path;
		}

		private Path(String path) {
			this.path = path;
		}
	}

	public enum Type {
		_cycle("_cycle"), _event("_event"), _image("_image"), _small("_small"), all(
				"all");

		private String type;

		public String getType() {
			return type;
		}

		private Type(String type) {
			this.type = type;
		}
	}

	public enum Suffix {
		mp4(".mp4"), jpg(".jpg");

		private String suffix;

		private Suffix(String suffix) {
			this.suffix = suffix;
		}

		public String getSuffix() {
			return suffix;
		}

	}

	/**
	 * timestamp holds seconds, so it is multiplied by 1000 for Date. The zone is fixed here and
	 * does not follow the phone's default.
	 */
	public String formatTimestamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		formatter.setTimeZone(TimeZone.getTimeZone("CCT")); /*
															 * China Standard
															 * Time
															 */
		Date date = new Date(this.timestamp * 1000);
		return formatter.format(date);
	}

	public String fileName() {
		// For example, index 7 with type _event and suffix mp4 gives "<time>_event_00007.mp4".
		return formatTimestamp() + type.getType() + "_" + formatIndex()
				+ suffix.getSuffix();
	}

	public String formatIndex() {
		return String.format("%05d", new Integer(this.index));
	}

	public String url() {
		return "http://" + AdasClient.getHost() + ":" + AdasClient.filePort + path.getPath()
				+ "/" + fileName();
	}

	@Override
	public String toString() {
		return "FileInfo [index=" + index + ", path=" + path.getPath()
				+ ", type=" + type.getType() + ", suffix=" + suffix.getSuffix()
				+ ", size=" + size + ", data=" + timestamp + "]";
	}
}
