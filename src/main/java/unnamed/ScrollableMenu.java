/*
 * Lays out and paints a titled popup list anchored to the bottom of the screen, with a scrolling
 * window of rows and one highlighted entry. The add, insert and set methods put MenuEntry2 objects
 * into items and widen contentWidth or grow contentHeight as each arrives. The move and page
 * methods shift selected, firstVisible and lastVisible, and paint draws only the rows from
 * firstVisible to lastVisible. Row height, padding, width cap and visible row count are static and
 * shared by every menu; they are computed from MainCanvas metrics when the class loads or
 * staticClinitSuperClone runs. Mutators, navigation and painting all lock on the items Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;

import calrarel.CalraRel;

public final class ScrollableMenu {

    public int      menuId;

    /**
     * Set only by the three-argument constructor, from its type argument.
     */
    public String   label;

    /**
     * Index of the highlighted entry; paint gives this row the selected colours.
     */
    public int      selected = 0;

    private String  title;

    /**
     * Holds MenuEntry2 objects; the Vector itself is the lock that mutators, navigation and paint
     * synchronize on.
     */
    public Vector   items;

    /**
     * paint draws rows firstVisible through lastVisible inclusive.
     */
    private int     firstVisible = 0;

    private int     lastVisible = 0;

    private static int  headerHeight;       // Height of titlebar

    private static int  rowHeight;

    private static int  padding;            // Horizontal padding

    private int     contentHeight;              // Actual height of body
    
    private int     contentWidth;               // Actual width of body

    private int     arrowSize = 8;              // pixel size of the scroll arrows

    private static int  maxWidth;           // Maximum possible width

    private static int  maxHeight;          // Maximum possible content height;

    /**
     * Number of rows that fit in maxHeight, for example 252 / 20 = 12.
     */
    private static int  visibleRowCount;

    static {
        CalraRel.classLoaded("gj");
        // Header and rows share one height: the font height plus 6 pixels.
        headerHeight = MainCanvas.fontHeight + 6;
        rowHeight = MainCanvas.fontHeight + 6;
        padding = 4;
        // Integer division comes first, so a 240-pixel screen gives 240 / 4 * 3 = 180.
        maxWidth = MainCanvas.screenWidth / 4 * 3;
        // maxHeight is 14/16 of the content area, divided by 16 first; contentHeight 300 gives 18
        // * 14 = 252, and with rowHeight 20 that fits 12 rows.
        visibleRowCount = (maxHeight = (MainCanvas.contentHeight / 16) * 14) / rowHeight;
    }

    public ScrollableMenu(int id, String title) {
        menuId = id;
        setTitle(title);
        // maxHeight is static, so this snaps it down to whole rows for every menu; with the
        // numbers above, 252 becomes 240.
        maxHeight = (visibleRowCount * rowHeight);     // set maximum body height
        items = new Vector();
    }

    /**
     * Unlike the other constructor, this one does not trim maxHeight.
     */
    public ScrollableMenu(String type, String title, String menuLabel) {
        this.label = type;
        setTitle(title);
        items = new Vector();
    }

    /**
     * Puts the highlight and the window back on the top row.
     */
    public final void resetSelection() {
        synchronized (items) {
            selected = 0;
            firstVisible = 0;
            synchronized (this) {
                if (selected > lastVisible) {
                    firstVisible = 0;
                    lastVisible = selected;
                }
                else if (selected < firstVisible) {
                    firstVisible = selected;
                    lastVisible--;
                }
            }
            // Whatever the block above left in lastVisible, this recomputes it from the item
            // count: 20 items with 12 rows give rows 0 to 11, and an empty menu gives -1.
            updateVisibleRange();
        }
    }
    
    /**
     * Appends the entry under the items lock, then updates the menu size from the same arguments,
     * so width and height stay in step with the list.
     */
    public final void addItem(int iconId, String text, byte state, String value, int id, boolean hasCheckmark, String rightText) {
        synchronized (items) {
            items.addElement(new MenuEntry2(iconId, text, state, value, id, null, rightText, hasCheckmark));
            afterItemAdded(iconId, text, value, hasCheckmark, rightText);
        }
    }
    
    /**
     * Stores the entry with icon -1, state 1, a null value and id -1; width is measured from text
     * and rightText, with isAction passed as the checkmark flag.
     */
    public final void addHeaderItem(int iconId, String text, byte state, String value, int id, boolean isAction, String rightText, boolean needsResponse) {
        synchronized (items) {
            items.addElement(new MenuEntry2(-1, text, (byte)1, null, -1, rightText, isAction, true));
            afterItemAdded(-1, text, null, isAction, rightText);
        }
    }

    /**
     * Only x counts toward the width, measured as plain text with no icon.
     */
    public final void addLinkItem(String x, String y, boolean visited) {
        synchronized (items) {
            items.addElement(new MenuEntry2(x, y, visited));
            afterItemAdded(-1, x, null, false, null);
        }
    }

    // A null text marks the last item with a divider instead of adding one
    public final void addDivider(String text, String label) {
        // With a null text on an empty menu, lastElement throws NoSuchElementException.
        synchronized (items) {
            if (text != null) {
                items.addElement(new MenuEntry2(text, label, false));
                afterItemAdded(-1, text, null, false, null);
            } else {
                ((MenuEntry2)items.lastElement()).hasDivider = true;
            }
        }
    }
    
    /**
     * The entry is stored with state 1, an empty value and id -1, and only text is measured.
     * selected and the visible range are left unchanged, so an insert at or before selected leaves
     * the same index highlighted while that index now names a different entry.
     */
    public final void insertItem(int iconId, int index, String text, byte state, String value, String longText1, boolean hasCheckmark, String longText2, boolean isOddBubble) {
        synchronized (items) {
            items.insertElementAt(new MenuEntry2(-1, text, (byte)1, "", -1, longText1, false), index);
            afterItemAdded(-1, text, null, false, null);
        }
    }
    
    /**
     * A short list shows every row; a long one shows visibleRowCount rows starting at
     * firstVisible, so firstVisible 3 with 12 rows gives lastVisible 14. pageDown clamps
     * afterwards when this runs past the end.
     */
    private void updateVisibleRange() {
        if (items.size() <= visibleRowCount) {
            lastVisible = items.size()-1;
        } else {
            lastVisible = firstVisible+visibleRowCount-1;
        }
    }

    /**
     * Height grows one row per item until the count exceeds visibleRowCount, then stays at
     * maxHeight: with rowHeight 20 and 12 rows, 12 items give 240 and the 13th sets maxHeight.
     */
    private void afterItemAdded(int iconId, String text, String value, boolean hasCheckmark, String rightText) {
        measureItemWidth(iconId, text, value, hasCheckmark, rightText);
        if (items.size() > visibleRowCount) {
            contentHeight = maxHeight;
        } else {
            contentHeight += rowHeight;
        }
    }

    /**
     * Width is padding, plus 12 + padding for an icon, plus the text, plus one trailing part:
     * value or rightText with padding on both sides, else a 12-pixel checkmark with two paddings,
     * else one padding. With no icon, 60-pixel text and a checkmark: 4 + 60 + 20 = 84. The result
     * only ever widens contentWidth and is capped at maxWidth.
     */
    private void measureItemWidth(int iconId, String text, String value, boolean hasCheckmark, String rightText) {
        // Once the width has reached the cap, no item can widen it further, so measuring is
        // skipped.
        if (contentWidth < maxWidth) {
            int widthSoFar = 0;
            if (iconId != -1)
                widthSoFar = padding + 12 + padding + MainCanvas.itemFont.stringWidth(text);
            else
                widthSoFar = padding + MainCanvas.itemFont.stringWidth(text);
            if (value != null) {
                widthSoFar += (MainCanvas.itemFont.stringWidth(value) + (padding*2));
            } else if (rightText != null) {
                widthSoFar += (MainCanvas.itemFont.stringWidth(rightText) + (padding*2));
            } else if (hasCheckmark) {
                widthSoFar += (12 + padding + padding);
            } else {
                widthSoFar += padding;
            }
            if (widthSoFar > maxWidth) {
                contentWidth = maxWidth;
            } else if (widthSoFar > contentWidth) {
                contentWidth = widthSoFar;
            }
        }
    }

    /**
     * The title needs padding on both sides, so 100-pixel title text asks for 108 pixels; like
     * item widths, this only widens the menu, up to maxWidth.
     */
    public final void setTitle(String newTitle) {
        this.title = newTitle;
        int widthSoFar = 0;
        widthSoFar = padding + MainCanvas.titleFont.stringWidth(this.title) + padding;
        // Only execute the next instructions if contentWidth needs adjusting
        if (this.contentWidth != maxWidth) {
            if (widthSoFar > maxWidth) {
                this.contentWidth = maxWidth;
            } else if (widthSoFar > this.contentWidth) {
                this.contentWidth = widthSoFar;
            }
        }
    }

    /**
     * The index accessors read the entry without taking the items lock; an index outside 0 to
     * size-1 makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public final String getItemText(final int index) {
        MenuEntry2 entry = (MenuEntry2)items.elementAt(index);
        return entry.text;
    }
    
    public final String getTitle() {
        return title;
    }

    /**
     * State 2 marks an entry that paint draws in the colour used for disabled text.
     */
    public final boolean isItemDisabled(final int index) {
        return (((MenuEntry2)items.elementAt(index)).state == (byte)2);
    }

    public final int getItemId(final int index) {
        MenuEntry2 entry = (MenuEntry2)items.elementAt(index);
        return entry.id;
    }

    private String getItemSubtext(int i) {
        return ((MenuEntry2)items.elementAt(i)).subtext;
    }
    
    private boolean hasCheckmark(int index) {
      return ((MenuEntry2)items.elementAt(index)).hasCheckmark;
    }

    public final String getItemRightText(int i) {
        return ((MenuEntry2)items.elementAt(i)).rightText;
    }

    private int getItemIcon(int i) {
       return ((MenuEntry2)items.elementAt(i)).icon;
    }

    private String getItemRightLabel(int i) {
        return ((MenuEntry2)items.elementAt(i)).rightLabel;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the entry in place with state forced to 1 and no value; only text, icon and
     * checkmark count toward width. contentHeight is untouched because the count is the same, and
     * contentWidth never shrinks, so a narrow replacement keeps the old width.
     */
    public final void setItem(final int index, int iconId, String text, byte state, String value, int id, String rightText, boolean hasCheckmark) {
        synchronized (items) {
            items.setElementAt(new MenuEntry2(iconId, text, (byte)1, null, id, null, hasCheckmark), index);
            this.measureItemWidth(iconId, text, null, hasCheckmark, null);
        }
    }

    /**
     * Lists of 0 or 1 entries do nothing.
     */
    public final void moveDown() {
        synchronized (items) {
            if (items.size() > 1) {
                // Moving down from the last entry wraps back to the top page.
                if (selected == items.size()-1) {
                    firstVisible = 0;
                    selected = 0;
                    updateVisibleRange();
                }
                else if (selected < (lastVisible-1)) {
                    selected++;
                }
                else if (selected == (lastVisible-1)) {
                    if (lastVisible == items.size()-1) {
                        selected++;
                    }
                    else {
                        firstVisible++;
                        selected++;
                        lastVisible++;
                    }
                }
            }
        }
    }

    public final void moveUp() {
        synchronized (items) {
            if (items.size() > 1) {
                if (selected == 0) {
                    // Moving up from the top selects the last entry and puts it on the bottom row:
                    // 20 items with 12 rows give the window 8 to 19.
                    selected = lastVisible = items.size()-1;
                    if (items.size() <= visibleRowCount) {
                        firstVisible = 0;
                    }
                    else {
                        firstVisible = lastVisible-visibleRowCount +1;
                    }
                }
                else if (selected > (firstVisible+1)) {
                    selected--;
                }
                else if (selected == firstVisible+1) {
                    if (firstVisible == 0)
                        selected--;
                    else {
                        firstVisible--;
                        selected--;
                        lastVisible--;
                    }
                }
            }
        }
    }

    public final void pageDown() {
        synchronized (items) {
            // A list shorter than one page just selects its last entry; a list of exactly
            // visibleRowCount entries falls through to the code below.
            if (items.size() < visibleRowCount) {
                selected = (items.size()-1);
                return;
            }
            // On the first press the highlight jumps to the bottom visible row and the window
            // moves down one: with 20 items, rows 0-11 and selected 3, selected becomes 11 and the
            // window 1-12.
            if (selected != lastVisible-1 && selected != items.size()-1 && lastVisible != items.size()-1) {
                selected = lastVisible;
                firstVisible += 1;
                updateVisibleRange();
                return;
            }
            // Otherwise the next page starts just after the current one, with the highlight on its
            // second-to-last row.
            firstVisible = lastVisible+1;
            updateVisibleRange();
            selected = lastVisible-1;
            // A page running past the end is pinned to the last full page, with the last entry
            // selected: from window 1-12, 13 + 12 exceeds 20, so the window becomes 8-19 and
            // selected 19.
            if((firstVisible+visibleRowCount) > items.size()) {
                lastVisible = items.size()-1;
                firstVisible = lastVisible-visibleRowCount+1;
                selected = items.size()-1;
            }
        }
    }

    public final void pageUp() {
        synchronized(items) {
            if (items.size() < visibleRowCount) {
                selected = 0;
                return;
            }
            // On the first press the highlight jumps to the top visible row and the window moves
            // up one: window 8-19 with selected 15 gives selected 8 and window 7-18.
            if (selected != firstVisible+1 && selected != 0 && firstVisible != 0) {
                selected = firstVisible;
                firstVisible -= 1;
                updateVisibleRange();
                return;
            }
            // Otherwise the previous page ends at the current top row, with the highlight on its
            // second row: window 15-26 gives 4-15 with selected 5.
            lastVisible = firstVisible;
            firstVisible = lastVisible-visibleRowCount+1;
            selected = firstVisible+1;
            // A page starting before row 0 snaps to the first page with the first entry selected:
            // from window 7-18 the start would be -4, so the window becomes 0-11 and selected 0.
            if(firstVisible < 0) {
                firstVisible = 0;
                lastVisible = visibleRowCount-1;
                selected = 0;
            }
        }
    }

    /**
     * The menu sits against the bottom of the screen with its top edge at screenHeight -
     * contentHeight - headerHeight - 2, for example 320 - 240 - 20 - 2 = 58, so taller content
     * grows the menu upward; x sets the left edge.
     */
    public final void paint(Graphics g, int x, int y) {
        synchronized (items) {
            // Paint the border
            g.setClip(x-1, (MainCanvas.screenHeight-contentHeight-headerHeight-2)-1, contentWidth+2, contentHeight+headerHeight+2);
            // The clip leaves one pixel around the box. The border colour fills a rectangle one
            // pixel wider on each side, and the background fill below covers its inside, leaving
            // the side borders.
            g.setColor(GraphicsUtil.getResourceInt(31));
                g.drawLine(x, (MainCanvas.screenHeight-contentHeight-headerHeight-2), x+contentWidth-1, (MainCanvas.screenHeight-contentHeight-headerHeight-2));
                g.fillRect(x-1, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+1, contentWidth+2, contentHeight+headerHeight-2);
                g.drawLine(x, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+contentHeight+headerHeight-1, x+contentWidth-1, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+contentHeight+headerHeight-1);
                // Draw the title bar separator
                g.drawLine(x, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+headerHeight-1, x+contentWidth-1, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+headerHeight-1);
                // Fill the background color
                g.setColor(GraphicsUtil.getResourceInt(21));
            g.fillRect(x, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+1, contentWidth, contentHeight+headerHeight-2);
            // Paint the menu title caption
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(GraphicsUtil.getResourceInt(22));
            // The title is centred vertically in the header and cut to the width between the two
            // paddings.
            g.drawString(MainCanvas.truncateText(title, contentWidth-(2*padding), g), x+padding, (MainCanvas.screenHeight-contentHeight-headerHeight-2)+(headerHeight/2)-(g.getFont().getHeight()/2), Graphics.LEFT | Graphics.TOP);
            // Paint the items
            int y2 = (MainCanvas.screenHeight-contentHeight-headerHeight-2)+headerHeight;
            // Records that this row drew an icon, so its text starts after the icon; it is reset
            // at the end of each row.
            boolean a3 = false;
            for (int i = firstVisible; i <= lastVisible; i++) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (selected == i) {
                        g.setColor(GraphicsUtil.getResourceInt(24));
                } else {
                        g.setColor(GraphicsUtil.getResourceInt(23));
                }
                // Each row's background is painted over its full width first, in the selected or
                // normal colour.
                g.fillRect(x, y2, contentWidth, rowHeight);
                // Trailing parts are right-aligned against this edge; widthSoFar counts the space
                // they and the icon take from the text.
                int textRightBorder = x+contentWidth;
                int widthSoFar = padding;
                if (getItemIcon(i) != -1) {
                    // The offset rowHeight/2 - 6 centres a 12-pixel icon vertically.
                    GraphicsUtil.drawIconFromSheet(g, getItemIcon(i), x+padding, y2+(rowHeight/2)-6, Graphics.LEFT | Graphics.TOP);
                    widthSoFar += 12 + padding;
                    a3 = true;
                }
                // Only the first present of subtext, right label and checkmark is drawn.
                if (getItemSubtext(i) != null) {
                    int a = g.getFont().stringWidth(getItemSubtext(i));
                    if (selected == i)
                        g.setColor(GraphicsUtil.getResourceInt(25));
                    else
                        g.setColor(GraphicsUtil.getResourceInt(26));
                    if (isItemDisabled(i)) {
                        g.setColor(GraphicsUtil.getResourceInt(30));
                    }
                    g.drawString(getItemSubtext(i), textRightBorder-a, y2, Graphics.LEFT | Graphics.TOP);
                    widthSoFar += a;
                } else if (this.getItemRightLabel(i) != null) {
                    // The right label keeps 4 extra pixels clear of the right edge.
                    int a = g.getFont().stringWidth(getItemRightLabel(i)) + 4;
                    if (selected == i) {
                        g.setColor(GraphicsUtil.getResourceInt(29));
                    }
                    else {
                        g.setColor(GraphicsUtil.getResourceInt(28));
                    }
                    g.drawString(getItemRightLabel(i), textRightBorder-a, y2, Graphics.LEFT | Graphics.TOP);
                    widthSoFar += a;
                } else if (hasCheckmark(i)) {
                    int a = padding + 12 + padding;
                        // The toggle is drawn one padding in from the right edge and centred
                        // vertically like the icon.
                        GraphicsUtil.drawToggleIconAlt(g, false, textRightBorder-padding-12, y2+(rowHeight/2)-6);
                    widthSoFar += a;
                }
                // The main text gets whatever width the icon and trailing part left: 180 wide,
                // with padding 4, an icon and a 40-pixel subtext, gives widthSoFar 60 and leaves
                // 120.
                String item_text = MainCanvas.truncateText(getItemText(i), contentWidth-widthSoFar, g);
                if (isItemDisabled(i)) {
                    g.setColor(GraphicsUtil.getResourceInt(30));
                } else {
                    if (selected == i) {
                        g.setColor(GraphicsUtil.getResourceInt(25));
                    } else {
                        g.setColor(GraphicsUtil.getResourceInt(26));
                    }
                }
                g.drawString(item_text, x + padding + (a3 ? 12 + padding : 0), y2+(rowHeight/2)-(g.getFont().getHeight()/2), Graphics.LEFT | Graphics.TOP);
                // Draw the dividers
                if (((MenuEntry2)items.elementAt(i)).hasDivider) {
                    g.setColor(GraphicsUtil.getResourceInt(32));
                    g.drawLine(x, y2+rowHeight-1, x+contentWidth-1, y2+rowHeight-1);
                }
                y2 += rowHeight;
                a3 = false;
            }
        }
        // Draw the arrows
        if (firstVisible != 0) {
            // The arrows are drawn outside the items lock, still under the menu clip: the top one
            // just below the header when rows are hidden above, and the bottom one against the
            // bottom edge when the last entry is not shown.
            GraphicsUtil.drawTiledPanel(g, x, MainCanvas.screenHeight-contentHeight-2, contentWidth, arrowSize, 0);
        }
        if (lastVisible != items.size()-1) {
            GraphicsUtil.drawTiledPanel(g, x, MainCanvas.screenHeight-arrowSize-2, contentWidth, arrowSize, 1);
        }
        // Draw chrome lower line
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // With the clip reset to the full screen, the bottom border is drawn again at screenHeight
        // - 3, on top of the lowest row of the bottom arrow panel.
        g.setColor(GraphicsUtil.getResourceInt(31));
        g.drawLine(x, MainCanvas.screenHeight-2-1, x+contentWidth-1, MainCanvas.screenHeight-2-1);
    }

    /**
     * An empty menu reports false instead of reading index 0.
     */
    public final boolean isSelectedChecked() {
        if (items.size() == 0) return false;
        return hasCheckmark(selected);
    }

    /**
     * Repeats the static initializer, recomputing every shared metric from MainCanvas's current
     * values; maxHeight returns to its untrimmed size until the next menu is built with the id
     * constructor.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gj");
        headerHeight = MainCanvas.fontHeight + 6;
        rowHeight = MainCanvas.fontHeight + 6;
        padding = 4;
        maxWidth = MainCanvas.screenWidth / 4 * 3;
        visibleRowCount = (maxHeight = (MainCanvas.contentHeight / 16) * 14) / rowHeight;
    }

    /**
     * Zeroes the shared metrics; menus built or painted before staticClinitSuperClone runs again
     * get zero row height, padding and visible rows.
     */
    public static void staticSuperCleaningRoutine() {
        headerHeight = 0;
        rowHeight = 0;
        padding = 0;
        maxWidth = 0;
        maxHeight = 0;
        visibleRowCount = 0;
    }

}
