/*
 * Keeps one shared, static list of menu rows and turns it into a scrolled, painted view and into
 * record-store records. The list opens with three fixed rows of styles 8, 6 and 7 (see resetRows),
 * then style 1 rows without a group, then style 0 group rows, each followed by its own style 1
 * rows; insertRow keeps this order and sorts by lower-cased text. Navigation methods move
 * selectedIndex and then call layoutDown or layoutUp, which derive topIndex, bottomIndex and
 * scrollOffset from the pixel heights of the rows, and paint draws exactly that slice. Every
 * structural change locks the rows vector. The class is also a thread: wakeScroller notifies run,
 * which waits for the selection to settle and starts a ScrollTask3 that scrolls the selected
 * item's second line.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

import com.quavovia.Roshan.ImageFetcher;
import com.quavovia.Roshan.MainCanvas4;
import com.quavovia.Roshan.RenderUtil;
import com.quavovia.Roshan.ScrollTask3;

/**
 * Contains all rows, browsing and rendering functions,
 * handles loading and saving to record stores.
 */
public final class RowMenu extends Thread
{
    static {
        CalraRel.classLoaded("x");
    }

    /**
     * Owning canvas, used for refreshes, image fetches, setKind callbacks, the settings that
     * enable images and the row being edited in applyEdit.
     */
    private MainCanvas4 display;
    /**
     * Base height of one text line in pixels, never below 13; every other row height is derived
     * from it in the constructor, and paint, layoutUp, layoutDown and selectNext all measure rows
     * with these values.
     */
    private static int rowHeight;
    private static int expandedRowHeight;
    private static int headerRowHeight;
    private static int plainRowHeight;
    /**
     * Height of the selected style 1 row while its second line is shown: two base lines sharing
     * one pixel, so a base of 16 gives 31.
     */
    private static int selectedRowHeight;
    /**
     * Combined height of the three fixed rows at indices 0 to 2 (expanded + plain + header);
     * colorsTop holds one colour per pixel line of this block, and paint draws the block's
     * backdrop from it.
     */
    private static int totalHeight;
    /**
     * Pixels of the top row hidden above the view. Only layoutUp makes it nonzero, when it has to
     * push the top row partly out so that the bottom row ends flush with the bottom edge.
     */
    private static int scrollOffset = 0;
    /**
     * Height available to rows: the canvas height less a 2-pixel margin top and bottom. The
     * layouts compare running sums of row heights against it; staticClinitSuperClone recomputes it
     * after the canvas size changes.
     */
    private static int visibleHeight = MainCanvas4.canvasHeight - 4;
    /**
     * Width of the content area, canvas width less a 2-pixel margin on each side; row backgrounds
     * and fitted text widths are measured against it.
     */
    private static int viewWidth = MainCanvas4.canvasWidth - 4;
    /**
     * bottomIndex is the last row paint draws, which may be cut off at the bottom; topIndex is the
     * first, which may be cut at the top by scrollOffset; selectedIndex is the highlighted row.
     * All three are list indices, not screen positions.
     */
    private static int bottomIndex = 0;
    private static int topIndex = 0;
    private static int selectedIndex;
    /**
     * Shared list of ItemRecord rows. Its monitor is the lock held by every method that
     * restructures the list or changes the layout indices.
     */
    private static Vector rows;
    private String label;
    /**
     * Scratch reference to the item matched by sequence in updateItem, setItemLabel and
     * setItemValue; each of them clears it to null before searching.
     */
    private static ItemRecord selectedRow;
    /**
     * Result of the last collectGroups call; the vector is replaced on every call rather than
     * cleared.
     */
    public static Vector groups;
    /**
     * Drawing cursor set by paint: x of the content area and y of the first drawn row, already
     * moved up by scrollOffset so a partly hidden top row is clipped.
     */
    private int contentLeft;
    private int contentTop;
    /**
     * Streams shared by the encode and decode methods; each call replaces them with new instances
     * for its own buffer.
     */
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static RecordStore recordStore;
    private static RecordEnumeration recordEnum;
    /**
     * Gradient tables filled by loadColors, one colour per pixel line: colorsTop covers the
     * fixed-row block, the other two cover one base line of a group row.
     */
    private static int[] colorsTop;
    private static int[] colorsSelected;
    private static int[] colorsNormal;
    /**
     * Vertical inset that centres a 12-pixel glyph in a base line, e.g. (16 - 12) / 2 = 2.
     */
    private static int iconOffset;
    /**
     * Timer running the current ScrollTask3. It is non-null only between startScroll and
     * stopScroll, and paint treats a null timer with scrolling false as an idle scroller that
     * needs waking.
     */
    private Timer scrollTimer;
    private ScrollTask3 scrollTask;
    /**
     * True while a second-line scroll is active; paint then gives the selected item its two-line
     * height instead of one line.
     */
    public boolean scrolling;
    /**
     * Current horizontal shift of the scrolling second line; drawItem raises it by 3 on each
     * partial repaint and stopScroll puts it back to 0.
     */
    public static int scrollX;
    /**
     * Set by drawItem once the end of the scrolling text is in view; cleared by stopScroll.
     */
    public static boolean scrollOverflow;
    /**
     * Width of the clip used for the scrolling second line: view width less the icon and 12
     * pixels, e.g. 172 - 16 - 12 = 144. run compares the item's name width with it to choose the
     * ScrollTask3 mode.
     */
    private static int scrollAreaWidth = viewWidth - MainCanvas4.iconSize - 12;
    
    /**
     * Resets the shared list to an empty vector and derives the row heights, so any earlier rows
     * are dropped and resetRows must run after construction to add the fixed rows. Worked example
     * with baseRowHeight 10: rowHeight 16, selected 31, expanded 35, plain 16, header 20, total 71
     * and iconOffset 2. A baseRowHeight below 7 is raised to the 13-pixel minimum.
     */
    public RowMenu(final MainCanvas4 display) {
        super();
        this.label = null;
        this.contentLeft = 0;
        this.contentTop = 0;
        this.scrollTimer = null;
        this.scrollTask = null;
        this.scrolling = false;
        if (this.label == null) {
            this.label = RenderUtil.getString(181);
        }
        this.display = display;
        RowMenu.rows = new Vector();
        RowMenu.selectedIndex = 0;
        RowMenu.rowHeight = MainCanvas4.baseRowHeight + 6;
        if (RowMenu.rowHeight < 13) {
            RowMenu.rowHeight = 13;
        }
        RowMenu.selectedRowHeight = RowMenu.rowHeight * 2 - 1;
        RowMenu.expandedRowHeight = RowMenu.selectedRowHeight + 4;
        RowMenu.plainRowHeight = RowMenu.rowHeight;
        RowMenu.headerRowHeight = RowMenu.rowHeight + 4;
        RowMenu.totalHeight = RowMenu.plainRowHeight + RowMenu.expandedRowHeight + RowMenu.headerRowHeight;
        // Must follow the height calculation, because the gradient tables are sized from
        // totalHeight and rowHeight.
        loadColors();
        RowMenu.iconOffset = (RowMenu.rowHeight - 12) / 2;
    }
    
    /**
     * Rebuilds the three gradient tables from colour pairs looked up in RenderUtil. Call it again
     * whenever rowHeight or totalHeight change, since paint and drawSubhead index the tables up to
     * those heights and would run past the end of older, shorter tables.
     */
    public static void loadColors() {
        RowMenu.colorsTop = RenderUtil.buildGradient(RenderUtil.lookup(72), RenderUtil.lookup(73), RowMenu.totalHeight);
        RowMenu.colorsSelected = RenderUtil.buildGradient(RenderUtil.lookup(94), RenderUtil.lookup(95), RowMenu.rowHeight);
        RowMenu.colorsNormal = RenderUtil.buildGradient(RenderUtil.lookup(97), RenderUtil.lookup(98), RowMenu.rowHeight);
    }
    
    public static int rowCount() {
        return RowMenu.rows.size();
    }
    
    /**
     * Replaces any running scroll with a fresh ScrollTask3 on a new Timer, scheduled once with no
     * delay. run passes true only when the item's name is wider than scrollAreaWidth.
     */
    private void startScroll(final boolean b) {
        this.stopScroll();
        this.scrolling = true;
        this.scrollTimer = new Timer();
        this.scrollTask = new ScrollTask3(this, this.display, b);
        this.scrollTimer.schedule(this.scrollTask, 0L);
    }
    
    /**
     * Cancels both timer and task and drops them, so a later paint sees scrollTimer as null;
     * scrollX and scrollOverflow are reset even when nothing was running.
     */
    public final void stopScroll() {
        this.scrolling = false;
        RowMenu.scrollX = 0;
        RowMenu.scrollOverflow = false;
        if (this.scrollTimer != null && this.scrollTask != null) {
            this.scrollTimer.cancel();
            this.scrollTask.cancel();
            this.scrollTimer = null;
            this.scrollTask = null;
        }
    }
    
    /**
     * Selects the last row and lays out upward from it so it sits at the bottom of the view. If
     * that row is a style 1 row with mode 1, previousIndex first steps over the whole run of such
     * rows. scrollOffset is cleared before layoutUp, which sets it again when the rows overflow.
     * The list must not be empty, which resetRows ensures.
     */
    public final void selectLast() {
        synchronized (RowMenu.rows) {
            int i = RowMenu.rows.size() - 1;
            if (rowAt(i).style == 1 && rowAt(i).mode == 1) {
                i = this.previousIndex(i);
            }
            RowMenu.scrollOffset = 0;
            RowMenu.bottomIndex = i;
            RowMenu.selectedIndex = i;
            this.layoutUp(false);
        }
        this.display.refresh(Integer.MAX_VALUE);
    }
    
    /**
     * Selects row 0 and lays out downward from it; the layout measures with the old offset, which
     * is then cleared so row 0 shows from its first pixel.
     */
    public final void selectFirst() {
        synchronized (RowMenu.rows) {
            final int selectedIndex = 0;
            RowMenu.topIndex = selectedIndex;
            RowMenu.selectedIndex = selectedIndex;
            this.layoutDown(false);
            RowMenu.scrollOffset = 0;
        }
        this.display.refresh(Integer.MAX_VALUE);
    }
    
    /**
     * Works in two steps. If the selection is not yet on the bottom row it only moves there. Once
     * it is, the bottom row becomes the new top, layoutDown finds how far the next page reaches,
     * and that new bottom is selected and laid out upward so it is fully visible. Example: rows 3
     * to 8 shown with 8 selected; top becomes 8, layoutDown may set bottom to 13, and 13 is
     * selected with layoutUp choosing the top that shows it in full.
     */
    public final void pageDown() {
        synchronized (RowMenu.rows) {
            if (RowMenu.selectedIndex != RowMenu.bottomIndex) {
                RowMenu.selectedIndex = RowMenu.bottomIndex;
                this.layoutUp(false);
            }
            else {
                RowMenu.topIndex = RowMenu.bottomIndex;
                RowMenu.selectedIndex = RowMenu.bottomIndex;
                this.layoutDown(false);
                RowMenu.scrollOffset = 0;
                RowMenu.selectedIndex = RowMenu.bottomIndex;
                this.layoutUp(false);
            }
        }
        this.display.refresh(Integer.MAX_VALUE);
    }
    
