/*
 * Opens the device camera, shows its live viewfinder in the host form, and on its own thread takes
 * one JPEG snapshot that it scales to fit three fifths of the screen. The constructor chooses a
 * size query from setting 8 and then creates, realizes and starts the player, so run() must come
 * after it. run() stores the bytes, builds the scaled image and moves state from 1 to 2. Whether
 * it succeeds or not, it releases the player, gives the display back to the host and calls
 * finishTask. drawPreview reads state and snapshotImage to draw either a text string or the scaled
 * picture under a gradient header.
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

import com.quavovia.Roshan.MainCanvas4;
import com.quavovia.Roshan.RenderUtil;
import calrarel.CalraRel;

public final class CameraCapture2 extends Thread {
    private MainCanvas4 host;
    private VideoControl videoControl;
    private Player player;
    /**
     * Raw bytes from getSnapshot; stays null until run() captures.
     */
    public byte[] snapshot = null;
    private int targetWidth;
    private int targetHeight = -1;
    private int headerHeight;
    /**
     * 1 while waiting and 2 once snapshotImage is ready; a failed capture leaves it at 1.
     */
    public int state = 1;
    private Image snapshotImage = null;
    /**
     * Suffix added after "encoding=jpeg"; null makes run() ask for the device default format.
     */
    private String sizeParams;
    private int sourceWidth = 0;
    private int sourceHeight = 0;
    private int[] gradientColors;

    static {
        CalraRel.classLoaded("ah");
    }

    public CameraCapture2(MainCanvas4 host) {
        this.host = host;
        // Header rows for the gradient, and the top offset of the panel drawn in drawPreview.
        headerHeight = MainCanvas4.barHeight + 6;

        // Setting values outside 0 to 8, and case 0 when cameraMode is not 0, leave sizeParams
        // null.
        switch (MainCanvas4.readSetting(8)) {
            case 0:
                if (MainCanvas4.cameraMode == 0) {
                    sizeParams = "&width=320&height=240";
                } else {
                    sizeParams = null;
                }
                break;
            case 1:
                sizeParams = "&width=120&height=160";
                break;
            case 2:
                sizeParams = "&width=240&height=320";
                break;
            case 3:
                sizeParams = "&width=288&height=352";
                break;
            case 4:
                sizeParams = "&width=480&height=640";
                break;
            case 5:
                sizeParams = "&width=160&height=120";
                break;
            case 6:
                sizeParams = "&width=320&height=240";
                break;
            case 7:
                sizeParams = "&width=352&height=288";
                break;
            case 8:
                sizeParams = "&width=640&height=480";
                break;
        }

        try {
            // These Nokia models only capture through the image locator
            if (MainCanvas4.deviceModel.indexOf("Nokia5300") == -1 && MainCanvas4.deviceModel.indexOf("Nokia6233") == -1
                            && MainCanvas4.deviceModel.indexOf("Nokia6085") == -1
                            && MainCanvas4.deviceModel.indexOf("Nokia6131") == -1
                            && MainCanvas4.deviceModel.indexOf("Nokia5310") == -1) {
                this.player = Manager.createPlayer("capture://video");
            } else {
                this.player = Manager.createPlayer("capture://image");
            }

            this.player.realize();
            this.videoControl = (VideoControl) ((Controllable) this.player).getControl("VideoControl");
            // Display mode 0 is USE_GUI_PRIMITIVE, so this returns an Item that becomes the
            // viewfinder in the host form.
            this.host.form.append((Item) this.videoControl.initDisplayMode(0, null));
            if (MainCanvas4.cameraMode == 1) {
                if (MainCanvas4.deviceModel.indexOf("EricssonW300c") >= 0) {
                    this.videoControl.setDisplaySize(116, 108);
                } else {
                    this.videoControl.setDisplaySize(120, 160);
                }
            }

            // The player is started here so the viewfinder is live before run() takes the
            // snapshot.
            this.player.start();
        } catch (Exception ex) {
            // The player is closed before the error leaves. Only the message is carried over into
            // a plain checked Exception.
            this.releasePlayer();
            throw rethrow(new Exception(ex.getMessage()));
        }
    }

    /**
     * The longer side becomes 3/5 of the matching screen side and the other side keeps the aspect
     * ratio. For example, a 640x480 source on a 240-wide screen gives targetWidth 144 and
     * targetHeight 144*480/640 = 108. Square images take the height branch.
     */
    private Image scaleImage(Image image) {
        sourceWidth = image.getWidth();
        sourceHeight = image.getHeight();
        if (sourceWidth > sourceHeight) {
            targetWidth = 3 * MainCanvas4.screenWidth / 5;
            targetHeight = targetWidth * sourceHeight / sourceWidth;
        } else {
            targetHeight = 3 * MainCanvas4.screenHeight / 5;
            targetWidth = targetHeight * sourceWidth / sourceHeight;
        }

        Image copy = Image.createImage(targetWidth, targetHeight);
        Graphics graphics = copy.getGraphics();

        // Nearest-neighbour scaling: copy one source pixel per target pixel through a 1x1 clip
        for (int y = 0; y < targetHeight; ++y) {
            for (int x = 0; x < targetWidth; ++x) {
                graphics.setClip(x, y, 1, 1);
                int srcX = x * sourceWidth / targetWidth;
                int srcY = y * sourceHeight / targetHeight;
                // Drawing at this offset puts source pixel (srcX, srcY) under the clip. For
                // example, x=10 with 640/144 gives srcX 44, so the image is drawn at -34.
                int dstX = x - srcX;
                int dstY = y - srcY;
                graphics.drawImage(image, dstX, dstY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Makes an immutable copy of the mutable buffer for drawImage.
        Image result = Image.createImage(copy);
        return result;
    }

    public final void run() {
        // The lock on this covers the whole capture, decode and cleanup.
        synchronized (this) {
            try {
                if (this.sizeParams == null) {
                    this.snapshot = this.videoControl.getSnapshot(null);
                } else {
                    this.snapshot = this.videoControl
                                    .getSnapshot(new StringBuffer("encoding=jpeg").append(this.sizeParams).toString());
                }

                Image image = Image.createImage(this.snapshot, 0, this.snapshot.length);

                snapshotImage = scaleImage(image);
                // Reached only after the decode and the scaling both succeed.
                this.state = 2;
            } catch (SecurityException securityError) {
                this.host.showAlert(RenderUtil.getString(338), 43, RenderUtil.getString(113),
                                MainCanvas4.errorLevel, 1);
            } catch (MediaException mediaError) {
                this.host.showAlert(mediaError.toString(), MainCanvas4.warnLevel, RenderUtil.getString(113),
                                MainCanvas4.errorLevel, 2);
            } finally {
                // Runs even when capture fails, so the camera is freed and the host screen
                // replaces the viewfinder screen.
                this.releasePlayer();
                this.host.display.setCurrent(this.host);
                this.host.finishTask(Integer.MAX_VALUE);
            }
        }
    }

    public final void releasePlayer() {
        // Repeated calls only close once, because the fields are cleared. If close() throws, the
        // fields stay set and the error is ignored.
        try {
            if (this.player != null) {
                this.player.close();
            }

            this.player = null;
            this.videoControl = null;
        } catch (Exception ex) {
        }
    }

    public final void drawPreview(Graphics graphics) {
        // Paired with the popPanel call at the end, which uses the same arguments.
        RenderUtil.pushPanel(graphics, 0, this.headerHeight, 2, MainCanvas4.screenWidth,
                        MainCanvas4.screenHeight - this.headerHeight);
        // Opens the clip to the full screen so the header rows above the panel can be drawn.
        graphics.setClip(0, 0, MainCanvas4.screenWidth, MainCanvas4.screenHeight);
        Graphics g = graphics;
        CameraCapture2 self = this;

        // Recomputed on every draw, with one colour per header row.
        self.gradientColors = RenderUtil.makeGradient(RenderUtil.getColor(62), RenderUtil.getColor(63),
                        self.headerHeight);

        for (int y = 0; y < self.headerHeight; ++y) {
            g.setColor(self.gradientColors[y]);
            g.drawLine(0, y, MainCanvas4.screenWidth + 1, y);
        }

        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(RenderUtil.getColor(64));
        // The title sits centred vertically in the header.
        g.drawString(RenderUtil.getString(275), MainCanvas4.screenWidth / 2,
                        self.headerHeight / 2 - MainCanvas4.getTextHeight(g) / 2, Graphics.HCENTER | Graphics.TOP);

        // A text string is drawn centred while waiting. Once state is 2, the scaled image is
        // centred on the screen.
        if (this.state == 1) {
            graphics.setColor(RenderUtil.getColor(48));
            graphics.drawString(RenderUtil.getString(232), MainCanvas4.screenWidth / 2,
                            MainCanvas4.screenHeight / 2 - (graphics.getFont().getHeight() + 4) / 2,
                            Graphics.HCENTER | Graphics.TOP);
        } else if (this.state == 2) {
            graphics.drawImage(this.snapshotImage, MainCanvas4.screenWidth / 2, MainCanvas4.screenHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
        }

        RenderUtil.popPanel(graphics, 0, headerHeight, 2, MainCanvas4.screenWidth,
                        MainCanvas4.screenHeight - this.headerHeight);
    }

    /**
     * Repeats the class-load report made by the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ah");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked. The RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }

}
