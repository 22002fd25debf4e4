/*
 * Draws a gradient box with an optional selection mark and wraps text inside it one character at a
 * time, at most lineWidth pixels per line and maxLines lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.DrawUtils;

import calrarel.CalraRel;

final class d {

    public String key;

    public String text;

    public String value;

    public int maxLines = 1;

    public int lineWidth = 5;

    static {
        CalraRel.classLoaded("d");
    }

    public final void draw(Graphics dc, int x, int y, int width, int height, boolean backSelected) {
        DrawUtils.fillGradientBox(dc, x, width, y, height, DrawUtils.getColor(52), DrawUtils.getColor(53));
        if (backSelected) {
            DrawUtils.drawSelection(dc, x, x + lineWidth, y, height);
        }
        if (this.text != null && this.text.length() > 0) {
            dc.setColor(DrawUtils.getColor(120));
            dc.setFont(Font.getFont(64, 0, 8));
            Font f = dc.getFont();
            char[] lineData = new char[this.text.length()];
            this.text.getChars(0, this.text.length(), lineData, 0);
            int drawStyle = 1;
            int charX = 0;
            // currentWidth holds the top y of the current text line, and charX the pixels already
            // used on that line.
            int currentWidth = y + 1;
            int charX2 = x + 2;
            int i = 0;
            // wrap character by character, stopping after maxLines lines
            while (i < lineData.length) {
                char c = lineData[i];
                int charWidth = f.charWidth(c);
                int newWidth = charX + charWidth;
                // Example: with lineWidth 20 and 6-pixel characters, the first three are drawn at
                // x+2, x+8 and x+14. The fourth gives 24 > 20, so it starts a new line one font
                // height plus one pixel lower, or drawing ends if maxLines lines are used. With
                // the defaults of 5 and 1, a first character wider than 5 pixels means nothing is
                // drawn.
                if (newWidth > this.lineWidth) {
                    if (drawStyle >= this.maxLines) {
                        return;
                    }
                    drawStyle++;
                    currentWidth += f.getHeight() + 1;
                    newWidth = charWidth;
                    charX2 = x + 2;
                }
                dc.drawChar(c, charX2, currentWidth, 20);
                charX2 = x + newWidth + 2;
                i++;
                charX = newWidth;
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("d");
    }

    public static void staticSuperCleaningRoutine() {}
}
