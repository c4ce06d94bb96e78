/*
 * Runs a Looper on its own thread with a DecodeHandler. getHandler waits on a latch that run
 * counts down after creating that handler, so other threads get it once it exists; an interrupted
 * wait returns whatever is set, possibly null.
 */
package com.talretra.classschedule.view;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread {

	private final MyViewBarcodeCapture capture;
	private final CountDownLatch handlerLatch;
	private Handler handler;

	DecodeThread(MyViewBarcodeCapture capture) {
		this.capture = capture;
		handlerLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			handlerLatch.await();
		} catch (InterruptedException ie) {
			// Return whatever handler has been set.
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(capture);
		handlerLatch.countDown();
		Looper.loop();
	}

}
