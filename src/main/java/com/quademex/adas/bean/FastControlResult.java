/*
 * Holds the outcome of a quick control command: a success flag and a file index.
 */
package com.quademex.adas.bean;

public class FastControlResult {

	/**
	 * result is valid
	 */
	public boolean success;

	public short fileIndex;
	
	@Override
	public String toString() {
		return "ResultFastControl [isSuccess=" + success
				+ ", fileIndex=" + fileIndex + "]";
	}
}
