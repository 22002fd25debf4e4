/*
 * Keeps a vector of ScrollEntry rows and a window over them, firstVisible..lastVisible, where
 * scrollOffset hides the top part of the first row. The move and scroll methods shift a cursor
 * through the rows, and paint draws the window inside a panel. computeLastVisible fills the window
 * downward from its top row and computeFirstVisible fills it upward from its bottom row; the
 * navigation methods set one end and call the other to derive the rest. Type-2 rows are wrapped
 * text lines: movePrevious scrolls over them in a group mode rather than landing the cursor on
 * them. The layout values are static and shared by every instance, and scrolling and painting lock
 * on entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import com.quavovia.Roshan.Screen;
import com.quavovia.Roshan.Ui;

public final class MessageScroller
{
	private static Font font;
	/**
	 * Static, so the most recently built instance sets the widths every instance uses.
	 */
	private static int textWidth;
	private static int wrapWidth;

	private static int counterWidth;
	public boolean pending = false;
	/**
	 * -1 means no row is selected yet; moveNext treats this as a request to start from the top.
	 */
	public int cursor = -1;
	/**
	 * -1 means the window has not been set up; paint then draws only the empty panel.
	 */
	public int firstVisible = -1;
	private int lastVisible = -1;
	private int groupStart = -1;
	private boolean inGroup = false;
	/**
	 * Pixels of the firstVisible row hidden above the scroll area.
	 */
	private int scrollOffset = 0;
	private static int lineHeight;
	public Vector entries;

	static
	{
		CalraRel.classLoaded("o");
		font = Screen.screenGraphics.getFont();
		textWidth = Screen.screenWidth - 4;
		wrapWidth = 0;
		counterWidth = 0;
	}

	public MessageScroller()
	{
		// Set only here, and reset to 0 by staticSuperCleaningRoutine, so a new instance must be
		// built before rows are added again.
		lineHeight = Screen.textHeight + 6;
		textWidth = Screen.screenWidth - 4;
		textWidth -= 4;
		entries = new Vector();
		// For a 176-pixel screen, textWidth ends at 168 and wrapWidth at 148 before the counter
		// width is taken off.
		wrapWidth = textWidth - 8 - 12;
		// Room for a right-hand counter as wide as "(25/25)" in the small font is taken off the
		// width used to clip titles.
		counterWidth = Screen.smallFont.stringWidth("(25/25)");
		wrapWidth -= counterWidth;
	}

	public final void addEntry(int type, String data, String textAfter)
	{
		// Every row is lineHeight + 4 tall; for a textHeight of 14 that is 24 pixels.
		int h_step = lineHeight + 4;
		if (type == 2)
		{
			// type 2 entries are word-wrapped into one entry per line
			Vector lines = Ui.wrapText(data, font, textWidth, " ,.!?:;", 5);
			// Each wrapped line becomes its own row with no right-hand text, so it scrolls one
			// line at a time.
			for (int i = 0; i < lines.size(); i++)
			{
				ScrollEntry e;
				(e = new ScrollEntry(type, String.valueOf(lines.elementAt(i)), null)).height = h_step;
				entries.addElement(e);
			}
		}
		else
		{
			ScrollEntry e;
			(e = new ScrollEntry(type, data, textAfter)).height = h_step;
			entries.addElement(e);
		}
	}

	/**
	 * Sums row heights from firstVisible and stops at the first row that reaches scrollAreaHeight,
	 * which counts as the last row even if it is cut off, or at the final row. With 24-pixel rows
	 * and an area of 100, the sums run 24, 48, 72, 96, and the next row gives 120, so lastVisible
	 * is firstVisible + 4. firstVisible must already be a valid index.
	 */
	public final void computeLastVisible()
	{
		int s = 0;

		for (int i = firstVisible; i < entries.size(); i++)
		{
			if (((ScrollEntry) entries.elementAt(i)).height + s >= Screen.scrollAreaHeight)
			{
				lastVisible = i;
				break;
			}
			else
			{
				s += ((ScrollEntry) entries.elementAt(i)).height;
				if (i == entries.size() - 1)
				{
					lastVisible = i;
					break;
				}
			}
		}
	}

	/**
	 * Sums row heights upward from lastVisible. The row that overflows becomes firstVisible, and
	 * its hidden part plus 4 becomes scrollOffset. With 24-pixel rows and an area of 110, the sum
	 * is 96 and the next row gives 120, so the offset is 120 - 110 + 4 = 14. Reaching row 0
	 * without overflow sets the offset to 0.
	 */
	private void computeFirstVisible()
	{
		int s = 0;

		for (int i = lastVisible; i >= 0; i--)
		{
			if (((ScrollEntry) entries.elementAt(i)).height + s >= Screen.scrollAreaHeight)
			{
				scrollOffset = s + ((ScrollEntry) entries.elementAt(i)).height
						- Screen.scrollAreaHeight + 4;
				firstVisible = i;
				break;
			}
			else
			{
				s += ((ScrollEntry) entries.elementAt(i)).height;
				if (i == 0)
				{
					scrollOffset = 0;
					firstVisible = i;
					break;
				}
			}
		}
	}

	/**
	 * A row counts as visible only when it is fully shown. Inner rows always are; the first row is
	 * only when nothing is scrolled off; the last row is only when the window's total height minus
	 * scrollOffset fits the area.
	 */
	private boolean isVisible(int index)
	{
		int h = 0 - scrollOffset;
		if (entries.size() > 0)
		{
			if (index == -1)
				return false;
			if (index > firstVisible && index < lastVisible)
				return true;
			if (index == firstVisible && scrollOffset == 0)
				return true;
			if (index == lastVisible)
			{
				for (int q = firstVisible; q <= lastVisible; q++)
					h += ((ScrollEntry) entries.elementAt(q)).height;
				if (h > Screen.scrollAreaHeight)
					return false;
				else
					return true;
			}
		}
		return false;
	}

	public final ScrollEntry getEntry(int index)
	{
		return (ScrollEntry) entries.elementAt(index);
	}

	/**
	 * Picks the first row that is not wrapped text, without touching the window. If every row is
	 * type 2, the cursor stays where it was.
	 */
	public final void moveToFirstSelectable()
	{
		if (entries.size() > 0)
			for (int i = 0; i < entries.size(); i++)
			{
				if (((ScrollEntry) entries.elementAt(i)).type != 2)
				{
					cursor = i;
					return;
				}
			}
	}

	/**
	 * Returns true when the cursor or the window changed. The first call resets the window to the
	 * top and selects row 0, whatever its type.
	 */
	public final boolean moveNext()
	{
		if (entries.size() > 0)
		{
			if (cursor == -1)
			{
				scrollOffset = 0;
				firstVisible = 0;
				cursor = 0;
				computeLastVisible();
				return true;
			}
			if (isVisible(cursor))
			{
				if (inGroup)
				{
					inGroup = false;
					groupStart = -1;
				}
				// On the last row nothing moves, which lets the caller know the end was reached.
				if (cursor == entries.size() - 1)
				{
					return false;
				}
				else
					cursor++;
				// A row that is only partly shown after the step becomes the bottom of the window,
				// and the top is worked out upward from it.
				if (!isVisible(cursor))
				{
					lastVisible = cursor;
					computeFirstVisible();
				}
				return true;
			}
			else if (!isVisible(cursor))
			{
				// Brings an off-screen cursor back as the top row; the first computeFirstVisible
				// result is overwritten by the lines that follow.
				lastVisible = cursor;
				computeFirstVisible();
				scrollOffset = 0;
				firstVisible = cursor;
				computeLastVisible();
				return true;
			}
		}
		return false;
	}

	/**
	 * Moving up onto a wrapped-text row does not move the cursor. Instead it enters group mode,
	 * and each further press scrolls the view up one text line until groupStart reaches 0, when
	 * false is returned. moveNext leaves group mode.
	 */
	public final boolean movePrevious()
	{
		if (entries.size() > 0)
		{
			if (cursor == -1)
			{
				return false;
			}
			else
			{
				if (isVisible(cursor))
				{
					if (cursor > 0)
					{
						if (inGroup)
						{
							if (groupStart > 0)
							{
								groupStart--;
								firstVisible = groupStart;
								scrollOffset = 0;
								computeLastVisible();
								return true;
							}
							else
							{
								return false;
							}
						}
						else if (getEntry(cursor - 1).type == 2)
						{
							inGroup = true;
							groupStart = cursor - 1;
							// Only ever moves the window up to show the text line, never down.
							if (firstVisible > groupStart)
							{
								firstVisible = groupStart;
							}
							scrollOffset = 0;
							computeLastVisible();
							return true;
						}
						else
						{
							inGroup = false;
							groupStart = -1;
						}
						cursor--;
						if (!isVisible(cursor))
						{
							firstVisible = cursor;
							scrollOffset = 0;
							computeLastVisible();
						}
						return true;
					}
					return false;
				}
				else if (!isVisible(cursor))
				{
					// An off-screen cursor is shown again as the bottom row of the window.
					lastVisible = cursor;
					computeFirstVisible();
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * If the cursor is not on the bottom row, it jumps there and the window is worked out upward
	 * from that row. Otherwise the view pages down: the old bottom row becomes the top, a new
	 * bottom is computed, and the cursor follows it. With no window (lastVisible -1, cursor -1),
	 * nothing changes.
	 */
	public final void scrollToBottom()
	{
		synchronized (entries)
		{

			if (cursor != lastVisible)
			{
				cursor = lastVisible;
				computeFirstVisible();
			}
			else if (lastVisible >= 0)
			{
				firstVisible = lastVisible;
				cursor = lastVisible;
				computeLastVisible();
				cursor = lastVisible;
				computeFirstVisible();

			}
		}
	}

	/**
	 * Paging up mirrors scrollToBottom. Once the view is at the very top, the cursor goes to row
	 * 1, not row 0, unless row 0 is the only row.
	 */
	public final void scrollToTop()
	{
		synchronized (entries)
		{

			// No window has been built yet, so there is nothing to page.
			if (firstVisible < 0)
			{
				return;
			}
			if (firstVisible == 0)
			{
				scrollOffset = 0;
				// Returning here skips computeLastVisible, leaving the window as it is.
				if (cursor == 1)
				{
					return;
				}
				else
				{
					cursor = entries.size() > 1 ? 1 : 0;
				}
			}
			else if (cursor == firstVisible)
			{
				// Pages up: the current top row becomes the bottom and a new top is computed
				// upward. computeFirstVisible can set scrollOffset again after it was cleared.
				scrollOffset = 0;
				cursor = firstVisible;
				lastVisible = firstVisible;
				computeFirstVisible();
				if (firstVisible != 0)
				{
					cursor = firstVisible;
				}
				else
				{
					cursor = 1;
				}
			}
			else
			{
				// The cursor was inside the window, so it only moves to the window's top row; the
				// window itself does not move.
				scrollOffset = 0;
				if (firstVisible != 0)
				{
					cursor = firstVisible;
				}
				else
				{
					cursor = 1;
				}
				computeLastVisible();
				return;
			}
			computeLastVisible();
		}
	}

	/**
	 * Draws rows from firstVisible to lastVisible, starting scrollOffset pixels above the area's
	 * top edge. Type 1 is a selectable item with an icon, a clipped title, right-aligned text and
	 * a dotted rule; type 2 is a filled text line; type 3 is an action row chosen by matching its
	 * text against Ui.text strings. Rows of any other type draw nothing but still use up their
	 * height.
	 */
	public final void paint(Graphics g)
	{
		synchronized (entries)
		{

			Ui.beginPanel(g, 0, Screen.titleBarEndY, 2,
					Screen.screenWidth, Screen.screenHeight
							- Screen.titleBarEndY);
			int tempY = Screen.titleBarEndY + 2 - scrollOffset;

			if (entries.size() > 0 && firstVisible >= 0)
			{
				for (int i = firstVisible; i <= lastVisible; i++)
				{
					ScrollEntry e = (ScrollEntry) entries.elementAt(i);
					switch (e.type)
					{
					case 1:
						if (i==cursor){
						g.setColor(Ui.color(106));
						g.fillRect(0, tempY, Screen.screenWidth, e.height);
						}
						// Anchor 20 is Graphics.TOP | LEFT and 24 is TOP | RIGHT, following the
						// MIDP anchor values.
						Ui.drawIcon(g, 57,
								4, tempY + e.height / 2 - 6, 20);
						if (i == cursor)
						{
							g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
									Font.STYLE_BOLD, Font.SIZE_SMALL));
							g.setColor(Ui.color(104));
						}
						else
						{
							g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
									Font.STYLE_PLAIN, Font.SIZE_SMALL));
							g.setColor(Ui.color(103));
						}
						g.drawString(Screen.clipText(e.text, wrapWidth, g),
								18, tempY + e.height / 2
										- Screen.fontHeight(g) / 2 - 1, 20);
						g.setColor(Ui.color(105));
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								Font.STYLE_PLAIN, Font.SIZE_SMALL));
						// rightText is drawn right-aligned 4 pixels from the edge. drawString
						// rejects a null string, so type-1 rows need non-null right text.
						g.drawString(e.rightText, Screen.screenWidth - 2
								- 2, tempY + e.height / 2 - Screen.fontHeight(g)
								/ 2 - 1, 24);
						g.setColor(Ui.color(125));
                        
                        g.setStrokeStyle(Graphics.DOTTED);
                        g.drawLine(2, tempY+4+ lineHeight, 2 + Screen.screenWidth, tempY+4+ lineHeight);
                        g.setStrokeStyle(Graphics.SOLID);  
                        
						break;
					case 2:
						g.setColor(Ui.color(100));
						g.fillRect(0, tempY, Screen.screenWidth, e.height);
						g.setColor(Ui.color(101));
						g
								.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
										Font.STYLE_PLAIN, Font.SIZE_SMALL));
						g
								.drawString(e.text, 
										4, tempY + e.height / 2
												- Screen.fontHeight(g) / 2 - 1, 20);
						break;
					case 3:
						// A type-3 row with null text draws nothing, not even the cursor
						// highlight.
						if (e.text != null)
						{
							if (i == cursor)
							{
								g.setColor(Ui.color(106));
								g.fillRect(0, tempY, Screen.screenWidth,
										e.height);
								g.setFont(Font.getFont(
										Font.FACE_PROPORTIONAL,
										Font.STYLE_BOLD, Font.SIZE_SMALL));
							}
							else
							{
								g.setFont(Font.getFont(
										Font.FACE_PROPORTIONAL,
										Font.STYLE_PLAIN, Font.SIZE_SMALL));
							}
							// Rows are matched by string equality with localized texts. A type-3
							// row that matches none of them gets only the highlight when it holds
							// the cursor.
							if (e.text.equals(Ui.text(193)))
							{
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(193),
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2
												- lineHeight
												/ 2, 24);
								Ui.drawIcon(g, 48,
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2 - 6, 20);
                                
								g.setColor(Ui.color(125));
                                g.setStrokeStyle(Graphics.DOTTED);
                                g.drawLine(2, tempY+4+ lineHeight, Screen.screenWidth, tempY+4+ lineHeight);
                                g.setStrokeStyle(Graphics.SOLID);
                              
							}
							else if (e.text.equals(Ui.text(259)))
							{
								Ui.drawIcon(g, 51,
										4, tempY + e.height / 2 - 6, 20);
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(259),
										18, tempY + e.height / 2
												- lineHeight
												/ 2 - 1, 20);
								g.setColor(Ui.color(125));
                                
                                g.setStrokeStyle(Graphics.DOTTED);
                                g.drawLine(2, tempY+4+ lineHeight, Screen.screenWidth, tempY+4+ lineHeight);
                                g.setStrokeStyle(Graphics.SOLID); 
                        
							}
							
							else if (e.text.equals(Ui.text(85)))
							{
								Ui.drawIcon(g, 50,
										4, tempY + e.height / 2 - 6, 20);
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(85),
										18, tempY + e.height / 2
												- lineHeight
												/ 2 - 1, 20);
							}
							else if (e.text.equals(Ui.text(205)))
							{
								Ui.drawIcon(g, 48,
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2 - 6, 20);
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(205), Screen.screenWidth
										- 2 - 2 - 2 - 12,
										tempY + e.height / 2
												- lineHeight
												/ 2 - 1, 24);
							}
							else if (e.text.equals(Ui.text(229)))
							{
								Ui.drawIcon(g, 49,
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2 - 6, 20);
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(229), Screen.screenWidth
										- 2 - 2 - 2 - 12,
										tempY + e.height / 2
												- lineHeight
												/ 2 - 1, 24);
							}
							else if (e.text.equals(Ui.text(304)))
							{
								g.setColor(Ui.color(102));
								g.drawString(Ui.text(304),
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2
												- lineHeight
												/ 2, 24);
								Ui.drawIcon(g, 48,
										Screen.screenWidth - 2 - 2 - 12,
										tempY + e.height / 2 - 6, 20);
                                
								g.setColor(Ui.color(125));
                                g.setStrokeStyle(Graphics.DOTTED);
                                g.drawLine(2, tempY+4+ lineHeight, Screen.screenWidth, tempY+4+ lineHeight);
                                g.setStrokeStyle(Graphics.SOLID);
							}						

						}
						break;
					}
					// tempY advances by the row's height for every row, whatever was drawn.
					tempY += e.height;
				}
				// The up arrow shows whenever something lies above the view: earlier rows, or a
				// top row that is partly scrolled off.
				if (firstVisible != 0
						|| (firstVisible == 0 && scrollOffset != 0))
				{
					Ui.drawUpArrow(g, Screen.screenWidth - 2 - 12,
							Screen.titleBarEndY + 2);
				}
				// The down arrow shows when rows remain below, or when the final row is cut off at
				// the bottom.
				if (lastVisible < entries.size() - 1
						|| (lastVisible == entries.size() - 1 && !isVisible(lastVisible)))
				{
					Ui.drawDownArrow(g, Screen.screenWidth - 2 - 12,
							Screen.screenHeight - 2 - 12);
				}
			}

			Ui
					.endPanel(g, 0, Screen.titleBarEndY,
							2, Screen.screenWidth, Screen.screenHeight
									- Screen.titleBarEndY);
		}
	}

	/**
	 * Redoes the static initializer so the shared layout values can be rebuilt after cleanup.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("o");
		font = Screen.screenGraphics.getFont();
		textWidth = Screen.screenWidth - 4;
		wrapWidth = 0;
		counterWidth = 0;
	}

	/**
	 * Clears all the shared layout values; lineHeight stays 0 until a new instance is built.
	 */
	public static void staticSuperCleaningRoutine()
	{
		font = null;
		textWidth = 0;
		wrapWidth = 0;
		counterWidth = 0;
		lineHeight = 0;
	}
}
