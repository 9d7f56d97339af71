/*
 * Groups configuration blocks read from the device, and each block's parse method reads a fixed
 * byte layout. The Wi-Fi block has a name and a password as two 50-byte text fields, the version
 * block has two 10-byte fields, and the level block takes two alert levels from the first two
 * bytes.
 */
package com.quademex.adas.bean;

import com.quademex.adas.codec.ByteCodec;
import com.quademex.adas.constant.Parameter.Level;

public class DeviceConfigs {

	public static class WifiConfig {
		public String ssid;

		public String password;

		public void parse(byte[] data) {
			// Needs at least 100 bytes. readString trims the padding around each field.
			this.ssid = ByteCodec.readString(data, 0, 50);
			this.password = ByteCodec.readString(data, 50, 50);
		}

		@Override
		public String toString() {
			return "WifiCfg [ssid=" + ssid + ", pswd=" + password + "]";
		}
	}

	public static class VersionConfig {

		public String softwareVersion;

		public String hardwareVersion;

		public void parse(byte[] data) {
			this.softwareVersion = ByteCodec.readString(data, 0, 10);
			this.hardwareVersion = ByteCodec.readString(data, 10, 10);
		}

		@Override
		public String toString() {
			return "VersionCfg [softwareVersion=" + softwareVersion
					+ ", hardwareVersion=" + hardwareVersion + "]";
		}
	}
	
	public static class LevelConfig{
		public Level firstLevel;
		
		public Level secondLevel;
		
		public void parse(byte[] data){
			this.firstLevel = ByteCodec.toLevel(data[0]);
			this.secondLevel= ByteCodec.toLevel(data[1]);
		}
	}
}
