/*
 * Keeps a vertically scrolling list of rows and paints the part that fits in the canvas content
 * area. Callers add rows with addItem, move with selectNext, selectPrevious, syncSelection and
 * resetToFirst, then call paint. The moves change only topIndex, bottomIndex, offsetY and
 * selectedIndex, which paint reads to pick and place rows. computeBottom fills the screen downward
 * from topIndex and computeTop fills it upward from bottomIndex, so each move fixes one end of the
 * window and lets these derive the other. Sizes are static, so every instance shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas3;

import calrarel.CalraRel;

public final class MessageList {
    /**
     * Holds ListItem rows in display order. paint, syncSelection and resetToFirst lock on this
     * Vector, and the Vector's own methods lock on it too, so an addElement waits for any of those
     * blocks to finish.
     */
    public Vector items;
    public boolean needsRedraw = false;
    /**
     * Index of the highlighted row, or -1 until selectNext picks row 0 on its first call.
     */
    public int selectedIndex;
    /**
     * First row painted; it stays -1 until a move lays the list out, and paint draws no rows while
     * it is negative.
     */
    public int topIndex = -1;
    /**
     * Last row painted, which may be only partly visible; set by computeBottom or by a move that
     * anchors the window on it.
     */
    private int bottomIndex = -1;
    /**
     * While pendingSkip is true, selectPrevious is scrolling upward past text rows above the
     * selection without moving the selection, and pendingIndex is the row currently at the top;
     * selectNext and the normal upward step clear both.
     */
    private int pendingIndex;
    private boolean pendingSkip;
    /**
     * Pixels by which the topIndex row is pushed above the content top so the window's last row
     * can end near the lower edge; computeTop sets it and paint subtracts it from the first row's
     * y.
     */
    private int offsetY;
    /**
     * lineHeight is set only by the constructor, so it is 0 until one list has been built.
     */
    private static int lineHeight;
    private static int textAreaWidth;
    private static int contentWidth;
    private static int counterWidth;
    private static Font textFont;
    
    static {
        // The constructor later overwrites textAreaWidth and works out contentWidth and
        // counterWidth.
        CalraRel.classLoaded("dq");
        MessageList.textFont = MainCanvas3.fontProvider.getFont();
        MessageList.textAreaWidth = MainCanvas3.screenWidth - 4;
        MessageList.contentWidth = 0;
        MessageList.counterWidth = 0;
    }
    
    public MessageList() {
        this.selectedIndex = -1;
        this.pendingIndex = -1;
        this.pendingSkip = false;
        this.offsetY = 0;
        // Every row gets height lineHeight + 4 in addItem.
        MessageList.lineHeight = MainCanvas3.fontHeight + 6;
        this.items = new Vector();
        // Worked example for a 240 pixel screen: textAreaWidth becomes 240 - 8 = 232 and
        // contentWidth 232 - 8 - 12 = 212, before the counter width is taken off below. Because
        // these are static, building a new list resets them for all lists.
        MessageList.contentWidth = (MessageList.textAreaWidth = MainCanvas3.screenWidth - 4 - 4) - 8 - 12;
        // Measures the sample counter text in the secondary font, so titles cut to contentWidth in
        // paint leave that much room at the right, where paint draws the detail text.
        MessageList.counterWidth = MainCanvas3.secondaryFont.stringWidth("(25/25)");
        MessageList.contentWidth = MessageList.contentWidth - MessageList.counterWidth;
    }
    
    /**
     * Appends rows at the end without touching the window or selection, so rows past bottomIndex
     * show only after a move recomputes the window. Type 2 text is split by GraphicsUtil.wrapText
     * at textAreaWidth and each line becomes its own type 2 row with no detail, which lets the
     * list scroll text one line at a time; any other type becomes one row with text and detail as
     * given.
     */
    public final void addItem(final int type, final String text, final String detail) {
        if (type == 2) {
            // Text items are wrapped and stored as one entry per line
            final Vector lines = GraphicsUtil.wrapText(text, MessageList.textFont, MessageList.textAreaWidth, " ,.!?:;", 5);
            for (int i = 0; i < lines.size(); ++i) {
                final ListItem item = new ListItem(type, String.valueOf(lines.elementAt(i)), null);
                item.height = MessageList.lineHeight + 4;
                this.items.addElement(item);
            }
            return;
        }
        final ListItem item = new ListItem(type, text, detail);
        item.height = MessageList.lineHeight + 4;
        this.items.addElement(item);
    }
    
    /**
     * Walks down from topIndex adding row heights and sets bottomIndex to the first row that
     * reaches contentHeight, which is then painted cut off, or to the last row if all fit; offsetY
     * is not counted. Example with 30 pixel rows and contentHeight 100: totals 30, 60, 90, then 90
     * + 30 >= 100 stops at topIndex + 3. If topIndex is past the end, bottomIndex keeps its value.
     */
    public final void computeBottom() {
        int n = 0;
        for (int i = this.topIndex; i < this.items.size(); ++i) {
            if (n + this.getItem(i).height >= MainCanvas3.contentHeight) {
                this.bottomIndex = i;
                break;
            }
            n += this.getItem(i).height;
            if (i == this.items.size() - 1) {
                this.bottomIndex = i;
                break;
            }
        }
    }
    
    /**
     * Mirror of computeBottom: walks up from bottomIndex and makes the first row that no longer
     * fits the top row, with offsetY chosen so the window's rows take contentHeight - 4 pixels on
     * screen; reaching row 0 first gives top 0 and no offset. Example with 30 pixel rows and
     * contentHeight 100: totals 30, 60, 90, then 120 >= 100 at bottomIndex - 3, so offsetY = 120 -
     * 100 + 4 = 24.
     */
    private void computeTop() {
        int n = 0;
        for (int i = this.bottomIndex; i >= 0; --i) {
            if (n + this.getItem(i).height >= MainCanvas3.contentHeight) {
                this.offsetY = n + this.getItem(i).height - MainCanvas3.contentHeight + 4;
                this.topIndex = i;
                break;
            }
            n += this.getItem(i).height;
            if (i == 0) {
                this.offsetY = 0;
                this.topIndex = i;
                break;
            }
        }
    }
    
    /**
     * Tells whether row n is fully visible: rows strictly inside the window are, the top row is
     * when offsetY is 0, and the bottom row is when the heights from topIndex to bottomIndex minus
     * offsetY add up to at most contentHeight. Example: four 30 pixel rows with offsetY 0 total
     * 120 > 100, so the bottom row is reported as not in view. Returns false for -1, an empty list
     * and rows outside the window.
     */
    private boolean isInView(final int n) {
        if (this.items.size() > 0) {
            if (n == -1) {
                return false;
            }
            if (n > this.topIndex && n < this.bottomIndex) {
                return true;
            }
            if (n == this.topIndex && this.offsetY == 0) {
                return true;
            }
            if (n == this.bottomIndex) {
                int n2 = -this.offsetY;
                for (int i = this.topIndex; i <= this.bottomIndex; ++i) {
                    n2 += this.getItem(i).height;
                }
                if (n2 > MainCanvas3.contentHeight) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    
    public final ListItem getItem(final int index) {
        return (ListItem)this.items.elementAt(index);
    }
    
    /**
     * Selects the first row whose type is not 2; if there is none, or the list is empty,
     * selectedIndex keeps its value. The window is not moved, so that row may be off screen.
     */
    public final void selectFirstEntry() {
        if (this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); ++i) {
                if (this.getItem(i).type != 2) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }
    
    /**
     * Moves the selection down one row and scrolls as needed; returns false only when the list is
     * empty or the last row is selected and fully shown. Unlike selectPrevious it does not skip
     * type 2 rows, and it ends any pending upward scroll.
     */
    public final boolean selectNext() {
        if (this.items.size() > 0) {
            // First move: start the window at row 0 and select it.
            if (this.selectedIndex == -1) {
                this.offsetY = 0;
                this.topIndex = 0;
                this.selectedIndex = 0;
                this.computeBottom();
                return true;
            }
            if (this.isInView(this.selectedIndex)) {
                if (this.pendingSkip) {
                    this.pendingSkip = false;
                    this.pendingIndex = -1;
                }
                if (this.selectedIndex == this.items.size() - 1) {
                    return false;
                }
                this.selectedIndex++;
                if (!this.isInView(this.selectedIndex)) {
                    // The new selection is cut off or below the window, so it becomes the bottom
                    // row and computeTop works out the top and offset.
                    this.bottomIndex = this.selectedIndex;
                    this.computeTop();
                    return true;
                }
                return true;
            }
            else {
                // The selection has left full view, for example after selectPrevious scrolled up
                // past text rows; instead of advancing, the window restarts with the selected row
                // at the top.
                this.bottomIndex = this.selectedIndex;
                this.computeTop();
                this.offsetY = 0;
                this.topIndex = this.selectedIndex;
                this.computeBottom();
                return true;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * Moves the selection up one row but never onto a type 2 row: when the row above is text, the
     * list scrolls so that row is at the top, and later calls scroll one more row up each while
     * the selection stays put. Returns false when the list is empty, nothing is selected, row 0 is
     * selected while in view, or the scroll has reached row 0. If the selected row is not fully
     * visible, the window is reanchored with it at the bottom and true is returned.
     */
    public final boolean selectPrevious() {
        if (this.items.size() <= 0 || this.selectedIndex == -1) {
            return false;
        }
        if (this.isInView(this.selectedIndex)) {
            if (this.selectedIndex > 0) {
                if (this.pendingSkip) {
                    if (this.pendingIndex > 0) {
                        --this.pendingIndex;
                        this.topIndex = this.pendingIndex;
                        this.offsetY = 0;
                        this.computeBottom();
                    }
                    else {
                        return false;
                    }
                }
                else if (this.getItem(this.selectedIndex - 1).type == 2) {
                    this.pendingSkip = true;
                    this.pendingIndex = this.selectedIndex - 1;
                    if (this.topIndex > this.pendingIndex) {
                        this.topIndex = this.pendingIndex;
                    }
                    this.offsetY = 0;
                    this.computeBottom();
                }
                else {
                    this.pendingSkip = false;
                    this.pendingIndex = -1;
                    --this.selectedIndex;
                    // The new selection sits above the window or is the partly hidden top row, so
                    // it becomes the top row with no offset.
                    if (!this.isInView(this.selectedIndex)) {
                        this.topIndex = this.selectedIndex;
                        this.offsetY = 0;
                        this.computeBottom();
                    }
                    return true;
                }
            }
            else {
                return false;
            }
        }
        else {
            this.bottomIndex = this.selectedIndex;
            this.computeTop();
        }
        return true;
    }
    
    /**
     * Acts as a page-down. If the selection is not the bottom row, it jumps there and computeTop
     * realigns the window so that row ends near the lower edge. If it already is, the old bottom
     * becomes the new top, computeBottom finds the next page's bottom, and that row is selected
     * and aligned the same way. Example: window 0 to 3 with row 3 selected gives top 3, a new
     * bottom such as 6, and row 6 selected.
     */
    public final void syncSelection() {
        synchronized (this.items) {
            if (this.selectedIndex != this.bottomIndex) {
                this.selectedIndex = this.bottomIndex;
                this.computeTop();
            }
            else {
                this.topIndex = this.bottomIndex;
                this.selectedIndex = this.bottomIndex;
                this.computeBottom();
                this.selectedIndex = this.bottomIndex;
                this.computeTop();
            }
        }
    }
    
    /**
     * Acts as a page-up that lands on row 1 rather than row 0 once the top of the list is reached.
     * With row 0 already on top, the offset is cleared and row 1 selected. When the selection is
     * the top row, that row becomes the bottom of a new window, computeTop finds the previous
     * page, and its top row is selected. Otherwise the selection moves up to the current top row.
     * In the middle case offsetY keeps what computeTop set.
     */
    public final void resetToFirst() {
        synchronized (this.items) {
            if (this.topIndex == 0) {
                this.offsetY = 0;
                if (this.selectedIndex != 1) {
                    this.selectedIndex = 1;
                    this.computeBottom();
                }
            }
            else if (this.selectedIndex == this.topIndex) {
                this.offsetY = 0;
                this.selectedIndex = this.topIndex;
                this.bottomIndex = this.topIndex;
                this.computeTop();
                if (this.topIndex != 0) {
                    this.selectedIndex = this.topIndex;
                }
                else {
                    this.selectedIndex = 1;
                }
                this.computeBottom();
            }
            else {
                this.offsetY = 0;
                if (this.topIndex != 0) {
                    this.selectedIndex = this.topIndex;
                }
                else {
                    this.selectedIndex = 1;
                }
                this.computeBottom();
            }
            return;
        }
    }
    
    /**
     * Draws rows topIndex to bottomIndex inside a panel and adds an up or down arrow when rows lie
     * beyond either end. Holding the items lock makes it wait for, and be waited on by,
     * syncSelection, resetToFirst and the Vector's own synchronized methods. Anchors 20 and 24 are
     * the MIDP TOP|LEFT and TOP|RIGHT values, and fonts are the small proportional face, bold for
     * the selected row.
     */
    public final void paint(final Graphics graphics) {
        synchronized (this.items) {
            GraphicsUtil.beginPanel(graphics, 0, MainCanvas3.contentTop, 2, MainCanvas3.screenWidth, MainCanvas3.contentBottom - MainCanvas3.contentTop);
            // y of the current row; the first row starts offsetY pixels higher, so its top part
            // lies above the content top.
            int n = MainCanvas3.contentTop + 2 - this.offsetY;
            // No rows are drawn before the first layout, while topIndex is still -1.
            if (this.items.size() > 0 && this.topIndex >= 0) {
                for (int i = this.topIndex; i <= this.bottomIndex; ++i) {
                    final ListItem item = (ListItem)this.items.elementAt(i);
                    switch (item.type) {
                        // Type 1 rows: filled when selected, icon at the left, title cut to
                        // contentWidth from x 18, detail right-aligned 4 pixels from the right
                        // edge, and a separator at row top + lineHeight + 4, the row's own height.
                        case 1: {
                            if (i == this.selectedIndex) {
                                graphics.setColor(GraphicsUtil.getColor(106));
                                graphics.fillRect(0, n, MainCanvas3.screenWidth, item.height);
                            }
                            GraphicsUtil.drawIcon(graphics, 57, 4, n + item.height / 2 - 6, 20);
                            if (i == this.selectedIndex) {
                                graphics.setFont(Font.getFont(64, 1, 8));
                                graphics.setColor(GraphicsUtil.getColor(104));
                            }
                            else {
                                graphics.setFont(Font.getFont(64, 0, 8));
                                graphics.setColor(GraphicsUtil.getColor(103));
                            }
                            graphics.drawString(MainCanvas3.truncateText(item.text, MessageList.contentWidth, graphics), 18, n + item.height / 2 - MainCanvas3.getFontHeight(graphics) / 2 - 1, 20);
                            graphics.setColor(GraphicsUtil.getColor(105));
                            graphics.setFont(Font.getFont(64, 0, 8));
                            graphics.drawString(item.detail, MainCanvas3.screenWidth - 2 - 2, n + item.height / 2 - MainCanvas3.getFontHeight(graphics) / 2 - 1, 24);
                            graphics.setColor(GraphicsUtil.getColor(125));
                            graphics.setStrokeStyle(1);
                            graphics.drawLine(2, n + 4 + MessageList.lineHeight, 2 + MainCanvas3.screenWidth, n + 4 + MessageList.lineHeight);
                            graphics.setStrokeStyle(0);
                            break;
                        }
                        // Text rows are never highlighted; each wrapped line gets its own filled
                        // background.
                        case 2: {
                            graphics.setColor(GraphicsUtil.getColor(100));
                            graphics.fillRect(0, n, MainCanvas3.screenWidth, item.height);
                            graphics.setColor(GraphicsUtil.getColor(101));
                            graphics.setFont(Font.getFont(64, 0, 8));
                            graphics.drawString(item.text, 4, n + item.height / 2 - MainCanvas3.getFontHeight(graphics) / 2 - 1, 20);
                            break;
                        }
                        // Type 3 rows draw content only when their text equals one of six strings
                        // from GraphicsUtil.getString, each with its own icon, alignment and, for
                        // some, a separator. A row with other text shows only the selection fill,
                        // and one with null text shows nothing.
                        case 3: {
                            if (item.text != null) {
                                if (i == this.selectedIndex) {
                                    graphics.setColor(GraphicsUtil.getColor(106));
                                    graphics.fillRect(0, n, MainCanvas3.screenWidth, item.height);
                                    graphics.setFont(Font.getFont(64, 1, 8));
                                }
                                else {
                                    graphics.setFont(Font.getFont(64, 0, 8));
                                }
                                if (item.text.equals(GraphicsUtil.getString(193))) {
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(193), MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - MessageList.lineHeight / 2, 24);
                                    GraphicsUtil.drawIcon(graphics, 48, MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(125));
                                    graphics.setStrokeStyle(1);
                                    graphics.drawLine(2, n + 4 + MessageList.lineHeight, MainCanvas3.screenWidth, n + 4 + MessageList.lineHeight);
                                    graphics.setStrokeStyle(0);
                                    break;
                                }
                                if (item.text.equals(GraphicsUtil.getString(259))) {
                                    GraphicsUtil.drawIcon(graphics, 51, 4, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(259), 18, n + item.height / 2 - MessageList.lineHeight / 2 - 1, 20);
                                    graphics.setColor(GraphicsUtil.getColor(125));
                                    graphics.setStrokeStyle(1);
                                    graphics.drawLine(2, n + 4 + MessageList.lineHeight, MainCanvas3.screenWidth, n + 4 + MessageList.lineHeight);
                                    graphics.setStrokeStyle(0);
                                    break;
                                }
                                if (item.text.equals(GraphicsUtil.getString(85))) {
                                    GraphicsUtil.drawIcon(graphics, 50, 4, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(85), 18, n + item.height / 2 - MessageList.lineHeight / 2 - 1, 20);
                                    break;
                                }
                                if (item.text.equals(GraphicsUtil.getString(205))) {
                                    GraphicsUtil.drawIcon(graphics, 48, MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(205), MainCanvas3.screenWidth - 2 - 4 - 12, n + item.height / 2 - MessageList.lineHeight / 2 - 1, 24);
                                    break;
                                }
                                if (item.text.equals(GraphicsUtil.getString(229))) {
                                    GraphicsUtil.drawIcon(graphics, 49, MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(229), MainCanvas3.screenWidth - 2 - 4 - 12, n + item.height / 2 - MessageList.lineHeight / 2 - 1, 24);
                                    break;
                                }
                                if (item.text.equals(GraphicsUtil.getString(304))) {
                                    graphics.setColor(GraphicsUtil.getColor(102));
                                    graphics.drawString(GraphicsUtil.getString(304), MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - MessageList.lineHeight / 2, 24);
                                    GraphicsUtil.drawIcon(graphics, 48, MainCanvas3.screenWidth - 2 - 2 - 12, n + item.height / 2 - 6, 20);
                                    graphics.setColor(GraphicsUtil.getColor(125));
                                    graphics.setStrokeStyle(1);
                                    graphics.drawLine(2, n + 4 + MessageList.lineHeight, MainCanvas3.screenWidth, n + 4 + MessageList.lineHeight);
                                    graphics.setStrokeStyle(0);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                    // Advancing by each row's own height lets rows of any height stack.
                    n += item.height;
                }
                // Up arrow when rows lie above the window or the top row is partly scrolled off.
                if (this.topIndex != 0 || (this.topIndex == 0 && this.offsetY != 0)) {
                    GraphicsUtil.drawUpArrow(graphics, MainCanvas3.screenWidth - 2 - 12, MainCanvas3.contentTop + 2);
                }
                // Down arrow when rows lie below the window or the last row is the bottom one but
                // not fully shown.
                if (this.bottomIndex < this.items.size() - 1 || (this.bottomIndex == this.items.size() - 1 && !this.isInView(this.bottomIndex))) {
                    GraphicsUtil.drawDownArrow(graphics, MainCanvas3.screenWidth - 2 - 12, MainCanvas3.contentBottom - 2 - 12);
                }
            }
            GraphicsUtil.endPanel(graphics, 0, MainCanvas3.contentTop, 2, MainCanvas3.screenWidth, MainCanvas3.contentBottom - MainCanvas3.contentTop);
        }
    }
    
    /**
     * Repeats the static initializer's assignments: restores the font and the wider textAreaWidth
     * and zeroes contentWidth and counterWidth until a constructor runs again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dq");
        MessageList.textFont = MainCanvas3.fontProvider.getFont();
        MessageList.textAreaWidth = MainCanvas3.screenWidth - 4;
        MessageList.contentWidth = 0;
        MessageList.counterWidth = 0;
    }
    
    /**
     * Clears the font and every static size; until a constructor runs again, addItem gives rows a
     * height of 4 and contentWidth stays 0.
     */
    public static void staticSuperCleaningRoutine() {
        MessageList.textFont = null;
        MessageList.textAreaWidth = 0;
        MessageList.contentWidth = 0;
        MessageList.counterWidth = 0;
        MessageList.lineHeight = 0;
    }
}
