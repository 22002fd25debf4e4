/*
 * Plays media from a URI on a background thread, starting the HtmlPage listener while the player
 * is being created and stopping it afterwards or on failure.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public final class bl
  implements Runnable
{
  private Player player;
  private String uri;
  private HtmlPage listener;
  private volatile Thread playerThread = null;

  static
  {
    CalraRel.classLoaded("bl");
  }

  public bl(String uri, HtmlPage listener)
  {
    this.uri = uri;
    this.listener = listener;
    if (!this.uri.endsWith(".mid")) {
      this.uri.endsWith(".mp3");
    }
  }

  public final void startPlayback()
  {
    // Only one playback thread runs at a time; a call made while one is active is ignored.
    if (this.playerThread == null)
    {
      this.playerThread = new Thread(this);
      this.playerThread.start();
    }
  }

  public final void run()
  {
    Thread current;
    // Only the thread created by startPlayback plays; any other caller of run just clears
    // playerThread.
    if ((current = Thread.currentThread()) == this.playerThread) {
      try
      {
        // Create a new player when none exists or the old one is closed
        if ((this.player == null) || (this.player.getState() == 100))
        {
          // State 100 is Player.CLOSED. The listener stays started through the five-second wait
          // and player creation.
          this.listener.start(true);
          Thread.sleep(5000L);
          this.player = Manager.createPlayer(this.uri);
          this.listener.stop();
        }
        this.player.start();
      }
      catch (Exception e)
      {
        this.listener.stop();
      }
    }
    // Cleared on every outcome so that startPlayback can start playback again.
    this.playerThread = null;
  }

  public static void staticSuperCleaningRoutine() {}

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bl");
  }
}
