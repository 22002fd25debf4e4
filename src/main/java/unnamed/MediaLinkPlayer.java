/*
 * Plays a media URI on a background thread and drives the PageView's timer while the player is
 * being created. start launches at most one thread at a time; run creates the player when there is
 * none or it is still unrealized, then starts playback.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public final class MediaLinkPlayer implements Runnable {
	private Player player;
	private String uri;
	private PageView listener;
	private volatile Thread thread = null;

	public MediaLinkPlayer(String mediaFileName, PageView listener) {
		this.uri = mediaFileName;
		this.listener = listener;
		if (!this.uri.endsWith(".mid") && this.uri.endsWith(".mp3")) {
		}

	}

	public final void start() {
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}

	}

	public final void run() {
		Thread localThread = Thread.currentThread();
		// Only the thread made by start does the work; clearing thread afterwards lets start
		// launch another.
		if (localThread == this.thread) {
			try {
				// State 100 is Player.UNREALIZED.
				if (this.player == null || this.player.getState() == 100) {
					this.listener.startTimer(true);

					// If sleep or createPlayer throws, the timer is stopped in the catch block and
					// the error is printed.
					Thread.sleep(5000L);

					this.player = Manager.createPlayer(this.uri);
					this.listener.stopTimer();
				}

				this.player.start();
			} catch (Exception e) {
				this.listener.stopTimer();
				e.printStackTrace();
			}
		}

		this.thread = null;
	}

	static {
		CalraRel.classLoaded("gb");
	}

		//CalraRel
	public static void staticClinitSuperClone() { CalraRel.classLoaded("gb"); };
	public static void staticSuperCleaningRoutine() { }
}
