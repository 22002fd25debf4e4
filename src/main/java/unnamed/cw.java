/*
 * Shows a live camera viewfinder in the canvas form, takes one snapshot on a separate thread and
 * turns it into a scaled preview that paint draws. The constructor picks the snapshot size from
 * setting 8, opens a capture player, adds its video item to canvas.form and starts it. run then
 * stores the JPEG bytes in snapshotData, builds preview with scaleImage and moves state from 1 to
 * 2. The player is closed if construction fails and again at the end of run, so each instance
 * takes one snapshot.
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

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.Resources;

import calrarel.CalraRel;

public final class cw extends Thread {

    private MainCanvas canvas;

    private VideoControl videoControl;

    private Player player;

    public byte[] snapshotData = null;

    private int scaledWidth;

    private int scaledHeight = -1;

    private int headerHeight;

    /* 1 while waiting for the snapshot, 2 once the preview image is ready */
    public int state = 1;

    private Image preview = null;

    private String sizeParams;

    private int sourceWidth = 0;

    private int sourceHeight = 0;

    private int[] headerGradient;

    static {
        CalraRel.classLoaded("cw");
    }

    public cw(MainCanvas canvas) throws Exception {
        this.canvas = canvas;
        // The header band that paint draws is six pixels taller than the title bar.
        this.headerHeight = MainCanvas.titleBarHeight + 6;
        // Setting values outside 0 to 8 match no case and leave sizeParams null, as does setting 0
        // on any deviceType other than 0; run then asks for the player's default snapshot.
        switch (MainCanvas.getSetting(8)) {
            case 0:
                if (MainCanvas.deviceType == 0) {
                    this.sizeParams = "&width=320&height=240";
                    break;
                } else {
                    this.sizeParams = null;
                    break;
                }
            case 1:
                this.sizeParams = "&width=120&height=160";
                break;
            case 2:
                this.sizeParams = "&width=240&height=320";
                break;
            case 3:
                this.sizeParams = "&width=288&height=352";
                break;
            case 4:
                this.sizeParams = "&width=480&height=640";
                break;
            case 5:
                this.sizeParams = "&width=160&height=120";
                break;
            case 6:
                this.sizeParams = "&width=320&height=240";
                break;
            case 7:
                this.sizeParams = "&width=352&height=288";
                break;
            case 8:
                this.sizeParams = "&width=640&height=480";
                break;
        }
        try {
            // these handsets only support the image capture locator
            if (MainCanvas.platform.indexOf("Nokia5300") == -1 && MainCanvas.platform.indexOf("Nokia6233") == -1 && MainCanvas.platform.indexOf("Nokia6085") == -1 && MainCanvas.platform.indexOf("Nokia6131") == -1 && MainCanvas.platform.indexOf("Nokia5310") == -1) {
                this.player = Manager.createPlayer("capture://video");
            } else {
                this.player = Manager.createPlayer("capture://image");
            }
            // The player must be realized before getControl can return the VideoControl.
            this.player.realize();
            this.videoControl = (VideoControl) ((Controllable) this.player).getControl("VideoControl");
            // Mode 0 is VideoControl.USE_GUI_PRIMITIVE, so with a null argument the call returns
            // an LCDUI Item that the form can hold.
            this.canvas.form.append((Item) this.videoControl.initDisplayMode(0, null));
            if (MainCanvas.deviceType == 1) {
                if (MainCanvas.platform.indexOf("EricssonW300c") >= 0) {
                    this.videoControl.setDisplaySize(116, 108);
                } else {
                    this.videoControl.setDisplaySize(120, 160);
                }
            }
            this.player.start();
        } catch (Exception e) {
            // Frees the camera before rethrowing; the new Exception keeps only the message, not
            // the original type or stack trace.
            closePlayer();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Nearest-neighbour scaling: the longer side becomes three fifths of the matching screen size
     * and the other side keeps the aspect ratio, with square images taking the portrait branch.
     * Each target pixel is drawn through a 1x1 clip, with the source shifted so that the mapped
     * source pixel lands on it. Example: a 320x240 image on a 240-wide screen gives 144x108, and
     * target x 10 maps to source x 3200/144 = 22, so the image is drawn at x -12.
     */
    private Image scaleImage(Image image) {
        boolean z;
        this.sourceWidth = image.getWidth();
        this.sourceHeight = image.getHeight();
        if (this.sourceWidth > this.sourceHeight) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            this.scaledWidth = (MainCanvas.screenWidth * 3) / 5;
            this.scaledHeight = (this.scaledWidth * this.sourceHeight) / this.sourceWidth;
        } else {
            this.scaledHeight = (MainCanvas.screenHeight * 3) / 5;
            this.scaledWidth = (this.scaledHeight * this.sourceWidth) / this.sourceHeight;
        }
        Image createImage = Image.createImage(this.scaledWidth, this.scaledHeight);
        Graphics graphics = createImage.getGraphics();
        for (int i = 0; i < this.scaledHeight; i++) {
            for (int i2 = 0; i2 < this.scaledWidth; i2++) {
                graphics.setClip(i2, i, 1, 1);
                // Anchor 20 is TOP|LEFT.
                graphics.drawImage(image, i2 - ((this.sourceWidth * i2) / this.scaledWidth), i - ((this.sourceHeight * i) / this.scaledHeight), 20);
            }
        }
        // Returns an immutable copy of the mutable drawing buffer.
        return Image.createImage(createImage);
    }

    public final void run() {
        // Runs under this object's lock, so code synchronized on the same instance waits until the
        // snapshot and cleanup finish.
        synchronized (this) {
            try {
                if (this.sizeParams == null) {
                    this.snapshotData = this.videoControl.getSnapshot(null);
                } else {
                    this.snapshotData = this.videoControl.getSnapshot("encoding=jpeg" + this.sizeParams);
                }
                this.preview = scaleImage(Image.createImage(this.snapshotData, 0, this.snapshotData.length));
                // Reached only when both the snapshot and the decode succeed; on an exception
                // state stays 1 and paint keeps showing the waiting text.
                this.state = 2;
            } catch (SecurityException e) {
                this.canvas.showAlert(Resources.getText(338), 43, Resources.getText(113), MainCanvas.alertTarget, 1);
            } catch (MediaException e2) {
                this.canvas.showAlert(e2.toString(), MainCanvas.errorAlertType, Resources.getText(113), MainCanvas.alertTarget, 2);
            } finally {
                // Runs on success and on failure: it frees the camera, puts the canvas back on the
                // display and asks it to repaint.
                closePlayer();
                this.canvas.display.setCurrent(this.canvas);
                this.canvas.refresh(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * With no player this just clears the fields. An exception from close is swallowed, and then
     * player and videoControl keep their values because the assignments are skipped.
     */
    public final void closePlayer() {
        try {
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
            this.videoControl = null;
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics dc) {
        Resources.drawPanel(dc, 0, this.headerHeight, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - this.headerHeight);
        dc.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The gradient is rebuilt on every paint, with one colour for each header row.
        this.headerGradient = Resources.makeGradient(Resources.getColor(62), Resources.getColor(63), this.headerHeight);
        for (int line = 0; line < this.headerHeight; line++) {
            dc.setColor(this.headerGradient[line]);
            dc.drawLine(0, line, MainCanvas.screenWidth + 1, line);
        }
        // Proportional face, plain style, small size.
        dc.setFont(Font.getFont(64, 0, 8));
        dc.setColor(Resources.getColor(64));
        // Anchor 17 is TOP|HCENTER; the y value centres the font height in the header band.
        dc.drawString(Resources.getText(275), MainCanvas.screenWidth / 2, (this.headerHeight / 2) - (MainCanvas.fontHeight(dc) / 2), 17);
        if (this.state == 1) {
            dc.setColor(Resources.getColor(48));
            dc.drawString(Resources.getText(232), MainCanvas.screenWidth / 2, (MainCanvas.screenHeight / 2) - ((dc.getFont().getHeight() + 4) / 2), 17);
        } else if (this.state == 2) {
            // Anchor 3 centres the preview on the screen in both directions.
            dc.drawImage(this.preview, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        }
        Resources.finishPanel(dc, 0, this.headerHeight, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - this.headerHeight);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cw");
    }

    public static void staticSuperCleaningRoutine() {}
}
