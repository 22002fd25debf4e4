/*
 * A TimerTask whose run calls canvas.onTick(128) about every half second until cancel clears
 * running. cancel also sends onTick(0x7fffffff) once.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class PollingTask extends TimerTask {
	private MainCanvas2 canvas;

	private boolean running;

	static {
		CalraRel.classLoaded("com.quavovia.Roshan.bk");
	}

	public PollingTask(MainCanvas2 mainCanvas2) {
		running = false;
		canvas = mainCanvas2;
	}

	public final void run() {
		running = true;
		while (true) {
			canvas.onTick(128);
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
		canvas.onTick(0x7fffffff);
		return true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("com.quavovia.Roshan.bk");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
