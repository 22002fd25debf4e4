/*
 * Paints one input field box with its text, breaking onto a new line character by character
 * whenever a line would pass maxWidth pixels and stopping after maxLines lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil2;

import calrarel.CalraRel;

final class df {

    public String text;
    public int maxLines = 1;
    public int maxWidth = 5;
    public String name;
    public String hint;

    static {
        CalraRel.classLoaded("df");
    }

    /**
     * right and bottom size the background, but the focus frame spans only maxWidth from x.
     */
    public final void paint(Graphics graphics, int x, int y, int right, int bottom, boolean focused) {
        GraphicsUtil2.drawFieldBackground(graphics, x, right, y, bottom, GraphicsUtil2.getResourceSize(52), GraphicsUtil2.getResourceSize(53));
        if (focused) {
            GraphicsUtil2.drawRectFrame(graphics, x, x + this.maxWidth, y, bottom);
        }
        if (this.text != null && this.text.length() > 0) {
            graphics.setColor(GraphicsUtil2.getResourceSize(120));
            graphics.setFont(Font.getFont(64, 0, 8));
            Font font = graphics.getFont();
            char[] chars = new char[this.text.length()];
            this.text.getChars(0, this.text.length(), chars, 0);
            // draw character by character, wrapping at maxWidth for at most maxLines lines
            int lineWidth = 0;
            int line = 1;
            int drawY = y + 1;
            int drawX = x + 2;
            for (int index = 0; index < chars.length; ++index) {
                char ch = chars[index];
                int charWidth = font.charWidth(ch);
                // Example: with maxWidth 20 and 6-pixel characters, widths run 6, 12 and 18, and
                // the fourth character makes 24, so it starts line two with lineWidth 6. With the
                // default maxLines of 1, painting stops there and the rest of the text stays
                // hidden.
                if ((lineWidth += charWidth) > this.maxWidth) {
                    if (line >= this.maxLines) {
                        return;
                    }
                    ++line;
                    drawY += font.getHeight() + 1;
                    lineWidth = charWidth;
                    drawX = x + 2;
                }
                graphics.drawChar(ch, drawX, drawY, 20);
                // The next x comes from the running line width, so each character advances by its
                // own width.
                drawX = lineWidth + x + 2;
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("df");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
