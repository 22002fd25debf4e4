/*
 * Plays a media URL on a background thread each time play is called. Before the player is created,
 * the renderer is put into its refresh state for a five-second wait. play starts a thread only
 * when none is running, and run clears thread at the end so that play works again. The player is
 * kept and reused by later runs.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public final class cz implements Runnable {

    private Player player;

    private String url;

    private HtmlRenderer renderer;

    private volatile Thread thread = null;

    static {
        CalraRel.classLoaded("cz");
    }

    public cz(String url, HtmlRenderer renderer) {
        this.url = url;
        this.renderer = renderer;
        if (!this.url.endsWith(".mid")) {
            this.url.endsWith(".mp3");
        }
    }

    public final void play() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();
        // Only the thread that play recorded does the work, but a direct call to run still clears
        // thread.
        if (currentThread == this.thread) {
            try {
                // 100 is Player.CLOSED
                if (this.player == null || this.player.getState() == 100) {
                    this.renderer.startRefresh(true);
                    try {
                        Thread.sleep(5000L);
                        this.player = Manager.createPlayer(this.url);
                    } finally {
                        this.renderer.stopRefresh();
                    }
                }
                // Any failure to create or start the player is silently ignored.
                this.player.start();
            } catch (Exception e) {
            }
        }
        this.thread = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cz");
    }

    public static void staticSuperCleaningRoutine() {}
}
