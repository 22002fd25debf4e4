/*
 * Opens the device camera as a viewfinder item on the canvas camera form. When run as a thread, it
 * grabs one snapshot, keeps its bytes in snapshotData and builds a preview scaled to three fifths
 * of the screen. The constructor picks snapshot size arguments from setting 8, then creates,
 * realizes and starts the player, releasing it if any step fails. run needs videoControl from a
 * successful constructor, and on every outcome it releases the player and hands control back to
 * the canvas. paint reads state to choose between the waiting text (1) and the centered preview
 * (2).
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
import com.quavovia.Roshan.UiUtil;
import calrarel.CalraRel;

/**
 * Shows the camera viewfinder, takes a snapshot and paints a scaled preview of it.
 */
public final class CameraSnapshot2 extends Thread {

    private MainCanvas canvas;

    private VideoControl videoControl;

    private Player player;

    /**
     * Encoded bytes returned by getSnapshot; stays null if capture fails.
     */
    public byte[] snapshotData = null;

    private int previewWidth;

    /**
     * Starts at -1 and is only assigned in scaleToPreview.
     */
    private int previewHeight = -1;

    /**
     * Height of the gradient header strip: one text line plus 6 pixels.
     */
    private int headerHeight;

    /**
     * 1 while waiting for the snapshot, 2 once previewImage is ready; paint switches on it.
     */
    public int state = 1;

    /**
     * Set only when capture and scaling both succeed, just before state becomes 2.
     */
    private Image previewImage = null;

    /**
     * Size arguments appended to the snapshot encoding, or null for the default.
     */
    private String sizeParams;

    /**
     * Width of the captured image.
     */
    private int imageWidth = 0;

    /**
     * Height of the captured image.
     */
    private int imageHeight = 0;

    /**
     * Rebuilt on every paint call, one color per header row.
     */
    private int[] gradientColors;

    static {
        CalraRel.classLoaded("ek");
    }

    public CameraSnapshot2(MainCanvas canvas_) {
        canvas = canvas_;
        headerHeight = MainCanvas.lineHeight + 6;
        // Cases 1 to 4 request portrait sizes and 5 to 8 landscape; a setting outside 0 to 8
        // leaves sizeParams null, so getSnapshot uses the device default.
        switch (MainCanvas.getSetting(8)) {
            case 0: {
                // For setting 0 only deviceType 0 gets a fixed 320x240; other devices keep the
                // default.
                if (MainCanvas.deviceType == 0) {
                    sizeParams = "&width=320&height=240";
                } else {
                    sizeParams = null;
                }
                break;
            }
            case 1: {
                sizeParams = "&width=120&height=160";
                break;
            }
            case 2: {
                sizeParams = "&width=240&height=320";
                break;
            }
            case 3: {
                sizeParams = "&width=288&height=352";
                break;
            }
            case 4: {
                sizeParams = "&width=480&height=640";
                break;
            }
            case 5: {
                sizeParams = "&width=160&height=120";
                break;
            }
            case 6: {
                sizeParams = "&width=320&height=240";
                break;
            }
            case 7: {
                sizeParams = "&width=352&height=288";
                break;
            }
            case 8: {
                sizeParams = "&width=640&height=480";
                break;
            }
        }
        try {
            // These models are opened with the image capture locator instead of video
            if ((MainCanvas.platform.indexOf("Nokia5300") == -1)
                            && (MainCanvas.platform.indexOf("Nokia6233") == -1)
                            && (MainCanvas.platform.indexOf("Nokia6085") == -1)
                            && (MainCanvas.platform.indexOf("Nokia6131") == -1)
                            && (MainCanvas.platform.indexOf("Nokia5310") == -1))
                player = Manager.createPlayer("capture://video");
            else
                player = Manager.createPlayer("capture://image");
            // The player must be realized before getControl can return the VideoControl.
            player.realize();
            videoControl = (VideoControl) ((Controllable) player)
                            .getControl("VideoControl");
            // With USE_GUI_PRIMITIVE and a null argument, initDisplayMode returns an LCDUI Item,
            // which becomes the viewfinder on the camera form.
            canvas.cameraForm.append((Item) videoControl.initDisplayMode(
                            VideoControl.USE_GUI_PRIMITIVE, null));
            // Only deviceType 1 gets an explicit viewfinder size, 116x108 for one platform and
            // 120x160 otherwise.
            if (MainCanvas.deviceType == 1) {
                if (MainCanvas.platform.indexOf("EricssonW300c") >= 0)
                    videoControl.setDisplaySize(116, 108);
                else
                    videoControl.setDisplaySize(120, 160);

            }
            // Starting the player shows the live viewfinder that run later captures from.
            player.start();
        } catch (Exception e) {
            // The player is closed before rethrowing, so a failed constructor does not leave the
            // camera open; only the original exception's message is carried on.
            releasePlayer();
            throw sneakyThrow(new Exception(e.getMessage()));
        }
    }

