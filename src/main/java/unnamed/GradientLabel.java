/*
 * Draws a single-line text button: a bevelled box whose width comes from the text, filled with a
 * vertical two-color gradient, then outlined and paired with a status string when selected, with
 * the text drawn last on top.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;

import calrarel.CalraRel;

public final class GradientLabel {
    String key;
    String text;

    static {
        CalraRel.classLoaded("gp");
    }

    public GradientLabel(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public final void drawButton(Graphics graphics, int left, int top, int width, int bottom, boolean selected) {
        // The right edge depends only on the text: its width plus 10 pixels, which leaves 4 pixels
        // after the text, since the text starts 6 pixels in.
        int right = left + Font.getFont(64, 0, 8).stringWidth(this.text) + 10;
        GraphicsUtil.drawBevelBox(graphics, left, right, top, bottom, GraphicsUtil.getResourceInt(52), GraphicsUtil.getResourceInt(53));
        // One color per interior pixel row: for top 10 and bottom 20 there are 9 colors, used by
        // the loop for y = 11 to 19.
        int[] colors = GraphicsUtil.interpolateColors(GraphicsUtil.getResourceInt(18), GraphicsUtil.getResourceInt(19), bottom - top - 1);
        int colorIndex = 0;
        int y = 1 + top;

        // Vertical gradient fill, one line per color
        while (y <= bottom - 1) {
            graphics.setColor(colors[colorIndex++]);
            graphics.drawLine(left + 1, y, right - 1, y);
            ++y;
        }

        if (selected) {
            GraphicsUtil.drawRectOutline(graphics, left, right, top, bottom);
            // Painting a selected button also writes a localized string into the static
            // PageView.statusText.
            PageView.statusText = GraphicsUtil.getLocalizedString(129);
        }

        graphics.setColor(GraphicsUtil.getResourceInt(20));
        graphics.setFont(Font.getFont(64, 0, 8));
        graphics.drawString(this.text, left + 6, top + 1, 20);
    }

    /**
     * Repeats the class-load call made by the static block.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gp");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
