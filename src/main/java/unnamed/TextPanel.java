/*
 * Holds title, text and hint strings with a width and line limit, but drawBox draws only text,
 * inside a bevelled border and, when editable, an outline maxWidth wide. A running width decides
 * each character's position and line. Characters past the last allowed line are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/*
  TextPanel.java

  Draws a text box of a given size and lays its text out
  character by character, wrapping at a max width and
  stopping after a max number of lines.
*/
final class TextPanel {
  public String title, text, hint;
  /**
   * maxWidth is in pixels and also sets the width of the editable outline; maxLines counts lines
   * starting from one.
   */
  public int maxLines = 1, maxWidth = 5;

  static {
    CalraRel.classLoaded("br");
  }

  public final void drawBox(Graphics g, int x0, int y0, int x1, int y1, boolean editable) {
    com.quavovia.Roshan.Draw.drawBevelBorder(g, x0, x1, y0, y1, 
	com.quavovia.Roshan.Draw.getConfigInt(52), com.quavovia.Roshan.Draw.getConfigInt(53));

    if (editable) com.quavovia.Roshan.Draw.drawOutlineRect(g, x0, x0 + maxWidth, y0, y1);

    // draw text
    if (text != null && text.length() > 0) {
      g.setColor(com.quavovia.Roshan.Draw.getConfigInt(120));
      g.setFont(Font.getFont(64, 0, 8));
      Font f = g.getFont();
      char[] c = new char[text.length()];
      text.getChars(0, text.length(), c, 0);

      // iterate through the given string, and lay out the text left 
      // to right, wrapping at max width and stopping after max number of lines
      int w = 0;
      int line = 1;
      int y = y0 + 1;
      int x = x0 + 2;
      for (int i = 0; i < c.length; i++) {
        char ch = c[i];
        int cw = f.charWidth(ch);

        // line width exceeded - try to go to new line 
        if ((w = w + cw) > maxWidth) {
          // Returning here drops the rest of the text once the last allowed line is full.
          if (line >= maxLines) return;
          line++;
          y += f.getHeight() + 1;
          x = x0 + 2;
          w = cw;
        }

        // draw char
        g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
        // x is rebuilt from the line width rather than advanced, so it is always x0+2 plus the
        // width already drawn on this line.
        x = w + x0 + 2;
      }
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("br");
  }

  public static void staticSuperCleaningRoutine() {}
}