    /**
     * Mirror of pageDown: the selection first moves to the top row, and only when it is already
     * there does the view step a page back. Nothing happens when both the top and the selection
     * are row 0.
     */
    public final void pageUp() {
        synchronized (RowMenu.rows) {
            if (RowMenu.topIndex == 0) {
                if (RowMenu.selectedIndex == 0) {
                    return;
                }
                RowMenu.selectedIndex = RowMenu.topIndex;
                this.layoutDown(false);
            }
            else if (RowMenu.selectedIndex != RowMenu.topIndex) {
                RowMenu.scrollOffset = 0;
                RowMenu.selectedIndex = RowMenu.topIndex;
                this.layoutDown(false);
            }
            else {
                // Already on the top row: layoutUp from the current top finds the row a page
                // above, which then becomes the new top and the new selection.
                RowMenu.selectedIndex = RowMenu.topIndex;
                RowMenu.bottomIndex = RowMenu.topIndex;
                this.layoutUp(false);
                RowMenu.scrollOffset = 0;
                RowMenu.selectedIndex = RowMenu.topIndex;
                this.layoutDown(false);
            }
        }
        this.display.refresh(Integer.MAX_VALUE);
    }
    
    /**
     * Moves the selection one row up as previousIndex sees it, skipping runs of mode 1 items, and
     * returns silently at row 0, where previousIndex gives back the same index. A new selection at
     * or above the top becomes the top with no hidden offset; wakeScroller then restarts the
     * scroll timing.
     */
    public final void selectPrevious() {
        synchronized (RowMenu.rows) {
            final int previousIndex = this.previousIndex(RowMenu.selectedIndex);
            if (previousIndex == RowMenu.selectedIndex) {
                return;
            }
            RowMenu.selectedIndex = previousIndex;
            if (previousIndex <= RowMenu.topIndex) {
                RowMenu.topIndex = RowMenu.selectedIndex;
                RowMenu.scrollOffset = 0;
            }
            this.layoutDown(true);
            this.wakeScroller();
        }
    }
    
    /**
     * Moves the selection one row down through nextIndex, which skips the items of an enabled
     * group row and returns the same index at the end of the list. The loop below then decides
     * between laying out from the current top or from the new selection.
     */
    public final void selectNext() {
        synchronized (RowMenu.rows) {
            final int nextIndex = this.nextIndex(RowMenu.selectedIndex);
            if (nextIndex == RowMenu.selectedIndex) {
                return;
            }
            RowMenu.selectedIndex = nextIndex;
            // does the newly selected row still fit below the current top row?
            boolean fits;
            // Sums row heights from topIndex down to the new selection, counting a style 1
            // selection at its two-line height. Example with visibleHeight 100, base 16 and no
            // offset: four one-line rows give 64, and a selected item adds 31 for 95, which fits;
            // a fifth one-line row first would make 111 and force layoutUp from the selection.
            int i = 0;
            int n2 = RowMenu.topIndex;
            while (true) {
                // Running off the end of the list before meeting the selection counts as not
                // fitting.
                if (n2 >= RowMenu.rows.size()) {
                    fits = false;
                    break;
                }
                if (rowAt(n2).style == 0) {
                    i += RowMenu.rowHeight;
                }
                else if (rowAt(n2).style == 1) {
                    if (n2 == RowMenu.selectedIndex) {
                        i += RowMenu.selectedRowHeight;
                    }
                    else {
                        i += RowMenu.rowHeight;
                    }
                }
                else if (rowAt(n2).style == 8) {
                    i += RowMenu.expandedRowHeight;
                }
                else if (rowAt(n2).style == 6) {
                    i += RowMenu.plainRowHeight;
                }
                else if (rowAt(n2).style == 7) {
                    i += RowMenu.headerRowHeight;
                }
                if (RowMenu.selectedIndex == n2) {
                    fits = i - RowMenu.scrollOffset <= RowMenu.visibleHeight;
                    break;
                }
                final int nextIndex2 = this.nextIndex(n2);
                // nextIndex stalling at the last reachable row ends the walk as fitting.
                if (n2 == nextIndex2) {
                    fits = true;
                    break;
                }
                n2 = nextIndex2;
            }
            if (fits) {
                this.layoutDown(true);
            }
            else {
                // Too tall: the selection is anchored at the bottom and layoutUp picks the top row
                // and hidden offset.
                RowMenu.bottomIndex = RowMenu.selectedIndex;
                this.layoutUp(true);
            }
            this.wakeScroller();
        }
    }
    
    /**
     * Synchronized on this because notify needs the monitor that run waits on. Any running scroll
     * is stopped first, and the thread is only woken when the selected row is a style 1 item and
     * MainCanvas4.viewMode is 10. A notify sent while run is not waiting is not stored, so no
     * scroll starts for that selection.
     */
    private synchronized void wakeScroller() {
        this.stopScroll();
        final ItemRecord rowAt = rowAt(RowMenu.selectedIndex);
        if (rowAt.style == 1 && MainCanvas4.viewMode == 10) {
            try {
                this.notify();
            }
            catch (final Exception ex) {}
        }
    }
    
    /**
     * Re-runs the layout around the current selection: upward when it is the bottom row, so it
     * stays fully visible, otherwise downward from the current top. The selected item is measured
     * at its two-line height.
     */
    public final void scrollToSelected() {
        if (RowMenu.selectedIndex == RowMenu.bottomIndex) {
            this.layoutUp(false);
        }
        else {
            final int selectedIndex = RowMenu.selectedIndex;
            final int topIndex = RowMenu.topIndex;
            this.layoutDown(false);
        }
    }
    
    /**
     * Same as scrollToSelected, but the selected item is measured at single-line height.
     */
    public final void scrollToSelectedEnd() {
        if (RowMenu.selectedIndex == RowMenu.bottomIndex) {
            this.layoutUp(true);
        }
        else {
            final int selectedIndex = RowMenu.selectedIndex;
            final int topIndex = RowMenu.topIndex;
            this.layoutDown(true);
        }
    }
    
    /**
     * Walks up from bottomIndex adding row heights until they exceed visibleHeight, then makes the
     * row that crossed the limit the top, with scrollOffset equal to the excess, so the bottom row
     * ends at the bottom edge. Example: visibleHeight 100 and one-line rows of 16 give 96 after
     * six rows and 112 after seven, so the seventh row up becomes top with 12 pixels hidden. If
     * the walk reaches row 0 first, scrollOffset keeps its previous value. With b true the
     * selected item counts as one line.
     */
    private void layoutUp(final boolean b) {
        int n = 0;
        for (int i = RowMenu.bottomIndex; i >= 0 && n <= RowMenu.visibleHeight; i = this.previousIndex(i)) {
            if (rowAt(i).style == 0) {
                n += RowMenu.rowHeight;
            }
            else if (rowAt(i).style == 1) {
                if (i == RowMenu.selectedIndex && !b) {
                    n += RowMenu.selectedRowHeight;
                }
                else {
                    n += RowMenu.rowHeight;
                }
            }
            else if (rowAt(i).style == 8) {
                n += RowMenu.expandedRowHeight;
            }
            else if (rowAt(i).style == 6) {
                n += RowMenu.plainRowHeight;
            }
            else if (rowAt(i).style == 7) {
                n += RowMenu.headerRowHeight;
            }
            RowMenu.topIndex = i;
            if (n > RowMenu.visibleHeight) {
                RowMenu.scrollOffset = n - RowMenu.visibleHeight;
                break;
            }
            if (i == this.previousIndex(i)) {
                break;
            }
        }
    }
    
    /**
     * Walks down from topIndex while the rows measured so far, less the hidden scrollOffset, still
     * fit, and records the last row reached as bottomIndex; that row may be cut off at the bottom.
     * An enabled style 0 row is followed through nextIndex, so its hidden items are never
     * measured. The offset is dropped when the selection is the top row, so a selected top row
     * shows from its first pixel. With b true the selected item counts as one line.
     */
    private void layoutDown(final boolean b) {
        int n = 0;
        for (int i = RowMenu.topIndex; i < RowMenu.rows.size() && n - RowMenu.scrollOffset <= RowMenu.visibleHeight; ++i) {
            if (rowAt(i).style == 0) {
                n += RowMenu.rowHeight;
                final int nextIndex = this.nextIndex(i);
                // The group row is the last reachable row; when it fits, the layout ends here
                // without the offset reset below.
                if (nextIndex == i) {
                    if (n - RowMenu.scrollOffset <= RowMenu.visibleHeight) {
                        RowMenu.bottomIndex = i;
                        return;
                    }
                }
                else {
                    // Set so that the loop's ++i lands on nextIndex, past the group's items when
                    // the group row is enabled.
                    i = nextIndex - 1;
                }
            }
            else if (rowAt(i).style == 1) {
                if (i == RowMenu.selectedIndex && !b) {
                    n += RowMenu.selectedRowHeight;
                }
                else {
                    n += RowMenu.rowHeight;
                }
            }
            else if (rowAt(i).style == 8) {
                n += RowMenu.expandedRowHeight;
            }
            else if (rowAt(i).style == 6) {
                n += RowMenu.plainRowHeight;
            }
            else if (rowAt(i).style == 7) {
                n += RowMenu.headerRowHeight;
            }
            RowMenu.bottomIndex = i;
        }
        if (RowMenu.selectedIndex == RowMenu.topIndex) {
            RowMenu.scrollOffset = 0;
        }
    }
    
    /**
     * Returns the row above n as navigation sees it. The fixed rows chain 2 to 1 to 0, and row 0
     * returns itself, which callers use as the stop signal. Above any other row, consecutive style
     * 1 rows with mode 1 are skipped and the row above them is returned: with a group row at 3 and
     * mode 1 items at 4 and 5, previousIndex(6) is 3. The fixed rows are never style 1, so the
     * scan always stops before index -1.
     */
    private int previousIndex(int n) {
        if (rowAt(n).style == 6 || rowAt(n).style == 8) {
            return 0;
        }
        if (rowAt(n).style == 7) {
            return 1;
        }
        if (rowAt(n - 1).style == 1) {
            while (rowAt(n - 1).style == 1 && rowAt(n - 1).mode == 1) {
                --n;
            }
        }
        return n - 1;
    }
    
    /**
     * Returns the row below n as navigation sees it, or n itself at the end of the list. An
     * enabled style 0 row hides the depth rows after it, so the jump goes past them; when those
     * rows reach the end of the list the group row itself is returned. Example: an enabled group
     * at 5 with depth 3 gives 9 in a 12-row list and 5 in a 9-row list.
     */
    private int nextIndex(final int n) {
        synchronized (RowMenu.rows) {
            if (n == RowMenu.rows.size() - 1) {
                return n;
            }
            if (rowAt(n).style == 0) {
                final int n2 = n;
                if (rowAt(n).enabled) {
                    final int n3 = n + rowAt(n).depth;
                    if (n3 == RowMenu.rows.size() - 1) {
                        return n2;
                    }
                    return n3 + 1;
                }
            }
            return n + 1;
        }
    }
    
