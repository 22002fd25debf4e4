/*
 * A pop-up list of ChoiceOption items for one form choice. selectedIndex is the chosen option,
 * marked with an icon and read back when the form is submitted; cursorIndex is the highlighted
 * row. The window firstVisibleIndex..lastVisibleIndex shows at most FormScreen.visibleRows rows.
 * moveUp and moveDown wrap around at either end, and jumpToSelected places the window around the
 * selected option. Both rely on the clamp helpers to derive one end of the window from the other.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import com.quavovia.Roshan.Screen;
import com.quavovia.Roshan.Ui;

final class ScrollableList
{
	/**
	 * Left null by the constructor, so code in the package must assign it before painting or
	 * moving.
	 */
	Vector items;
	int selectedIndex = 0;
	/**
	 * cursorIndex moves with navigation, while selectedIndex changes only when a caller sets it.
	 */
	int cursorIndex = 0; 
	private int firstVisibleIndex = 0;
	private int lastVisibleIndex = 0;
	int width;
	int startY; // coord for first entry

	int padding;
	String label;

	static
	{
		CalraRel.classLoaded("s");
	}

	/**
	 * Keeps the label, startY, width and the last argument (as padding). The window indices stay 0
	 * until jumpToSelected or a move sets them.
	 */
	ScrollableList(String label, int count, int startY, int maxLines,
			int width, Vector startSelectedIndices, int multiFlag)
	{
		this.label = label;
		this.startY = startY;
		selectedIndex = 0;
		items = null;
		this.width = width;
		this.padding = multiFlag;
	}

	public final void paint(Graphics g)
	{

		int height = FormScreen.visibleRows
				* FormScreen.rowHeight;
		int x = Screen.screenWidth - width - 4;
		int y = 0;
		// A list shorter than the screen is anchored at startY and moved up whole rows until it
		// fits. With rowHeight 20, 3 items, startY 200, screenHeight 208 and titleBarEndY 20, the
		// bottom edge goes 260, 240, 220, then 200 < 208, so y = 200 - 60 = 140.
		if (items.size() * FormScreen.rowHeight < Screen.screenHeight)
		{
			// shift the list up until its bottom fits on screen
			int lines = 0;
			while ((startY + items.size() * FormScreen.rowHeight - (lines)
					* FormScreen.rowHeight >= Screen.screenHeight
					+ Screen.titleBarEndY - FormScreen.rowHeight))
			{
				lines++;
			}
			y = startY - FormScreen.rowHeight * lines;
		}
		else
		{
			// A longer list is centred on the screen using the height of a full page of rows.
			y = Screen.screenHeight / 2
					- height / 2 + 2;
		}
		int startXOrigLft = x;
		int startYOrig = y;
		for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
		{
			if (i == cursorIndex)
			{
				g.setColor(Ui.color(55));
			}
			else
			{
				g.setColor(Ui.color(54));
			}
			g.fillRect(x, y, width, FormScreen.rowHeight);
			if (i == cursorIndex)
			{
				g.setColor(Ui.color(56));
			}
			else
			{
				g.setColor(Ui.color(57));
			}
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			// The label is clipped so it leaves room for the selection icon, which sits in the
			// first rowHeight pixels of the row.
			g.drawString(Screen.clipText(((ChoiceOption) items
					.elementAt(i)).label, width - 4 - FormScreen.rowHeight, g), x
					+ 4 + 12, y, Graphics.TOP
					| Graphics.LEFT);
			if (i == selectedIndex)
			{
				Ui.drawIcon(g, 1, x + FormScreen.rowHeight
						/ 2 - 6, y + (FormScreen.rowHeight - 12) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			y += FormScreen.rowHeight;
		}
		
		CalraRel.out
				.println(new StringBuffer("firstVisible = ").append(
						this.firstVisibleIndex).append(" lastVisible = ").append(
						this.lastVisibleIndex).toString());
		// The arrows show only when items lie outside the window.
		if (this.firstVisibleIndex != 0)
		{
			Ui.drawUpArrow(g, Screen.screenWidth - 2 - 13,
					startYOrig);
		}
		if (this.lastVisibleIndex != items.size() - 1)
		{
			Ui.drawDownArrow(g, Screen.screenWidth - 2 - 13,
					y - 11);
		}
		g.setColor(Ui.color(58));
		// The frame is sized to the visible rows only, so a short list gets a short box.
		g.drawRect(startXOrigLft, startYOrig, width, (this.lastVisibleIndex
				- this.firstVisibleIndex + 1)
				* FormScreen.rowHeight);
	}

	/**
	 * Steps down inside the window. At the window's bottom row it scrolls by one; at the very last
	 * item it wraps to the top. With visibleRows 4, 6 items, a window of 0..3 and the cursor on 3,
	 * one step gives cursor 4 and a window of 1..4.
	 */
	public final void moveDown()
	{
		if (cursorIndex == lastVisibleIndex)
		{
			if (this.lastVisibleIndex == items.size() - 1)
			{
				this.firstVisibleIndex = 0;
				cursorIndex = 0;
				clampBottomFromTop(); // lastVisible
			}
			else
			{
				cursorIndex++;
				this.lastVisibleIndex++;
				clampTopFromBottom(); // firstVisible
			}
		}
		else
		{
			cursorIndex++;
		}
	}

	/**
	 * The mirror of moveDown: from the top row of the first page it wraps to the last item, with
	 * the window ending there.
	 */
	public final void moveUp()
	{
		if (cursorIndex == firstVisibleIndex)
		{
			if (this.firstVisibleIndex == 0)
			{
				cursorIndex = items.size() - 1;
				this.lastVisibleIndex = items.size() - 1;
				clampTopFromBottom(); // firstVisible
			}
			else
			{
				cursorIndex--;
				this.firstVisibleIndex--;
				clampBottomFromTop(); // lastVisible
			}
		}
		else
		{
			cursorIndex--;
		}
	}

	/**
	 * A selection within the first page shows the window from item 0. Otherwise the selection
	 * becomes the bottom row: with visibleRows 4 and selection 6, the window is 3..6.
	 */
	public final void jumpToSelected()
	{
		cursorIndex = selectedIndex; 
		if (cursorIndex < FormScreen.visibleRows)
		{ 
			firstVisibleIndex = 0;
			clampBottomFromTop(); // lastVisible
		}
		else
		{
			lastVisibleIndex = cursorIndex;
			clampTopFromBottom(); // firstVisible
		}
	}

	private void clampTopFromBottom()
	{
		// firstVisibleIndex = max(0, lastVisibleIndex - (visibleRows - 1)).
		if ((this.lastVisibleIndex - (FormScreen.visibleRows - 1))
				<= 0)
		{
			this.firstVisibleIndex = 0;
		}
		else
		{
			this.firstVisibleIndex = this.lastVisibleIndex
					- (FormScreen.visibleRows - 1);
		}
	}

	private void clampBottomFromTop()
	{
		// lastVisibleIndex = min(size - 1, firstVisibleIndex + visibleRows - 1); an empty list
		// gives -1.
		if ((this.firstVisibleIndex + (FormScreen.visibleRows - 1))
				>= items.size() - 1)
		{
			this.lastVisibleIndex = items.size() - 1;
		}
		else
		{
			this.lastVisibleIndex = this.firstVisibleIndex
					+ (FormScreen.visibleRows - 1);
		}
	}
	/**
	 * Repeats the static initializer's call; the cleanup routine here has an empty body.
	 */
	public static void staticClinitSuperClone(){CalraRel.classLoaded("s");
		}public static void staticSuperCleaningRoutine(){
	}
}
