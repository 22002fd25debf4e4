/*
 * Plays a media URL on a background thread. start() creates a worker only when none is running.
 * run() waits five seconds between the listener's startTimer and stopTimer calls, creates the
 * player if it is missing or unrealized, then starts it. worker is cleared at the end so playback
 * can be started again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public final class AudioPlayer implements Runnable {
    private Player player;
    private String url;
    private HtmlPage2 listener;
    private volatile Thread worker = null;

    static {
        CalraRel.classLoaded("ak");
    }

    public AudioPlayer(String url, HtmlPage2 listener) {
        this.url = url;
        this.listener = listener;
        if (!this.url.endsWith(".mid")) {
            this.url.endsWith(".mp3");
        }
    }

    public final void start() {
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public final void run() {
        Thread currentThread = null;
        // Only the thread saved in worker does the work. Any other caller of run() just clears
        // worker.
        if ((currentThread = Thread.currentThread()) == worker) {
            try {
                // 100 is Player.UNREALIZED... state CLOSED is 0; recreate when no player or it is unrealized
                if (player == null || player.getState() == 100) {
                    listener.startTimer(true);
                    try {
                        Thread.sleep(5000L);
                        player = Manager.createPlayer(url);
                    } finally {
                        listener.stopTimer();
                    }
                }

                player.start();
            } catch (Exception ignored) {
            }
        }

        // Clearing worker lets a later start() create a fresh thread.
        worker = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ak");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
