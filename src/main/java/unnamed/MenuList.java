/*
 * Builds and draws a menu box of MenuItem2 rows with a title header, anchored to the bottom of the
 * screen. The add, insert and set methods change the items Vector and widen contentWidth or grow
 * contentHeight to fit. The navigation methods move cursor inside a window of rows from topIndex
 * to bottomIndex, and paint draws only that window. Row and header sizes, padding, the width cap
 * and the rows per page are static values cached from MainCanvas3 metrics and shared by every
 * instance. Item and cursor changes lock the items Vector, as does paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil2;
import com.quavovia.Roshan.MainCanvas3;

import calrarel.CalraRel;

public final class MenuList {
    private String title;
    public Vector items;
    public int kind;
    /**
     * Index of the highlighted row; navigation keeps it between topIndex and bottomIndex.
     */
    public int cursor = 0;
    public String label;
    /**
     * topIndex and bottomIndex are the first and last visible rows, both inclusive; recalcBottom
     * sets bottomIndex to -1 for an empty list.
     */
    private int topIndex = 0;
    private int bottomIndex = 0;
    private static int headerHeight;
    private static int rowHeight;
    private static int padding;
    /**
     * Widest row or title measured so far; it only grows and is capped at maxWidth.
     */
    private int contentWidth;
    /**
     * Height of the row area: one rowHeight per item until the list exceeds visibleRows, then
     * fixed at viewHeight.
     */
    private int contentHeight;
    private int arrowHeight = 8;
    private static int maxWidth;
    private static int viewHeight;
    private static int visibleRows;

    public MenuList(int kind, String title) {
        this.kind = kind;
        // setTitle reads only the static sizes and contentWidth, so it can run before items
        // exists.
        setTitle(title);
        // viewHeight is static, so this trims it to whole rows for every instance; for example,
        // visibleRows 15 and rowHeight 18 give 270.
        viewHeight = visibleRows * rowHeight;
        items = new Vector();
    }

    /**
     * kind stays 0 here, and viewHeight is not recomputed.
     */
    public MenuList(String label, String title, String extra) {
        this.label = label;
        setTitle(title);
        items = new Vector();
    }

    /**
     * This leaves cursor and topIndex at 0 and the window on the first page.
     */
    public final void resetCursor() {
        synchronized (items) {
            topIndex = 0;
            // topIndex is already 0, so the first branch runs only when bottomIndex is negative,
            // which means the list was empty at the last recalcBottom; both indices are then
            // clamped to 0 before the end is recomputed.
            byte target = 0;
            MenuList menulist = this;
            synchronized (this) {
                if (target > bottomIndex) {
                    topIndex = 0;
                    bottomIndex = 0;
                } else if (0 < topIndex) {
                    topIndex = 0;
                    bottomIndex--;
                }
                cursor = 0;
            }
            // From topIndex 0 this gives, for example, bottomIndex 7 for 20 items with 8 visible
            // rows, 2 for 3 items, and -1 for none.
            recalcBottom();
        }
    }

    public final void addItem(int icon, String text, byte state, String subtext, int value, boolean hasArrow,
                              String rightText) {
        synchronized (items) {
            // Only the size is updated; bottomIndex keeps its old value until resetCursor or a
            // page or wrap move calls recalcBottom, so resetCursor should follow filling the list.
            items.addElement(new MenuItem2(icon, text, state, subtext, value, null, rightText, hasArrow));
            updateSize(icon, text, subtext, hasArrow, rightText);
        }
    }

    public final void addLabelItem(int icon, String text, byte state, String subtext, int value, boolean hasArrow,
                                   String rightText, boolean separator) {
        synchronized (items) {
            // Of the arguments, only text, rightText and hasArrow reach the row; icon -1 means no
            // icon in measuring and painting, and state 1 is not the checked state 2.
            items.addElement(new MenuItem2(-1, text, (byte) 1, null, -1, rightText, hasArrow, true));
            updateSize(-1, text, null, hasArrow, rightText);
        }
    }

    public final void addTextItem(String text, String extra, boolean flag) {
        synchronized (items) {
            // This is a text-only row, measured as the text plus padding on each side.
            items.addElement(new MenuItem2(text, extra, flag));
            updateSize(-1, text, null, false, null);
        }
    }

    public final void addEntry(String text, String extra) {
        synchronized (items) {
            if (text != null) {
                items.addElement(new MenuItem2(text, extra, false));
                updateSize(-1, text, null, false, null);
            } else
                ((MenuItem2) items.lastElement()).separator = true;
        }
    }

    public final void insertItem(int icon, int position, String text, byte state, String subtext, String extra,
                                 boolean hasArrow, String rightText, boolean nobreakingline) {
        synchronized (items) {
            // insertElementAt throws if position is greater than the size, and cursor, topIndex
            // and bottomIndex are not shifted for the inserted row.
            items.insertElementAt(new MenuItem2(-1, text, (byte) 1, "", -1, extra, false), position);
            updateSize(-1, text, null, false, null);
        }
    }

    private void recalcBottom() {
        if (items.size() <= visibleRows)
            bottomIndex = items.size() - 1;
        else
            bottomIndex = (topIndex + visibleRows) - 1;
    }

    private void updateSize(int icon, String text, String subtext, boolean hasArrow, String rightText) {
        measureItemWidth(icon, text, subtext, hasArrow, rightText);
        // Example with rowHeight 20 and visibleRows 14: the first 14 items grow the height to 280,
        // and the 15th pins it to viewHeight.
        if (items.size() > visibleRows)
            contentHeight = viewHeight;
        else
            contentHeight = contentHeight + rowHeight;
    }

    private void measureItemWidth(int icon, String text, String subtext, boolean hasArrow, String rightText) {
        int width = 0;
        // Measuring stops once the width cap is reached, because no row can widen the box further.
        if (contentWidth < maxWidth) {
            if (icon != -1)
                width = (padding * 2 + 12)
                        + MainCanvas3.charFont.stringWidth(text);
            else
                width = padding + MainCanvas3.charFont.stringWidth(text);
            // Only one right-side element is counted, in the same order paint picks it: subtext,
            // then rightText, then the arrow.
            if (subtext != null)
                width += MainCanvas3.charFont.stringWidth(subtext) + padding * 2;
            else if (rightText != null)
                width += MainCanvas3.charFont.stringWidth(rightText) + padding * 2;
            else if (hasArrow)
                width += 12 + padding * 2;
            else
                width += padding;
            // Example with padding 4: an icon row with text 50 wide and subtext 30 wide needs
            // 8+12+50+30+8 = 108; any result above maxWidth is clamped to it.
            if (width > maxWidth)
                contentWidth = maxWidth;
            else if (width > contentWidth)
                contentWidth = width;
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        // The title is measured with bodyFont plus padding on both sides, and the early return
        // skips work once the box is already at full width.
        int width = 2 * padding + MainCanvas3.bodyFont.stringWidth(title);
        if (contentWidth == maxWidth)
            return;
        if (width > maxWidth)
            contentWidth = maxWidth;
        else if (width > contentWidth)
            contentWidth = width;
    }

    public final String getItemText(int index) {
        return ((MenuItem2) items.elementAt(index)).text;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isItemChecked(int index) {
        // State 2 marks a checked row, which paint colours with colour 30.
        if (((MenuItem2) items.elementAt(index)).state == 2)
            return true;
        else
            return false;
    }

    public final int getItemValue(int index) {
        return ((MenuItem2) items.elementAt(index)).value;
    }

    private String getItemSubtext(int index) {
        return ((MenuItem2) items.elementAt(index)).subtext;
    }

    private boolean hasItemArrow(int index) {
        return ((MenuItem2) items.elementAt(index)).hasArrow;
    }

    public final String getItemLabel(int index) {
        return ((MenuItem2) items.elementAt(index)).label;
    }

    private int getItemIcon(int index) {
        return ((MenuItem2) items.elementAt(index)).icon;
    }

    private String getItemRightText(int index) {
        return ((MenuItem2) items.elementAt(index)).rightText;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void setItem(int position, int icon, String text, byte state, String subtext, int value,
                              String rightText, boolean hasArrow) {
        synchronized (items) {
            // The replaced row always gets state 1 and no subtext or rightText, and because the
            // count is unchanged, only the width may grow.
            items.setElementAt(new MenuItem2(icon, text, (byte) 1, null, value, null, hasArrow), position);
            measureItemWidth(icon, text, null, hasArrow, null);
        }
    }

    public final void moveDown() {
        synchronized (items) {
            if (items.size() > 1)
                if (cursor == items.size() - 1) {
                    topIndex = 0;
                    cursor = 0;
                    recalcBottom();
                } else if (cursor < bottomIndex - 1) {
                    cursor++;
                } else if (cursor == bottomIndex - 1)
                    if (bottomIndex == items.size() - 1)
                        cursor++;
                    else {
                        topIndex++;
                        cursor++;
                        bottomIndex++;
                    }
        }
    }

    public final void moveUp() {
        synchronized (items) {
            if (items.size() > 1) {
                if (cursor == 0) {
                    // Moving up from the first row wraps to the last row and shows the final page;
                    // with 20 items and 8 rows, the window becomes 12..19.
                    cursor = bottomIndex = items.size() - 1;
                    MenuList menulist = this;
                    if (items.size() <= visibleRows)
                        menulist.topIndex = 0;
                    else
                        menulist.topIndex = (menulist.bottomIndex - visibleRows) + 1;
                } else if (cursor > topIndex + 1)
                    cursor--;
                else if (cursor == topIndex + 1)
                    if (topIndex == 0)
                        cursor--;
                    else {
                        topIndex--;
                        cursor--;
                        bottomIndex--;
                    }
            }
        }
    }

    public final void pageDown() {
        synchronized (items) {
            // When there are fewer items than a page, the cursor just jumps to the last item.
            if (items.size() < visibleRows)
                cursor = items.size() - 1;
            else if (cursor == bottomIndex - 1 || cursor == items.size() - 1
                    || bottomIndex == items.size() - 1) {
                // The next page starts after bottomIndex, with the cursor one row above its end;
                // with 20 items and 8 rows, window 0..7 becomes 8..15 with cursor 14.
                topIndex = bottomIndex + 1;
                recalcBottom();
                cursor = bottomIndex - 1;
                // A page running past the end is pulled back to the last visibleRows items; from
                // window 8..15, recalcBottom gives 16..23, which is clamped to 12..19 with cursor
                // 19.
                if (topIndex + visibleRows > items.size()) {
                    topIndex = (bottomIndex = items.size() - 1) - visibleRows + 1;
                    cursor = items.size() - 1;
                }
            } else {
                // Otherwise the cursor first jumps to the visible end, and the window shifts by
                // one.
                cursor = bottomIndex;
                topIndex++;
                recalcBottom();
            }
        }
    }

    public final void pageUp() {
        synchronized (items) {
            if (items.size() < visibleRows)
                cursor = 0;
            else if (cursor == topIndex + 1 || cursor == 0 || topIndex == 0) {
                // The new page ends at the old topIndex; from 12..19 with cursor 13, it becomes
                // 5..12 with cursor 6.
                bottomIndex = topIndex;
                topIndex = (bottomIndex - visibleRows) + 1;
                cursor = topIndex + 1;
                // From 5..12 the next page would start at -2, so it is clamped to 0..visibleRows-1
                // with the cursor on row 0.
                if (topIndex < 0) {
                    bottomIndex = (topIndex = 0) + visibleRows - 1;
                    cursor = 0;
                }
            } else {
                // Otherwise the cursor jumps to the visible top, and the window shifts up by one.
                cursor = topIndex;
                topIndex--;
                recalcBottom();
            }
        }
    }

    public final void paint(Graphics g, int x, int y) {
        synchronized (items) {
            int iconWidth = 0;
            int left = x;
            // The box sits 2 pixels above the bottom of the screen, with its header directly above
            // the row area.
            int rowTop = MainCanvas3.screenHeight - contentHeight - headerHeight;
            rowTop -= 2;
            // The clip reaches one pixel past the box on each side so the border lines are kept.
            g.setClip(left - 1, rowTop - 1, contentWidth + 2, contentHeight + headerHeight
                    + 2);
            g.setColor(GraphicsUtil2.getColor(31));
            g.drawLine(left, rowTop, (left + contentWidth) - 1, rowTop);
            // Filling with the border colour and then filling the inner area with colour 21 leaves
            // a one-pixel frame and a line under the header.
            g.fillRect(left - 1, rowTop + 1, contentWidth + 2, contentHeight + headerHeight
                           - 2);
            g.drawLine(left, (rowTop + contentHeight + headerHeight) - 1, (left + contentWidth)
                       - 1, (rowTop + contentHeight + headerHeight) - 1);
            g.drawLine(left, (rowTop + headerHeight) - 1, (left + contentWidth) - 1, (rowTop
                       + headerHeight) - 1);
            g.setColor(GraphicsUtil2.getColor(21));
            g.fillRect(left, rowTop + 1, contentWidth, contentHeight + headerHeight - 2);
            // This is a proportional, bold, small MIDP font; anchor 20 is TOP|LEFT.
            g.setFont(Font.getFont(64, 1, 8));
            g.setColor(GraphicsUtil2.getColor(22));
            g.drawString(MainCanvas3.truncateText(title, contentWidth - 2 * padding, g), left
                         + padding, rowTop + headerHeight / 2
                         - g.getFont().getHeight() / 2, 20);
            rowTop += headerHeight;
            // Only the window is drawn, and rowTop advances by rowHeight per row.
            for (int index = topIndex; index <= bottomIndex; index++) {
                g.setFont(Font.getFont(64, 0, 8));
                if (index == cursor)
                    g.setColor(GraphicsUtil2.getColor(24));
                else
                    g.setColor(GraphicsUtil2.getColor(23));
                g.fillRect(left, rowTop, contentWidth, rowHeight);
                if (getItemIcon(index) != -1) {
                    GraphicsUtil2.drawIcon(g, getItemIcon(index), left + padding, rowTop + rowHeight / 2 - 6, 20);
                    // iconWidth is set only for rows with an icon and is reset at the end of each
                    // row, so the next row starts from zero.
                    iconWidth = 12 + padding;
                }
                // usedWidth collects the left indent and any right-side element, and the main text
                // is truncated to the rest; for example, with an icon, padding 4, subtext 30 wide
                // and contentWidth 180, the text gets 130.
                int usedWidth = iconWidth + padding;
                int textX = left + usedWidth;
                int sideWidth;
                if (getItemSubtext(index) != null) {
                    sideWidth = g.getFont().stringWidth(getItemSubtext(index));
                    if (index == cursor)
                        g.setColor(GraphicsUtil2.getColor(25));
                    else
                        g.setColor(GraphicsUtil2.getColor(26));
                    if (isItemChecked(index))
                        g.setColor(GraphicsUtil2.getColor(30));
                    // The subtext sits flush with the right edge, while rightText below gets an
                    // extra 4-pixel gap.
                    g.drawString(getItemSubtext(index), x + contentWidth - sideWidth, rowTop, 20);
                    usedWidth += sideWidth;
                } else if (getItemRightText(index) != null) {
                    sideWidth = g.getFont().stringWidth(getItemRightText(index)) + 4;
                    if (index == cursor)
                        g.setColor(GraphicsUtil2.getColor(29));
                    else
                        g.setColor(GraphicsUtil2.getColor(28));
                    g.drawString(getItemRightText(index), x + contentWidth - sideWidth, rowTop, 20);
                    usedWidth += sideWidth;
                } else if (hasItemArrow(index)) {
                    sideWidth = 2 * padding + 12;
                    GraphicsUtil2.drawArrow(g, false, x + contentWidth - padding - 12, rowTop + rowHeight / 2 - 6);
                    usedWidth += sideWidth;
                }
                String text = MainCanvas3.truncateText(getItemText(index), contentWidth - usedWidth, g);
                // Checked colour takes priority over the cursor highlight for the main text.
                if (isItemChecked(index))
                    g.setColor(GraphicsUtil2.getColor(30));
                else if (index == cursor)
                    g.setColor(GraphicsUtil2.getColor(25));
                else
                    g.setColor(GraphicsUtil2.getColor(26));
                g.drawString(text, textX, rowTop + rowHeight / 2
                             - g.getFont().getHeight() / 2, 20);
                // A separator is drawn on the last pixel row of its row.
                if (((MenuItem2) items.elementAt(index)).separator) {
                    g.setColor(GraphicsUtil2.getColor(32));
                    g.drawLine(x, rowTop + rowHeight - 1, (x + contentWidth) - 1, rowTop
                               + rowHeight - 1);
                }
                iconWidth = 0;
                rowTop += rowHeight;
            }
        }
        // Scroll arrows appear when rows are hidden above or below the window; they are drawn
        // while the box clip is still set.
        if (topIndex != 0)
            GraphicsUtil2.drawScrollArrow(g, x, (MainCanvas3.screenHeight - contentHeight) - 2, contentWidth, arrowHeight, 0);
        if (bottomIndex != items.size() - 1)
            GraphicsUtil2.drawScrollArrow(g, x, MainCanvas3.screenHeight - arrowHeight - 2, contentWidth, arrowHeight, 1);
        // The full-screen clip is restored before the bottom border line is drawn across the box
        // width.
        g.setClip(0, 0, MainCanvas3.screenWidth, MainCanvas3.screenHeight);
        g.setColor(GraphicsUtil2.getColor(31));
        g.drawLine(x, (MainCanvas3.screenHeight - 2) - 1, (x + contentWidth) - 1, (MainCanvas3.screenHeight - 2)
                   - 1);
    }

    public final boolean isSelectedExpandable() {
        // An empty list reports false instead of indexing the cursor row.
        if (items.size() == 0)
            return false;
        else
            return hasItemArrow(cursor);
    }

    static {
        CalraRel.classLoaded("dh");
        // Example with fontHeight 14, canvasHeight 320 and screenWidth 240: rowHeight 20,
        // viewHeight (320/16)*14 = 280, visibleRows 14, and maxWidth (240/4)*3 = 180.
        headerHeight = MainCanvas3.fontHeight + 6;
        rowHeight = MainCanvas3.fontHeight + 6;
        padding = 4;
        maxWidth = (MainCanvas3.screenWidth / 4) * 3;
        viewHeight = (MainCanvas3.canvasHeight / 16) * 14;
        visibleRows = viewHeight / rowHeight;
    }

    /**
     * Later changes to the MainCanvas3 metrics take effect only when this recomputes the cached
     * sizes.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dh");
        headerHeight = MainCanvas3.fontHeight + 6;
        rowHeight = MainCanvas3.fontHeight + 6;
        padding = 4;
        maxWidth = (MainCanvas3.screenWidth / 4) * 3;
        viewHeight = (MainCanvas3.canvasHeight / 16) * 14;
        visibleRows = viewHeight / rowHeight;
    }

    /**
     * While these values are zeroed, visibleRows is 0, so recalcBottom gives any non-empty list an
     * empty window until staticClinitSuperClone runs.
     */
    public static void staticSuperCleaningRoutine() {
        headerHeight = 0;
        rowHeight = 0;
        padding = 0;
        maxWidth = 0;
        viewHeight = 0;
        visibleRows = 0;
    }
}
