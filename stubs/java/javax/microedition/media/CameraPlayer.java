/*
 * Stand-in camera (see README): a Player with a VideoControl whose viewfinder is an ImageItem and
 * whose snapshot is a picture drawn on request (sky, ground and the time it was taken), encoded as
 * PNG, or JPEG when "encoding=jpeg" is asked for, at the asked "width" and "height".
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {
    private int state = UNREALIZED;
    private int width = 160;
    private int height = 120;

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    /**
     * Sets PREFETCHED from any state, even UNREALIZED or CLOSED; in JSR-135, stop does nothing
     * unless the player is started and throws IllegalStateException once it is closed.
     */
    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    /**
     * Always returns 0 without seeking; in JSR-135 this sets and returns the actual media time.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/png";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no PlayerListener events are ever delivered, unlike JSR-135, which
     * reports events such as STARTED and STOPPED.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") || type.endsWith("GUIControl") ? this : null;
    }

    /** The viewfinder: an item showing what a snapshot would show now. */
    public Object initDisplayMode(int mode, Object arg) {
        try {
            byte[] png = picture(width, height, "png");
            return new ImageItem(null, Image.createImage(png, 0, png.length), ImageItem.LAYOUT_CENTER, "camera");
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public byte[] getSnapshot(String type) throws MediaException {
        if (state == CLOSED || state == UNREALIZED) {
            throw new MediaException("camera not started");
        }
        String params = type == null ? "" : type;
        try {
            return picture(param(params, "width", 320), param(params, "height", 240), params.indexOf("encoding=jpeg") >= 0 ? "jpg" : "png");
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
    }

    private static int param(String params, String name, int fallback) {
        int at = params.indexOf(name + "=");
        if (at < 0) {
            return fallback;
        }
        int end = params.indexOf('&', at);
        return Integer.parseInt(params.substring(at + name.length() + 1, end < 0 ? params.length() : end));
    }

    private static byte[] picture(int width, int height, String format) throws java.io.IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x87ceeb));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x3c8c3c));
        g.fillRect(0, height * 2 / 3, width, height);
        g.setColor(Color.yellow);
        g.fillOval(width / 8, height / 8, height / 4, height / 4);
        g.setColor(Color.black);
        g.drawString(new java.util.Date().toString(), 4, height - 6);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }
}
