/*
 * Drop-down choice box: items hold KeyValue entries, cursor is the highlighted row and selected is
 * the chosen one. A window of at most Palette.visibleItems rows, from firstVisible to lastVisible,
 * is drawn at the right of the screen. moveDown and moveUp move the cursor and slide the window,
 * wrapping round at either end. resetToSelected brings the window to the chosen entry. items is
 * null after construction, so it has to be assigned before paint or any movement method runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;

import calrarel.CalraRel;

final class PickList {
    String title;
    Vector items;
    int selected;    // selected item (part of input field)
    /**
     * top is the vertical position the box is anchored to; paint may draw it higher.
     */
    int top, width;
    int padding;
    int cursor;    // current position in pick list
    private int firstVisible;
    private int lastVisible;

    static {
        CalraRel.classLoaded("cg");
    }

    PickList(String name, int x, int y, int h, int w, Vector list, int type) {
        selected = 0;
        cursor = 0;
        firstVisible = 0;
        lastVisible = 0;
        title = name;
        top = y;
        selected = 0;
        items = null;
        width = w;
        padding = type;
    }

    public final void paint(Graphics g) {
        // Height of a full window, used to centre the box when the list is too tall to anchor at
        // top.
        int h = Palette.visibleItems * Palette.itemHeight;
        int x = Animator.screenWidth - width - 4;
        int boxX = x, boxY;
        int firstBoxY;
        int insertX;
        // A short list is anchored at top and pushed up whole rows until it ends above
        // contentBottom + contentTop - itemHeight. Example: top 200, 5 rows of 20, contentTop 20,
        // contentBottom 280 give a limit of 280; ends of 300 and 280 fail, and two rows up gives
        // 260, so drawing starts at 160.
        if (items.size() * Palette.itemHeight < Animator.contentBottom) {
            // shift the box up until it fits above the bottom of the content area
            int shift = 0;
            while (true) {
                if (top + items.size() * Palette.itemHeight - shift * Palette.itemHeight >= Animator.contentBottom + Animator.contentTop - Palette.itemHeight) {
                    shift++;
                    continue;
                }
                break;
            }
            insertX = top - shift * Palette.itemHeight;
        } else {
            // Otherwise the full window is centred on contentBottom / 2, shifted 2 pixels lower.
            insertX = 2 + (Animator.contentBottom / 2) - (h / 2);
        }
        // insertX holds the y of the next row; boxY and firstBoxY keep the top for the border and
        // the upper marker.
        boxY = insertX;
        firstBoxY = insertX;
        for (int i = this.firstVisible; i <= this.lastVisible; i++) {
            if (i == this.cursor) {
                g.setColor(Draw.getConfigInt(55));
            } else {
                g.setColor(Draw.getConfigInt(54));
            }

            g.fillRect(x, insertX, width, Palette.itemHeight);
            if (i == this.cursor) {
                g.setColor(Draw.getConfigInt(56));
            } else {
                g.setColor(Draw.getConfigInt(57));
            }
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(Animator.clipText(((KeyValue) items.elementAt(i)).key, width - 4 - Palette.itemHeight, g), x + 4 + 12, insertX, Graphics.LEFT | Graphics.TOP);
            // The icon marks the chosen entry, which can differ from the highlighted cursor row.
            if (i == this.selected) {
                Draw.drawIconFromSheet(g, 1, x + (Palette.itemHeight / 2) - 6, insertX + ((Palette.itemHeight - 12) / 2), Graphics.LEFT | Graphics.TOP);
            }
            insertX += Palette.itemHeight;
        }
        CalraRel.out.println(new StringBuffer("firstVisible = ").append(this.firstVisible).append(" lastVisible = ").append(this.lastVisible).toString());
        // Markers show when rows are hidden above or below the window; the lower one sits against
        // the last drawn row.
        if (this.firstVisible != 0) {
            Draw.drawAlertIcon(g, Animator.screenWidth - 2 - 13, firstBoxY);
        }
        if (this.lastVisible != this.items.size() - 1) {
            Draw.drawInfoIcon(g, Animator.screenWidth - 2 - 13, insertX - 11);
        }
        g.setColor(Draw.getConfigInt(58));
        // The border encloses only the rows actually drawn.
        g.drawRect(boxX, boxY, width, Palette.itemHeight * ((this.lastVisible - this.firstVisible) + 1));
    }

    /**
     * From the last item it wraps to the top of the list; at the bottom of the window it slides
     * the window down one row; otherwise only the cursor moves.
     */
    public final void moveDown() {
        if (this.cursor == this.lastVisible) {
            if (this.lastVisible == this.items.size() - 1) {
                this.firstVisible = 0;
                this.cursor = 0;
                updateLastVisible();
                return;
            }
            this.cursor++;
            this.lastVisible++;
            updateFirstVisible();
            return;
        }
        this.cursor++;
    }

    /**
     * From the first item it wraps to the last item, with the window ending there; at the top of
     * the window it slides the window up one row; otherwise only the cursor moves.
     */
    public final void moveUp() {
        if (this.cursor == this.firstVisible) {
            if (this.firstVisible == 0) {
                this.cursor = this.items.size() - 1;
                this.lastVisible = this.items.size() - 1;
                this.updateFirstVisible();
                return;
            }
            this.cursor--;
            this.firstVisible--;
            updateLastVisible();
            return;
        }
        this.cursor--;
    }

    /**
     * A selection within the first visibleItems rows opens with the window at the top; a later one
     * is placed on the bottom row.
     */
    public final void resetToSelected() {
        this.cursor = this.selected;
        if (this.cursor < Palette.visibleItems) {
            this.firstVisible = 0;
            updateLastVisible();
            return;
        }
        this.lastVisible = this.cursor;
        updateFirstVisible();
    }

    /**
     * Example: visibleItems 5 and lastVisible 7 give firstVisible 3, while lastVisible 3 would go
     * below 0 and is clamped to 0.
     */
    private void updateFirstVisible() {
        if (this.lastVisible - (Palette.visibleItems - 1) <= 0) {
            this.firstVisible = 0;
            return;
        }
        this.firstVisible = this.lastVisible - (Palette.visibleItems - 1);
    }

    /**
     * Clamps to the last item: with visibleItems 5, firstVisible 0 and three items, lastVisible
     * becomes 2.
     */
    private void updateLastVisible() {
        if (this.firstVisible + (Palette.visibleItems - 1) >= this.items.size() - 1) {
            this.lastVisible = this.items.size() - 1;
            return;
        }
        this.lastVisible = this.firstVisible + (Palette.visibleItems - 1);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