    /**
     * Removes the matching row, repairs the indices that pointed at or past it, and lays out again
     * from the top. A grouped item (index above 0) first has adjustDepth(1, 1) applied to its
     * group row, found through a probe record carrying the item's group index. A row that isn't in
     * the list is ignored.
     */
    public final void removeRow(final ItemRecord itemRecord) {
        synchronized (RowMenu.rows) {
            int index;
            if ((index = this.findIndex(itemRecord)) == -1) {
                return;
            }
            if (itemRecord.style == 1 && itemRecord.index > 0) {
                final int index2 = this.findIndex(new ItemRecord("", itemRecord.index, false, 0));
                rowAt(index2).adjustDepth(1, 1);
            }
            RowMenu.rows.removeElementAt(index);
            // A row removed above the top moves the top one navigation step up, so the view keeps
            // showing the same rows.
            if (index < RowMenu.topIndex) {
                RowMenu.topIndex = this.previousIndex(RowMenu.topIndex);
            }
            // Keeps the selection inside the list when the last row was removed.
            if (RowMenu.selectedIndex > RowMenu.rows.size() - 1) {
                --RowMenu.selectedIndex;
            }
            // A row removed above the selection moves the selection one navigation step up, so the
            // same row stays selected.
            else if (index < RowMenu.selectedIndex) {
                RowMenu.selectedIndex = this.previousIndex(RowMenu.selectedIndex);
            }
            // A top past the last row is moved back one row.
            if (RowMenu.topIndex > RowMenu.rows.size() - 1) {
                --RowMenu.topIndex;
            }
            this.layoutDown(false);
        }
    }
    
