/*
 * Shows a pop-up list of KeyValuePair choices as a column at the right of the screen, with a
 * cursor the user moves and a separately stored selected entry marked by an icon. Only rows
 * firstVisible to lastVisible are drawn, a window of at most HtmlParser.linesPerPage rows.
 * moveDown and moveUp slide the window one row when the cursor passes an edge and wrap to the
 * other end, and jumpToSelected brings the cursor back to the selected entry. The constructor
 * leaves items null, so it must be set before any of these run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas3;

import calrarel.CalraRel;

final class SelectionList {
    Vector items;
    /**
     * selected is the chosen entry and cursor the highlighted row; both start at 0.
     */
    int selected;
    int cursor;
    int width;
    int height;
    int top;
    String label;
    private int firstVisible;
    private int lastVisible;
    
    static {
        CalraRel.classLoaded("du");
    }
    
    SelectionList(final String label, final int x, final int top, final int reserved, final int width, final Vector options, final int height) {
        this.selected = 0;
        this.cursor = 0;
        this.firstVisible = 0;
        this.lastVisible = 0;
        this.label = label;
        this.top = top;
        this.selected = 0;
        this.items = null;
        this.width = width;
        this.height = height;
    }
    
    public final void paint(final Graphics graphics) {
        final int listHeight = HtmlParser.linesPerPage * HtmlParser.lineHeight;
        final int x = MainCanvas3.screenWidth - this.width - 4;
        int y = 0;
        // A list shorter than the content area opens at its own top, moved up whole rows until it
        // ends above contentBottom + contentTop - lineHeight; a longer one is centred around
        // contentBottom / 2. Example: top 200, five 20 pixel rows, contentTop 20, contentBottom
        // 300: the limit is 300, 200 + 100 = 300 is not below it, so one row of shift gives y =
        // 180.
        if (this.items.size() * HtmlParser.lineHeight < MainCanvas3.contentBottom) {
            // Shift the list up until it fits above the bottom of the screen
            int shift;
            for (shift = 0; this.top + this.items.size() * HtmlParser.lineHeight - shift * HtmlParser.lineHeight >= MainCanvas3.contentBottom + MainCanvas3.contentTop - HtmlParser.lineHeight; ++shift) {}
            y = this.top - shift * HtmlParser.lineHeight;
        }
        else {
            y = MainCanvas3.contentBottom / 2 - listHeight / 2 + 2;
        }
        int boxTop = y;
        final int firstRowY = y;
        // The cursor row gets its own fill and text colours, and the text is cut short to leave
        // room for the selection icon at the left.
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            if (i == this.cursor) {
                graphics.setColor(GraphicsUtil.getColor(55));
            }
            else {
                graphics.setColor(GraphicsUtil.getColor(54));
            }
            graphics.fillRect(x, y, this.width, HtmlParser.lineHeight);
            if (i == this.cursor) {
                graphics.setColor(GraphicsUtil.getColor(56));
            }
            else {
                graphics.setColor(GraphicsUtil.getColor(57));
            }
            graphics.setFont(Font.getFont(64, 0, 8));
            graphics.drawString(MainCanvas3.truncateText(((KeyValuePair)this.items.elementAt(i)).key, this.width - 4 - HtmlParser.lineHeight, graphics), x + 4 + 12, y, 20);
            if (i == this.selected) {
                GraphicsUtil.drawIcon(graphics, 1, x + HtmlParser.lineHeight / 2 - 6, y + (HtmlParser.lineHeight - 12) / 2, 20);
            }
            y += HtmlParser.lineHeight;
        }
        // Logs the visible range on every paint.
        CalraRel.out.println(new StringBuffer("firstVisible = ").append(this.firstVisible).append(" lastVisible = ").append(this.lastVisible).toString());
        if (this.firstVisible != 0) {
            GraphicsUtil.drawUpArrow(graphics, MainCanvas3.screenWidth - 2 - 13, firstRowY);
        }
        if (this.lastVisible != this.items.size() - 1) {
            GraphicsUtil.drawDownArrow(graphics, MainCanvas3.screenWidth - 2 - 13, y - 11);
        }
        graphics.setColor(GraphicsUtil.getColor(58));
        // The frame's height follows the number of visible rows, not the full list.
        graphics.drawRect(x, boxTop, this.width, (this.lastVisible - this.firstVisible + 1) * HtmlParser.lineHeight);
    }
    
    /**
     * At the last visible row the window scrolls down one row, or at the list end the cursor and
     * window wrap to the first page; elsewhere only the cursor moves.
     */
    public final void moveDown() {
        if (this.cursor == this.lastVisible) {
            if (this.lastVisible == this.items.size() - 1) {
                this.firstVisible = 0;
                this.cursor = 0;
                this.clampBottomFromTop();
            }
            else {
                ++this.cursor;
                ++this.lastVisible;
                this.clampTopFromBottom();
            }
        }
        else {
            ++this.cursor;
        }
    }
    
    /**
     * Mirror of moveDown: at the first visible row the window scrolls up one row, or from row 0 it
     * wraps to the last page.
     */
    public final void moveUp() {
        if (this.cursor == this.firstVisible) {
            if (this.firstVisible == 0) {
                this.cursor = this.items.size() - 1;
                this.lastVisible = this.items.size() - 1;
                this.clampTopFromBottom();
            }
            else {
                --this.cursor;
                --this.firstVisible;
                this.clampBottomFromTop();
            }
        }
        else {
            --this.cursor;
        }
    }
    
    /**
     * A selection on the first page shows that page; a later one becomes the window's bottom row.
     * Example with linesPerPage 5 and selected 7: lastVisible 7, firstVisible 3.
     */
    public final void jumpToSelected() {
        this.cursor = this.selected;
        if (this.cursor < HtmlParser.linesPerPage) {
            this.firstVisible = 0;
            this.clampBottomFromTop();
        }
        else {
            this.lastVisible = this.cursor;
            this.clampTopFromBottom();
        }
    }
    
    /**
     * Sets firstVisible so the window holds linesPerPage rows ending at lastVisible, never going
     * below 0.
     */
    private void clampTopFromBottom() {
        if (this.lastVisible - (HtmlParser.linesPerPage - 1) <= 0) {
            this.firstVisible = 0;
        }
        else {
            this.firstVisible = this.lastVisible - (HtmlParser.linesPerPage - 1);
        }
    }
    
    /**
     * Sets lastVisible to linesPerPage - 1 rows after firstVisible, capped at the last item; with
     * 3 items and linesPerPage 5 the window is 0 to 2.
     */
    private void clampBottomFromTop() {
        if (this.firstVisible + (HtmlParser.linesPerPage - 1) >= this.items.size() - 1) {
            this.lastVisible = this.items.size() - 1;
        }
        else {
            this.lastVisible = this.firstVisible + (HtmlParser.linesPerPage - 1);
        }
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("du");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
