/*
 * Draws a pop-up menu at the right edge of the screen, showing at most PageView.visibleLines rows
 * of LabelValue options. cursor is the highlighted row and selectedIndex is the chosen row, which
 * is marked with an icon; firstVisible..lastVisible is the range of rows drawn. moveDown and
 * moveUp move the cursor, wrapping between the ends, and shift the range through alignTopToBottom
 * or alignBottomToTop, while resetToSelected returns the cursor to selectedIndex. items starts as
 * null and must be assigned before painting or moving.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;

import calrarel.CalraRel;

final class OptionMenu {
	int cursor;
	int width;
	int scrollPosition;
	String title;
	Vector items;
	int selectedIndex;
	int rowHeight;
	private int firstVisible;
	private int lastVisible;

	OptionMenu(String title, int unusedX, int scrollPosition, int unusedHeight, int width, Vector options, int rowHeight) {
		this.selectedIndex = 0;
		this.cursor = 0;
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.title = title;
		// The y position where paint first tries to place the top of the menu.
		this.scrollPosition = scrollPosition;
		this.selectedIndex = 0;
		this.items = null;
		this.width = width;
		this.rowHeight = rowHeight;
	}

	/**
	 * If all rows together are shorter than the screen, the menu starts at scrollPosition and is
	 * raised one row at a time until it clears screenHeight + contentTop - lineSpacing; otherwise
	 * it is centred on a box visibleLines rows tall. For example, with scrollPosition 200, 5
	 * items, lineSpacing 20, screenHeight 220 and contentTop 20, the bottom goes 300, 280, 260,
	 * 240, 220 and then 200, so the shift is 5 and y is 100.
	 */
	public final void paint(Graphics g) {
		int menuHeight = PageView.visibleLines * PageView.lineSpacing;
		int truncatedLength = 0;
		int x = MainCanvas.screenWidth - this.width - 4;
		int y;
		if (this.items.size() * PageView.lineSpacing < MainCanvas.screenHeight) {
			// Shift the menu up row by row until it fits above the bottom edge
			int shift;
			for (shift = 0; this.scrollPosition + this.items.size() * PageView.lineSpacing - shift * PageView.lineSpacing >= MainCanvas.screenHeight + MainCanvas.contentTop - PageView.lineSpacing;
					++shift) {
			}

			y = this.scrollPosition - shift * PageView.lineSpacing;
		} else {
			y = MainCanvas.screenHeight / 2 - menuHeight / 2 + 2;
		}

		int startY = y;

		for (int row = this.firstVisible; row <= this.lastVisible; ++row) {
			if (row == this.cursor) {
				g.setColor(GraphicsUtil.getResourceInt('7'));
			} else {
				g.setColor(GraphicsUtil.getResourceInt('6'));
			}

			g.fillRect(x, y, this.width, PageView.lineSpacing);

			if (row == this.cursor) {
				g.setColor(GraphicsUtil.getResourceInt('8'));
			} else {
				g.setColor(GraphicsUtil.getResourceInt('9'));
			}

			g.setFont(Font.getFont(64, 0, 8));
			// Labels are cut to the width minus the icon column and drawn 16 pixels in, clear of
			// the selection icon.
			g.drawString(MainCanvas.truncateText(((LabelValue) this.items.elementAt(row)).label, this.width - 4 - PageView.lineSpacing, g), x + 4 + 12, y, 20);
			if (row == this.selectedIndex) {
				GraphicsUtil.drawIconFromSheet(g, 1, x + PageView.lineSpacing / 2 - 6, y + (PageView.lineSpacing - 12) / 2, 20);
			}

			y += PageView.lineSpacing;
		}

		CalraRel.out.println("firstVisible = " + this.firstVisible + " lastVisible = " + this.lastVisible);
		if (this.firstVisible != 0) {
			GraphicsUtil.drawStatusIcon(g, MainCanvas.screenWidth - 2 - 13, startY);
		}

		if (this.lastVisible != this.items.size() - 1) {
			GraphicsUtil.drawStatusIconAlt(g, MainCanvas.screenWidth - 2 - 13, y - 11);
		}

		g.setColor(GraphicsUtil.getResourceInt(':'));
		// The border spans exactly the rows drawn.
		g.drawRect(x, startY, this.width, (this.lastVisible - this.firstVisible + 1) * PageView.lineSpacing);
	}

	/**
	 * At the last shown row, the cursor either wraps to row 0 with the range rebuilt from the top,
	 * or extends the range down by one and pulls firstVisible along. Elsewhere, only the cursor
	 * moves.
	 */
	public final void moveDown() {
		if (this.cursor == this.lastVisible) {
			if (this.lastVisible == this.items.size() - 1) {
				this.firstVisible = 0;
				this.cursor = 0;
				this.alignBottomToTop();
			} else {
				++this.cursor;
				++this.lastVisible;
				this.alignTopToBottom();
			}
		} else {
			++this.cursor;
		}

	}

	/**
	 * Mirrors moveDown. From the first shown row, the cursor either wraps to the last item with
	 * the range ending there, or slides the range up by one.
	 */
	public final void moveUp() {
		if (this.cursor == this.firstVisible) {
			if (this.firstVisible == 0) {
				this.cursor = this.items.size() - 1;
				this.lastVisible = this.items.size() - 1;
				this.alignTopToBottom();
			} else {
				--this.cursor;
				--this.firstVisible;
				this.alignBottomToTop();
			}
		} else {
			--this.cursor;
		}

	}

	/**
	 * A selection within the first visibleLines rows keeps the range at the top, and a later
	 * selection becomes the last shown row. For example, with visibleLines 4 and selectedIndex 6,
	 * lastVisible is 6 and firstVisible is 3.
	 */
	public final void resetToSelected() {
		this.cursor = this.selectedIndex;
		if (this.cursor < PageView.visibleLines) {
			this.firstVisible = 0;
			this.alignBottomToTop();
		} else {
			this.lastVisible = this.cursor;
			this.alignTopToBottom();
		}

	}

	/**
	 * Clamps the start of the range at 0.
	 */
	private void alignTopToBottom() {
		if (this.lastVisible - (PageView.visibleLines - 1) <= 0) {
			this.firstVisible = 0;
		} else {
			this.firstVisible = this.lastVisible - (PageView.visibleLines - 1);
		}

	}

	/**
	 * Clamps the end at the last item, so short lists show every row.
	 */
	private void alignBottomToTop() {
		if (this.firstVisible + (PageView.visibleLines - 1) >= this.items.size() - 1) {
			this.lastVisible = this.items.size() - 1;
		} else {
			this.lastVisible = this.firstVisible + (PageView.visibleLines - 1);
		}

	}

	public static void staticSuperCleaningRoutine() {
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("gw");
	}

	static {
		CalraRel.classLoaded("gw");
	}
}
