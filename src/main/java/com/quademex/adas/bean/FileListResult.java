/*
 * Decodes a file listing made of a 4-byte count followed by 16-byte entries. Each entry becomes an
 * ADASFileInfo, which is logged and added to files in order.
 */
package com.quademex.adas.bean;

import android.util.Log;

import com.quademex.adas.bean.ADASFileInfo.Path;
import com.quademex.adas.bean.ADASFileInfo.Suffix;
import com.quademex.adas.bean.ADASFileInfo.Type;
import com.quademex.adas.codec.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class FileListResult {

	public long totalFileNumber;

	public List<ADASFileInfo> files;

	
	final String logTag = "QUADEMEX" + FileListResult.class.getName();
	public void parse(byte[] data) {
		files = new ArrayList<ADASFileInfo>();

		// readUnsignedInt returns -1 for fewer than 4 bytes, and then the loop runs zero times.
		this.totalFileNumber = ByteCodec.readUnsignedInt(data, 0);
		// each entry is 16 bytes, following the 4-byte count
		for (int i = 0; i < totalFileNumber && 20 + i * 16 <= data.length; i++) {
			// Stops at the count or at the last whole entry. For example, a count of 3 with 40
			// bytes yields 2 files, since entry 2 would end at byte 52.
			ADASFileInfo file = new ADASFileInfo();
			// Entry i spans bytes 4+16i to 19+16i. The bytes at entry positions 5 to 7 are never
			// read.
			int offset = i * 16;

			file.index = ByteCodec.readUnsignedShort(data, 4 + offset);

			// Codes missing from these switches leave path, type or suffix null.
			switch (data[6 + offset]) {
			case 0:
				file.path = Path.cycle;
				break;
			case 1:
				file.path = Path.event;
				break;
			case 2:
				file.path = Path.image;
				break;
			default:
				break;
			}

			switch (data[7 + offset]) {
			case 0:
				file.type = Type._cycle;
				break;
			case 1:
				file.type = Type._event;
				break;
			case 2:
				file.type = Type._image;
				break;
			case 3:
				file.type = Type._small;
				break;
			default:
				break;
			}

			switch (data[8 + offset]) {
			case 0:
				file.suffix = Suffix.mp4;
				break;
			case 1:
				file.suffix = Suffix.jpg;
				break;
			default:
				break;
			}

			file.size = ByteCodec.readUnsignedInt(data, 12 + offset);
			
			file.timestamp = ByteCodec.readUnsignedInt(data, 16 + offset);
			Log.i(logTag, file.toString());
			files.add(file);
		}
	}

	@Override
	public String toString() {
		return "ResultFileList [totalFileNumber=" + totalFileNumber + ", files="
				+ files + "] \n";
	}

}
