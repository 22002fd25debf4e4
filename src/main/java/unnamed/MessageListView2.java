/*
 * Lays out and draws a vertically scrolling list of message rows. addItem builds MessageItem rows,
 * wrapping type 2 text into one row per line. The navigation methods then move selectedIndex and
 * keep the window topIndex..bottomIndex and a pixel scrollOffset consistent: computeVisibleEnd
 * fills downward from the top and computeTopOffset fills upward from the bottom. paint draws only
 * that window and adds markers when content lies above or below it. selectFirstSelectable skips
 * type 2 rows, and movePrevious uses inGroup and groupStart to reveal a type 2 row above the
 * selection without moving the selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;

import calrarel.CalraRel;

public final class MessageListView2 {
	public boolean enabled;
	/**
	 * MessageItem rows in display order. The scrolling and paint methods also use this vector as
	 * their lock.
	 */
	public Vector items;
	/**
	 * Is -1 until something is selected, and otherwise is an index into items.
	 */
	public int selectedIndex;
	/**
	 * First row drawn, or -1 before the first layout; paint draws no rows while it is negative.
	 */
	public int topIndex;
	/**
	 * Last row drawn, set by computeVisibleEnd or assigned directly before computeTopOffset runs.
	 */
	private int bottomIndex;
	/**
	 * Topmost row revealed above the selection by movePrevious, or -1 when there is none; it only
	 * matters while inGroup is true.
	 */
	private int groupStart;
	private boolean inGroup;
	/**
	 * Pixels by which the top row is pushed above the content area; paint subtracts it from the
	 * starting y.
	 */
	private int scrollOffset;
	/**
	 * Row step taken from the font height plus 6; each added row is this value plus 4 pixels tall.
	 */
	private static int separatorOffset;

	static {
		CalraRel.classLoaded("gs");
	}

	/**
	 * Font used to measure line breaks when type 2 text is wrapped.
	 */
	private static Font labelFont = MainCanvas.fontSource.getFont();
	/**
	 * Wrap width for text rows; the constructor narrows it to the screen width minus 8.
	 */
	private static int labelWidth = MainCanvas.screenWidth - 2 - 2;
	private static int textMaxWidth = 0;
	private static int counterWidth = 0;

	/**
	 * Resets the selection and the window to -1 and derives the shared sizes from the current
	 * screen. labelWidth becomes screenWidth - 8, and textMaxWidth leaves 20 pixels of margin plus
	 * room for a counter as wide as "(25/25)". For example, a 240 pixel screen with a 40 pixel
	 * counter gives labelWidth 232 and textMaxWidth 172.
	 */
	public MessageListView2() {
		this.enabled = false;
		this.topIndex = -1;
		this.bottomIndex = -1;
		this.selectedIndex = -1;
		this.groupStart = -1;
		this.inGroup = false;
		this.scrollOffset = 0;
		// This field and the sizing fields are static, so each new instance overwrites them for
		// every instance.
		this.separatorOffset = MainCanvas.fontHeight + 6;
		this.items = new Vector();
		this.labelWidth = MainCanvas.screenWidth - 4 - 4;
		int availableWidth = this.labelWidth - 8 - 12;
		this.counterWidth = MainCanvas.itemFont.stringWidth("(25/25)");
		this.textMaxWidth = availableWidth - this.counterWidth;
	}

	/**
	 * Appends rows that are each separatorOffset + 4 pixels tall, and keeps detail only for
	 * non-text rows. The window is not updated, so a navigation or scroll call must follow before
	 * paint reaches the new rows.
	 */
	public final void addItem(int type, String text, String detail) {
		if (type != 2) {
			MessageItem item;
			(item = new MessageItem(type, text, detail)).height = this.separatorOffset + 4;
			this.items.addElement(item);
		} else {
			// Text items are wrapped into one entry per line
			Vector lines = GraphicsUtil.wrapText(text, labelFont, this.labelWidth, " ,.!?:;", 5);

			for (int line = 0; line < lines.size(); ++line) {
				MessageItem item;
				(item = new MessageItem(type, String.valueOf(lines.elementAt(line)), (String) null)).height = this.separatorOffset + 4;
				this.items.addElement(item);
			}

		}
	}

	/**
	 * Walks down from topIndex, summing row heights, and sets bottomIndex to the first row that
	 * would reach contentHeight, or to the last row if all fit. For example, with 20 pixel rows,
	 * contentHeight 100 and topIndex 3: rows 3..6 use 80 pixels and row 7 would make 100, so
	 * bottomIndex becomes 7. topIndex must not be negative, because elementAt throws for -1.
	 */
	public final void computeVisibleEnd() {
		int usedHeight = 0;

		for (int index = this.topIndex; index < this.items.size(); ++index) {
			if (((MessageItem) this.items.elementAt(index)).height + usedHeight >= MainCanvas.contentHeight) {
				this.bottomIndex = index;
				return;
			}

			usedHeight += ((MessageItem) this.items.elementAt(index)).height;
			if (index == this.items.size() - 1) {
				this.bottomIndex = index;
				return;
			}
		}

	}

	/**
	 * Walks up from bottomIndex, summing heights. At the first row that reaches contentHeight,
	 * that row becomes topIndex and scrollOffset is set to the overflow plus 4; if no row does,
	 * the top is row 0 with no offset. For example, with 20 pixel rows, contentHeight 90 and
	 * bottomIndex 10: rows 10..7 use 80 and row 6 makes 100, so topIndex is 6 and scrollOffset is
	 * 100 - 90 + 4 = 14.
	 */
	private void computeTopOffset() {
		int usedHeight = 0;

		for (int index = this.bottomIndex; index >= 0; --index) {
			if (((MessageItem) this.items.elementAt(index)).height + usedHeight >= MainCanvas.contentHeight) {
				this.scrollOffset = ((MessageItem) this.items.elementAt(index)).height + usedHeight - MainCanvas.contentHeight + 4;
				this.topIndex = index;
				return;
			}

			usedHeight += ((MessageItem) this.items.elementAt(index)).height;
			if (index == 0) {
				this.scrollOffset = 0;
				this.topIndex = index;
				return;
			}
		}

	}

	/**
	 * Reports whether a row is fully visible. Rows strictly inside the window always are; topIndex
	 * counts only when scrollOffset is 0; bottomIndex counts only if the window's total height
	 * minus scrollOffset fits within contentHeight. An empty list, -1, or any index outside the
	 * window gives false.
	 */
	private boolean isInView(int index) {
		Object ignored = null;
		if (this.items.size() > 0) {
			if (index == -1) {
				return false;
			}

			if (index > this.topIndex && index < this.bottomIndex) {
				return true;
			}

			if (index == this.topIndex && this.scrollOffset == 0) {
				return true;
			}

			if (index == this.bottomIndex) {
				int totalHeight = -this.scrollOffset;

				for (int current = this.topIndex; current <= this.bottomIndex; ++current) {
					totalHeight += ((MessageItem) this.items.elementAt(current)).height;
				}

				if (totalHeight > MainCanvas.contentHeight) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	public final MessageItem getItem(int index) {
		return (MessageItem) this.items.elementAt(index);
	}

	/**
	 * Selects the first row whose type is not 2. selectedIndex is left unchanged if the list is
	 * empty or every row is type 2, and the window is not touched.
	 */
	public final void selectFirstSelectable() {
		if (this.items.size() > 0) {
			for (int index = 0; index < this.items.size(); ++index) {
				MessageItem item;
				if ((item = (MessageItem) this.items.elementAt(index)).type != 2) {
					this.selectedIndex = index;
					return;
				}
			}

		}
	}

	/**
	 * Handles three cases. With nothing selected, it lays out from row 0 and selects that row.
	 * With a visible selection, it steps down one row. With a selection scrolled out of view, it
	 * brings that selection back as the top row. It returns false only when the list is empty or
	 * the visible selection is already the last row.
	 */
	public final boolean moveNext() {
		if (this.items.size() > 0) {
			if (this.selectedIndex == -1) {
				this.scrollOffset = 0;
				this.topIndex = 0;
				this.selectedIndex = 0;
				this.computeVisibleEnd();
				return true;
			} else if (this.isInView(this.selectedIndex)) {
				// Moving down ends any heading reveal that movePrevious started.
				if (this.inGroup) {
					this.inGroup = false;
					this.groupStart = -1;
				}

				if (this.selectedIndex == this.items.size() - 1) {
					return false;
				} else {
					++this.selectedIndex;
					if (!this.isInView(this.selectedIndex)) {
						// Anchoring the window at the new row lets computeTopOffset scroll just
						// far enough to show it fully.
						this.bottomIndex = this.selectedIndex;
						this.computeTopOffset();
					}

					return true;
				}
			} else {
				this.bottomIndex = this.selectedIndex;
				this.computeTopOffset();
				this.scrollOffset = 0;
				this.topIndex = this.selectedIndex;
				this.computeVisibleEnd();
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * With a visible selection and a type 2 row directly above, the first call enters group mode
	 * and shows that row at the top without moving the selection. Each later call reveals one more
	 * row above, until groupStart reaches 0 and the call returns false. Otherwise the selection
	 * steps up and the window starts at it if needed. A selection that is out of view becomes
	 * bottomIndex. The method returns false when nothing is selected, when the list is empty, or
	 * at row 0.
	 */
	public final boolean movePrevious() {
		if (this.items.size() > 0 && this.selectedIndex != -1) {
			if (this.isInView(this.selectedIndex)) {
				if (this.selectedIndex > 0) {
					if (this.inGroup) {
						if (this.groupStart > 0) {
							--this.groupStart;
							this.topIndex = this.groupStart;
							this.scrollOffset = 0;
							this.computeVisibleEnd();
							return true;
						}

						return false;
					}

					if (this.getItem(this.selectedIndex - 1).type == 2) {
						this.inGroup = true;
						this.groupStart = this.selectedIndex - 1;
						// The top only moves up when the revealed row lies above it.
						if (this.topIndex > this.groupStart) {
							this.topIndex = this.groupStart;
						}

						this.scrollOffset = 0;
						this.computeVisibleEnd();
						return true;
					}

					this.inGroup = false;
					this.groupStart = -1;
					--this.selectedIndex;
					if (!this.isInView(this.selectedIndex)) {
						this.topIndex = this.selectedIndex;
						this.scrollOffset = 0;
						this.computeVisibleEnd();
					}

					return true;
				}

				return false;
			} else {
				this.bottomIndex = this.selectedIndex;
				this.computeTopOffset();
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * If the selection is not on the last shown row, selects bottomIndex and lays the window out
	 * upward from it. If it already is, that row becomes the new top, the resulting bottom row is
	 * selected, and the window is laid out upward from there, which advances by roughly one
	 * screen.
	 */
	public final void scrollToSelection() {
		synchronized (this.items) {
			if (this.selectedIndex != this.bottomIndex) {
				this.selectedIndex = this.bottomIndex;
				this.computeTopOffset();
			} else if (this.bottomIndex >= 0) {
				this.topIndex = this.bottomIndex;
				this.selectedIndex = this.bottomIndex;
				this.computeVisibleEnd();
				this.selectedIndex = this.bottomIndex;
				this.computeTopOffset();
			}

		}
	}

	/**
	 * Page up. Before the first layout it does nothing. At the top of the list, index 1 is
	 * selected rather than index 0, unless index 0 is the only entry. A selection not on the top
	 * entry jumps to it. Otherwise the old top becomes the bottom and the new top is selected.
	 */
	public final void scrollToTop() {
		synchronized (this.items) {
			if (this.topIndex < 0) {
				return;
			}
			if (this.topIndex == 0) {
				this.scrollOffset = 0;
				if (this.selectedIndex == 1) {
					return;
				}

				this.selectedIndex = this.items.size() > 1 ? 1 : 0;
			} else if (this.selectedIndex != this.topIndex) {
				this.scrollOffset = 0;
				if (this.topIndex != 0) {
					this.selectedIndex = this.topIndex;
				} else {
					this.selectedIndex = 1;
				}

				this.computeVisibleEnd();
				return;
			} else {
				this.scrollOffset = 0;
				this.selectedIndex = this.topIndex;
				this.bottomIndex = this.topIndex;
				// computeTopOffset can leave scrollOffset above 0 here, even though it was cleared
				// just before.
				this.computeTopOffset();
				if (this.topIndex != 0) {
					this.selectedIndex = this.topIndex;
				} else {
					this.selectedIndex = 1;
				}
			}

			// Recomputes bottomIndex from the new top, while any offset left by computeTopOffset
			// stays in place.
			this.computeVisibleEnd();
		}
	}

	/**
	 * Draws the frame, then each row from topIndex to bottomIndex, starting scrollOffset pixels
	 * above the content top and advancing y by each row's height. Type 1 rows show an icon, text
	 * cut to textMaxWidth and a right-aligned detail. Type 2 rows are filled bands, and type 3
	 * rows are chosen by comparing their text with localized strings. In the MIDP Graphics
	 * constants, anchor 20 is top-left and anchor 24 is top-right.
	 */
	public final void paint(Graphics g) {
		synchronized (this.items) {
			GraphicsUtil.drawFrameBackground(g, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.contentTop);
			int y = MainCanvas.contentTop + 2 - this.scrollOffset;
			if (this.items.size() > 0 && this.topIndex >= 0) {
				for (int index = this.topIndex; index <= this.bottomIndex; ++index) {
					MessageItem item;
					switch ((item = (MessageItem) this.items.elementAt(index)).type) {
						case 1:
							if (index == this.selectedIndex) {
								g.setColor(GraphicsUtil.getResourceInt('j'));
								g.fillRect(0, y, MainCanvas.screenWidth, item.height);
							}

							GraphicsUtil.drawIconFromSheet(g, 57, 4, y + item.height / 2 - 6, 20);
							if (index == this.selectedIndex) {
								// Face 64, style 1 and size 8 are the MIDP proportional, bold and
								// small font values; the other branch uses style 0, which is
								// plain.
								g.setFont(Font.getFont(64, 1, 8));
								g.setColor(GraphicsUtil.getResourceInt('h'));
							} else {
								g.setFont(Font.getFont(64, 0, 8));
								g.setColor(GraphicsUtil.getResourceInt('g'));
							}

							g.drawString(MainCanvas.truncateText(item.text, this.textMaxWidth, g), 18, y + item.height / 2 - MainCanvas.textHeight(g) / 2 - 1, 20);
							g.setColor(GraphicsUtil.getResourceInt('i'));
							g.setFont(Font.getFont(64, 0, 8));
							g.drawString(item.detail, MainCanvas.screenWidth - 2 - 2, y + item.height / 2 - MainCanvas.textHeight(g) / 2 - 1, 24);
							g.setColor(GraphicsUtil.getResourceInt('}'));
							g.setStrokeStyle(1);
							g.drawLine(2, y + 4 + this.separatorOffset, 2 + MainCanvas.screenWidth, y + 4 + this.separatorOffset);
							g.setStrokeStyle(0);
							break;
						case 2:
							g.setColor(GraphicsUtil.getResourceInt('d'));
							g.fillRect(0, y, MainCanvas.screenWidth, item.height);
							g.setColor(GraphicsUtil.getResourceInt('e'));
							g.setFont(Font.getFont(64, 0, 8));
							g.drawString(item.text, 4, y + item.height / 2 - MainCanvas.textHeight(g) / 2 - 1, 20);
							break;
						case 3:
							// A type 3 row with null text draws nothing but still takes up its
							// height.
							if (item.text != null) {
								if (index == this.selectedIndex) {
									g.setColor(GraphicsUtil.getResourceInt('j'));
									g.fillRect(0, y, MainCanvas.screenWidth, item.height);
									g.setFont(Font.getFont(64, 1, 8));
								} else {
									g.setFont(Font.getFont(64, 0, 8));
								}

								// Each branch matches one localized label. Text that matches none
								// of them gets only the selection highlight.
								if (item.text.equals(GraphicsUtil.getLocalizedString(193))) {
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(193), MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - this.separatorOffset / 2, 24);
									GraphicsUtil.drawIconFromSheet(g, 48, MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('}'));
									g.setStrokeStyle(1);
									g.drawLine(2, y + 4 + this.separatorOffset, MainCanvas.screenWidth, y + 4 + this.separatorOffset);
									g.setStrokeStyle(0);
								} else if (item.text.equals(GraphicsUtil.getLocalizedString(259))) {
									GraphicsUtil.drawIconFromSheet(g, 51, 4, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(259), 18, y + item.height / 2 - this.separatorOffset / 2 - 1, 20);
									g.setColor(GraphicsUtil.getResourceInt('}'));
									g.setStrokeStyle(1);
									g.drawLine(2, y + 4 + this.separatorOffset, MainCanvas.screenWidth, y + 4 + this.separatorOffset);
									g.setStrokeStyle(0);
								} else if (item.text.equals(GraphicsUtil.getLocalizedString(85))) {
									GraphicsUtil.drawIconFromSheet(g, 50, 4, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(85), 18, y + item.height / 2 - this.separatorOffset / 2 - 1, 20);
								} else if (item.text.equals(GraphicsUtil.getLocalizedString(205))) {
									GraphicsUtil.drawIconFromSheet(g, 48, MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(205), MainCanvas.screenWidth - 2 - 4 - 12, y + item.height / 2 - this.separatorOffset / 2 - 1, 24);
								} else if (item.text.equals(GraphicsUtil.getLocalizedString(229))) {
									GraphicsUtil.drawIconFromSheet(g, 49, MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(229), MainCanvas.screenWidth - 2 - 4 - 12, y + item.height / 2 - this.separatorOffset / 2 - 1, 24);
								} else if (item.text.equals(GraphicsUtil.getLocalizedString(304))) {
									g.setColor(GraphicsUtil.getResourceInt('f'));
									g.drawString(GraphicsUtil.getLocalizedString(304), MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - this.separatorOffset / 2, 24);
									GraphicsUtil.drawIconFromSheet(g, 48, MainCanvas.screenWidth - 2 - 2 - 12, y + item.height / 2 - 6, 20);
									g.setColor(GraphicsUtil.getResourceInt('}'));
									g.setStrokeStyle(1);
									g.drawLine(2, y + 4 + this.separatorOffset, MainCanvas.screenWidth, y + 4 + this.separatorOffset);
									g.setStrokeStyle(0);
								}
							}
					}

					y += item.height;
				}

				// Shows the upper marker when content lies above the window: either a later top
				// row, or row 0 pushed partly off the screen.
				if (this.topIndex != 0 || this.topIndex == 0 && this.scrollOffset != 0) {
					GraphicsUtil.drawStatusIcon(g, MainCanvas.screenWidth - 2 - 12, MainCanvas.contentTop + 2);
				}

				// Shows the lower marker when rows follow bottomIndex, or when the last row is not
				// fully visible.
				if (this.bottomIndex < this.items.size() - 1 || this.bottomIndex == this.items.size() - 1 && !this.isInView(this.bottomIndex)) {
					GraphicsUtil.drawStatusIconAlt(g, MainCanvas.screenWidth - 2 - 12, MainCanvas.screenHeight - 2 - 12);
				}
			}

			GraphicsUtil.drawCornerMarks(g, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.contentTop);
		}
	}

	/**
	 * Clears the shared sizes and font. staticClinitSuperClone restores the font and labelWidth
	 * but leaves separatorOffset at 0 until a constructor runs.
	 */
	public static void staticSuperCleaningRoutine() {
		labelFont = null;
		MessageListView2.labelWidth = 0;
		MessageListView2.textMaxWidth = 0;
		MessageListView2.counterWidth = 0;
		MessageListView2.separatorOffset = 0;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("gs");
		labelFont = MainCanvas.fontSource.getFont();
		MessageListView2.labelWidth = MainCanvas.screenWidth - 2 - 2;
		MessageListView2.textMaxWidth = 0;
		MessageListView2.counterWidth = 0;
	}
}