    /**
     * Scales the image to three fifths of the screen, keeping its aspect ratio.
     */
    private Image scaleToPreview(Image image) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Landscape images are fitted to 3/5 of screen width, all others (square included) to 3/5
        // of screen height. For example, 640x480 on a 240x320 screen gives 144 wide and
        // 144*480/640 = 108 high.
        if (imageWidth > imageHeight) {
            previewWidth = 3 * MainCanvas.screenWidth / 5;
            previewHeight = previewWidth * imageHeight / imageWidth;
        } else {
            previewHeight = 3 * MainCanvas.screenHeight / 5;
            previewWidth = previewHeight * imageWidth / imageHeight;
        }
        Image previewImage_ = Image.createImage(previewWidth, previewHeight);
        Graphics gl = previewImage_.getGraphics();
        int x, y;
        // Nearest-neighbour scaling: each target pixel is clipped and the source drawn shifted under it
        for (y = 0; y < previewHeight; y++) {
            for (x = 0; x < previewWidth; x++) {
                gl.setClip(x, y, 1, 1);
                // The offset puts source pixel x*imageWidth/previewWidth under target pixel x. For
                // example, x = 10 with 640 over 144 gives source 44, drawn at 10 - 44 = -34.
                gl.drawImage(image, x - x * imageWidth / previewWidth, y - y
                                * imageHeight / previewHeight,
                                Graphics.LEFT | Graphics.TOP);
            }
        }
        // Image.createImage(Image) returns an immutable copy of the mutable buffer.
        image = Image.createImage(previewImage_);
        return image;
    }

    /**
     * Takes the snapshot and builds its preview.
     */
    public final void run() {
        // Holds this object's monitor for the whole capture, so other code synchronized on this
        // instance waits until the preview is built and the player released.
        synchronized (this) {
            try {
                // A null sizeParams passes null to getSnapshot for the default encoding; otherwise
                // JPEG at the chosen size is requested, e.g. encoding=jpeg&width=320&height=240.
                if (sizeParams == null) {
                    snapshotData = videoControl.getSnapshot(null);
                } else {
                    snapshotData = videoControl
                                    .getSnapshot(("encoding=jpeg" + sizeParams));
                }
                // Decoding and scaling also set imageWidth, imageHeight, previewWidth and
                // previewHeight; state becomes 2 only after both succeed.
                previewImage = scaleToPreview(Image.createImage(snapshotData,
                                0, snapshotData.length));
                state = 2;
            } catch (SecurityException e) {
                // getSnapshot throws SecurityException when capture is not permitted; state stays
                // 1.
                canvas.showMessage(
                                UiUtil
                                                .getText(338),
                                43,
                                UiUtil
                                                .getText(113),
                                MainCanvas.dialogOwner, 1);
            } catch (MediaException e) {
                // The MediaException text is shown with MainCanvas.errorCode; exceptions of other
                // types, such as a failed decode, are not caught here but still run the finally
                // block.
                canvas
                                .showMessage(
                                                e.toString(),
                                                MainCanvas.errorCode,
                                                UiUtil
                                                                .getText(113),
                                                MainCanvas.dialogOwner, 2);
            } finally {
                // Runs on every outcome. The camera is released and the
                // canvas shown again before handleAction.
                releasePlayer();
                canvas.display.setCurrent(canvas);
                canvas.handleAction(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Closes the player and drops the video control.
     */
    public final void releasePlayer() {
        // Can be called more than once: with player null only the fields are cleared. If close
        // throws, the exception is swallowed and the two assignments after it are skipped.
        try {
            if (player != null) {
                player.close();
            }
            player = null;
            videoControl = null;
        } catch (Exception e) {
        }
    }

    /**
     * Paints the header and either the waiting text or the preview.
     */
    public final void paint(Graphics g) {
        UiUtil.drawBackground(g, 0, headerHeight, 2,
                        MainCanvas.screenWidth, MainCanvas.screenHeight
                                        - headerHeight);
        // The clip is reset to the whole screen so the header rows above headerHeight can be
        // drawn.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gradientColors = UiUtil.createGradient(
                        UiUtil.getColor(
                                        62),
                        UiUtil
                                        .getColor(63),
                        headerHeight);
        // One horizontal line per header row, each in its own gradient color; the line runs one
        // pixel past screenWidth to reach the last column.
        for (int i = 0; i < headerHeight; i++) {
            g.setColor(gradientColors[i]);
            g.drawLine(0, i, MainCanvas.screenWidth + 1, i);
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL));
        g
                        .setColor(UiUtil
                                        .getColor(64));
        // The title is centered horizontally and placed so its middle sits at half the header
        // height.
        g.drawString(UiUtil.getText(275),
                        MainCanvas.screenWidth / 2, headerHeight / 2
                                        - MainCanvas.getFontHeight(g) / 2, Graphics.HCENTER
                                        | Graphics.TOP);
        // Any state other than 1 or 2 leaves the body blank between background and overlay.
        switch (state) {
            case 1: {
                g.setColor(UiUtil.getColor(48));
                // The waiting text is centered vertically using the current font height plus 4.
                g.drawString(UiUtil.getText(232),
                                MainCanvas.screenWidth / 2, MainCanvas.screenHeight
                                                / 2
                                                - (g.getFont().getHeight() + 4)
                                                / 2, Graphics.HCENTER
                                                | Graphics.TOP);
                break;
            }
            case 2: {
                g.drawImage(previewImage, MainCanvas.screenWidth / 2,
                                MainCanvas.screenHeight / 2, Graphics.HCENTER
                                                | Graphics.VCENTER);
                break;
            }
        }
        // Drawn last, so the overlay lies over the waiting text or preview.
        UiUtil.drawOverlay(g, 0, headerHeight, 2,
                        MainCanvas.screenWidth, MainCanvas.screenHeight
                                        - headerHeight);
    }

    /**
     * Makes the same classLoaded call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ek");
    }

    public static void staticSuperCleaningRoutine() {}

    /**
     * Throws a checked exception from a constructor that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and a checked exception can leave a method
        // that declares no throws; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

}
