/*
 * Maps a packet to a key made of its first four payload bytes as signed decimals, e.g. 1,0,-2,5 →
 * "10-25"; null stays null.
 */
package com.quademex.adas;

import com.quademex.adas.bean.AdasPacket;

import rx.functions.Func1;

class ResponseKeyFunc implements Func1<AdasPacket, String> {

	@Override
	public String call(AdasPacket adasPacket) {
		if (adasPacket == null) return null;
		return adasPacket.data[0] + "" + adasPacket.data[1]
				+ "" + adasPacket.data[2] + "" + adasPacket.data[3];
	}
}
