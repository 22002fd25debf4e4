/*
 * Opens the device camera through the Mobile Media API, shows its live viewfinder in the
 * Animator's camera form and, when started as a thread, takes one snapshot and turns it into a
 * scaled preview. The constructor has to succeed first, because run uses the video control it sets
 * up. run then closes the camera with releasePlayer and gives the display back to the main screen.
 * paint reads the shared state and previewImage fields: state 1 draws a waiting text, state 2
 * draws the preview that run stored.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;

public final class bi extends Thread
{
  private com.quavovia.Roshan.Animator mainScreen;
  private VideoControl videoControl;
  private Player player;
  public byte[] snapshot = null;
  private int imageWidth;
  private int imageHeight = -1;
  private int topOffset;
  /**
   * 1 while waiting for the capture; run sets 2 only after capture, decoding and scaling have all
   * succeeded.
   */
  public int state = 1;
  private Image previewImage = null;
  /**
   * Suffix added to the snapshot encoding string; when it is null, run asks for the device's
   * default snapshot format.
   */
  private String sizeParams;
  private int sourceWidth = 0;
  private int sourceHeight = 0;
  private int[] rowColors;

  /**
   * Registers the class as loaded on first use; staticClinitSuperClone repeats the same call.
   */
  static
  {
    CalraRel.classLoaded("bi");
  }

  public bi(com.quavovia.Roshan.Animator screen)
  {
    try
    {
      this.mainScreen = screen;
      // Height of the header band: paint fills exactly this many rows with the gradient and draws
      // the frame below it.
      this.topOffset = (com.quavovia.Roshan.Animator.headerHeight + 6);
      // Snapshot size parameters chosen from setting 8
      switch (com.quavovia.Roshan.Animator.getSetting(8))
      {
      // Value 0 asks for 320x240 only in screen mode 0. Otherwise, and for any setting outside 0
      // to 8, sizeParams stays null.
      case 0:
        if (com.quavovia.Roshan.Animator.screenMode == 0)
        {
          this.sizeParams = "&width=320&height=240";
          break;
        }
        this.sizeParams = null;
        break;
      case 5:
        this.sizeParams = "&width=160&height=120";
        break;
      case 1:
        this.sizeParams = "&width=120&height=160";
        break;
      case 6:
        this.sizeParams = "&width=320&height=240";
        break;
      case 2:
        this.sizeParams = "&width=240&height=320";
        break;
      case 7:
        this.sizeParams = "&width=352&height=288";
        break;
      case 3:
        this.sizeParams = "&width=288&height=352";
        break;
      case 8:
        this.sizeParams = "&width=640&height=480";
        break;
      case 4:
        this.sizeParams = "&width=480&height=640";
      }
      try
      {
        // The listed models capture through the image locator
        if ((com.quavovia.Roshan.Animator.platform.indexOf("Nokia5300") == -1) && (com.quavovia.Roshan.Animator.platform.indexOf("Nokia6233") == -1) && (com.quavovia.Roshan.Animator.platform.indexOf("Nokia6085") == -1) && (com.quavovia.Roshan.Animator.platform.indexOf("Nokia6131") == -1) && (com.quavovia.Roshan.Animator.platform.indexOf("Nokia5310") == -1)) {
          this.player = Manager.createPlayer("capture://video");
        } else {
          this.player = Manager.createPlayer("capture://image");
        }
        // The player has to be realized before getControl can return the VideoControl.
        this.player.realize();
        this.videoControl = ((VideoControl)((Controllable)this.player).getControl("VideoControl"));
        // Mode 0 is USE_GUI_PRIMITIVE, which returns an Item that can be appended to the camera
        // form.
        this.mainScreen.cameraForm.append((Item)this.videoControl.initDisplayMode(0, null));
        if (com.quavovia.Roshan.Animator.screenMode == 1)
        {
          if (com.quavovia.Roshan.Animator.platform.indexOf("EricssonW300c") >= 0) {
            this.videoControl.setDisplaySize(116, 108);
          }
          else
          {
            this.videoControl.setDisplaySize(120, 160);
          }
        }
        this.player.start();
      }
      catch (Exception e)
      {
        // Closes a half-opened camera before rethrowing, so a failed constructor leaves no player
        // running; the outer catch passes the exception on unchanged.
        releasePlayer();
        throw new Exception(e.getMessage());
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Fits the longer source side to three fifths of the screen and keeps the aspect ratio. For
   * example, a 320x240 source on a 240-pixel-wide screen gives 144x108. The results are also
   * stored in imageWidth and imageHeight.
   */
  private Image scaleImage(Image source)
  {
    this.sourceWidth = source.getWidth();
    this.sourceHeight = source.getHeight();
    if (this.sourceWidth > this.sourceHeight)
    {
      this.imageWidth = (3 * com.quavovia.Roshan.Animator.screenWidth / 5);
      this.imageHeight = (this.imageWidth * this.sourceHeight / this.sourceWidth);
    }
    else
    {
      this.imageHeight = (3 * com.quavovia.Roshan.Animator.screenHeight / 5);
      this.imageWidth = (this.imageHeight * this.sourceWidth / this.sourceHeight);
    }
    Image scaled = Image.createImage(this.imageWidth, this.imageHeight);
    Graphics scaledGraphics = scaled.getGraphics();
    // Copy one pixel at a time by clipping and offsetting the source image
    for (int i = 0; i < this.imageHeight; i++) {
      for (int j = 0; j < this.imageWidth; j++)
      {
        scaledGraphics.setClip(j, i, 1, 1);
        // Source pixel j*sourceWidth/imageWidth lands on destination column j. For 320 to 144,
        // j=10 draws the source at x=-12, so source pixel 22 falls inside the 1x1 clip. Anchor 20
        // is TOP|LEFT.
        scaledGraphics.drawImage(source, j - j * this.sourceWidth / this.imageWidth, i - i * this.sourceHeight / this.imageHeight, 20);
      }
    }
    // Returns an immutable copy of the mutable drawing buffer.
    return Image.createImage(scaled);
  }

  /**
   * Synchronized on this object. Exceptions other than the two caught kinds still pass through
   * finally and then end the thread.
   */
  public final void run()
  {
    // The finally block runs for every outcome, so the camera is released and the main screen
    // shown again, and the update call is made.
    synchronized (this)
    {
      try
      {
        if (this.sizeParams == null) {
          this.snapshot = this.videoControl.getSnapshot(null);
        } else {
          this.snapshot = this.videoControl.getSnapshot("encoding=jpeg" + this.sizeParams);
        }
        // Because state is set only after this line, paint never sees state 2 without a preview.
        this.previewImage = scaleImage(Image.createImage(this.snapshot, 0, this.snapshot.length));
        this.state = 2;
      }
      catch (SecurityException e)
      {
        // A denied camera permission shows fixed texts instead of the exception message.
        this.mainScreen.showMessage(com.quavovia.Roshan.Draw
                .getText(338), 43, com.quavovia.Roshan.Draw.getText(113), com.quavovia.Roshan.Animator.messageOptions, 1);
      }
      catch (MediaException e)
      {
        this.mainScreen.showMessage(e.toString(), com.quavovia.Roshan.Animator.errorType, com.quavovia.Roshan.Draw.getText(113), com.quavovia.Roshan.Animator.messageOptions, 2);
      }
      finally
      {
        releasePlayer();
        this.mainScreen.display.setCurrent(this.mainScreen);
        this.mainScreen.update(2147483647);
      }
    }
  }

  /**
   * Once the fields are null, calling again does nothing. If close throws, the exception is
   * dropped and both fields keep their values.
   */
  public final void releasePlayer()
  {
    try
    {
      if (this.player != null) {
        this.player.close();
      }
      this.player = null;
      this.videoControl = null;
    }
    catch (Exception e) {}
  }

  public final void paint(Graphics graphics)
  {
    com.quavovia.Roshan.Draw.drawBackground(graphics, 0, this.topOffset, 2, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight - this.topOffset);
    // Resets the clip to the whole screen before the header is drawn.
    graphics.setClip(0, 0, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight);
    Graphics headerGraphics = graphics;
    bi screen = this;
    // Header gradient, one color per row
    screen.rowColors = com.quavovia.Roshan.Draw.gradient(com.quavovia.Roshan.Draw.getColor(62), com.quavovia.Roshan.Draw.getColor(63), screen.topOffset);
    for (int i = 0; i < screen.topOffset; i++)
    {
      headerGraphics.setColor(screen.rowColors[i]);
      headerGraphics.drawLine(0, i, com.quavovia.Roshan.Animator.screenWidth + 1, i);
    }
    // Face 64, style 0 and size 8 are the proportional, plain and small font constants.
    headerGraphics.setFont(Font.getFont(64, 0, 8));
    headerGraphics.setColor(com.quavovia.Roshan.Draw.getColor(64));
    // Anchor 17 is TOP|HCENTER, and the y value centers the title vertically within the header
    // band.
    headerGraphics.drawString(com.quavovia.Roshan.Draw.getText(275), com.quavovia.Roshan.Animator.screenWidth / 2, screen.topOffset / 2 - com.quavovia.Roshan.Animator.fontHeight(headerGraphics) / 2, 17);
    if (this.state == 1)
    {
      graphics.setColor(com.quavovia.Roshan.Draw.getColor(48));
      graphics.drawString(com.quavovia.Roshan.Draw.getText(232), com.quavovia.Roshan.Animator.screenWidth / 2, com.quavovia.Roshan.Animator.screenHeight / 2 - (graphics.getFont().getHeight() + 4) / 2, 17);
    }
    else if (this.state == 2)
    {
      // Anchor 3 centers the preview on the screen.
      graphics.drawImage(this.previewImage, com.quavovia.Roshan.Animator.screenWidth / 2, com.quavovia.Roshan.Animator.screenHeight / 2, 3);
    }
    // The frame is drawn last so it sits over the content; any state other than 1 or 2 leaves the
    // middle blank.
    com.quavovia.Roshan.Draw.drawFrame(graphics, 0, this.topOffset, 2, com.quavovia.Roshan.Animator.screenWidth, com.quavovia.Roshan.Animator.screenHeight - this.topOffset);
  }

  public static void staticSuperCleaningRoutine() {}

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bi");
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
