/*
 * A TimerTask whose run calls canvas.requestRepaint(128) about every half second until cancel clears
 * running. cancel also sends requestRepaint(0x7fffffff) once.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class PollingTask extends TimerTask {
	private MainCanvas canvas;

	private volatile boolean running;

	static {
		CalraRel.classLoaded("com.quavovia.Roshan.bk");
	}

	public PollingTask(MainCanvas mainCanvas2) {
		running = true;
		canvas = mainCanvas2;
	}

	public final void run() {
		while (true) {
			canvas.requestRepaint(128);
			try {
				Thread.sleep(500);
			} catch (Exception exception) {
			}
			// The flag is checked only after the sleep, so one more tick can follow cancel.
			if (!running) {
				break;
			}
		}
	}

	public final boolean cancel() {
		running = false;
		canvas.requestRepaint(0x7fffffff);
		return true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("com.quavovia.Roshan.bk");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