    /**
     * Inserts a row at its sorted place. Group rows go before the first group row whose
     * lower-cased content is equal or greater. Items with index -1 are sorted by lower-cased title
     * in the block above the groups, non-99 types before type 99; grouped items are sorted the
     * same way among their group's rows. A same-sequence item found at the insert point is removed
     * so the new one takes its place. An item whose group row is absent is appended at the end, so
     * groups must be inserted before their items.
     */
    public final void insertRow(final ItemRecord itemRecord, final boolean b, final boolean enabled) {
        synchronized (RowMenu.rows) {
            int i = 0;
            if (itemRecord.style == 0) {
                while (i < RowMenu.rows.size()) {
                    if (rowAt(i).style == 0 && rowAt(i).content.toLowerCase().compareTo(itemRecord.content.toLowerCase()) >= 0) {
                        break;
                    }
                    ++i;
                }
            }
            else if (itemRecord.style == 1) {
                // Stops at the first item sorting at or after the new title, at the first group
                // row, or at the first type 99 item, so type 99 items stay last in the ungrouped
                // block.
                if (itemRecord.index == -1) {
                    if (itemRecord.type != 99) {
                        while (i < RowMenu.rows.size()) {
                            if (rowAt(i).style == 1 && rowAt(i).title.toLowerCase().compareTo(itemRecord.title.toLowerCase()) >= 0) {
                                if (rowAt(i).sequence == itemRecord.sequence) {
                                    RowMenu.rows.removeElementAt(i);
                                    break;
                                }
                                break;
                            }
                            else {
                                if (rowAt(i).style == 0 || rowAt(i).type == 99) {
                                    break;
                                }
                                ++i;
                            }
                        }
                    }
                    else {
                        // Type 99: skip to the first type 99 item or group row, then sort by title
                        // among the type 99 items up to the first group row.
                        while (i <= RowMenu.rows.size() - 1 && rowAt(i).style != 0) {
                            if (rowAt(i).style == 1 && rowAt(i).type == 99) {
                                break;
                            }
                            ++i;
                        }
                        while (i < RowMenu.rows.size()) {
                            if (rowAt(i).style == 0) {
                                break;
                            }
                            if (rowAt(i).style == 1 && rowAt(i).title.toLowerCase().compareTo(itemRecord.title.toLowerCase()) >= 0) {
                                if (rowAt(i).sequence == itemRecord.sequence) {
                                    RowMenu.rows.removeElementAt(i);
                                    break;
                                }
                                break;
                            }
                            else {
                                ++i;
                            }
                        }
                    }
                }
                else {
                    while (i < RowMenu.rows.size()) {
                        if (rowAt(i).style == 0 && rowAt(i).index == itemRecord.index) {
                            final int n = i;
                            // Inserting with enabled false clears the group row's enabled flag and
                            // writes 0 as attribute 70 on the items it already has.
                            if (!enabled) {
                                final ItemRecord itemRecord2;
                                final ItemRecord itemRecord3 = itemRecord2 = rowAt(i);
                                final boolean b2 = false;
                                itemRecord2.enabled = b2;
                                this.setRowAttribute(0, i);
                            }
                            // After adjustDepth, a depth of 1 means the group holds no other item,
                            // so the new one goes straight after the group row.
                            rowAt(i).adjustDepth(0, 1);
                            if (rowAt(i).depth == 1) {
                                ++i;
                                break;
                            }
                            ++i;
                            if (itemRecord.type != 99) {
                                while (i <= RowMenu.rows.size() - 1 && rowAt(i).style == 1 && rowAt(i).type != 99) {
                                    if (rowAt(i).title.toLowerCase().compareTo(itemRecord.title.toLowerCase()) < 0) {
                                        ++i;
                                    }
                                    else {
                                        // The same-sequence item at the insert point is dropped,
                                        // and the group row gets adjustDepth(1, 1) as removeRow
                                        // would apply for that item.
                                        if (rowAt(i).sequence == itemRecord.sequence) {
                                            RowMenu.rows.removeElementAt(i);
                                            rowAt(n).adjustDepth(1, 1);
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            else {
                                // Type 99 items follow the group's other items: skip those, then
                                // sort among the type 99 ones.
                                while (i <= RowMenu.rows.size() - 1 && rowAt(i).style == 1 && rowAt(i).type != 99) {
                                    ++i;
                                }
                                while (i <= RowMenu.rows.size() - 1 && rowAt(i).style == 1) {
                                    if (rowAt(i).title.toLowerCase().compareTo(itemRecord.title.toLowerCase()) < 0) {
                                        ++i;
                                    }
                                    else {
                                        if (rowAt(i).sequence == itemRecord.sequence) {
                                            RowMenu.rows.removeElementAt(i);
                                            rowAt(n).adjustDepth(1, 1);
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        else {
                            ++i;
                        }
                    }
                }
            }
            RowMenu.rows.insertElementAt(itemRecord, i);
            // With b false the view keeps the same rows by moving the top and the selection one
            // navigation step down when the new row lands at or above them; with b true the new
            // row becomes both the selection and the top.
            if (!b) {
                if (i <= RowMenu.topIndex) {
                    RowMenu.topIndex = this.nextIndex(RowMenu.topIndex);
                }
                if (i <= RowMenu.selectedIndex) {
                    RowMenu.selectedIndex = this.nextIndex(RowMenu.selectedIndex);
                }
                this.layoutDown(false);
            }
            else {
                RowMenu.selectedIndex = i;
                RowMenu.topIndex = i;
                this.layoutDown(false);
            }
        }
    }
    
    /**
     * Applies new text to display.editRow and moves that group row, with its items, to its new
     * sorted place. The text goes into attribute 55 before anything is moved. The items are copied
     * out and removed from the last one back, so each removal leaves the lower indices still
     * valid; then the group row is removed and everything is reinserted with b true. Finally the
     * group row is selected and put at the top. editRow must be a row in the list.
     */
    public final void applyEdit(final String s) {
        synchronized (RowMenu.rows) {
            this.display.editRow.setAttribute(55, s);
            final int index = this.findIndex(this.display.editRow);
            final Vector<ItemRecord> vector = new Vector<ItemRecord>();
            if (this.display.editRow.depth > 0) {
                for (int i = index + 1; i <= index + this.display.editRow.depth; ++i) {
                    vector.addElement(rowAt(i));
                }
                for (int j = index + this.display.editRow.depth; j > index; --j) {
                    this.removeRow(rowAt(j));
                }
            }
            this.removeRow(this.display.editRow);
            this.insertRow(this.display.editRow, true, this.display.editRow.enabled);
            for (int k = 0; k < vector.size(); ++k) {
                this.insertRow(vector.elementAt(k), true, this.display.editRow.enabled);
            }
            RowMenu.selectedIndex = (RowMenu.topIndex = this.indexOfGroup(this.display.editRow.index));
            this.layoutDown(false);
        }
    }
    
    /**
     * Finds the item with sequence i and writes each of the five values that isn't -1 into its
     * attributes 58, 60, 76, 78 and 80; -1 leaves that attribute unchanged. It then derives a code
     * for the item, reports it through display.setKind, stores it as attribute 69 and re-sorts the
     * item. Only the first match is handled, and nothing happens when no item matches.
     */
    public final void updateItem(final int i, final int n, final int n2, final int n3, final int n4, final int n5) {
        synchronized (RowMenu.rows) {
            RowMenu.selectedRow = null;
            for (int j = 0; j < RowMenu.rows.size(); ++j) {
                if (rowAt(j).style == 1 && rowAt(j).sequence == i) {
                    RowMenu.selectedRow = rowAt(j);
                    if (n != -1) {
                        RowMenu.selectedRow.setAttribute(58, "" + n);
                    }
                    if (n2 != -1) {
                        RowMenu.selectedRow.setAttribute(60, "" + n2);
                    }
                    if (n3 != -1) {
                        RowMenu.selectedRow.setAttribute(76, "" + n3);
                    }
                    if (n4 != -1) {
                        RowMenu.selectedRow.setAttribute(78, "" + n4);
                    }
                    if (n5 != -1) {
                        RowMenu.selectedRow.setAttribute(80, "" + n5);
                    }
                    // The first field among url, label, caption, summary and detail that is set
                    // and whose own code isn't 99 wins; failing that, the first set field's code;
                    // with no field set the code stays 99. Example: url null, label set with kind
                    // 99, caption set with level 2 gives 2.
                    byte b = 99;
                    if (RowMenu.selectedRow.url != null && RowMenu.selectedRow.flags != 99) {
                        b = RowMenu.selectedRow.flags;
                    }
                    else if (RowMenu.selectedRow.label != null && RowMenu.selectedRow.kind != 99) {
                        b = RowMenu.selectedRow.kind;
                    }
                    else if (RowMenu.selectedRow.caption != null && RowMenu.selectedRow.level != 99) {
                        b = RowMenu.selectedRow.level;
                    }
                    else if (RowMenu.selectedRow.summary != null && RowMenu.selectedRow.status != 99) {
                        b = RowMenu.selectedRow.status;
                    }
                    else if (RowMenu.selectedRow.detail != null && RowMenu.selectedRow.priority != 99) {
                        b = RowMenu.selectedRow.priority;
                    }
                    else if (RowMenu.selectedRow.url != null) {
                        b = RowMenu.selectedRow.flags;
                    }
                    else if (RowMenu.selectedRow.label != null) {
                        b = RowMenu.selectedRow.kind;
                    }
                    else if (RowMenu.selectedRow.caption != null) {
                        b = RowMenu.selectedRow.level;
                    }
                    else if (RowMenu.selectedRow.summary != null) {
                        b = RowMenu.selectedRow.status;
                    }
                    else if (RowMenu.selectedRow.detail != null) {
                        b = RowMenu.selectedRow.priority;
                    }
                    this.display.setKind(i, b);
                    RowMenu.selectedRow.setAttribute(69, "" + b);
                    boolean b2 = false;
                    // Remembers whether the item was selected, so insertRow can select it again
                    // after re-sorting.
                    if (j == RowMenu.selectedIndex) {
                        b2 = true;
                    }
                    // An item left with no text or url, code 99 and only label, caption, detail or
                    // summary set is dropped instead of reinserted.
                    if (RowMenu.selectedRow.text == null && RowMenu.selectedRow.url == null && b == 99 && (RowMenu.selectedRow.label != null || RowMenu.selectedRow.caption != null || RowMenu.selectedRow.detail != null || RowMenu.selectedRow.summary != null)) {
                        this.removeRow(rowAt(j));
                    }
                    else {
                        this.removeRow(rowAt(j));
                        this.insertRow(RowMenu.selectedRow, b2, RowMenu.selectedRow.mode == 1);
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Writes s into attribute 2 of the item with sequence n and saves it to the record store; the
     * list order is unchanged. Through the string concatenation a null s is stored as the text
     * null.
     */
    public final void setItemLabel(final int n, final String s) {
        synchronized (RowMenu.rows) {
            RowMenu.selectedRow = null;
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 1 && rowAt(i).sequence == n) {
                    RowMenu.selectedRow = rowAt(i);
                    RowMenu.selectedRow.setAttribute(2, "" + s);
                    saveRow(RowMenu.selectedRow);
                    break;
                }
            }
        }
    }
    
    /**
     * Writes s into attribute 90 of the item with sequence n and saves it to the record store;
     * like setItemLabel, a null s becomes the text null and the order is unchanged.
     */
    public final void setItemValue(final int n, final String s) {
        synchronized (RowMenu.rows) {
            RowMenu.selectedRow = null;
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 1 && rowAt(i).sequence == n) {
                    RowMenu.selectedRow = rowAt(i);
                    RowMenu.selectedRow.setAttribute(90, "" + s);
                    saveRow(RowMenu.selectedRow);
                    break;
                }
            }
        }
    }
    
    /**
     * Replaces the list with the three fixed rows other methods rely on by position: style 8 at 0,
     * style 6 at 1 and style 7 at 2. previousIndex, paint and collectGroups all assume this
     * arrangement. The constructor must have created rows first.
     */
    public static void resetRows() {
        synchronized (RowMenu.rows) {
            RowMenu.rows.removeAllElements();
            final ItemRecord element = new ItemRecord();
            element.style = 8;
            RowMenu.rows.addElement(element);
            final ItemRecord element2 = new ItemRecord();
            element2.style = 6;
            RowMenu.rows.addElement(element2);
            final ItemRecord element3 = new ItemRecord();
            element3.style = 7;
            RowMenu.rows.addElement(element3);
            RowMenu.topIndex = 0;
            RowMenu.selectedIndex = 0;
            RowMenu.bottomIndex = 2;
        }
    }
    
    /**
     * Writes i as attribute 70 on the depth rows directly after row n; those rows must exist,
     * since rowAt does no bounds check.
     */
    private void setRowAttribute(final int i, final int n) {
        synchronized (RowMenu.rows) {
            final int depth = rowAt(n).depth;
            int n2 = n + 1;
            for (int j = depth; j > 0; --j) {
                rowAt(n2).setAttribute(70, "" + i);
                ++n2;
            }
        }
    }
    
    /**
     * For n from 1 to 4, picks the field label, caption, detail or summary and resets the matching
     * code attribute (60, 76, 78 or 80) to 99 on every item that has that field. Items with url or
     * text, or with another of the four fields, are re-sorted with a recomputed attribute 69; the
     * rest are removed. Afterwards the selection and top return to row 0. Any other n collects
     * nothing and only resets the view.
     */
    public final void applyKindDefaults(final int n) {
        synchronized (RowMenu.rows) {
            int n2 = 0;
            final Vector<ItemRecord> vector = new Vector<ItemRecord>();
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 1) {
                    if (n == 1 && rowAt(i).label != null) {
                        vector.addElement(rowAt(i));
                    }
                    else if (n == 2 && rowAt(i).caption != null) {
                        vector.addElement(rowAt(i));
                    }
                    else if (n == 3 && rowAt(i).detail != null) {
                        vector.addElement(rowAt(i));
                    }
                    else if (n == 4 && rowAt(i).summary != null) {
                        vector.addElement(rowAt(i));
                    }
                }
            }
            int n3 = 0;
            for (int j = 0; j < vector.size(); ++j) {
                int k = 0;
                n3 = 0;
                final ItemRecord itemRecord = vector.elementAt(j);
                if (n == 1) {
                    k = 60;
                    if (itemRecord.detail == null && itemRecord.caption == null && itemRecord.summary == null) {
                        // n3 is 1 for an item carrying only the chosen one of the four fields.
                        n3 = 1;
                    }
                }
                else if (n == 2) {
                    k = 76;
                    if (itemRecord.detail == null && itemRecord.label == null && itemRecord.summary == null) {
                        n3 = 1;
                    }
                }
                else if (n == 3) {
                    k = 78;
                    if (itemRecord.caption == null && itemRecord.label == null && itemRecord.summary == null) {
                        n3 = 1;
                    }
                }
                else if (n == 4) {
                    k = 80;
                    if (itemRecord.caption == null && itemRecord.label == null && itemRecord.detail == null) {
                        n3 = 1;
                    }
                }
                itemRecord.setAttribute(k, "99");
                if (itemRecord.url != null || itemRecord.text != null || n3 == 0) {
                    this.removeRow(itemRecord);
                    // Attribute 69 starts at 99 and each later match overwrites it, so detail
                    // outranks summary, caption, label and url; the four field cases apply only to
                    // items of type 99.
                    itemRecord.setAttribute(69, "99");
                    if (itemRecord.url != null) {
                        itemRecord.setAttribute(69, "" + itemRecord.flags);
                    }
                    if (itemRecord.label != null && itemRecord.type == 99) {
                        itemRecord.setAttribute(69, "" + itemRecord.kind);
                    }
                    if (itemRecord.caption != null && itemRecord.type == 99) {
                        itemRecord.setAttribute(69, "" + itemRecord.level);
                    }
                    if (itemRecord.summary != null && itemRecord.type == 99) {
                        itemRecord.setAttribute(69, "" + itemRecord.status);
                    }
                    if (itemRecord.detail != null && itemRecord.type == 99) {
                        itemRecord.setAttribute(69, "" + itemRecord.priority);
                    }
                    this.insertRow(itemRecord, false, itemRecord.mode == 1);
                }
                else {
                    this.removeRow(itemRecord);
                }
            }
            RowMenu.selectedIndex = 0;
            RowMenu.topIndex = 0;
            this.layoutDown(false);
        }
    }
    
    /**
     * Linear search returning the first list index of the item with sequence n, or -1.
     */
    public final int indexOfItem(final int n) {
        synchronized (RowMenu.rows) {
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 1 && rowAt(i).sequence == n) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Linear search by exact, case-sensitive item title; rows with a null title are passed over;
     * -1 when none matches.
     */
    public final int indexOfName(final String anObject) {
        synchronized (RowMenu.rows) {
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 1 && rowAt(i).title != null && rowAt(i).title.compareTo(anObject) == 0) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Linear search for the group row with index n; -1 when none matches.
     */
    public final int indexOfGroup(final int n) {
        synchronized (RowMenu.rows) {
            for (int i = 0; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 0 && rowAt(i).index == n) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Locates a row by its identity fields rather than by reference. Ungrouped items (index -1)
     * are looked for only above the first group row, where insertRow keeps them. A grouped item is
     * looked for among the style 1 rows directly after the group row with its index, and a group
     * row by its index alone. Returns -1 when absent.
     */
    private int findIndex(final ItemRecord itemRecord) {
        synchronized (RowMenu.rows) {
            if (itemRecord.index == -1) {
                for (int i = 0; i < RowMenu.rows.size(); ++i) {
                    if (rowAt(i).style == 1 && rowAt(i).sequence == itemRecord.sequence) {
                        return i;
                    }
                    if (rowAt(i).style == 0) {
                        return -1;
                    }
                }
                return -1;
            }
            for (int j = 0; j < RowMenu.rows.size(); ++j) {
                if (rowAt(j).style == 0) {
                    if (itemRecord.style == 1) {
                        if (rowAt(j).index == itemRecord.index) {
                            // scan the group's items; the outer loop resumes after them
                            for (++j; j < RowMenu.rows.size() && rowAt(j).style == 1; ++j) {
                                if (rowAt(j).sequence == itemRecord.sequence) {
                                    return j;
                                }
                            }
                        }
                    }
                    else if (itemRecord.style == 0 && rowAt(j).index == itemRecord.index) {
                        return j;
                    }
                }
            }
            return -1;
        }
    }
    
    public static int getSelectedIndex() {
        return RowMenu.selectedIndex;
    }
    
    /**
     * Rebuilds the shared groups vector with every group row in list order; row 0 is skipped, as
     * it is always a fixed row.
     */
    public final Vector collectGroups() {
        synchronized (RowMenu.rows) {
            RowMenu.groups = new Vector();
            for (int i = 1; i < RowMenu.rows.size(); ++i) {
                if (rowAt(i).style == 0) {
                    RowMenu.groups.addElement(rowAt(i));
                }
            }
            return RowMenu.groups;
        }
    }
    
    /**
     * Unchecked lookup: an index outside the list throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt, and the cast assumes only ItemRecord objects are stored.
     */
    public static ItemRecord rowAt(final int index) {
        return (ItemRecord)RowMenu.rows.elementAt(index);
    }
    
    /**
     * Sets the enabled flag on the selected row; then, when a row follows row n, writes 1 or 0 as
     * attribute 70 on row n's items and lays out again, returning whether that second step ran. It
     * locks rows, like the other list changes. The enabled flag decides what nextIndex and paint skip.
     */
    public final boolean toggleRow(boolean enabled, final int n) {
        synchronized (RowMenu.rows) {
            final ItemRecord itemRecord;
            final ItemRecord itemRecord2 = itemRecord = rowAt(RowMenu.selectedIndex);
            final boolean b = enabled;
            itemRecord.enabled = b;
            if (RowMenu.rows.size() > n + 1) {
                this.setRowAttribute(enabled ? 1 : 0, n);
                this.layoutDown(false);
                return true;
            }
            return false;
        }
    }
    
    /**
     * Draws the rows from topIndex to bottomIndex, stacking them down from contentTop by their
     * heights. With b true only the selected item's scrolling second line is redrawn, and only
     * when the selection is a style 1 row. With b false the whole list area is drawn: frame,
     * fixed-row backdrop and image when a fixed row is on screen, rows, scroll arrows and scroll
     * bar, and an idle scroller is woken first.
     */
    public final void paint(final Graphics graphics, final boolean b) {
        synchronized (RowMenu.rows) {
            if (b) {
                if (rowAt(RowMenu.selectedIndex).style != 1) {
                    return;
                }
            }
            else if (!this.scrolling && this.scrollTimer == null) {
                this.wakeScroller();
            }
            int i = RowMenu.topIndex;
            int n = 0;
            this.contentLeft = 2;
            this.contentTop = MainCanvas4.contentTop + 2 - RowMenu.scrollOffset;
            if (!b) {
                RenderUtil.drawFrame(graphics, 0, MainCanvas4.contentTop, 2, MainCanvas4.canvasWidth, MainCanvas4.contentBottom - MainCanvas4.contentTop);
                if (i < 3) {
                    graphics.setClip(2, MainCanvas4.contentTop + 2, MainCanvas4.canvasWidth - 4, RowMenu.totalHeight + RowMenu.scrollOffset);
                    if (RowMenu.colorsTop != null) {
                        if (i == 0) {
                            for (int j = 0; j < RowMenu.totalHeight; ++j) {
                                graphics.setColor(RowMenu.colorsTop[j]);
                                graphics.drawLine(this.contentLeft, this.contentTop, MainCanvas4.canvasWidth - 4 + 1, this.contentTop);
                                ++this.contentTop;
                            }
                        }
                        else if (i == 1) {
                            for (int k = RowMenu.expandedRowHeight; k < RowMenu.totalHeight; ++k) {
                                graphics.setColor(RowMenu.colorsTop[k]);
                                graphics.drawLine(this.contentLeft, this.contentTop, MainCanvas4.canvasWidth - 4 + 1, this.contentTop);
                                ++this.contentTop;
                            }
                        }
                        else if (i == 2) {
                            for (int l = RowMenu.expandedRowHeight + RowMenu.plainRowHeight; l < RowMenu.totalHeight; ++l) {
                                graphics.setColor(RowMenu.colorsTop[l]);
                                graphics.drawLine(this.contentLeft, this.contentTop, MainCanvas4.canvasWidth - 4 + 1, this.contentTop);
                                ++this.contentTop;
                            }
                        }
                    }
                    final Image image;
                    // The image's y offset depends on the anchor returned by lookup(75) and on
                    // which fixed row is top; for anchors 40 and 36 with top 1 it is totalHeight -
                    // expandedRowHeight, e.g. 71 - 35 = 36, and for anchor 3 with top 2 it is half
                    // the header height. Any other anchor value draws no image.
                    if ((image = RenderUtil.getImage(74)) != null) {
                        int n2 = 0;
                        if (i == 0) {
                            n2 = RowMenu.totalHeight;
                        }
                        else if (i == 1) {
                            n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight;
                        }
                        else if (i == 2) {
                            n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight - RowMenu.plainRowHeight;
                        }
                        if (RenderUtil.lookup(75) == 40) {
                            n2 = 0;
                            if (i == 0) {
                                n2 = RowMenu.totalHeight;
                            }
                            else if (i == 1) {
                                n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight;
                            }
                            else if (i == 2) {
                                n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight - RowMenu.plainRowHeight;
                            }
                            graphics.drawImage(image, MainCanvas4.canvasWidth - 2, MainCanvas4.contentTop + 2 - RowMenu.scrollOffset + n2, RenderUtil.lookup(75));
                        }
                        else if (RenderUtil.lookup(75) == 36) {
                            n2 = 0;
                            if (i == 0) {
                                n2 = RowMenu.totalHeight;
                            }
                            else if (i == 1) {
                                n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight;
                            }
                            else if (i == 2) {
                                n2 = RowMenu.totalHeight - RowMenu.expandedRowHeight - RowMenu.plainRowHeight;
                            }
                            graphics.drawImage(image, 2, MainCanvas4.contentTop + 2 - RowMenu.scrollOffset + n2, RenderUtil.lookup(75));
                        }
                        else if (RenderUtil.lookup(75) == 24) {
                            n2 = 0;
                            if (i == 0) {
                                n2 = 0;
                            }
                            else if (i == 1) {
                                n2 = RowMenu.expandedRowHeight;
                            }
                            else if (i == 2) {
                                n2 = RowMenu.expandedRowHeight + RowMenu.plainRowHeight;
                            }
                            graphics.drawImage(image, MainCanvas4.canvasWidth - 2, MainCanvas4.contentTop + 2 - RowMenu.scrollOffset + n2, RenderUtil.lookup(75));
                        }
                        else if (RenderUtil.lookup(75) == 20) {
                            n2 = 0;
                            if (i == 0) {
                                n2 = 0;
                            }
                            else if (i == 1) {
                                n2 = RowMenu.expandedRowHeight;
                            }
                            else if (i == 2) {
                                n2 = RowMenu.expandedRowHeight + RowMenu.plainRowHeight;
                            }
                            graphics.drawImage(image, 2, MainCanvas4.contentTop + 2 - RowMenu.scrollOffset + n2, RenderUtil.lookup(75));
                        }
                        else if (RenderUtil.lookup(75) == 3) {
                            n2 = 0;
                            if (i == 0) {
                                n2 = RowMenu.totalHeight / 2;
                            }
                            else if (i == 1) {
                                n2 = (RowMenu.totalHeight - RowMenu.expandedRowHeight) / 2;
                            }
                            else if (i == 2) {
                                n2 = RowMenu.headerRowHeight / 2;
                            }
                            graphics.drawImage(image, MainCanvas4.canvasWidth / 2 + 2, MainCanvas4.contentTop + 2 - RowMenu.scrollOffset + n2, RenderUtil.lookup(75));
                        }
                    }
                }
                // Back to the full content clip and to the first row's y before the rows are
                // drawn.
                graphics.setClip(2, MainCanvas4.contentTop + 2, MainCanvas4.canvasWidth - 4, MainCanvas4.contentBottom - MainCanvas4.contentTop - 4);
                this.contentTop = MainCanvas4.contentTop + 2 - RowMenu.scrollOffset;
            }
            // n is the running y offset of the current row below contentTop; the loop stops after
            // bottomIndex even if that row is cut off.
            while (i <= RowMenu.bottomIndex) {
                if (rowAt(i).style == 0) {
                    if (!b) {
                        this.drawSubhead(this.contentLeft, this.contentTop + n, i == RowMenu.selectedIndex, rowAt(i).content, rowAt(i).enabled, rowAt(i).depth, rowAt(i).index, rowAt(i).depth, i, graphics);
                    }
                    // An enabled group row skips its items: this jump plus the ++i at the end of
                    // the loop lands on the row after them.
                    if (rowAt(i).depth > 0 && rowAt(i).enabled) {
                        i += rowAt(i).depth;
                    }
                    n += RowMenu.rowHeight;
                }
                else if (rowAt(i).style == 1) {
                    final ItemRecord itemRecord = rowAt(i);
                    // Picks the type label: with no url, or a url whose flags is 99, it comes from
                    // the first of label, caption, summary, detail that is set with a code other
                    // than 99, else from the first set field with text last. A row with a usable
                    // url keeps string 181.
                    this.label = RenderUtil.getString(181);
                    if (itemRecord.url == null || itemRecord.flags == 99) {
                        if (itemRecord.label != null && itemRecord.kind != 99) {
                            this.label = RenderUtil.getString(195);
                        }
                        else if (itemRecord.caption != null && itemRecord.level != 99) {
                            this.label = RenderUtil.getString(331);
                        }
                        else if (itemRecord.summary != null && itemRecord.status != 99) {
                            this.label = RenderUtil.getString(136);
                        }
                        else if (itemRecord.detail != null && itemRecord.priority != 99) {
                            this.label = RenderUtil.getString(17);
                        }
                        else if (itemRecord.url == null) {
                            if (itemRecord.label != null) {
                                this.label = RenderUtil.getString(195);
                            }
                            else if (itemRecord.caption != null) {
                                this.label = RenderUtil.getString(331);
                            }
                            else if (itemRecord.summary != null) {
                                this.label = RenderUtil.getString(136);
                            }
                            else if (itemRecord.detail != null) {
                                this.label = RenderUtil.getString(17);
                            }
                            else if (itemRecord.text != null) {
                                this.label = RenderUtil.getString(187);
                            }
                        }
                    }
                    // The selected item takes its two-line height only while the scroller runs;
                    // otherwise it takes one line, matching what the item draws.
                    if (i == RowMenu.selectedIndex) {
                        this.drawItem(this.contentLeft, this.contentTop + n, true, itemRecord.title, itemRecord.name, itemRecord.type, graphics, this.label, itemRecord.value, b);
                        if (this.scrolling) {
                            n += RowMenu.selectedRowHeight;
                        }
                        else {
                            n += RowMenu.rowHeight;
                        }
                    }
                    else {
                        // Unselected items also get a separator line along their bottom edge.
                        if (!b) {
                            this.drawItem(this.contentLeft, this.contentTop + n, false, itemRecord.title, itemRecord.name, itemRecord.type, graphics, this.label, itemRecord.value, false);
                            graphics.setColor(RenderUtil.lookup(125));
                            graphics.setStrokeStyle(1);
                            graphics.drawLine(this.contentLeft, this.contentTop + n + RowMenu.rowHeight, MainCanvas4.canvasWidth - 4, this.contentTop + n + RowMenu.rowHeight);
                            graphics.setStrokeStyle(0);
                        }
                        n += RowMenu.rowHeight;
                    }
                }
                else if (rowAt(i).style == 8) {
                    // Row 0: highlight when selected, the left icon, a glyph chosen by
                    // MainCanvas4.iconKind (8 for values other than 1, 3, 4 and 99), the first
                    // ImageFetcher label with an ellipsis in bold, and the side text on the second
                    // line.
                    if (!b) {
                        final int n3 = this.contentLeft;
                        final int n4 = this.contentTop + 4 + n;
                        final int n5 = n3;
                        final Graphics graphics2 = graphics;
                        final RowMenu rowMenu = this;
                        if (RowMenu.selectedIndex == 0) {
                            graphics2.setColor(RenderUtil.lookup(76));
                            graphics2.fillRect(n5, n4 - 1 - 4, MainCanvas4.canvasWidth - 4, RowMenu.expandedRowHeight + 1);
                        }
                        rowMenu.drawIcon(graphics2, MainCanvas4.leftIcon, n5 + 4, n4);
                        int n6 = 8;
                        switch (MainCanvas4.iconKind) {
                            case 1: {
                                n6 = 8;
                                break;
                            }
                            case 3: {
                                n6 = 10;
                                break;
                            }
                            case 4: {
                                n6 = 9;
                                break;
                            }
                            case 99: {
                                n6 = 11;
                                break;
                            }
                        }
                        RenderUtil.drawGlyph(graphics2, n6, n5 + 8 + MainCanvas4.iconSize + 4, n4, 20);
                        graphics2.setFont(Font.getFont(64, 1, 8));
                        if (RowMenu.selectedIndex == 0) {
                            graphics2.setColor(RenderUtil.lookup(77));
                        }
                        else {
                            graphics2.setColor(RenderUtil.lookup(78));
                        }
                        graphics2.drawString(MainCanvas4.fitText(ImageFetcher.labels[0] + "...", MainCanvas4.canvasWidth - 16 - MainCanvas4.iconSize - 12, graphics2), n5 + 16 + MainCanvas4.iconSize + 12, n4, 20);
                        graphics2.setFont(Font.getFont(64, 0, 8));
                        if (RowMenu.selectedIndex == 0) {
                            graphics2.setColor(RenderUtil.lookup(77));
                        }
                        else if (!RenderUtil.isSet(MainCanvas4.sideText)) {
                            graphics2.setColor(RenderUtil.lookup(80));
                        }
                        else {
                            graphics2.setColor(RenderUtil.lookup(79));
                        }
                        graphics2.drawString(MainCanvas4.fitText(!RenderUtil.isSet(MainCanvas4.sideText) ? RenderUtil.getString(208) : MainCanvas4.sideText, MainCanvas4.canvasWidth - 4 - 8 - MainCanvas4.iconSize, graphics2), n5 + 8 + MainCanvas4.iconSize, n4 + RowMenu.rowHeight - 1, 20);
                    }
                    n += RowMenu.expandedRowHeight;
                }
                else {
                    // Styles 6 and 7 are told apart by position: row 1 shows MainCanvas4.count
                    // through string 105, the other fixed row shows the balance through string 87,
                    // with 0.00 when balance is null.
                    if (!b) {
                        if (i == 1) {
                            final int n7 = this.contentLeft;
                            final int n8 = this.contentTop + n;
                            final int n9 = n7;
                            final Graphics graphics3 = graphics;
                            graphics.setFont(Font.getFont(64, 0, 8));
                            if (RowMenu.selectedIndex == 1) {
                                graphics3.setColor(RenderUtil.lookup(76));
                                graphics3.fillRect(n9, n8, MainCanvas4.canvasWidth - 4, RowMenu.plainRowHeight + 1);
                            }
                            RenderUtil.drawGlyph(graphics3, 38, n9 + 4, n8 + RowMenu.iconOffset, 20);
                            if (RowMenu.selectedIndex == 1) {
                                graphics3.setColor(RenderUtil.lookup(77));
                            }
                            else {
                                graphics3.setColor(RenderUtil.lookup(81));
                            }
                            graphics3.drawString(RenderUtil.format(RenderUtil.getString(105), String.valueOf(MainCanvas4.count)), n9 + 8 + 12, n8 + RowMenu.plainRowHeight / 2 - MainCanvas4.fontHeight(graphics3) / 2 - 1, 20);
                        }
                        else {
                            final int n10 = this.contentLeft;
                            final int n11 = this.contentTop + n;
                            final int n12 = n10;
                            final Graphics graphics4 = graphics;
                            if (RowMenu.selectedIndex == 2) {
                                graphics4.setColor(RenderUtil.lookup(76));
                                graphics4.fillRect(n12, n11, MainCanvas4.canvasWidth - 4, RowMenu.headerRowHeight + 1);
                            }
                            RenderUtil.drawGlyph(graphics4, 40, n12 + 4, n11 + RowMenu.iconOffset, 20);
                            graphics4.setFont(Font.getFont(64, 0, 8));
                            if (RowMenu.selectedIndex == 2) {
                                graphics4.setColor(RenderUtil.lookup(77));
                            }
                            else {
                                graphics4.setColor(RenderUtil.lookup(81));
                            }
                            graphics4.drawString(RenderUtil.format(RenderUtil.getString(87), (MainCanvas4.balance != null) ? MainCanvas4.balance : "0.00"), n12 + 8 + 12, n11 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics4) / 2 - 1, 20);
                        }
                        // Separator along the top edge of the fixed row.
                        graphics.setColor(RenderUtil.lookup(125));
                        graphics.setStrokeStyle(1);
                        graphics.drawLine(this.contentLeft, this.contentTop + n, MainCanvas4.canvasWidth - 4, this.contentTop + n);
                        graphics.setStrokeStyle(0);
                    }
                    // Row 2 takes the header height and row 1 the plain height, the same values
                    // the layouts use, so painted and measured positions agree.
                    if (i == 2) {
                        n += RowMenu.headerRowHeight;
                    }
                    else {
                        n += RowMenu.plainRowHeight;
                    }
                }
                ++i;
            }
            if (!b) {
                int nextIndex;
                // Down arrow when rows remain below bottomIndex, or, at the end of the list with
                // no hidden offset, when the drawn rows still overflow the view.
                if ((nextIndex = this.nextIndex(RowMenu.bottomIndex)) != RowMenu.bottomIndex || (nextIndex == RowMenu.bottomIndex && RowMenu.scrollOffset == 0 && n - RowMenu.scrollOffset > RowMenu.visibleHeight)) {
                    RenderUtil.drawArrowDown(graphics, MainCanvas4.canvasWidth - 2 - 12, MainCanvas4.contentBottom - 2 - 12);
                }
                // Up arrow when rows lie above the top or the top row is partly hidden.
                if (RowMenu.topIndex != 0 || (RowMenu.topIndex == 0 && RowMenu.scrollOffset != 0)) {
                    RenderUtil.drawArrowUp(graphics, MainCanvas4.canvasWidth - 2 - 12, MainCanvas4.contentTop + 2);
                }
                RenderUtil.drawScrollBar(graphics, 0, MainCanvas4.contentTop, 2, MainCanvas4.canvasWidth, MainCanvas4.contentBottom - MainCanvas4.contentTop);
            }
        }
    }
    
    /**
     * Draws a group row: gradient background and edge lines in the selected or normal colours,
     * glyph 5 or 4 depending on b2, then the fitted name followed by a count suffix. paint passes
     * the group's depth as both n3 and n5. Example: depth 5 with three matching items before a
     * type 99 item gives the suffix " (3/5)".
     */
    private void drawSubhead(final int n, final int n2, final boolean b, final String s, final boolean b2, final int n3, final int n4, final int n5, final int position, final Graphics graphics) {
        // count the group's items directly following it, up to the first of type 99
        int n7 = 0;
        if (n5 != 0) {
            int n6 = 0;
            // The scan also stops at the first row with another group index or at the first
            // non-item row; with a depth of 0 it doesn't run and the count is 0.
            for (int i = position + 1; i < RowMenu.rows.size() && rowAt(i).style == 1; ++i) {
                final ItemRecord child = rowAt(i);
                if (n4 != child.index || child.type == 99) {
                    break;
                }
                ++n6;
            }
            n7 = n6;
        }
        int n9 = n2;
        final StringBuffer sb = new StringBuffer();
        sb.append(" (").append(n7).append("/").append(n3).append(")");
        if (b) {
            for (int j = 0; j < RowMenu.rowHeight; ++j) {
                graphics.setColor(RowMenu.colorsSelected[j]);
                graphics.drawLine(this.contentLeft, n9, MainCanvas4.canvasWidth - 4 + 1, n9);
                ++n9;
            }
            graphics.setColor(RenderUtil.lookup(96));
            graphics.drawLine(n, n2, MainCanvas4.canvasWidth - 4 + 1, n2);
            graphics.drawLine(n, n2 + RowMenu.rowHeight - 1, MainCanvas4.canvasWidth - 4 + 1, n2 + RowMenu.rowHeight - 1);
        }
        else {
            for (int k = 0; k < RowMenu.rowHeight; ++k) {
                graphics.setColor(RowMenu.colorsNormal[k]);
                graphics.drawLine(this.contentLeft, n9, MainCanvas4.canvasWidth - 4 + 1, n9);
                ++n9;
            }
            graphics.setColor(RenderUtil.lookup(99));
            graphics.drawLine(n, n2, MainCanvas4.canvasWidth - 4 + 1, n2);
            graphics.drawLine(n, n2 + RowMenu.rowHeight - 1, MainCanvas4.canvasWidth - 4 + 1, n2 + RowMenu.rowHeight - 1);
        }
        RenderUtil.drawGlyph(graphics, b2 ? 5 : 4, n + 4, n2 + RowMenu.rowHeight / 2 - 6, 20);
        graphics.setFont(Font.getFont(64, b ? 1 : 0, 8));
        // The name gets only the width left after the glyph column and the suffix, so the count
        // suffix is never cut off.
        final String s2 = MainCanvas4.fitText(s, RowMenu.viewWidth - 8 - 12 - graphics.getFont().stringWidth(sb.toString()), graphics);
        if (b) {
            graphics.setColor(RenderUtil.lookup(92));
        }
        else {
            graphics.setColor(RenderUtil.lookup(93));
        }
        graphics.drawString(s2, n + 8 + 12, n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
        graphics.drawString(sb.toString(), n + 8 + 12 + graphics.getFont().stringWidth(s2), n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
    }
    
    /**
     * Returns the glyph number drawItem draws for an item: a base chosen by the label string (8,
     * 12, 20, 24 or 16), plus 1, 2 or 3 for types 4, 3 and 99; the label from string 187 always
     * gives 7. Example: string 195 with type 3 gives 14. An unmatched label starts from 0.
     */
    private static int iconWidth(final String s, final int n) {
        int n2 = 0;
        if (s.equals(RenderUtil.getString(181))) {
            n2 = 8;
        }
        else if (s.equals(RenderUtil.getString(195))) {
            n2 = 12;
        }
        else if (s.equals(RenderUtil.getString(331))) {
            n2 = 20;
        }
        else if (s.equals(RenderUtil.getString(17))) {
            n2 = 24;
        }
        else if (s.equals(RenderUtil.getString(136))) {
            n2 = 16;
        }
        if (n == 4) {
            ++n2;
        }
        else if (n == 3) {
            n2 += 2;
        }
        else if (n == 99) {
            n2 += 3;
        }
        if (s.equals(RenderUtil.getString(187))) {
            n2 = 7;
        }
        return n2;
    }
    
    /**
     * Draws one item at (n, n2). The selected item while scrolling uses two lines: bold title on
     * top, the name s below in a clip of scrollAreaWidth shifted left by scrollX, and the icon for
     * s3 on the right. With b2 set only that second line is redrawn and scrollX advanced.
     * Otherwise the item is one line: title and name joined by " - ", fitted to the width and
     * drawn in two colours.
     */
    private void drawItem(final int n, final int n2, final boolean b, final String substring, final String s, final int n3, final Graphics graphics, final String s2, final String s3, final boolean b2) {
        final int n4 = n + 4;
        if (b && this.scrolling) {
            if (!b2) {
                graphics.setColor(RenderUtil.lookup(87));
                graphics.fillRect(n, n2, RowMenu.viewWidth, RowMenu.selectedRowHeight);
                graphics.setColor(RenderUtil.lookup(88));
                graphics.drawLine(n, n2, n + RowMenu.viewWidth, n2);
                graphics.drawLine(n, n2 + RowMenu.selectedRowHeight, n + RowMenu.viewWidth, n2 + RowMenu.selectedRowHeight);
                RenderUtil.drawGlyph(graphics, iconWidth(s2, n3), n4, n2 + RowMenu.rowHeight / 2 - 6, 20);
                graphics.setFont(Font.getFont(64, 1, 8));
                graphics.setColor(RenderUtil.lookup(83));
                graphics.drawString(MainCanvas4.fitText(substring, RowMenu.viewWidth - 12 - 12 - MainCanvas4.iconSize, graphics), n + 8 + 12, n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
                graphics.setFont(Font.getFont(64, 0, 8));
                graphics.setColor(RenderUtil.lookup(85));
                if (s != null) {
                    graphics.setClip(n4, n2 + RowMenu.rowHeight, RowMenu.scrollAreaWidth, RowMenu.rowHeight);
                    graphics.drawString(s, n4 - RowMenu.scrollX, n2 + RowMenu.rowHeight, 20);
                    // Restores the content-area clip that paint set, so later rows are not
                    // confined to the scroll strip.
                    graphics.setClip(2, MainCanvas4.contentTop + 2, MainCanvas4.canvasWidth - 4, MainCanvas4.contentBottom - MainCanvas4.contentTop - 4);
                }
                drawIcon(graphics, s3, MainCanvas4.canvasWidth - 2 - 4 - MainCanvas4.iconSize, n2 + 1);
            }
            else {
                // only redraw the scrolling second line
                graphics.setClip(n4, n2 + RowMenu.rowHeight, RowMenu.scrollAreaWidth, RowMenu.rowHeight - 1);
                graphics.setColor(RenderUtil.lookup(87));
                graphics.fillRect(n4, n2 + RowMenu.rowHeight, RowMenu.scrollAreaWidth, RowMenu.rowHeight);
                if (s != null) {
                    graphics.setFont(Font.getFont(64, 0, 8));
                    graphics.setColor(RenderUtil.lookup(85));
                    graphics.drawString(s, n4 - RowMenu.scrollX, n2 + RowMenu.rowHeight, 20);
                    // Advances 3 pixels per repaint until the end of the text is in view, then
                    // sets scrollOverflow and stops. Example: name width 150 and area 144 give a
                    // limit of 3, so the text is drawn at 0, 3 and 6, and at 6 the flag is set.
                    if (RowMenu.scrollX > graphics.getFont().stringWidth(s) - RowMenu.scrollAreaWidth - 3) {
                        RowMenu.scrollOverflow = true;
                    }
                    else {
                        RowMenu.scrollX += 3;
                    }
                }
            }
        }
        else {
            if (b) {
                graphics.setColor(RenderUtil.lookup(87));
                graphics.fillRect(n, n2, RowMenu.viewWidth, RowMenu.rowHeight);
                graphics.setColor(RenderUtil.lookup(88));
                graphics.drawLine(n, n2, n + RowMenu.viewWidth, n2);
                graphics.drawLine(n, n2 + RowMenu.rowHeight, n + RowMenu.viewWidth, n2 + RowMenu.rowHeight);
            }
            RenderUtil.drawGlyph(graphics, iconWidth(s2, n3), n4, n2 + RowMenu.rowHeight / 2 - 6, 20);
            graphics.setFont(Font.getFont(64, 0, 8));
            String fitText;
            if (s == null) {
                fitText = MainCanvas4.fitText(substring, RowMenu.viewWidth - 12 - 8, graphics);
            }
            else {
                fitText = MainCanvas4.fitText(substring + " - " + s, RowMenu.viewWidth - 12 - 8, graphics);
            }
            // Splits at the first " - ", so a title containing " - " is coloured only up to that
            // point; if fitting cut the separator off, the whole line is drawn in one colour.
            final int index = fitText.indexOf(" - ");
            if (b) {
                graphics.setColor(RenderUtil.lookup(83));
            }
            else {
                graphics.setColor(RenderUtil.lookup(84));
            }
            if (index == -1) {
                graphics.drawString(fitText, n + 8 + 12, n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
            }
            else {
                final int stringWidth = graphics.getFont().stringWidth(fitText.substring(0, index));
                graphics.drawString(fitText.substring(0, index), n + 8 + 12, n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
                if (b) {
                    graphics.setColor(RenderUtil.lookup(85));
                }
                else {
                    graphics.setColor(RenderUtil.lookup(86));
                }
                graphics.drawString(fitText.substring(index, fitText.length()), n + 8 + 12 + stringWidth, n2 + RowMenu.rowHeight / 2 - MainCanvas4.fontHeight(graphics) / 2 - 1, 20);
            }
        }
    }
    
    /**
     * Draws an image centred in an iconSize square at (n, n2). With a key and images enabled, the
     * image from MainCanvas4.loadImage is used when found; otherwise display.fetchImage is asked
     * for it and nothing is drawn this time. With no key or images disabled, RenderUtil image 132
     * is drawn.
     */
    private void drawIcon(final Graphics graphics, final String s, final int n, final int n2) {
        Image image = null;
        if (s != null && this.display.settings.imagesEnabled) {
            if ((image = MainCanvas4.loadImage(MainCanvas4.toImageKey(s), true)) != null) {
                graphics.drawImage(image, n + MainCanvas4.iconSize / 2 - image.getWidth() / 2, n2 + MainCanvas4.iconSize / 2 - image.getHeight() / 2, 20);
            }
            else {
                this.display.fetchImage(s, -1, false);
            }
        }
        else {
            final Image image2 = RenderUtil.getImage(132);
            graphics.drawImage(image2, n + MainCanvas4.iconSize / 2 - image2.getWidth() / 2, n2 + MainCanvas4.iconSize / 2 - image2.getHeight() / 2, 20);
        }
    }
    
    /**
     * Serialises an item as two ints (sequence, index) and nine UTF strings: title, text, url,
     * label, caption, detail, summary, value and name, writing a marker string for each null.
     * decodeRow reads in the same order, so the two must change together. A write error gives
     * null. Closing a ByteArrayOutputStream keeps its bytes, so toByteArray after the finally
     * block still returns them.
     */
    private static byte[] encodeRow(final ItemRecord itemRecord) throws IOException {
        try {
            RowMenu.byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(RowMenu.byteOut);
            dataOut.writeInt(itemRecord.sequence);
            dataOut.writeInt(itemRecord.index);
            dataOut.writeUTF((itemRecord.title == null) ? "¤" : itemRecord.title);
            dataOut.writeUTF((itemRecord.text == null) ? "¤" : itemRecord.text);
            dataOut.writeUTF((itemRecord.url == null) ? "¤" : itemRecord.url);
            dataOut.writeUTF((itemRecord.label == null) ? "¤" : itemRecord.label);
            dataOut.writeUTF((itemRecord.caption == null) ? "¤" : itemRecord.caption);
            dataOut.writeUTF((itemRecord.detail == null) ? "¤" : itemRecord.detail);
            dataOut.writeUTF((itemRecord.summary == null) ? "¤" : itemRecord.summary);
            dataOut.writeUTF((itemRecord.value == null) ? "¤" : itemRecord.value);
            dataOut.writeUTF((itemRecord.name == null) ? "¤" : itemRecord.name);
            dataOut.flush();
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (RowMenu.byteOut != null) {
                RowMenu.byteOut.close();
            }
            if (dataOut != null) {
                dataOut.close();
            }
        }
        return RowMenu.byteOut.toByteArray();
    }
    
    /**
     * Rebuilds an item from encodeRow's bytes through setAttribute: the two ints go into
     * attributes 53 and 54, then the nine strings into 4, 1, 57, 59, 75, 77, 79, 90 and 2 in write
     * order. A string equal to the marker becomes null. Truncated or malformed input gives null.
     */
    public static ItemRecord decodeRow(final byte[] buffer) throws IOException {
        ItemRecord itemRecord = null;
        try {
            RowMenu.byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(RowMenu.byteIn);
            itemRecord = new ItemRecord(null, 99, -1, 0);
            itemRecord.setAttribute(53, "" + dataIn.readInt());
            itemRecord.setAttribute(54, "" + dataIn.readInt());
            String utf = dataIn.readUTF();
            if (utf.equals("¤")) {
                utf = null;
            }
            itemRecord.setAttribute(4, utf);
            String utf2 = dataIn.readUTF();
            if (utf2.equals("¤")) {
                utf2 = null;
            }
            itemRecord.setAttribute(1, utf2);
            String utf3 = dataIn.readUTF();
            if (utf3.equals("¤")) {
                utf3 = null;
            }
            itemRecord.setAttribute(57, utf3);
            String utf4 = dataIn.readUTF();
            if (utf4.equals("¤")) {
                utf4 = null;
            }
            itemRecord.setAttribute(59, utf4);
            String utf5 = dataIn.readUTF();
            if (utf5.equals("¤")) {
                utf5 = null;
            }
            itemRecord.setAttribute(75, utf5);
            String utf6 = dataIn.readUTF();
            if (utf6.equals("¤")) {
                utf6 = null;
            }
            itemRecord.setAttribute(77, utf6);
            String utf7 = dataIn.readUTF();
            if (utf7.equals("¤")) {
                utf7 = null;
            }
            itemRecord.setAttribute(79, utf7);
            String utf8 = dataIn.readUTF();
            if (utf8.equals("¤")) {
                utf8 = null;
            }
            itemRecord.setAttribute(90, utf8);
            String utf9 = dataIn.readUTF();
            if (utf9.equals("¤")) {
                utf9 = null;
            }
            itemRecord.setAttribute(2, utf9);
        }
        catch (Exception ex) {
            itemRecord = null;
        }
        finally {
            if (RowMenu.byteIn != null) {
                RowMenu.byteIn.close();
            }
            if (RowMenu.dataIn != null) {
                RowMenu.dataIn.close();
            }
        }
        return itemRecord;
    }
    
    /**
     * Inserts every decodable record of store 31 without moving the view; records that fail to
     * decode are skipped. Returns false when the store can't be opened or read; items inserted
     * before such an error stay in the list. Groups should be loaded first so items find their
     * group rows.
     */
    public final boolean loadItems() {
        RowMenu.recordStore = null;
        RowMenu.recordEnum = null;
        boolean b = false;
        try {
            RowMenu.recordStore = CalraRel.openRecordStore("31", false, "x");
            RowMenu.recordEnum = RowMenu.recordStore.enumerateRecords(null, null, false);
            while (RowMenu.recordEnum.hasNextElement()) {
                final int nextRecordId = RowMenu.recordEnum.nextRecordId();
                final ItemRecord decodeRow;
                if ((decodeRow = decodeRow(RowMenu.recordStore.getRecord(nextRecordId))) != null) {
                    this.insertRow(decodeRow, false, false);
                }
            }
            b = true;
            RowMenu.recordEnum.rebuild();
            RowMenu.recordEnum.reset();
        }
        catch (Exception ex) {
            b = false;
        }
        finally {
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
        return b;
    }
    
    /**
     * Appends one encoded item to store 31, opening it with create set. On any failure, including
     * a null encoding that fails at row.length, all stores are deleted and false is returned.
     */
    private static boolean addRow(final ItemRecord itemRecord) {
        RowMenu.recordStore = null;
        boolean b = false;
        try {
            final byte[] row = encodeRow(itemRecord);
            RowMenu.recordStore = CalraRel.openRecordStore("31", true, "x");
            RowMenu.recordStore.addRecord(row, 0, row.length);
            b = true;
        }
        catch (Exception ex) {
            b = false;
            deleteStores();
        }
        finally {
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
        return b;
    }
    
    /**
     * Writes the whole list: items with a non-empty url or text to store 31 and group rows to
     * store 30; fixed rows and other items are not written. Records are only added here, never
     * replaced. Any failure deletes all stores and returns false.
     */
    public static boolean saveAll() {
        synchronized (RowMenu.rows) {
            RecordStore rowStore = null;
            RecordStore groupStore = null;
            boolean b = false;
            try {
                rowStore = CalraRel.openRecordStore("31", true, "x");
                groupStore = CalraRel.openRecordStore("30", true, "x");
                for (int i = 0; i < RowMenu.rows.size(); ++i) {
                    final ItemRecord itemRecord = (ItemRecord)RowMenu.rows.elementAt(i);
                    if (itemRecord.style == 1) {
                        if (itemRecord.url != null && !itemRecord.url.equals("") || (itemRecord.text != null && !itemRecord.text.equals(""))) {
                            final byte[] row = encodeRow(itemRecord);
                            rowStore.addRecord(row, 0, row.length);
                        }
                    }
                    else if (itemRecord.style == 0) {
                        final byte[] group = encodeGroup(itemRecord);
                        groupStore.addRecord(group, 0, group.length);
                    }
                }
                b = true;
            }
            catch (Exception ex) {
                b = false;
                deleteStores();
            }
            finally {
                MainCanvas4.closeStore(rowStore);
                MainCanvas4.closeStore(groupStore);
            }
            return b;
        }
    }
    
    /**
     * Finds the item's record id in store 31 by setting the static RowRecordFilter fields (row
     * store, sequence), which must be in place before enumerateRecords runs the filter. The first
     * match wins; -1 means no match or an error.
     */
    private static int findRecordId(final ItemRecord sequence) {
        RowMenu.recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            RowMenu.recordStore = CalraRel.openRecordStore("31", false, "x");
            RowRecordFilter.rowStore = true;
            RowRecordFilter.sequence = sequence.sequence;
            final RowRecordFilter filter = new RowRecordFilter();
            if ((recordEnumeration = RowMenu.recordStore.enumerateRecords(filter, null, false)).hasNextElement()) {
                return recordEnumeration.nextRecordId();
            }
            return -1;
        }
        catch (Exception ex) {
            return -1;
        }
        finally {
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
    }
    
    /**
     * Overwrites the item's record in place when one is found, otherwise appends a new one; a
     * write failure deletes all stores.
     */
    public static void saveRow(final ItemRecord itemRecord) {
        int n = 0;
        if ((n = findRecordId(itemRecord)) != -1) {
            try {
                RowMenu.recordStore = CalraRel.openRecordStore("31", false, "x");
                final byte[] row = encodeRow(itemRecord);
                RowMenu.recordStore.setRecord(n, row, 0, row.length);
            }
            catch (Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas4.closeStore(RowMenu.recordStore);
            }
        }
        else {
            addRow(itemRecord);
        }
    }
    
    /**
     * Deletes the item's record when one is found and does nothing otherwise; the row list is not
     * touched.
     */
    public static void deleteRow(final ItemRecord itemRecord) {
        int n = 0;
        if ((n = findRecordId(itemRecord)) != -1) {
            try {
                RowMenu.recordStore = CalraRel.openRecordStore("31", false, "x");
                RowMenu.recordStore.deleteRecord(n);
            }
            catch (Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas4.closeStore(RowMenu.recordStore);
            }
        }
    }
    
    /**
     * Serialises a group row as its index and content; decodeGroup reads the same order. A write
     * error gives null, and so does a null content, since writeUTF throws NullPointerException for
     * it.
     */
    synchronized private static byte[] encodeGroup(final ItemRecord itemRecord) throws IOException {
        try {
            RowMenu.byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(RowMenu.byteOut);
            dataOut.writeInt(itemRecord.index);
            dataOut.writeUTF(itemRecord.content);
            dataOut.flush();
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (RowMenu.byteOut != null) {
                RowMenu.byteOut.close();
            }
            if (dataOut != null) {
                dataOut.close();
            }
        }
        return RowMenu.byteOut.toByteArray();
    }
    
    /**
     * Builds a group row from the stored index and content; malformed input gives null.
     */
    synchronized public static ItemRecord decodeGroup(final byte[] buffer) throws IOException {
        ItemRecord itemRecord = null;
        try {
            RowMenu.byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(RowMenu.byteIn);
            final int index = dataIn.readInt();
            final String content = dataIn.readUTF();
            itemRecord = new ItemRecord(content, index, false, 0);
        }
        catch (Exception ex) {
            itemRecord = null;
        }
        finally {
            if (RowMenu.byteIn != null) {
                RowMenu.byteIn.close();
            }
            if (RowMenu.dataIn != null) {
                RowMenu.dataIn.close();
            }
        }
        return itemRecord;
    }
    
    /**
     * Inserts every decodable group record from store 30, sorted by content, without moving the
     * view; returns false when the store can't be opened or read.
     */
    public final boolean loadGroups() {
        RowMenu.recordStore = null;
        RowMenu.recordEnum = null;
        boolean b = false;
        try {
            RowMenu.recordStore = CalraRel.openRecordStore("30", false, "x");
            RowMenu.recordEnum = RowMenu.recordStore.enumerateRecords(null, null, false);
            while (RowMenu.recordEnum.hasNextElement()) {
                final int nextRecordId = RowMenu.recordEnum.nextRecordId();
                final ItemRecord group;
                if ((group = decodeGroup(RowMenu.recordStore.getRecord(nextRecordId))) != null) {
                    this.insertRow(group, false, false);
                }
            }
            b = true;
            RowMenu.recordEnum.rebuild();
            RowMenu.recordEnum.reset();
        }
        catch (Exception ex) {
            b = false;
        }
        finally {
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
        return b;
    }
    
    /**
     * Appends one group record to store 30. It returns true in every case, even after a failure
     * that deleted the stores.
     */
    private static boolean addGroup(final ItemRecord itemRecord) {
        RowMenu.recordStore = null;
        try {
            final byte[] group = encodeGroup(itemRecord);
            RowMenu.recordStore = CalraRel.openRecordStore("30", true, "x");
            RowMenu.recordStore.addRecord(group, 0, group.length);
        }
        catch (Exception ex) {
            deleteStores();
        }
        finally {
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
        return true;
    }
    
    /**
     * Like findRecordId, but for store 30: the filter is switched to groups and matches on the
     * group index.
     */
    private static int findGroupRecordId(final ItemRecord itemRecord) {
        RowMenu.recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            RowMenu.recordStore = CalraRel.openRecordStore("30", false, "x");
            RowRecordFilter.rowStore = false;
            RowRecordFilter.index = itemRecord.index;
            final RowRecordFilter filter = new RowRecordFilter();
            if ((recordEnumeration = RowMenu.recordStore.enumerateRecords(filter, null, false)).hasNextElement()) {
                return recordEnumeration.nextRecordId();
            }
            return -1;
        }
        catch (Exception ex) {
            return -1;
        }
        finally {
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }
            MainCanvas4.closeStore(RowMenu.recordStore);
        }
    }
    
    /**
     * Overwrites the group's record in place when found, otherwise appends it; a write failure
     * deletes all stores.
     */
    public static void saveGroup(final ItemRecord itemRecord) {
        int n = 0;
        if ((n = findGroupRecordId(itemRecord)) != -1) {
            try {
                RowMenu.recordStore = CalraRel.openRecordStore("30", false, "x");
                final byte[] group = encodeGroup(itemRecord);
                RowMenu.recordStore.setRecord(n, group, 0, group.length);
            }
            catch (Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas4.closeStore(RowMenu.recordStore);
            }
        }
        else {
            addGroup(itemRecord);
        }
    }
    
    /**
     * Deletes stores 32, 30 and 31, each in its own try so a store that can't be deleted doesn't
     * stop the others.
     */
    public static void deleteStores() {
        try {
            CalraRel.deleteRecordStore("32", "x");
        }
        catch (Exception ex) {}
        try {
            CalraRel.deleteRecordStore("30", "x");
        }
        catch (Exception ex2) {}
        try {
            CalraRel.deleteRecordStore("31", "x");
        }
        catch (Exception ex3) {}
    }
    
    /**
     * Body of this thread: it waits on its own monitor until wakeScroller notifies it, then
     * restarts the scroll for the selected item. Exceptions, interrupts included, are swallowed so
     * the loop keeps running.
     */
    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    this.wait();
                }
                int n = RowMenu.selectedIndex;
                this.stopScroll();
                // wait until the selection has settled
                while (true) {
                    // Half-second checks repeat until the selection has stayed the same over a
                    // whole interval, so quick repeated moves start no scroll at each step.
                    Thread.sleep(500L);
                    synchronized (RowMenu.rows) {
                        if (RowMenu.selectedIndex == n) {
                            // Scroll mode: false when the name is absent or fits scrollAreaWidth in
                            // MainCanvas4.font, true when it is wider.
                            if (rowAt(RowMenu.selectedIndex).name == null) {
                                this.startScroll(false);
                            }
                            else if (MainCanvas4.font.stringWidth(rowAt(RowMenu.selectedIndex).name) <= RowMenu.scrollAreaWidth) {
                                this.startScroll(false);
                            }
                            else {
                                this.startScroll(true);
                            }
                            break;
                        }
                        n = RowMenu.selectedIndex;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Puts the static state back to the values given at class load, recomputing visibleHeight,
     * viewWidth and scrollAreaWidth from the current canvas size. rows, selectedIndex, the row
     * heights and the colour tables are left as they are.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("x");
        RowMenu.scrollOffset = 0;
        RowMenu.visibleHeight = MainCanvas4.canvasHeight - 4;
        RowMenu.viewWidth = MainCanvas4.canvasWidth - 4;
        RowMenu.bottomIndex = 0;
        RowMenu.topIndex = 0;
        RowMenu.selectedRow = null;
        RowMenu.groups = null;
        RowMenu.byteIn = null;
        RowMenu.dataIn = null;
        RowMenu.byteOut = null;
        RowMenu.dataOut = null;
        RowMenu.recordStore = null;
        RowMenu.recordEnum = null;
        RowMenu.scrollX = 0;
        RowMenu.scrollOverflow = false;
        RowMenu.scrollAreaWidth = RowMenu.viewWidth - MainCanvas4.iconSize - 12;
    }
    
    /**
     * Zeros and nulls every static field, rows included. Afterwards any method touching the list
     * fails until a new RowMenu is constructed and resetRows runs, and visibleHeight, viewWidth
     * and scrollAreaWidth stay 0 until staticClinitSuperClone recomputes them.
     */
    public static void staticSuperCleaningRoutine() {
        RowMenu.rowHeight = 0;
        RowMenu.expandedRowHeight = 0;
        RowMenu.headerRowHeight = 0;
        RowMenu.plainRowHeight = 0;
        RowMenu.selectedRowHeight = 0;
        RowMenu.totalHeight = 0;
        RowMenu.scrollOffset = 0;
        RowMenu.visibleHeight = 0;
        RowMenu.viewWidth = 0;
        RowMenu.bottomIndex = 0;
        RowMenu.topIndex = 0;
        RowMenu.selectedIndex = 0;
        RowMenu.rows = null;
        RowMenu.selectedRow = null;
        RowMenu.groups = null;
        RowMenu.byteIn = null;
        RowMenu.dataIn = null;
        RowMenu.byteOut = null;
        RowMenu.dataOut = null;
        RowMenu.recordStore = null;
        RowMenu.recordEnum = null;
        RowMenu.colorsTop = null;
        RowMenu.colorsSelected = null;
        RowMenu.colorsNormal = null;
        RowMenu.iconOffset = 0;
        RowMenu.scrollX = 0;
        RowMenu.scrollOverflow = false;
        RowMenu.scrollAreaWidth = 0;
    }
}
