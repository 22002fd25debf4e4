/*
 * Draws one tab: a bordered box as wide as its caption plus 10 pixels, filled line by line with a
 * gradient, with the caption on top. Drawing the active tab also adds a selection mark and sets
 * HtmlPage.statusText.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.Draw;
import calrarel.CalraRel;

public final class Tab {
	String title;

	String caption;

	static {
		CalraRel.classLoaded("bz");
	}

	public Tab(String title, String caption) {
		this.title = title;
		this.caption = caption;
	}

	/**
	 * The height parameter is used as the bottom y coordinate of the tab, not as a size.
	 */
	public final void drawTab(Graphics g, int xpos, int ypos, int dummy, int height, boolean active) {

		int width = Font.getFont(64, 0, 8).stringWidth(caption) + 10;

		Draw.drawBorder(g, xpos, xpos + width, ypos, height, Draw.color(52), Draw.color(53));

		// Asks for height - ypos - 1 colours, one for each line filled from ypos + 1 to height -
		// 1.
		int[] colors = Draw.gradient(Draw.color(18), Draw.color(19), height - ypos - 1);

		int index = 0;

		// fill the tab line by line with the gradient
		for (int i = (ypos + 1); i <= height - 1; i++) {
			g.setColor(colors[index++]);
			g.drawLine(xpos + 1, i, (xpos + width - 1), i);
		}

		if (active) {
			Draw.drawSelection(g, xpos, xpos + width, ypos, height);

			HtmlPage.statusText = Draw.text(129);

		}

		g.setColor(Draw.color(20));
		g.setFont(Font.getFont(64, 0, 8));
		g.drawString(caption, xpos + 6, (ypos + 1), 20);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bz");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
