/*
 * Captures a piece of text together with the font style, font size and color that the given
 * Graphics context holds at construction, so the text can be drawn again with those settings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TextStyle {
	static {
		CalraRel.classLoaded("dc");
	}

	public int style = 0;

	public String text;

	public int color;

	public int size;

	TextStyle(Graphics g, String t) {
		style = g.getFont().getStyle();
		text = t;
		color = g.getColor();
		size = g.getFont().getSize();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("dc");
	}

	public static void staticSuperCleaningRoutine() {

	}
}
