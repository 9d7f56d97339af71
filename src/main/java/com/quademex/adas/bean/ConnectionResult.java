/*
 * Holds a snapshot of the device status that parse decodes from a byte array. The snapshot covers
 * the two recording states, the temperature, the two recording timers, the audio switch, the
 * volume, and a run of one-byte status codes that ByteCodec turns into enums. parse fills every
 * field in one pass, and the fields and toString only mean something after it has run.
 */
package com.quademex.adas.bean;

import com.quademex.adas.codec.ByteCodec;
import com.quademex.adas.constant.Parameter.ADASStatus;
import com.quademex.adas.constant.Parameter.AudioChipStatus;
import com.quademex.adas.constant.Parameter.BatteryStatus;
import com.quademex.adas.constant.Parameter.BlueToothStatus;
import com.quademex.adas.constant.Parameter.CameraStatus;
import com.quademex.adas.constant.Parameter.ExtPowerStatus;
import com.quademex.adas.constant.Parameter.GPSStatus;
import com.quademex.adas.constant.Parameter.GSensorStatus;
import com.quademex.adas.constant.Parameter.HDRStatus;
import com.quademex.adas.constant.Parameter.RecordStatsus;
import com.quademex.adas.constant.Parameter.SDCardStatus;
import com.quademex.adas.constant.Parameter.Switch;
import com.quademex.adas.constant.Parameter.SystemMode;

public class ConnectionResult {

	public RecordStatsus cycleRecordStatus;

	public RecordStatsus eventRecordStatus;

	public byte temp;

	public short cycleRecordTimer;

	public short eventRecordTimer;

	public Switch audioRecordStatus;

	public int systemVolume;

	public HDRStatus hdrStatus;

	public ADASStatus adasStatus;

	public GSensorStatus gSensorStatus;

	public GPSStatus gpsStatus;

	public BlueToothStatus blueToothStatus;

	public SDCardStatus sdCardStatus;

	public CameraStatus cameraStatus;

	public BatteryStatus batteryStatus;

	public ExtPowerStatus extPowerStatus;

	public AudioChipStatus audioChipStatus;

	public SystemMode systemMode;

	/**
	 * Reads a fixed layout from byte 1 to byte 20, and byte 0 is never read. Any array shorter
	 * than 21 bytes ends in an ArrayIndexOutOfBoundsException. An enum field becomes null when its
	 * byte has no case in the matching converter, except sdCardStatus, which falls back to normal.
	 */
	public void parse(byte[] data) {
		// skip first byte
		this.cycleRecordStatus = ByteCodec.toRecordStatus(data[1]);
		this.eventRecordStatus = ByteCodec.toRecordStatus(data[2]);
		// Kept as a signed byte, so the value is in the range -128 to 127.
		this.temp = data[3];
		// Timers are two-byte little-endian signed values: bytes 0x2C 0x01 give 300.
		this.cycleRecordTimer = ByteCodec.readShort(data, 4);
		this.eventRecordTimer = ByteCodec.readShort(data, 6);
		this.audioRecordStatus = ByteCodec.toSwitch(data[8]);

		// The byte is sign-extended when widened, so 0xFF becomes -1, not 255.
		this.systemVolume = data[9];

		this.hdrStatus = ByteCodec.toHdrStatus(data[10]);

		this.adasStatus = ByteCodec.toAdasStatus(data[11]);

		this.gSensorStatus = ByteCodec.toGSensorStatus(data[12]);

		this.gpsStatus = ByteCodec.toGpsStatus(data[13]);

		this.blueToothStatus = ByteCodec.toBlueToothStatus(data[14]);

		this.sdCardStatus = ByteCodec.toSdCardStatus(data[15]);

		this.cameraStatus = ByteCodec.toCameraStatus(data[16]);

		this.batteryStatus = ByteCodec.toBatteryStatus(data[17]);

		this.extPowerStatus = ByteCodec.toExtPowerStatus(data[18]);

		this.audioChipStatus = ByteCodec.toAudioChipStatus(data[19]);

		this.systemMode = ByteCodec.toSystemMode(data[20]);
	}

	@Override
	public String toString() {
		return "ResultConnection [ CycleRecordStatsus=" + cycleRecordStatus
				+ ", EventRecordStatsus=" + eventRecordStatus + ", Temp="
				+ temp + ", CycleRecordTimer=" + cycleRecordTimer
				+ ", EventRecordTimer=" + eventRecordTimer
				+ ", AudioRecordStatus=" + audioRecordStatus
				+ ", SystemVolume=" + systemVolume + ", HDRStatus="
				+ hdrStatus + ", ADASStatus=" + adasStatus + ", GSensorStatus="
				+ gSensorStatus + ", GPSStatus=" + gpsStatus
				+ ", BlueToothStatus=" + blueToothStatus + ", SDCardStatus="
				+ sdCardStatus + ", CameraStatus=" + cameraStatus
				+ ", BatteryStatus=" + batteryStatus + ", ExtPowerStatus="
				+ extPowerStatus + ", AudioChipStatus=" + audioChipStatus
				+ ", SystemMode=" + systemMode + "]";
	}
}
