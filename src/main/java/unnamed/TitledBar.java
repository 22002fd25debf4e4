/*
 * Paints a header box whose width is the text's width in the small proportional font plus 10
 * pixels. The box is filled one line at a time from a gradient between two palette colors, gets a
 * focus mark when focused, and the text is drawn 6 pixels in from the left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TitledBar {
  String title;
  
  String text;
  
  static {
    CalraRel.classLoaded("l");
  }
  
  public TitledBar(String title, String text) {
    this.title = title;
    this.text = text;
  }
  
  public final void paintHeader(Graphics graphics, int left, int top, int limit, int bottom, boolean focused) {
    int right = left + Font.getFont(64, 0, 8).stringWidth(this.text) + 10;
    com.quavovia.Roshan.Painter.drawBox(graphics, left, right, top, bottom, com.quavovia.Roshan.Painter.color(52), com.quavovia.Roshan.Painter.color(53));
    int[] colors = com.quavovia.Roshan.Painter.gradient(com.quavovia.Roshan.Painter.color(18), com.quavovia.Roshan.Painter.color(19), bottom - top - 1);
    int shade = 0, y = top + 1;
    while (y <= bottom - 1) {
      graphics.setColor(colors[shade++]);
      graphics.drawLine(left + 1, y, right - 1, y);
      y++;
    } 
    if (focused) {
      com.quavovia.Roshan.Painter.drawFocus(graphics, left, right, top, bottom);
      // Focused painting also records Painter setting 129 in HeaderState.focusSetting.
      HeaderState.focusSetting = com.quavovia.Roshan.Painter.setting(129);
    } 
    graphics.setColor(com.quavovia.Roshan.Painter.color(20));
    graphics.setFont(Font.getFont(64, 0, 8));
    // Only text is drawn; the stored title is not used by this method.
    graphics.drawString(this.text, left + 6, top + 1, Graphics.TOP | Graphics.LEFT);
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("l");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
