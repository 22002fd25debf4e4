/*
 * Plays the media at a URL on a background thread, calling startLoading and stopLoading on the
 * HtmlView listener around player creation. start spawns at most one worker at a time. run creates
 * the player on first use or while it is unrealized, then starts it, and clears worker when done
 * so start can spawn again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

/**
 * Loads and plays a media file on its own thread.
 */
public final class MediaLoader implements Runnable {

    private Player player;

    private String mediaUrl;

    private HtmlView listener;

    private volatile Thread worker = null;

    static {
        CalraRel.classLoaded("en");
    }

    public MediaLoader(String mediaUrl, HtmlView listener) {
        this.mediaUrl = mediaUrl;
        this.listener = listener;
        if (!this.mediaUrl.endsWith(".mid")) {
            this.mediaUrl.endsWith(".mp3");
        }
    }

    /**
     * Starts the worker thread unless one is already running.
     */
    public final void start() {
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public final void run() {
        Thread thisThread;
        // Only the thread spawned by start does the work; a direct call from another thread just
        // clears worker.
        if ((thisThread = Thread.currentThread()) == worker) {
            try {
                // A player kept from an earlier run is started again without being recreated.
                if (player == null || player.getState() == Player.UNREALIZED) {
                    listener.startLoading(true);
                    Thread.sleep(5000);
                    player = Manager.createPlayer(mediaUrl);
                    listener.stopLoading();

                }
                player.start();
            } catch (Exception e) {
                listener.stopLoading();
            }
        }
        worker = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("en");
    }

    public static void staticSuperCleaningRoutine() {}
}
