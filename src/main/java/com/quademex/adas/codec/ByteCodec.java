/*
 * Converts between byte arrays and Java values for the device protocol, reading and writing
 * multi-byte numbers little-endian, and maps status codes to the Parameter enums. The numeric
 * readers return -1 instead of reading when too few bytes remain from the index. readPacket pulls
 * one framed packet from a stream (an 8-byte header, the payload, and a 4-byte tail), going
 * through readByte so that a closed stream raises EOFException.
 */
package com.quademex.adas.codec;

import com.quademex.adas.bean.AdasPacket;
import com.quademex.adas.constant.Parameter.ADASStatus;
import com.quademex.adas.constant.Parameter.AudioChipStatus;
import com.quademex.adas.constant.Parameter.BatteryStatus;
import com.quademex.adas.constant.Parameter.BlueToothStatus;
import com.quademex.adas.constant.Parameter.CameraStatus;
import com.quademex.adas.constant.Parameter.ExtPowerStatus;
import com.quademex.adas.constant.Parameter.GPSStatus;
import com.quademex.adas.constant.Parameter.GSensorStatus;
import com.quademex.adas.constant.Parameter.HDRStatus;
import com.quademex.adas.constant.Parameter.Level;
import com.quademex.adas.constant.Parameter.RecordStatsus;
import com.quademex.adas.constant.Parameter.SDCardStatus;
import com.quademex.adas.constant.Parameter.Switch;
import com.quademex.adas.constant.Parameter.SystemMode;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteCodec {

	/**
	 * Returns -1 when fewer than two bytes remain from index. Bytes 0x34 0x12 read as 4660, but
	 * bytes 0xFF 0xFF also decode to -1, so the result alone does not show which case occurred.
	 */
	public static short readShort(byte[] data, int index) {
		if ((data.length - 1) <= index) {
			return -1;
		}
		return ByteBuffer.wrap(data, index, 2).order(ByteOrder.LITTLE_ENDIAN)
				.getShort();
	}

	/**
	 * Writes the low byte at index and the high byte at index+1, and the array must have room for
	 * both.
	 */
	public static void writeShort(short value, byte[] data, int index) {
		byte[] result = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
				.putShort(value).array();
		System.arraycopy(result, 0, data, index, 2);
	}

	/**
	 * Places the two bytes in the low end of a zero-filled 4-byte buffer, so the result lies
	 * between 0 and 65535 (0xFF 0xFF gives 65535). -1 only signals that fewer than two bytes
	 * remain.
	 */
	public static int readUnsignedShort(byte[] data, int index) {
		if ((data.length - 1) <= index) {
			return -1;
		}
		byte[] value = new byte[4];
		value[0] = data[index];
		value[1] = data[index + 1];
		value[2] = 0;
		value[3] = 0;
		return ByteBuffer.wrap(value, 0, 4).order(ByteOrder.LITTLE_ENDIAN)
				.getInt();
	}

	/**
	 * Signed read that returns -1 when fewer than four bytes remain from index.
	 */
	public static int readInt(byte[] data, int index) {
		if ((data.length - 3) <= index) {
			return -1;
		}
		return ByteBuffer.wrap(data, index, 4).order(ByteOrder.LITTLE_ENDIAN)
				.getInt();
	}

	/**
	 * Adds four zero high bytes to the four read bytes and reads them as a long, giving 0 to
	 * 4294967295, so FF FF FF FF is 4294967295 rather than -1.
	 */
	public static long readUnsignedInt(byte[] data, int index) {
		if ((data.length - 3) <= index) {
			return -1;
		}
		byte[] value = new byte[8];
		System.arraycopy(data, index, value, 0, 4);
		return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	/**
	 * Decodes with the platform default charset and trims characters at or below a space from both
	 * ends, which drops zero padding. index+length must lie within data.
	 */
	public static String readString(byte[] data, int index, int length) {
		return new String(data, index, length).trim();
	}

	/**
	 * Copies only the first lenght bytes of the little-endian form, which are the low-order bytes:
	 * lenght 2 writes 300 as 0x2C 0x01. A lenght above 4 makes arraycopy throw.
	 */
	public static void writeInt(int value, byte[] data, int index, int lenght) {
		byte[] result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(value).array();
		System.arraycopy(result, 0, data, index, lenght);
	}

	/**
	 * Uses the platform default charset and writes neither a terminator nor padding. data must
	 * have room for every encoded byte from index on.
	 */
	public static void writeString(String value, byte[] data, int index) {
		byte[] result = value.getBytes();
		System.arraycopy(result, 0, data, index, result.length);
	}

	/**
	 * Like the converters below, it maps a protocol code to a constant and returns null for any
	 * code it does not list.
	 */
	public static Switch toSwitch(byte status) {
		Switch s = null;
		switch (status) {
		case 0:
			s = Switch.OFF;
			break;
		case 1:
			s = Switch.ON;
			break;

		default:
			break;
		}
		return s;
	}

	public static Level toLevel(byte status) {
		Level l = null;
		switch (status) {
		case 0:
			l = Level.close;
			break;
		case 1:
			l = Level.low;
			break;
		case 2:
			l = Level.middle;
			break;
		case 3:
			l = Level.high;
			break;

		default:
			break;
		}
		return l;
	}

	public static RecordStatsus toRecordStatus(byte status) {
		RecordStatsus s = null;
		switch (status) {
		case 0:
			s = RecordStatsus.stopped;
			break;
		case 1:
			s = RecordStatsus.starting;
			break;
		case 2:
			s = RecordStatsus.start;
			break;
		case 3:
			s = RecordStatsus.stopping;
			break;

		default:
			break;
		}
		return s;
	}

	public static HDRStatus toHdrStatus(byte status) {
		HDRStatus s = null;
		switch (status) {
		case 0:
			s = HDRStatus.close;
			break;
		case 1:
			s = HDRStatus.open;
			break;
		case 2:
			s = HDRStatus.error;
			break;
		default:
			break;
		}
		return s;
	}

	public static ADASStatus toAdasStatus(byte status) {
		ADASStatus s = null;
		switch (status) {
		case 0:
			s = ADASStatus.not_calibratted;
			break;
		case 1:
			s = ADASStatus.not_init;
			break;
		case 2:
			s = ADASStatus.running;
			break;
		case 3:
			s = ADASStatus.calibrating;
			break;
		default:
			break;
		}
		return s;
	}

	public static GSensorStatus toGSensorStatus(byte status) {
		GSensorStatus s = null;
		switch (status) {
		case 0:
			s = GSensorStatus.normal;
			break;
		case 1:
			s = GSensorStatus.error;
			break;

		default:
			break;
		}
		return s;
	}

	public static GPSStatus toGpsStatus(byte status) {
		GPSStatus s = null;
		switch (status) {
		case 0:
			s = GPSStatus.normal;
			break;
		case 1:
			s = GPSStatus.disconnect;
			break;
		case 2:
			s = GPSStatus.signal_error;
			break;
		default:
			break;
		}
		return s;
	}

	public static BlueToothStatus toBlueToothStatus(byte status) {
		BlueToothStatus s = null;
		switch (status) {
		case 0:
			s = BlueToothStatus.close;
			break;
		case 1:
			s = BlueToothStatus.open_silence;
			break;
		case 2:
			s = BlueToothStatus.open_transmitting;
			break;
		case 3:
			s = BlueToothStatus.error;
			break;

		default:
			break;
		}
		return s;
	}

	public static CameraStatus toCameraStatus(byte status) {
		CameraStatus s = null;
		switch (status) {
		case 0:
			s = CameraStatus.normal;
			break;
		case 1:
			s = CameraStatus.disconnec;
			break;

		default:
			break;
		}
		return s;
	}

	public static BatteryStatus toBatteryStatus(byte status) {
		BatteryStatus s = null;
		switch (status) {
		case 0:
			s = BatteryStatus.normal;
			break;
		case 1:
			s = BatteryStatus.low;
			break;
		case 2:
			s = BatteryStatus.too_low;
			break;
		default:
			break;
		}
		return s;
	}

	public static ExtPowerStatus toExtPowerStatus(byte status) {
		ExtPowerStatus s = null;
		switch (status) {
		case 0:
			s = ExtPowerStatus.access;
			break;
		case 1:
			s = ExtPowerStatus.not_access;
			break;

		default:
			break;
		}
		return s;
	}

	public static AudioChipStatus toAudioChipStatus(byte status) {
		AudioChipStatus s = null;
		switch (status) {
		case 0:
			s = AudioChipStatus.normal;
			break;
		case 1:
			s = AudioChipStatus.error;
			break;

		default:
			break;
		}
		return s;
	}

	public static SystemMode toSystemMode(byte status) {
		SystemMode s = null;
		switch (status) {
		case 0:
			s = SystemMode.normal;
			break;
		case 1:
			s = SystemMode.userkey;
			break;
		case 2:
			s = SystemMode.vehiclestop;
			break;
		case 3:
			s = SystemMode.shutdownprotect;
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Unlike the other converters, it maps unknown codes to normal and never returns null.
	 */
	public static SDCardStatus toSdCardStatus(byte status) {
		SDCardStatus s = null;
		switch (status) {
		case 0:
			s = SDCardStatus.normal;
			break;
		case 1:
			s = SDCardStatus.not_insert;
			break;
		case 2:
			s = SDCardStatus.format_error;
			break;
		case 3:
			s = SDCardStatus.space_too_small;
			break;
		case 4:
			s = SDCardStatus.write_failed;
			break;
		case 5:
			s = SDCardStatus.formatting;
			break;
		default:
			s = SDCardStatus.normal;
			break;
		}
		return s;
	}

	/**
	 * Reads an 8-byte header, the payload it announces and a 4-byte trailer.
	 */
	public static AdasPacket readPacket(InputStream is) throws IOException {
		// The header always takes 8 bytes, and AdasPacket.parseHeader derives dataLength from
		// them.
		byte[] buffer = new byte[8];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) readByte(is);
		}
		AdasPacket packet = AdasPacket.parseHeader(buffer);
		// When no payload is announced, the method returns null, so callers never receive a packet
		// without data. For a 0x55 0xAA header with length 0, the four tail bytes are consumed
		// first so that the next read starts at the following header.
		if (packet.dataLength <= 0) {
			// a frame that announces no payload still ends in its tail
			if (packet.dataLength == 0 && buffer[0] == 0x55 && buffer[1] == (byte) 0xAA) {
				for (int i = 0; i < 4; i++) {
					packet.tail[i] = (byte) readByte(is);
				}
			}
			return null;
		}
		// Blocks until dataLength bytes have arrived, and a stream that ends partway throws
		// EOFException.
		packet.data = new byte[packet.dataLength];
		for (int i = 0; i < packet.dataLength; i++) {
			packet.data[i] = (byte) readByte(is);
		}
		for (int i = 0; i < 4; i++) {
			packet.tail[i] = (byte) readByte(is);
		}
		return packet;
	}

	/**
	 * InputStream.read returns -1 at end of stream, and throwing here keeps the byte casts in
	 * readPacket from storing that -1 as a 0xFF data byte.
	 */
	private static int readByte(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

}
