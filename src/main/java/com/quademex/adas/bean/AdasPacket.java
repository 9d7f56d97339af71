package com.quademex.adas.bean;

import com.quademex.adas.codec.ByteCodec;

import java.util.Arrays;

/**
 * One packet of the ADAS box's TCP protocol, both ways: an 8-byte header (two sync bytes 0x55 0xAA,
 * group, code, payload length as a little-endian u32), the payload, and a 4-byte tail (the sum of
 * the payload bytes as a little-endian u32).
 */
public class AdasPacket {

	public static final int HEADER_LENGTH = 8;

	public byte group;

	public byte code;

	public byte[] data;

	public int dataLength;

	public byte[] tail = new byte[4];

	public AdasPacket(byte group, byte code, byte[] data) {
		this.group = group;
		this.code = code;
		this.data = data;
		this.dataLength = data == null ? 0 : data.length;
	}

	/** Reads group, code and payload length from a header; a header without the sync bytes reads as length 0. */
	public static AdasPacket parseHeader(byte[] header) {
		AdasPacket packet = new AdasPacket(header[2], header[3], null);
		if (header[0] != 0x55 || header[1] != (byte) 0xAA) {
			return packet;
		}
		packet.dataLength = ByteCodec.readInt(header, 4);
		return packet;
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[HEADER_LENGTH + dataLength + 4];
		bytes[0] = 0x55;
		bytes[1] = (byte) 0xAA;
		bytes[2] = group;
		bytes[3] = code;
		ByteCodec.writeInt(dataLength, bytes, 4, 4);
		int sum = 0;
		for (int i = 0; i < dataLength; i++) {
			bytes[HEADER_LENGTH + i] = data[i];
			sum += data[i] & 0xFF;
		}
		ByteCodec.writeInt(sum, bytes, HEADER_LENGTH + dataLength, 4);
		return bytes;
	}

	@Override
	public String toString() {
		return "AdasPacket [group=" + group + ", code=" + code + ", dataLength=" + dataLength
				+ ", data=" + Arrays.toString(data) + "]";
	}
}
