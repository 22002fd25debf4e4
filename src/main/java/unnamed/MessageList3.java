/*
 * Keeps a scrolling list of entries of three kinds (rows with title and info as type 1, wrapped
 * message lines as type 2, menu rows as type 3) and draws the slice of it that is on screen.
 * addItem fills the items vector with ListEntry objects of fixed height. moveNext, movePrevious,
 * restoreSelection and resetSelection change selected and reposition the window, which is the
 * range firstVisible..lastVisible plus scrollOffset. Each navigation step sets one end of the
 * window and then calls updateLastVisible (which works down from firstVisible) or
 * alignTopFromBottom (which works up from lastVisible) to derive the other end. paint reads the
 * same fields while holding the items vector's monitor, which restoreSelection and resetSelection
 * also take.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;

import calrarel.CalraRel;

public final class MessageList3 {
    /**
     * Font used only by addItem to measure message text for wrapping; it is read from the main
     * Graphics when the class loads.
     */
    private static Font font;
    /**
     * Wrap width for message lines: screenWidth - 4 at class load, narrowed to screenWidth - 8 by
     * every constructor, so a constructed list wraps at the narrower width.
     */
    private static int textWidth;
    /**
     * Width left for a type-1 title after the icon, the margins and counterWidth; it is shared by
     * all instances and recomputed by each constructor.
     */
    private static int labelWidth;
    private static int counterWidth;  // pixels reserved on the right side of an item for the count string, e.g. "(25/25)"

    public Vector items;       // vector of ListEntry objects
    public boolean dirty = false;

    /**
     * Only moveNext starts a selection from -1; movePrevious does nothing until a selection
     * exists.
     */
    public int selected;  // index of the selected item, -1 if none

    // cache this information to avoid scanning/recalculating positions
    public int firstVisible = -1;
    /**
     * Index of the bottom entry in the window; that entry may be only partly on screen, which
     * isVisible checks.
     */
    private int lastVisible = -1;

    private int groupStart = -1;        // topmost message line reached while scrolling up above the selected item
    private boolean inGroup = false; // true while scrolling up through the message lines above the selected item

    /**
     * Pixels by which the firstVisible entry is drawn above the top of the content area; only
     * alignTopFromBottom ever makes it non-zero.
     */
    private int scrollOffset = 0;
    /**
     * Static but assigned in the constructor from the current line height, so the latest
     * instance's value applies to every list; each entry is rowHeight + 4 tall.
     */
    private static int rowHeight;

    static {
        CalraRel.classLoaded("cc");
        font = Animator.mainGraphics.getFont();
        textWidth = Animator.screenWidth - 4;
        labelWidth = 0;
        counterWidth = 0;
    }

    public MessageList3() {
        selected = -1;
        rowHeight = Animator.lineHeight + 6;
        items = new Vector();
        // Overrides the class-load width with a further 4 pixels of margin.
        textWidth = Animator.screenWidth - 4 - 4;
        // Example: on a 176-pixel screen textWidth is 168, and this gives 148 before counterWidth
        // is subtracted.
        labelWidth = textWidth - 8 - 12;

        counterWidth = Animator.smallFont.stringWidth("(25/25)");

        labelWidth -= counterWidth;
    }

    /**
     * Appends one entry, or for type 2 one entry per wrapped line of label, each rowHeight + 4
     * pixels tall; value is kept only for the other kinds. The window fields are not touched, so
     * lastVisible does not cover new entries until a navigation call or updateLastVisible
     * recomputes it.
     */
    public final void addItem(int type, String label, String value) {
        ListEntry item;

        if (type == 2) {
            // break item into lines and add each line as a separate group item
            Vector lines = Draw.wrapText(label, font, textWidth, " ,.!?:;", 5);
            for (int i = 0; i < lines.size(); i++) {
                item = new ListEntry(type, String.valueOf(lines.elementAt(i)), null);
                item.height = rowHeight + 4;
                items.addElement(item);
            }

            return;
        }

        item = new ListEntry(type, label, value);

        item.height = rowHeight + 4;

        items.addElement(item);
    }

    /**
     * Walks down from firstVisible adding entry heights, ignoring scrollOffset, and stops at the
     * first entry whose bottom reaches contentHeight; that partly clipped entry still becomes
     * lastVisible. Example: contentHeight 100 and entries 24 high from firstVisible 0 give running
     * totals 24, 48, 72 and 96, all below 100, and entry 4 would reach 120, so lastVisible becomes
     * 4. If the list ends first, the final entry is taken. On a non-empty list firstVisible must
     * be a valid index.
     */
    public final void updateLastVisible() {

        int h = 0;

        for (int i = this.firstVisible; i < items.size(); i++) {
            // if this item would be clipped, stop processing
            if ((h + ((ListEntry) items.elementAt(i)).height) >= Animator.contentHeight) {
                this.lastVisible = i;
                break;
            }

            h += ((ListEntry) items.elementAt(i)).height;

            if (i == items.size() - 1) {
                this.lastVisible = i;
                break;
            }
        }

        return;
    }

    /**
     * Works upward from lastVisible to choose firstVisible and scrollOffset so that the bottom of
     * lastVisible sits 2 pixels above the end of the content area, because paint starts at
     * contentTop + 2 - scrollOffset. The entry that makes the total reach contentHeight becomes
     * firstVisible, and the excess plus 4 becomes scrollOffset. Example: contentHeight 110,
     * entries 24 high, lastVisible 9: entries 9 to 6 total 96, and entry 5 brings the total to
     * 120, so firstVisible is 5 and scrollOffset is 14.
     */
    private void alignTopFromBottom() {
        int h = 0;
        for (int i = this.lastVisible; i >= 0; i--) {
            // if this item can't be fully drawn, set the top item accordingly
            if ((h + ((ListEntry) items.elementAt(i)).height) >= Animator.contentHeight) {
                this.scrollOffset = (h + ((ListEntry) items.elementAt(i)).height) - Animator.contentHeight + 4;
                this.firstVisible = i;
                break;
            }

            h += ((ListEntry) items.elementAt(i)).height;

            // If every entry up to 0 fits, the window starts at the top with no offset.
            if (i == 0) {
                this.scrollOffset = 0;
                this.firstVisible = i;
                break;
            }
        }

        return;
    }

    /**
     * Reports whether an entry is shown whole. Entries strictly between the two ends always are.
     * firstVisible counts only when scrollOffset is 0. lastVisible counts only when the heights
     * from firstVisible to it, less scrollOffset, fit in contentHeight. Indexes outside the range,
     * -1 and any index in an empty list give false.
     */
    private boolean isVisible(int item) {
        ListEntry i = null;

        if (this.items.size() > 0) {
            // -1 means no selection yet
            if (item == -1) {
                return false;
            }

            // item between first and last
            if (item > firstVisible && item < lastVisible) {
                return true;
            }

            // item == first visible -> true if no offset
            if (item == firstVisible && this.scrollOffset == 0) {
                return true;
            }

            // item == last visible -> check to see if it fits
            if (item == lastVisible) {
                // Example: three 24-pixel entries with scrollOffset 14 occupy 72 - 14 = 58 pixels,
                // so they fit when contentHeight is at least 58.
                int h = (-this.scrollOffset);
                for (int i2 = this.firstVisible; i2 <= this.lastVisible; i2++) {
                    h += ((ListEntry) items.elementAt(i2)).height;
                }
                if (h <= Animator.contentHeight) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    public final ListEntry getItem(int i) {
        return (ListEntry) items.elementAt(i);
    }


    /**
     * Selects the first entry that is not a message line; if there is none, or the list is empty,
     * selected keeps its old value and the window fields are not changed.
     */
    public final void selectFirst() {
        int i;
        if (items.size() > 0) {

            for (i = 0; i < items.size(); i++) {
                if (((ListEntry) items.elementAt(i)).type != 2) {
                    this.selected = i;
                    break;
                }
            }
        }
    }

    // return false only if no more items
    public final boolean moveNext() {
        // Moves the selection down one entry, whatever its type, and scrolls only as far as needed
        // to show that entry at the bottom. With no selection it jumps to entry 0 with the window
        // at the top. A selection that movePrevious's group scrolling has pushed out of view is
        // brought back to the top of the window without being moved.
        if (items.size() > 0) {
            // no selection, so select first
            if (this.selected == -1) {
                this.scrollOffset = 0;
                this.firstVisible = 0;
                this.selected = 0;
                this.updateLastVisible();
                return true;
            }

            // Only a selection that is shown whole advances; ending group scrolling here makes the
            // next movePrevious start a new walk just above the selection.
            if (isVisible(this.selected)) {
                // leave group scrolling
                if (inGroup == true) {
                    inGroup = false;
                    groupStart = -1;
                }

                // if selected item is at the end of the list
                if (selected == this.items.size() - 1) {
                    return false;
                }

                this.selected++;

                // if the next item is also visible, return
                if (isVisible(selected)) {
                    return true;
                }

                // else, next item is too deep to be visible -> reposition first/last vis boundaries so that
                // next item is the last
                this.lastVisible = this.selected;
                // Bottom-aligning on the new entry scrolls by just the amount it was hidden.
                alignTopFromBottom();
                return true;
            } else {
                // move last visible to the selected item, and allow
                // alignTopFromBottom to set the scroll/first visible as appropriate

                this.lastVisible = this.selected;
                alignTopFromBottom();

                // now force first visible to exactly the selected item. Whether or not you can see
                // the full item is irrelevant
                this.scrollOffset = 0;
                this.firstVisible = this.selected;
                // Recomputing lastVisible from the new top keeps the window consistent for paint
                // and isVisible.
                this.updateLastVisible();

                return true;
            }
        }

        return false;
    }

    // return false only if no more items ( == selected is first item)
    public final boolean movePrevious() {
        // Scrolls up through message lines one per call without moving the selection, and moves
        // the selection only onto a non-message entry directly above it. A selection that is out
        // of view is first brought back by bottom-aligning it, and that uses up the call.
        if (items.size() > 0 && selected != -1) {

            // if selected item is not visible, reset current selection to the end
            if (isVisible(this.selected) == false) {
                this.lastVisible = this.selected;
                this.alignTopFromBottom();
                return true;
            }

            // if first item is selected, indicate no more
            if (selected <= 0) {
                return false;
            }

            // if already in group
            //   if we are on first item, indicate no more
            //   else move position back 1

            if (inGroup == true) {
                // Group scrolling moves groupStart up one entry per call, whatever that entry's
                // type, and makes it the top of the window. It reports no more once groupStart
                // reaches entry 0. The selection stays where it was, so it can scroll off the
                // bottom.
                if (groupStart <= 0) {
                    return false;
                }

                groupStart--;

                this.firstVisible = groupStart;
                this.scrollOffset = 0;
                this.updateLastVisible();

                return true;
            }

            // item above is a message line
            if (getItem(selected - 1).type == 2) {
                this.inGroup = true;
                groupStart = selected - 1;

                // If the line above is already in the window, the window stays put; scrollOffset
                // is still cleared so the top entry is shown whole.
                if (this.firstVisible > groupStart) {
                    this.firstVisible = groupStart;
                }
                this.scrollOffset = 0;
                updateLastVisible();

                return true;
            } else {
                // item above is a selectable item
                inGroup = false;
                groupStart = -1;
                // Leaving group mode here means the selection lands only on the non-message entry
                // directly above.
                this.selected--;

                // is line above fully visible?
                if (isVisible(selected) == false) {
                    // make it so
                    this.firstVisible = selected;
                    this.scrollOffset = 0;//first is fully visible
                    updateLastVisible();
                }

                return true;
            }
        }

        return false;
    }


    /**
     * Moves the selection to the bottom entry of the window. If the selection is already there,
     * the window first restarts at that entry, so the call pages down one screen, and the new
     * bottom entry is selected and bottom-aligned.
     */
    public final void restoreSelection() {
        synchronized (items) {
            if (this.selected != this.lastVisible) {
                this.selected = this.lastVisible;
                this.alignTopFromBottom();

                return;
            } else if (this.lastVisible >= 0) {
                // Example with 24-pixel entries and contentHeight 110: selection 9 at the bottom
                // makes 9 the top, updateLastVisible finds 13, and alignTopFromBottom settles on
                // firstVisible 9 with scrollOffset 14.
                this.firstVisible = lastVisible;
                this.selected = this.lastVisible;
                updateLastVisible();
                this.selected = this.lastVisible;
                this.alignTopFromBottom();
            }
        }
    }

    /**
     * Counterpart of restoreSelection for the top of the window. It selects the first visible
     * entry, or entry 1 when the window starts at 0. If that entry is already selected, it pages
     * up one screen first. When the window starts at 0 it only clears scrollOffset and selects
     * entry 1, so entry 0 is chosen here only when it is the sole entry.
     */
    public final void resetSelection() {
        synchronized (items) {
            if (this.firstVisible < 0) {
                return;
            }

            // first item is visible
            if (this.firstVisible == 0) {
                this.scrollOffset = 0;
                if (this.selected == 1) {
                    return;
                }
                this.selected = ((firstVisible == 0 && items.size() > 1) ? 1 : firstVisible);
                updateLastVisible();
                return;
            }

            // if selected item is not the first visible, select the first visible
            if (this.selected != this.firstVisible) {
                this.scrollOffset = 0;
                this.selected = ((firstVisible == 0) ? 1 : firstVisible);
                updateLastVisible();
                return;
            }

            // selected item is the first visible: scroll up a page
            this.scrollOffset = 0;
            this.selected = firstVisible; // select first item
            this.lastVisible = firstVisible; // select first item
            // Bottom-aligning on the old top entry moves the window up until that entry is at the
            // bottom. Example: with 24-pixel entries and contentHeight 110, a top of 10 gives
            // firstVisible 6 and scrollOffset 14, so entry 6 is selected while partly above the
            // view.
            this.alignTopFromBottom();

            // lets try to select the second item, in case first item is 0
            this.selected = (firstVisible == 0) ? 1 : firstVisible;
            // updateLastVisible leaves the offset from alignTopFromBottom in place and only
            // refreshes the bottom end.
            updateLastVisible();
            return;
        }
    }

    /**
     * Draws entries from firstVisible to lastVisible going down, each taking its own height, then
     * the scroll markers; with no entries or no window yet, only the backgrounds are drawn. A type
     * 3 entry picks its layout by comparing its text with string resources, so menu text must
     * equal one of those resources exactly to appear.
     */
    public final void paint(Graphics g) {

        int y;

        synchronized (items) {
            // draw list background
            Draw.drawPanelBackground(g, 0,
                    Animator.contentTop, 2,
                    Animator.screenWidth, Animator.contentBottom - Animator.contentTop);

            // Starting scrollOffset pixels above the 2-pixel top margin lets the first entry be
            // partly hidden.
            y = Animator.contentTop + 2 - scrollOffset; // start position for line drawing

            if (items.size() <= 0 || this.firstVisible < 0) {
                // draw list background
                Draw.drawGridBackground(g, 0,
                        Animator.contentTop, 2,
                        Animator.screenWidth, Animator.contentBottom - Animator.contentTop);

                return;
            }

            ListEntry i;

            // draw non-clipped portion of view
            for (int j = this.firstVisible; j <= this.lastVisible; j++) {
                i = (ListEntry) items.elementAt(j);

                switch (i.type) {
                    // draw item with title and info
                    case 1:
                        // draw selection bar if applicable
                        if (j == this.selected) {
                            g.setColor(Draw.getConfigInt(106));
                            g.fillRect(0, y, Animator.screenWidth, i.height);
                        }

                        // draw icon
                        Draw.drawIconFromSheet(g, 57,
                                4, y + (i.height / 2) - 6, Graphics.LEFT | Graphics.TOP);

                        // draw title
                        if (j == this.selected) {
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(Draw.getConfigInt(104));
                        } else {
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            g.setColor(Draw.getConfigInt(103));
                        }

                        // Centres the text vertically and lifts it 1 pixel: for a 24-pixel row and
                        // a 14-pixel font the text top is at y + 4. The title is clipped to
                        // labelWidth so it stops before the right-aligned info text.
                        g.drawString(Animator.clipText(i.text, labelWidth, g),
                                12 + 6,
                                y + (i.height / 2) - (Animator.getFontHeight(g) / 2) - 1,
                                Graphics.LEFT | Graphics.TOP);

                        g.setColor(Draw.getConfigInt(105));
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        // Info text is right-aligned 4 pixels from the right edge, inside the
                        // space kept free by counterWidth.
                        g.drawString(i.info, Animator.screenWidth - 2 - 2,
                                y + (i.height / 2) - (Animator.getFontHeight(g) / 2) - 1,
                                Graphics.RIGHT | Graphics.TOP);

                        // draw boundary line
                        g.setColor(Draw.getConfigInt(125));
                        g.setStrokeStyle(Graphics.DOTTED);
                        // Because each entry is rowHeight + 4 tall, y + 4 + rowHeight is the row's
                        // bottom edge, where the next entry begins.
                        g.drawLine(2,
                                y + 4 + rowHeight,
                                2 + Animator.screenWidth,
                                y + 4 + rowHeight);
                        g.setStrokeStyle(Graphics.SOLID);

                        break;

                    // draw message text line
                    case 2:
                        // draw the text inside item
                        g.setColor(Draw.getConfigInt(100));
                        g.fillRect(0, y, Animator.screenWidth, i.height);
                        g.setColor(Draw.getConfigInt(101));

                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.drawString(i.text, 4,
                                y + (i.height / 2) - (Animator.getFontHeight(g) / 2) - 1,
                                Graphics.LEFT | Graphics.TOP);

                        break;

                    // draw menu-item
                    case 3:
                        // A null text skips all drawing, but y still advances by the entry's
                        // height below.
                        if (i.text == null) {
                            break;
                        }

                        // draw the text inside item
                        if (j == this.selected) {
                            g.setColor(Draw.getConfigInt(106));
                            g.fillRect(0, y, Animator.screenWidth, i.height);
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        } else {
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        }

                        // Each resource comparison selects a fixed layout; text that matches none
                        // of them gets only the selection highlight.
                        if (i.text.equals(Draw.getStringResource(193))) {
                            g.setColor(Draw.getConfigInt(102));
                            // Since the entry height is rowHeight + 4, y + height / 2 - rowHeight
                            // / 2 works out to y + 2.
                            g.drawString(Draw.getStringResource(193),
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - (rowHeight / 2),
                                    Graphics.RIGHT | Graphics.TOP);

                            Draw.drawIconFromSheet(g, 48,
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            // draw boundary line
                            g.setColor(Draw.getConfigInt(125));
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawLine(2,
                                    y + 4 + rowHeight,
                                    Animator.screenWidth,
                                    y + 4 + rowHeight);
                            g.setStrokeStyle(Graphics.SOLID);
                        } else if (i.text.equals(Draw.getStringResource(259))) {
                            Draw.drawIconFromSheet(g, 51,
                                    4,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            g.setColor(Draw.getConfigInt(102));
                            g.drawString(Draw.getStringResource(259),
                                    12 + 6,
                                    y + (i.height / 2) - (rowHeight / 2) - 1,
                                    Graphics.LEFT | Graphics.TOP);

                            // draw boundary line
                            g.setColor(Draw.getConfigInt(125));
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawLine(2,
                                    y + 4 + rowHeight,
                                    Animator.screenWidth,
                                    y + 4 + rowHeight);
                            g.setStrokeStyle(Graphics.SOLID);
                        } else if (i.text.equals(Draw.getStringResource(85))) {
                            Draw.drawIconFromSheet(g, 50,
                                    4,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            g.setColor(Draw.getConfigInt(102));
                            g.drawString(Draw.getStringResource(85),
                                    12 + 6,
                                    y + (i.height / 2) - (rowHeight / 2) - 1,
                                    Graphics.LEFT | Graphics.TOP);
                        } else if (i.text.equals(Draw.getStringResource(205))) {
                            Draw.drawIconFromSheet(g, 48,
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            g.setColor(Draw.getConfigInt(102));
                            g.drawString(Draw.getStringResource(205),
                                    Animator.screenWidth - 2 - 4 - 12,
                                    y + (i.height / 2) - (rowHeight / 2) - 1,
                                    Graphics.RIGHT | Graphics.TOP);
                        } else if (i.text.equals(Draw.getStringResource(229))) {
                            Draw.drawIconFromSheet(g, 49,
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            g.setColor(Draw.getConfigInt(102));
                            g.drawString(Draw.getStringResource(229),
                                    Animator.screenWidth - 2 - 4 - 12,
                                    y + (i.height / 2) - (rowHeight / 2) - 1,
                                    Graphics.RIGHT | Graphics.TOP);
                        } else if (i.text.equals(Draw.getStringResource(304))) {
                            g.setColor(Draw.getConfigInt(102));
                            g.drawString(Draw.getStringResource(304),
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - (rowHeight / 2),
                                    Graphics.RIGHT | Graphics.TOP);

                            Draw.drawIconFromSheet(g, 48,
                                    Animator.screenWidth - 2 - 2 - 12,
                                    y + (i.height / 2) - 6,
                                    Graphics.LEFT | Graphics.TOP);

                            // draw boundary line
                            g.setColor(Draw.getConfigInt(125));
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawLine(2,
                                    y + 4 + rowHeight,
                                    Animator.screenWidth,
                                    y + 4 + rowHeight);
                            g.setStrokeStyle(Graphics.SOLID);
                        }

                        break;
                }

                // Advancing by each entry's own height keeps the positions right even if entry
                // heights differ.
                y += i.height;
            }

            // The top marker shows whenever content lies above: either an earlier first entry or a
            // first entry pushed up by scrollOffset.
            if (this.firstVisible != 0 || (this.firstVisible == 0 && this.scrollOffset != 0)) {
                Draw.drawAlertIcon(g, Animator.screenWidth - 2 - 12, Animator.contentTop + 2);
            }

            // The bottom marker shows when entries follow lastVisible, or when lastVisible itself
            // does not fully fit as judged by isVisible.
            if (this.lastVisible < items.size() - 1 || (this.lastVisible == items.size() - 1 && this.isVisible(this.lastVisible) == false)) {
                Draw.drawInfoIcon(g, Animator.screenWidth - 2 - 12, Animator.contentBottom - 2 - 12);
            }

            // draw list background
            Draw.drawGridBackground(g, 0,
                    Animator.contentTop, 2,
                    Animator.screenWidth, Animator.contentBottom - Animator.contentTop);
        }
    }

    /**
     * Repeats the static initializer's assignments so the shared font and widths can be set again
     * after staticSuperCleaningRoutine; rowHeight is set again only by a constructor.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cc");
        font = Animator.mainGraphics.getFont();
        textWidth = Animator.screenWidth - 4;
        labelWidth = 0;
        counterWidth = 0;
    }

    /**
     * Clears every static field, so until staticClinitSuperClone and a constructor run, font is
     * null and the widths and row height are 0.
     */
    public static void staticSuperCleaningRoutine() {
        font = null;
        textWidth = 0;
        labelWidth = 0;
        counterWidth = 0;
        rowHeight = 0;
    }
}
