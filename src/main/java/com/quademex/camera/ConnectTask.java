/*
 * Timer task that starts the camera connect flow, using its fields as that flow's arguments.
 */
package com.quademex.camera;

import java.util.TimerTask;

import rx.schedulers.Schedulers;

final class ConnectTask extends TimerTask {

	/**
	 * Passed as captureScreen, so true saves a preview capture or downloads the fetched file.
	 */
	boolean record;

	String movieDir;

	String photoDir;

	@Override
	public void run() {
		// Subscribing on the single-thread executor makes repeated timer runs start one after
		// another.
		Camera.connectCamera(record, movieDir, photoDir).subscribeOn(Schedulers.from(Camera.singleExecutor)).subscribe();
	}

}
