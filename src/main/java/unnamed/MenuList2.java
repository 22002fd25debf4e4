/*
 * Keeps a sorted, scrollable list of rows and paints it. Rows 0 to 2 are three fixed rows of kinds
 * 8, 6 and 7. After them come group rows (kind 0), each followed by its member rows (kind 1), and
 * ungrouped members are inserted ahead of the first group row. The layout lives in static fields
 * that every instance shares: firstVisible and scrollOffset fix the top and anchorIndex the last
 * row drawn, and the navigation methods recompute them through computeBottom (filling down from
 * the top) or computeScrollOffset (filling up from the bottom). Changes to the row Vector lock
 * that Vector, and paint draws under the same lock, while run() waits for a kind-1 selection to
 * settle and then starts a ScrollTask. Member rows are stored in record store 31 and group rows in
 * store 30.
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

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.Resources;
import com.quavovia.Roshan.ScrollTask;

import calrarel.CalraRel;

/**
 * Extends Thread only for run(). The row list and layout are static, so a second instance shares
 * them, and constructing one replaces the row Vector.
 */
public final class MenuList2 extends Thread
{
    /**
     * Owning canvas, used here for repaints, image requests and presence updates, and read for
     * selectedGroup and settings.
     */
    private MainCanvas canvas;
    /**
     * Height of one plain row: the font height plus 6, never below 13. The other heights are
     * derived from it in the constructor.
     */
    private static int rowHeight;
    /**
     * Height of the kind-8 row at index 0: two rows sharing one pixel line, plus 4 pixels of
     * padding.
     */
    private static int selectedHeight;
    /**
     * Height of the kind-7 row at index 2: one row plus 4.
     */
    private static int footerHeight;
    private static int headerHeight;
    /**
     * Height of the selected kind-1 row while a scroll runs. It is two rows overlapping by one
     * pixel, so the label line and the marquee line both fit.
     */
    private static int focusedHeight;
    /**
     * Combined height of the three fixed rows. gradientColors holds one colour for each pixel line
     * of this band.
     */
    private static int gradientHeight;
    /**
     * Pixels of the first visible row pushed above the top of the view. Only computeScrollOffset
     * sets it to a nonzero value, when the bottom row is pinned to the bottom edge.
     */
    private static int scrollOffset = 0;
    /**
     * Usable list height: the content height minus a 2-pixel margin above and below.
     */
    private static int visibleHeight;
    private static int itemWidth;
    /**
     * Index of the last row paint draws. computeBottom moves it, and computeScrollOffset starts
     * its upward walk from it.
     */
    private static int anchorIndex;
    /**
     * Index of the topmost row drawn, which may be partly hidden by scrollOffset.
     */
    private static int firstVisible;
    /**
     * Index of the highlighted row. paint, wakeScroller, run() and the edit methods all read it
     * through itemAt.
     */
    private static int selectedIndex;
    /**
     * Shared row list. It is also the lock for structural changes and for paint, so any code that
     * changes rows while painting can run must hold it.
     */
    private static Vector items;
    /**
     * Localized type string chosen for each kind-1 row in paint. It is handed to rowIconIndex,
     * which compares it with the same localized strings to pick the icon.
     */
    private String currentLabel;
    /**
     * Scratch reference to the row being edited by updateFields, setItemText or setItemNote. Each
     * of them clears it first.
     */
    private static ListElement pendingItem;
    /**
     * Group rows gathered by the last getHeaders call. A new Vector is built on each call.
     */
    public static Vector headers;
    private int leftX;
    /**
     * Top of the list in screen pixels during paint, shifted up by scrollOffset.
     */
    private int drawY;
    /**
     * Stream fields reused by the serialize and deserialize helpers. Each call replaces them with
     * new streams before using them.
     */
    private static ByteArrayInputStream byteInput;
    private static DataInputStream dataInput;
    private static ByteArrayOutputStream byteOutput;
    private static DataOutputStream dataOutput;
    /**
     * Last opened record store. It is kept in a field so each persistence helper's finally block
     * can close it.
     */
    private static RecordStore recordStore;
    private static RecordEnumeration recordEnum;
    /**
     * One colour per pixel line of the fixed-row band, drawn behind rows 0 to 2.
     */
    private static int[] gradientColors;
    private static int[] selectedGradient;
    private static int[] normalGradient;
    /**
     * Vertical offset that centres a 12-pixel icon in a plain row.
     */
    private static int iconOffset;
    private Timer timer;
    private ScrollTask scrollTask;
    /**
     * True from startScroll until stopScroll. paint and drawItem use the expanded focusedHeight
     * form for the selected row only while it is set.
     */
    public boolean isScrolling;
    /**
     * How far, in pixels, the selected row's second line is shifted left by the marquee. drawItem
     * adds 3 per step.
     */
    public static int scrollPixel;
    /**
     * Set by drawItem once scrollPixel has moved the end of the text into view. stopScroll clears
     * it.
     */
    public static boolean needsScroll;
    /**
     * Width of the clip for the marquee line, which excludes the icon column and padding.
     */
    private static int scrollWidth;
    
    static {
        CalraRel.classLoaded("hb");
        // Derived once when the class loads, from the MainCanvas metrics, leaving a 2-pixel
        // margin on each side to match the clip in paint. Example: screenWidth 176 and iconSize 16
        // give itemWidth 172 and scrollWidth 144.
        MenuList2.visibleHeight = MainCanvas.contentHeight - 4;
        MenuList2.itemWidth = MainCanvas.screenWidth - 4;
        anchorIndex = 0;
        firstVisible = 0;
        pendingItem = null;
        MenuList2.headers = null;
        MenuList2.byteInput = null;
        MenuList2.dataInput = null;
        MenuList2.byteOutput = null;
        MenuList2.dataOutput = null;
        MenuList2.recordStore = null;
        MenuList2.recordEnum = null;
        MenuList2.scrollPixel = 0;
        MenuList2.needsScroll = false;
        MenuList2.scrollWidth = MenuList2.itemWidth - MainCanvas.iconSize - 4 - 8;
    }
    
    /**
     * Sets up the sizes and gradients for the current font. The list starts empty, so resetItems
     * must run before any navigation or paint: each of those calls itemAt(selectedIndex), and
     * elementAt on an empty Vector throws.
     */
    public MenuList2(final MainCanvas canvas) {
        this.currentLabel = null;
        this.leftX = 0;
        this.drawY = 0;
        this.timer = null;
        this.scrollTask = null;
        this.isScrolling = false;
        if (this.currentLabel == null) {
            this.currentLabel = GraphicsUtil.getLocalizedString(181);
        }
        this.canvas = canvas;
        // items is static, so this discards any rows held for an earlier instance.
        MenuList2.items = new Vector();
        MenuList2.selectedIndex = 0;
        // Example: fontHeight 14 gives rowHeight 20, selectedHeight 43, focusedHeight 39,
        // footerHeight 24 and gradientHeight 20 + 43 + 24 = 87. fontHeight 5 gives 11, which is
        // raised to 13.
        if ((MenuList2.rowHeight = MainCanvas.fontHeight + 6) < 13) {
            MenuList2.rowHeight = 13;
        }
        MenuList2.selectedHeight = 2 * MenuList2.rowHeight - 1 + 4;
        MenuList2.headerHeight = MenuList2.rowHeight;
        MenuList2.focusedHeight = 2 * MenuList2.rowHeight - 1;
        MenuList2.footerHeight = MenuList2.rowHeight + 4;
        MenuList2.gradientHeight = MenuList2.headerHeight + MenuList2.selectedHeight + MenuList2.footerHeight;
        // The gradients are built after the heights because their lengths come from gradientHeight
        // and rowHeight.
        loadGradients();
        // Example: rowHeight 20 gives an offset of 4, and the minimum rowHeight 13 gives 0.
        MenuList2.iconOffset = (MenuList2.rowHeight - 12) / 2;
    }
    
    /**
     * paint reads gradientColors at indexes up to gradientHeight - 1, and the two row gradients up
     * to rowHeight - 1. These arrays must therefore be rebuilt after the heights change. The end
     * colours come from resource ints 72 and 73, 94 and 95, and 97 and 98.
     */
    public static void loadGradients() {
        MenuList2.gradientColors = GraphicsUtil.interpolateColors(GraphicsUtil.getResourceInt(72), GraphicsUtil.getResourceInt(73), MenuList2.gradientHeight);
        MenuList2.selectedGradient = GraphicsUtil.interpolateColors(GraphicsUtil.getResourceInt(94), GraphicsUtil.getResourceInt(95), MenuList2.rowHeight);
        MenuList2.normalGradient = GraphicsUtil.interpolateColors(GraphicsUtil.getResourceInt(97), GraphicsUtil.getResourceInt(98), MenuList2.rowHeight);
    }
    
    /**
     * Counts every row, including the three fixed ones and the members hidden under checked
     * groups.
     */
    public static int size() {
        return MenuList2.items.size();
    }
    
    /**
     * Called from run() while it holds the items lock. Any earlier timer is cancelled first so
     * only one ScrollTask is live, and the new task is scheduled with no delay. marquee is true
     * when the selected text is wider than scrollWidth.
     */
    private void startScroll(final boolean marquee) {
        this.stopScroll();
        this.isScrolling = true;
        this.timer = new Timer();
        this.scrollTask = new ScrollTask(this, this.canvas, marquee);
        this.timer.schedule(this.scrollTask, 0L);
    }
    
    /**
     * Always resets the marquee position and flag, even when no timer exists. The timer and task
     * are cancelled and dropped only when both are present.
     */
    public final void stopScroll() {
        this.isScrolling = false;
        MenuList2.scrollPixel = 0;
        MenuList2.needsScroll = false;
        if (this.timer != null && this.scrollTask != null) {
            this.timer.cancel();
            this.scrollTask.cancel();
            this.timer = null;
            this.scrollTask = null;
        }
    }
    
    /**
     * Selects the last row and pins it to the bottom of the view. If that row is a kind-1 row with
     * flags 1, previousIndex picks the row above it and any flagged rows directly above, and that
     * row is selected instead.
     */
    public final void selectLast() {
        synchronized (MenuList2.items) {
            int last = MenuList2.items.size() - 1;
            if (this.itemAt(last).kind == 1 && this.itemAt(last).flags == 1) {
                last = this.previousIndex(last);
            }
            // scrollOffset is cleared first because computeScrollOffset only writes it when the
            // rows overflow. With fewer rows than fit, the offset stays 0 and firstVisible ends at
            // 0.
            MenuList2.scrollOffset = 0;
            MenuList2.anchorIndex = last;
            MenuList2.selectedIndex = last;
            this.computeScrollOffset(false);
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Jumps to the top: row 0 is selected and shown first, and computeBottom fills downward from
     * it to find the new anchor.
     */
    public final void selectFirst() {
        synchronized (MenuList2.items) {
            MenuList2.firstVisible = 0;
            MenuList2.selectedIndex = 0;
            this.computeBottom(false);
            MenuList2.scrollOffset = 0;
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Acts as page-down. If the selection is above the bottom row, it moves to that row and the
     * view stays where it is. If it is already on the bottom row, that row becomes the first one
     * shown, computeBottom finds the row a page further down, and that row is selected and pinned
     * to the bottom.
     */
    public final void moveToAnchor() {
        synchronized (MenuList2.items) {
            if (MenuList2.selectedIndex != MenuList2.anchorIndex) {
                MenuList2.selectedIndex = MenuList2.anchorIndex;
                this.computeScrollOffset(false);
            }
            else {
                // Example: row 10 at the bottom and selected, visibleHeight 150, rows of 20. Rows
                // 10 to 17 start inside the view, so anchorIndex becomes 17, and row 17 is
                // selected with the rows above filled upward from it.
                MenuList2.firstVisible = MenuList2.anchorIndex;
                MenuList2.selectedIndex = MenuList2.anchorIndex;
                this.computeBottom(false);
                MenuList2.scrollOffset = 0;
                MenuList2.selectedIndex = MenuList2.anchorIndex;
                this.computeScrollOffset(false);
            }
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Acts as page-up, the mirror of moveToAnchor. At the very top with row 0 selected, nothing
     * changes and no repaint is requested.
     */
    public final void moveToVisible() {
        synchronized (MenuList2.items) {
            // When the view already starts at row 0, only the selection moves to row 0, and the
            // anchor is refilled from the top.
            if (MenuList2.firstVisible == 0) {
                if (MenuList2.selectedIndex == 0) {
                    return;
                }
                MenuList2.selectedIndex = MenuList2.firstVisible;
                this.computeBottom(false);
            }
            else if (MenuList2.selectedIndex != MenuList2.firstVisible) {
                MenuList2.scrollOffset = 0;
                MenuList2.selectedIndex = MenuList2.firstVisible;
                this.computeBottom(false);
            }
            else {
                // Already on the first visible row: that row becomes the anchor, and
                // computeScrollOffset walks up a page to find the new firstVisible. The selection
                // then moves to that row and scrollOffset is reset, so the new top row is fully
                // shown.
                MenuList2.selectedIndex = MenuList2.firstVisible;
                MenuList2.anchorIndex = MenuList2.firstVisible;
                this.computeScrollOffset(false);
                MenuList2.scrollOffset = 0;
                MenuList2.selectedIndex = MenuList2.firstVisible;
                this.computeBottom(false);
            }
        }
        this.canvas.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Moves to the row chosen by previousIndex, which steps over flagged kind-1 rows directly
     * above. At row 0, previousIndex returns the same index and nothing happens.
     */
    public final void moveUp() {
        synchronized (MenuList2.items) {
            final int previousIndex;
            if ((previousIndex = this.previousIndex(MenuList2.selectedIndex)) == MenuList2.selectedIndex) {
                return;
            }
            MenuList2.selectedIndex = previousIndex;
            // A selection at or above the current top scrolls the view so that row becomes the
            // first one, fully shown.
            if (MenuList2.selectedIndex <= MenuList2.firstVisible) {
                MenuList2.firstVisible = MenuList2.selectedIndex;
                MenuList2.scrollOffset = 0;
            }
            // true counts the new selection at rowHeight, matching paint. wakeScroller below stops
            // any scroll, and the row stays collapsed until run() starts a new one.
            this.computeBottom(true);
            this.wakeScroller();
        }
    }
    
    /**
     * Moves to the row chosen by nextIndex, which steps over the members of a checked group. At
     * the last row nothing happens.
     */
    public final void moveDown() {
        synchronized (MenuList2.items) {
            final int nextIndex;
            if ((nextIndex = this.nextIndex(MenuList2.selectedIndex)) == MenuList2.selectedIndex) {
                return;
            }
            MenuList2.selectedIndex = nextIndex;
            // whether the new selection still fits below the first visible row
            boolean fits;
            // The walk sums heights from firstVisible down to the new selection. A kind-1
            // selection is counted at focusedHeight, so the view only stays put when the row has
            // room to expand.
            int height = 0;
            int index = MenuList2.firstVisible;
            while (true) {
                if (index >= MenuList2.items.size()) {
                    fits = false;
                    break;
                }
                if (this.itemAt(index).kind == 0) {
                    height += MenuList2.rowHeight;
                }
                else if (this.itemAt(index).kind == 1) {
                    if (index == MenuList2.selectedIndex) {
                        height += MenuList2.focusedHeight;
                    }
                    else {
                        height += MenuList2.rowHeight;
                    }
                }
                else if (this.itemAt(index).kind == 8) {
                    height += MenuList2.selectedHeight;
                }
                else if (this.itemAt(index).kind == 6) {
                    height += MenuList2.headerHeight;
                }
                else if (this.itemAt(index).kind == 7) {
                    height += MenuList2.footerHeight;
                }
                if (MenuList2.selectedIndex == index) {
                    // Example: visibleHeight 150, scrollOffset 0, seven rows of 20 and then a
                    // selected kind-1 row of 39. That totals 179, which does not fit.
                    fits = height - MenuList2.scrollOffset <= MenuList2.visibleHeight;
                    break;
                }
                final int following = this.nextIndex(index);
                // nextIndex returning its argument means the last row was reached before the
                // selection, and that case is treated as fitting.
                if (index == following) {
                    fits = true;
                    break;
                }
                index = following;
            }
            // If it fits, the top stays and only the anchor is recomputed. Otherwise the new
            // selection becomes the bottom row and the view scrolls until its bottom edge meets
            // the bottom of the view.
            if (fits) {
                this.computeBottom(true);
            }
            else {
                MenuList2.anchorIndex = MenuList2.selectedIndex;
                this.computeScrollOffset(true);
            }
            this.wakeScroller();
        }
    }
    
    /**
     * Synchronized on this because notify needs this monitor, and run() waits on the same one. Any
     * scroll in progress is stopped first so the previous row collapses. Only a kind-1 selection
     * while MainCanvas.screenState is 10 wakes the loop, so other rows never start a scroll.
     */
    private synchronized void wakeScroller() {
        this.stopScroll();
        if (this.itemAt(MenuList2.selectedIndex).kind == 1 && MainCanvas.screenState == 10) {
            try {
                this.notify();
            }
            catch (final Exception ex) {}
        }
    }
    
    /**
     * Recomputes the layout without moving the selection. It fills from the bottom when the
     * selection is the anchor row, and from firstVisible otherwise, counting a selected kind-1 row
     * at focusedHeight.
     */
    public final void updateTop() {
        if (MenuList2.selectedIndex == MenuList2.anchorIndex) {
            this.computeScrollOffset(false);
        }
        else {
            final int selectedIndex = MenuList2.selectedIndex;
            final int firstVisible = MenuList2.firstVisible;
            this.computeBottom(false);
        }
    }
    
    /**
     * Makes the same choice as updateTop, but counts the selected row at rowHeight, the height it
     * has while no scroll runs.
     */
    public final void updateBottom() {
        if (MenuList2.selectedIndex == MenuList2.anchorIndex) {
            this.computeScrollOffset(true);
        }
        else {
            final int selectedIndex = MenuList2.selectedIndex;
            final int firstVisible = MenuList2.firstVisible;
            this.computeBottom(true);
        }
    }
    
    /**
     * Fills the view upward from anchorIndex so that row's bottom edge meets the bottom of the
     * view. Each visited row becomes firstVisible. Once the summed height passes visibleHeight,
     * the excess is the part of that top row hidden above, stored in scrollOffset. When every row
     * up to row 0 fits, firstVisible ends at 0 and scrollOffset keeps its previous value.
     * collapsed counts the selected kind-1 row at rowHeight instead of focusedHeight.
     */
    private void computeScrollOffset(final boolean collapsed) {
        int height = 0;
        for (int index = MenuList2.anchorIndex; index >= 0 && height <= MenuList2.visibleHeight; index = this.previousIndex(index)) {
            if (this.itemAt(index).kind == 0) {
                height += MenuList2.rowHeight;
            }
            else if (this.itemAt(index).kind == 1) {
                if (index == MenuList2.selectedIndex && !collapsed) {
                    height += MenuList2.focusedHeight;
                }
                else {
                    height += MenuList2.rowHeight;
                }
            }
            else if (this.itemAt(index).kind == 8) {
                height += MenuList2.selectedHeight;
            }
            else if (this.itemAt(index).kind == 6) {
                height += MenuList2.headerHeight;
            }
            else if (this.itemAt(index).kind == 7) {
                height += MenuList2.footerHeight;
            }
            MenuList2.firstVisible = index;
            // Example: visibleHeight 150 and eight rows of 20 give 160, so scrollOffset is 10 and
            // the topmost of those rows is drawn 10 pixels above the view.
            if (height > MenuList2.visibleHeight) {
                MenuList2.scrollOffset = height - MenuList2.visibleHeight;
                break;
            }
            // previousIndex returns its argument only at row 0, so this ends the walk at the top.
            if (index == this.previousIndex(index)) {
                break;
            }
        }
    }
    
    /**
     * Fills the view downward from firstVisible, leaving scrollOffset as it is. It stores in
     * anchorIndex the last row whose top edge still lies inside the view, so that row may be cut
     * off at the bottom. A checked group is stepped over as a single row. collapsed has the same
     * meaning as in computeScrollOffset.
     */
    private void computeBottom(final boolean collapsed) {
        int height = 0;
        int index = MenuList2.firstVisible;
        while (index < MenuList2.items.size() && height - MenuList2.scrollOffset <= MenuList2.visibleHeight) {
            if (this.itemAt(index).kind == 0) {
                height += MenuList2.rowHeight;
                final int nextIndex;
                // nextIndex equal to index marks either the last row or a checked group whose
                // members run to the end. That row becomes the anchor and the walk stops.
                if ((nextIndex = this.nextIndex(index)) == index) {
                    if (height - MenuList2.scrollOffset <= MenuList2.visibleHeight) {
                        MenuList2.anchorIndex = index;
                        return;
                    }
                }
                else {
                    // Set one short of nextIndex so the shared increment below lands on it,
                    // skipping the hidden members. anchorIndex is still written for this group row
                    // first.
                    index = nextIndex - 1;
                }
            }
            else if (this.itemAt(index).kind == 1) {
                if (index == MenuList2.selectedIndex && !collapsed) {
                    height += MenuList2.focusedHeight;
                }
                else {
                    height += MenuList2.rowHeight;
                }
            }
            else if (this.itemAt(index).kind == 8) {
                height += MenuList2.selectedHeight;
            }
            else if (this.itemAt(index).kind == 6) {
                height += MenuList2.headerHeight;
            }
            else if (this.itemAt(index).kind == 7) {
                height += MenuList2.footerHeight;
            }
            MenuList2.anchorIndex = index;
            ++index;
        }
        // When the selection is the top row, its top edge must show, so any leftover offset is
        // dropped.
        if (MenuList2.selectedIndex == MenuList2.firstVisible) {
            MenuList2.scrollOffset = 0;
        }
    }
    
    /**
     * Finds the row above index for navigation. The fixed rows chain from 2 to 1 to 0, and row 0
     * returns itself, which callers read as having no earlier row. Otherwise, any run of kind-1
     * rows with flags 1 directly above is stepped over. Example: group row 4, flagged members 5
     * and 6, and index 7 give 4.
     */
    private int previousIndex(final int index) {
        if (this.itemAt(index).kind == 6 || this.itemAt(index).kind == 8) {
            return 0;
        }
        if (this.itemAt(index).kind == 7) {
            return 1;
        }
        int current = index;
        if (this.itemAt(current - 1).kind == 1) {
            while (this.itemAt(current - 1).kind == 1 && this.itemAt(current - 1).flags == 1) {
                --current;
            }
        }
        return current - 1;
    }
    
    /**
     * Finds the row below index for navigation, or index itself at the last row. A checked group
     * row jumps past its count members: group row 5 with count 3 in a 12-row list gives 9. When
     * those members are the last rows (count 3 in a 9-row list), the group row itself is returned,
     * so it acts as the last row.
     */
    private int nextIndex(int index) {
        synchronized (MenuList2.items) {
            if (index == MenuList2.items.size() - 1) {
                return index;
            }
            if (this.itemAt(index).kind == 0) {
                final int start = index;
                if (this.itemAt(index).checked && (index += this.itemAt(index).count) == MenuList2.items.size() - 1) {
                    return start;
                }
            }
        }
        return index + 1;
    }
    
    /**
     * Removes the row that indexOf finds, and does nothing when none is found. firstVisible and
     * selectedIndex are kept on the same rows where possible, and the anchor is then recomputed.
     * For a kind-1 row whose endIndex is above 0, adjustCount(1, 1) is first called on its group
     * row. That row is located through a probe element that carries only the group's endIndex.
     */
    public final void removeItem(final ListElement listElement) {
        synchronized (MenuList2.items) {
            final int index;
            if ((index = this.indexOf(listElement)) != -1) {
                if (listElement.kind == 1 && listElement.endIndex > 0) {
                    this.itemAt(this.indexOf(new ListElement("", listElement.endIndex, false, 0))).adjustCount(1, 1);
                }
                MenuList2.items.removeElementAt(index);
                if (index < MenuList2.firstVisible) {
                    MenuList2.firstVisible = this.previousIndex(MenuList2.firstVisible);
                }
                // A selection that was on the removed last row moves to the new last row. A
                // removal above the selection moves it back one navigation step so it stays on the
                // same row.
                if (MenuList2.selectedIndex > MenuList2.items.size() - 1) {
                    --MenuList2.selectedIndex;
                }
                else if (index < MenuList2.selectedIndex) {
                    MenuList2.selectedIndex = this.previousIndex(MenuList2.selectedIndex);
                }
                // Keeps firstVisible inside the list when the last row was the first one shown.
                if (MenuList2.firstVisible > MenuList2.items.size() - 1) {
                    --MenuList2.firstVisible;
                }
                this.computeBottom(false);
            }
        }
    }
    
    /**
     * Inserts an element at its sorted position and may replace an entry with the same id. Group
     * rows go among the other group rows by case-insensitive alternateText. Ungrouped kind-1 rows
     * (endIndex -1) are sorted case-insensitively by label ahead of the first group row, with
     * level-99 rows after the others. Grouped rows go under the group row with the same endIndex
     * and are sorted the same way. If no group row matches, the element is appended at the end.
     */
    public final void addItem(final ListElement listElement, final boolean select, final boolean keepChecked) {
        synchronized (MenuList2.items) {
            int index = 0;
            if (listElement.kind == 0) {
                // Example: with groups b and d present, inserting c walks past the fixed rows, the
                // ungrouped rows and b, stops at d, and c goes in front of it.
                while (index < MenuList2.items.size() && (this.itemAt(index).kind != 0 || this.itemAt(index).alternateText.toLowerCase().compareTo(listElement.alternateText.toLowerCase()) < 0)) {
                    ++index;
                }
            }
            else if (listElement.kind == 1) {
                if (listElement.endIndex == -1) {
                    // For rows other than level 99, the walk stops at the first kind-1 row whose
                    // label sorts at or after the new one, or at the first group row or level-99
                    // row. Only a row at that stopping point with the same startIndex is removed,
                    // so the new element replaces it.
                    if (listElement.level != 99) {
                        while (index < MenuList2.items.size()) {
                            if (this.itemAt(index).kind == 1 && this.itemAt(index).label.toLowerCase().compareTo(listElement.label.toLowerCase()) >= 0) {
                                if (this.itemAt(index).startIndex == listElement.startIndex) {
                                    MenuList2.items.removeElementAt(index);
                                    break;
                                }
                                break;
                            }
                            else {
                                if (this.itemAt(index).kind == 0 || this.itemAt(index).level == 99) {
                                    break;
                                }
                                ++index;
                            }
                        }
                    }
                    else {
                        // Level-99 rows first skip past the other ungrouped rows to the first
                        // group row or level-99 row, then sort among the level-99 rows in the same
                        // way.
                        while (index <= MenuList2.items.size() - 1 && (this.itemAt(index).kind != 0 && (this.itemAt(index).kind != 1 || this.itemAt(index).level != 99))) {
                            ++index;
                        }
                        while (index < MenuList2.items.size()) {
                            if (this.itemAt(index).kind != 0) {
                                if (this.itemAt(index).kind == 1 && this.itemAt(index).label.toLowerCase().compareTo(listElement.label.toLowerCase()) >= 0) {
                                    if (this.itemAt(index).startIndex == listElement.startIndex) {
                                        MenuList2.items.removeElementAt(index);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    ++index;
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                }
                else {
                    while (index < MenuList2.items.size()) {
                        if (this.itemAt(index).kind == 0 && this.itemAt(index).endIndex == listElement.endIndex) {
                            final int groupIndex = index;
                            // Unless keepChecked is set, adding a member unchecks its group and
                            // writes 0 into property 70 of each existing member.
                            if (!keepChecked) {
                                this.itemAt(index).checked = false;
                                this.markChildren(0, index);
                            }
                            this.itemAt(index).adjustCount(0, 1);
                            // A count of 1 after adjustCount(0, 1) places the new row straight
                            // below the group row without any sorting.
                            if (this.itemAt(index).count == 1) {
                                ++index;
                                break;
                            }
                            ++index;
                            if (listElement.level != 99) {
                                while (index <= MenuList2.items.size() - 1 && this.itemAt(index).kind == 1 && this.itemAt(index).level != 99) {
                                    if (this.itemAt(index).label.toLowerCase().compareTo(listElement.label.toLowerCase()) >= 0) {
                                        // Replacing an entry with the same id calls adjustCount(1,
                                        // 1) on the group row, the same call removeItem makes for
                                        // a removed member.
                                        if (this.itemAt(index).startIndex == listElement.startIndex) {
                                            MenuList2.items.removeElementAt(index);
                                            this.itemAt(groupIndex).adjustCount(1, 1);
                                            break;
                                        }
                                        break;
                                    }
                                    else {
                                        ++index;
                                    }
                                }
                            }
                            else {
                                // Level-99 members go after the group's other members and are
                                // sorted among themselves.
                                while (index <= MenuList2.items.size() - 1 && this.itemAt(index).kind == 1 && this.itemAt(index).level != 99) {
                                    ++index;
                                }
                                while (index <= MenuList2.items.size() - 1 && this.itemAt(index).kind == 1) {
                                    if (this.itemAt(index).label.toLowerCase().compareTo(listElement.label.toLowerCase()) >= 0) {
                                        if (this.itemAt(index).startIndex == listElement.startIndex) {
                                            MenuList2.items.removeElementAt(index);
                                            this.itemAt(groupIndex).adjustCount(1, 1);
                                        }
                                        break;
                                    }
                                    ++index;
                                }
                            }
                            break;
                        }
                        else {
                            ++index;
                        }
                    }
                }
            }
            // With select false, firstVisible and selectedIndex move on one navigation step when
            // the row goes in at or above them, so the view and the highlight stay on the same
            // rows. With select true, the new row becomes both the top row and the selection.
            MenuList2.items.insertElementAt(listElement, index);
            if (!select) {
                if (index <= MenuList2.firstVisible) {
                    MenuList2.firstVisible = this.nextIndex(MenuList2.firstVisible);
                }
                if (index <= MenuList2.selectedIndex) {
                    MenuList2.selectedIndex = this.nextIndex(MenuList2.selectedIndex);
                }
                this.computeBottom(false);
            }
            else {
                MenuList2.firstVisible = index;
                MenuList2.selectedIndex = index;
                this.computeBottom(false);
            }
        }
    }
    
    /**
     * Writes name into property 55 of canvas.selectedGroup, then moves that group and its members
     * back into sorted order. The group row is removed and re-added first, then each saved member.
     * The group's checked state is passed as keepChecked so it is kept. Finally the group row is
     * selected and shown at the top.
     */
    public final void applyUpdate(final String name) {
        synchronized (MenuList2.items) {
            this.canvas.selectedGroup.setProperty(55, name);
            final int index = this.indexOf(this.canvas.selectedGroup);
            final Vector children = new Vector();
            if (this.canvas.selectedGroup.count > 0) {
                // Members are taken by position: the count rows directly below the group row.
                for (int i = index + 1; i <= index + this.canvas.selectedGroup.count; ++i) {
                    children.addElement(this.itemAt(i));
                }
                // Members are removed from the last one back, so the indexes of the ones still
                // waiting stay valid.
                for (int j = index + this.canvas.selectedGroup.count; j > index; --j) {
                    this.removeItem(this.itemAt(j));
                }
            }
            this.removeItem(this.canvas.selectedGroup);
            this.addItem(this.canvas.selectedGroup, true, this.canvas.selectedGroup.checked);
            for (int k = 0; k < children.size(); ++k) {
                this.addItem((ListElement)children.elementAt(k), true, this.canvas.selectedGroup.checked);
            }
            MenuList2.firstVisible = (MenuList2.selectedIndex = this.indexOfHeader(this.canvas.selectedGroup.endIndex));
            this.computeBottom(false);
        }
    }
    
    /**
     * Finds the first kind-1 row whose startIndex is id. Each argument that is not -1 is written
     * into its property (58, 60, 76, 78 or 80) as decimal text. The row's presence is then
     * recomputed, reported to the canvas and stored in property 69, and the row is moved to its
     * sorted place.
     */
    public final void updateFields(final int id, final int format, final int align, final int weight, final int color, final int style) {
        synchronized (MenuList2.items) {
            MenuList2.pendingItem = null;
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1 && this.itemAt(i).startIndex == id) {
                    boolean wasSelected = false;
                    MenuList2.pendingItem = this.itemAt(i);
                    if (format != -1) {
                        MenuList2.pendingItem.setProperty(58, new StringBuffer().append(format).toString());
                    }
                    if (align != -1) {
                        MenuList2.pendingItem.setProperty(60, new StringBuffer().append(align).toString());
                    }
                    if (weight != -1) {
                        MenuList2.pendingItem.setProperty(76, new StringBuffer().append(weight).toString());
                    }
                    if (color != -1) {
                        MenuList2.pendingItem.setProperty(78, new StringBuffer().append(color).toString());
                    }
                    if (style != -1) {
                        MenuList2.pendingItem.setProperty(80, new StringBuffer().append(style).toString());
                    }
                    // Presence comes from the first of hint, url, value, tag and type that is set
                    // and whose paired field is not 99. Failing that, it comes from the first one
                    // that is set, even if its pair is 99, and it stays 99 when none is set.
                    // Example: hint null, url set with align 99, and value set with weight 2 give
                    // 2.
                    byte presence = 99;
                    if (MenuList2.pendingItem.hint != null && MenuList2.pendingItem.format != 99) {
                        presence = MenuList2.pendingItem.format;
                    }
                    else if (MenuList2.pendingItem.url != null && MenuList2.pendingItem.align != 99) {
                        presence = MenuList2.pendingItem.align;
                    }
                    else if (MenuList2.pendingItem.value != null && MenuList2.pendingItem.weight != 99) {
                        presence = MenuList2.pendingItem.weight;
                    }
                    else if (MenuList2.pendingItem.tag != null && MenuList2.pendingItem.style != 99) {
                        presence = MenuList2.pendingItem.style;
                    }
                    else if (MenuList2.pendingItem.type != null && MenuList2.pendingItem.color != 99) {
                        presence = MenuList2.pendingItem.color;
                    }
                    else if (MenuList2.pendingItem.hint != null) {
                        presence = MenuList2.pendingItem.format;
                    }
                    else if (MenuList2.pendingItem.url != null) {
                        presence = MenuList2.pendingItem.align;
                    }
                    else if (MenuList2.pendingItem.value != null) {
                        presence = MenuList2.pendingItem.weight;
                    }
                    else if (MenuList2.pendingItem.tag != null) {
                        presence = MenuList2.pendingItem.style;
                    }
                    else if (MenuList2.pendingItem.type != null) {
                        presence = MenuList2.pendingItem.color;
                    }
                    this.canvas.setPresence(id, presence);
                    MenuList2.pendingItem.setProperty(69, new StringBuffer().append(presence).toString());
                    if (i == MenuList2.selectedIndex) {
                        wasSelected = true;
                    }
                    // A row with no title or hint, presence 99, and at least one of url, value,
                    // type or tag set is only removed. Any other row is removed and re-added,
                    // keeping the highlight if it had it and passing flags == 1 as keepChecked.
                    if (MenuList2.pendingItem.title == null && MenuList2.pendingItem.hint == null && presence == 99 && (MenuList2.pendingItem.url != null || MenuList2.pendingItem.value != null || MenuList2.pendingItem.type != null || MenuList2.pendingItem.tag != null)) {
                        this.removeItem(this.itemAt(i));
                    }
                    else {
                        this.removeItem(this.itemAt(i));
                        this.addItem(MenuList2.pendingItem, wasSelected, MenuList2.pendingItem.flags == 1);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Writes text into property 2 of the first kind-1 row whose startIndex is id, the property
     * that deserialize fills from the stored text field. The row is then saved to the store, but
     * it is not re-sorted.
     */
    public final void setItemText(final int id, final String text) {
        synchronized (MenuList2.items) {
            MenuList2.pendingItem = null;
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1 && this.itemAt(i).startIndex == id) {
                    MenuList2.pendingItem = this.itemAt(i);
                    MenuList2.pendingItem.setProperty(2, new StringBuffer().append(text).toString());
                    saveItem(MenuList2.pendingItem);
                    break;
                }
            }
        }
    }
    
    /**
     * Writes note into property 90 of the matching kind-1 row, the property that deserialize fills
     * from the stored note field, then saves the row.
     */
    public final void setItemNote(final int id, final String note) {
        synchronized (MenuList2.items) {
            MenuList2.pendingItem = null;
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1 && this.itemAt(i).startIndex == id) {
                    MenuList2.pendingItem = this.itemAt(i);
                    MenuList2.pendingItem.setProperty(90, new StringBuffer().append(note).toString());
                    saveItem(MenuList2.pendingItem);
                    break;
                }
            }
        }
    }
    
    /**
     * Clears the list and adds the three fixed rows: kind 8 at 0, kind 6 at 1 and kind 7 at 2.
     * paint, previousIndex and the draw helpers find these rows by those indexes. anchorIndex 2
     * makes paint draw all three. It locks items, so the constructor must have created the Vector
     * first.
     */
    public static void resetItems() {
        synchronized (MenuList2.items) {
            MenuList2.items.removeAllElements();
            final ListElement listElement = new ListElement();
            listElement.kind = 8;
            MenuList2.items.addElement(listElement);
            final ListElement listElement2 = new ListElement();
            listElement2.kind = 6;
            MenuList2.items.addElement(listElement2);
            final ListElement listElement3 = new ListElement();
            listElement3.kind = 7;
            MenuList2.items.addElement(listElement3);
            MenuList2.firstVisible = 0;
            MenuList2.selectedIndex = 0;
            MenuList2.anchorIndex = 2;
        }
    }
    
    /**
     * Writes value as text into property 70 of the count rows that follow the group row at index.
     * count must not reach past the end of the list, or itemAt throws.
     */
    private void markChildren(final int value, int index) {
        synchronized (MenuList2.items) {
            int remaining = this.itemAt(index).count;
            ++index;
            while (remaining > 0) {
                this.itemAt(index).setProperty(70, new StringBuffer().append(value).toString());
                ++index;
                --remaining;
            }
        }
    }
    
    /**
     * For type 1 to 4, takes every kind-1 row whose url, value, type or tag field (in that order)
     * is set. It sets the paired property (60, 76, 78 or 80) to 99 and re-files the row. Any other
     * type value matches nothing and only resets the view to the top.
     */
    public final void refreshType(final int type) {
        synchronized (MenuList2.items) {
            final Vector matches = new Vector();
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1) {
                    if (type == 1 && this.itemAt(i).url != null) {
                        matches.addElement(this.itemAt(i));
                    }
                    else if (type == 2 && this.itemAt(i).value != null) {
                        matches.addElement(this.itemAt(i));
                    }
                    else if (type == 3 && this.itemAt(i).type != null) {
                        matches.addElement(this.itemAt(i));
                    }
                    else if (type == 4 && this.itemAt(i).tag != null) {
                        matches.addElement(this.itemAt(i));
                    }
                }
            }
            // onlyThisType is true when the row has none of the other three fields set.
            boolean onlyThisType = false;
            int property = 0;
            for (int j = 0; j < matches.size(); ++j) {
                final ListElement element = (ListElement)matches.elementAt(j);
                onlyThisType = false;
                if (type == 1) {
                    property = 60;
                    if (element.type == null && element.value == null && element.tag == null) {
                        onlyThisType = true;
                    }
                }
                else if (type == 2) {
                    property = 76;
                    if (element.type == null && element.url == null && element.tag == null) {
                        onlyThisType = true;
                    }
                }
                else if (type == 3) {
                    property = 78;
                    if (element.value == null && element.url == null && element.tag == null) {
                        onlyThisType = true;
                    }
                }
                else if (type == 4) {
                    property = 80;
                    if (element.value == null && element.url == null && element.type == null) {
                        onlyThisType = true;
                    }
                }
                element.setProperty(property, "99");
                // Rows with no hint or title that carry only this field are dropped. The rest get
                // property 69 recomputed and are re-added unselected.
                if (element.hint == null && element.title == null && onlyThisType) {
                    this.removeItem(element);
                }
                else {
                    this.removeItem(element);
                    // Property 69 starts at 99, and each later check overwrites it, so the last
                    // match wins: type over tag over value over url over hint. The url, value, tag
                    // and type checks also require level 99 at that point.
                    element.setProperty(69, "99");
                    if (element.hint != null) {
                        element.setProperty(69, new StringBuffer().append(element.format).toString());
                    }
                    if (element.url != null && element.level == 99) {
                        element.setProperty(69, new StringBuffer().append(element.align).toString());
                    }
                    if (element.value != null && element.level == 99) {
                        element.setProperty(69, new StringBuffer().append(element.weight).toString());
                    }
                    if (element.tag != null && element.level == 99) {
                        element.setProperty(69, new StringBuffer().append(element.style).toString());
                    }
                    if (element.type != null && element.level == 99) {
                        element.setProperty(69, new StringBuffer().append(element.color).toString());
                    }
                    this.addItem(element, false, element.flags == 1);
                }
            }
            // Both the selection and the top return to row 0 after the re-sort.
            MenuList2.firstVisible = (MenuList2.selectedIndex = 0);
            this.computeBottom(false);
        }
    }
    
    /**
     * Returns the index of the first kind-1 row whose startIndex is id, or -1.
     */
    public final int indexOfId(final int id) {
        synchronized (MenuList2.items) {
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1 && this.itemAt(i).startIndex == id) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Matches the label exactly and case-sensitively on kind-1 rows, skipping rows with a null
     * label. Returns -1 when nothing matches.
     */
    public final int indexOfName(final String name) {
        synchronized (MenuList2.items) {
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 1 && this.itemAt(i).label != null && this.itemAt(i).label.compareTo(name) == 0) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Returns the index of the group row whose endIndex is the given id, or -1.
     */
    public final int indexOfHeader(final int endIndex) {
        synchronized (MenuList2.items) {
            for (int i = 0; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 0 && this.itemAt(i).endIndex == endIndex) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Locates the element's row by its ids, not by object identity. An ungrouped kind-1 element is
     * searched for by startIndex only among the rows before the first group row. A grouped kind-1
     * element is searched for among the kind-1 rows directly under the group row with its
     * endIndex. A group row is matched by endIndex alone. Returns -1 when nothing is found.
     */
    private int indexOf(final ListElement listElement) {
        synchronized (MenuList2.items) {
            if (listElement.endIndex == -1) {
                for (int i = 0; i < MenuList2.items.size(); ++i) {
                    if (this.itemAt(i).kind == 1 && this.itemAt(i).startIndex == listElement.startIndex) {
                        return i;
                    }
                    if (this.itemAt(i).kind == 0) {
                        return -1;
                    }
                }
                return -1;
            }
            for (int j = 0; j < MenuList2.items.size(); ++j) {
                if (this.itemAt(j).kind == 0) {
                    if (listElement.kind == 1) {
                        if (this.itemAt(j).endIndex == listElement.endIndex) {
                            ++j;
                            while (j < MenuList2.items.size() && this.itemAt(j).kind == 1) {
                                if (this.itemAt(j).startIndex == listElement.startIndex) {
                                    return j;
                                }
                                ++j;
                            }
                        }
                    }
                    else if (listElement.kind == 0 && this.itemAt(j).endIndex == listElement.endIndex) {
                        return j;
                    }
                }
            }
            return -1;
        }
    }
    
    public static int getSelectedIndex() {
        return MenuList2.selectedIndex;
    }
    
    /**
     * Collects the group rows in list order into a new headers Vector and returns it. The scan
     * starts at 1 because row 0 is the kind-8 row.
     */
    public final Vector getHeaders() {
        synchronized (MenuList2.items) {
            MenuList2.headers = new Vector();
            for (int i = 1; i < MenuList2.items.size(); ++i) {
                if (this.itemAt(i).kind == 0) {
                    MenuList2.headers.addElement(this.itemAt(i));
                }
            }
            return MenuList2.headers;
        }
    }
    
    /**
     * elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to size - 1, so
     * callers must keep their indexes in range.
     */
    public static ListElement itemAt(final int index) {
        return (ListElement)MenuList2.items.elementAt(index);
    }
    
    /**
     * Sets checked on the selected row. If a row follows index, it then writes 1 or 0 into
     * property 70 of the members of the group row at index and refills the layout. checked is
     * changed before the size test, so it stays changed even when false is returned for the last
     * row.
     */
    public final boolean trySelect(final boolean checked, final int index) {
        synchronized (MenuList2.items) {
            this.itemAt(MenuList2.selectedIndex).checked = checked;
            if (MenuList2.items.size() > index + 1) {
                this.markChildren(checked ? 1 : 0, index);
                this.computeBottom(false);
                return true;
            }
            return false;
        }
    }
    
    /**
     * Draws the rows from firstVisible to anchorIndex top to bottom, then the scroll markers. With
     * focusOnly, only a selected kind-1 row is redrawn, and only its marquee line, so a scroll
     * step does not repaint the whole list. A full paint also wakes the scroller when no scroll is
     * active.
     */
    public final void paint(final Graphics graphics, final boolean focusOnly) {
        synchronized (MenuList2.items) {
            if (focusOnly) {
                if (this.itemAt(MenuList2.selectedIndex).kind != 1) {
                    return;
                }
            }
            else if (!this.isScrolling && this.timer == null) {
                this.wakeScroller();
            }
            int index = MenuList2.firstVisible;
            int offset = 0;
            this.leftX = 2;
            this.drawY = MainCanvas.contentTop + 2 - MenuList2.scrollOffset;
            if (!focusOnly) {
                GraphicsUtil.drawFrameBackground(graphics, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.contentTop);
                // firstVisible below 3 means some of the fixed rows are on screen. Their
                // background is one gradient band, drawn starting from the part that belongs to
                // the first visible row.
                if (index < 3) {
                    graphics.setClip(2, MainCanvas.contentTop + 2, MainCanvas.screenWidth - 4, MenuList2.gradientHeight + MenuList2.scrollOffset);
                    if (MenuList2.gradientColors != null) {
                        if (index == 0) {
                            for (int i = 0; i < MenuList2.gradientHeight; ++i) {
                                graphics.setColor(MenuList2.gradientColors[i]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                        else if (index == 1) {
                            // Starting at entry selectedHeight skips the part of the band behind
                            // row 0, so the colours stay aligned with rows 1 and 2.
                            for (int j = MenuList2.selectedHeight; j < MenuList2.gradientHeight; ++j) {
                                graphics.setColor(MenuList2.gradientColors[j]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                        else if (index == 2) {
                            for (int k = MenuList2.selectedHeight + MenuList2.headerHeight; k < MenuList2.gradientHeight; ++k) {
                                graphics.setColor(MenuList2.gradientColors[k]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                    }
                    // Image 74 is placed at the top or bottom edge of the visible part of the
                    // band, according to the MIDP anchor in resource 75. 40 is BOTTOM|RIGHT, 36 is
                    // BOTTOM|LEFT, 24 is TOP|RIGHT, 20 is TOP|LEFT and 3 is HCENTER|VCENTER. Any
                    // other anchor draws nothing.
                    int imageOffset = 0;
                    Image loadImage;
                    if ((loadImage = GraphicsUtil.loadImage(74)) != null) {
                        if (index == 0) {
                            imageOffset = MenuList2.gradientHeight;
                        }
                        else if (index == 1) {
                            imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight;
                        }
                        else if (index == 2) {
                            imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight - MenuList2.headerHeight;
                        }
                        if (GraphicsUtil.getResourceInt(75) == 40) {
                            if (index == 0) {
                                imageOffset = MenuList2.gradientHeight;
                            }
                            else if (index == 1) {
                                imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight;
                            }
                            else if (index == 2) {
                                imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight - MenuList2.headerHeight;
                            }
                            graphics.drawImage(loadImage, MainCanvas.screenWidth - 2, MainCanvas.contentTop + 2 - MenuList2.scrollOffset + imageOffset, GraphicsUtil.getResourceInt(75));
                        }
                        else if (GraphicsUtil.getResourceInt(75) == 36) {
                            if (index == 0) {
                                imageOffset = MenuList2.gradientHeight;
                            }
                            else if (index == 1) {
                                imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight;
                            }
                            else if (index == 2) {
                                imageOffset = MenuList2.gradientHeight - MenuList2.selectedHeight - MenuList2.headerHeight;
                            }
                            graphics.drawImage(loadImage, 2, MainCanvas.contentTop + 2 - MenuList2.scrollOffset + imageOffset, GraphicsUtil.getResourceInt(75));
                        }
                        else if (GraphicsUtil.getResourceInt(75) == 24) {
                            if (index == 0) {
                                imageOffset = 0;
                            }
                            else if (index == 1) {
                                imageOffset = MenuList2.selectedHeight;
                            }
                            else if (index == 2) {
                                imageOffset = MenuList2.selectedHeight + MenuList2.headerHeight;
                            }
                            graphics.drawImage(loadImage, MainCanvas.screenWidth - 2, MainCanvas.contentTop + 2 - MenuList2.scrollOffset + imageOffset, GraphicsUtil.getResourceInt(75));
                        }
                        else if (GraphicsUtil.getResourceInt(75) == 20) {
                            if (index == 0) {
                                imageOffset = 0;
                            }
                            else if (index == 1) {
                                imageOffset = MenuList2.selectedHeight;
                            }
                            else if (index == 2) {
                                imageOffset = MenuList2.selectedHeight + MenuList2.headerHeight;
                            }
                            graphics.drawImage(loadImage, 2, MainCanvas.contentTop + 2 - MenuList2.scrollOffset + imageOffset, GraphicsUtil.getResourceInt(75));
                        }
                        else if (GraphicsUtil.getResourceInt(75) == 3) {
                            // For the centred anchor, the offset is half the visible band. With
                            // firstVisible 2 it is half of footerHeight, since only that fixed row
                            // is shown.
                            if (index == 0) {
                                imageOffset = MenuList2.gradientHeight / 2;
                            }
                            else if (index == 1) {
                                imageOffset = (MenuList2.gradientHeight - MenuList2.selectedHeight) / 2;
                            }
                            else if (index == 2) {
                                imageOffset = MenuList2.footerHeight / 2;
                            }
                            graphics.drawImage(loadImage, MainCanvas.screenWidth / 2 + 2, MainCanvas.contentTop + 2 - MenuList2.scrollOffset + imageOffset, GraphicsUtil.getResourceInt(75));
                        }
                    }
                }
                // The clip returns to the whole list area, and drawY returns to the top, for
                // drawing the rows themselves.
                graphics.setClip(2, MainCanvas.contentTop + 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - MainCanvas.contentTop - 4);
                this.drawY = MainCanvas.contentTop + 2 - MenuList2.scrollOffset;
            }
            // offset adds up each drawn row's height from drawY. The layout methods size the rows
            // with the same per-kind heights, so the two must change together.
            while (index <= MenuList2.anchorIndex) {
                if (this.itemAt(index).kind == 0) {
                    if (!focusOnly) {
                        final int x = this.leftX;
                        final int y = this.drawY + offset;
                        final boolean selected = index == MenuList2.selectedIndex;
                        final String alternateText = this.itemAt(index).alternateText;
                        final boolean checked = this.itemAt(index).checked;
                        final int count = this.itemAt(index).count;
                        final int group = this.itemAt(index).endIndex;
                        // members of this group listed directly below it, excluding level 99
                        int shown = 0;
                        if (count != 0) {
                            int child = index + 1;
                            while (child < MenuList2.items.size() && this.itemAt(child).kind == 1) {
                                final ListElement itemAt = this.itemAt(child);
                                if (group != itemAt.endIndex || itemAt.level == 99) {
                                    break;
                                }
                                ++shown;
                                ++child;
                            }
                        }
                        this.drawHeader(graphics, x, y, selected, alternateText, checked, count, shown);
                    }
                    // A checked group row skips its members. With the loop's increment, the next
                    // row drawn is the one after them.
                    if (this.itemAt(index).count > 0 && this.itemAt(index).checked) {
                        index += this.itemAt(index).count;
                    }
                    offset += MenuList2.rowHeight;
                }
                else if (this.itemAt(index).kind == 1) {
                    final ListElement listElement = this.itemAt(index);
                    // The type string starts as string 181. The checks below pick another one from
                    // the set fields, in the same priority updateFields uses for presence, and
                    // rowIconIndex turns it into the icon.
                    this.currentLabel = GraphicsUtil.getLocalizedString(181);
                    if (listElement.hint == null || listElement.format == 99) {
                        if (listElement.url != null && listElement.align != 99) {
                            this.currentLabel = GraphicsUtil.getLocalizedString(195);
                        }
                        else if (listElement.value != null && listElement.weight != 99) {
                            this.currentLabel = GraphicsUtil.getLocalizedString(331);
                        }
                        else if (listElement.tag != null && listElement.style != 99) {
                            this.currentLabel = GraphicsUtil.getLocalizedString(136);
                        }
                        else if (listElement.type != null && listElement.color != 99) {
                            this.currentLabel = GraphicsUtil.getLocalizedString(17);
                        }
                        else if (listElement.hint == null) {
                            if (listElement.url != null) {
                                this.currentLabel = GraphicsUtil.getLocalizedString(195);
                            }
                            else if (listElement.value != null) {
                                this.currentLabel = GraphicsUtil.getLocalizedString(331);
                            }
                            else if (listElement.tag != null) {
                                this.currentLabel = GraphicsUtil.getLocalizedString(136);
                            }
                            else if (listElement.type != null) {
                                this.currentLabel = GraphicsUtil.getLocalizedString(17);
                            }
                            else if (listElement.title != null) {
                                this.currentLabel = GraphicsUtil.getLocalizedString(187);
                            }
                        }
                    }
                    if (index == MenuList2.selectedIndex) {
                        this.drawItem(this.leftX, this.drawY + offset, true, listElement.label, listElement.text, listElement.level, graphics, this.currentLabel, listElement.note, focusOnly);
                        // The selected row takes focusedHeight only while a scroll runs, matching
                        // drawItem, which draws the two-line form only then.
                        if (this.isScrolling) {
                            offset += MenuList2.focusedHeight;
                        }
                        else {
                            offset += MenuList2.rowHeight;
                        }
                    }
                    else {
                        if (!focusOnly) {
                            this.drawItem(this.leftX, this.drawY + offset, false, listElement.label, listElement.text, listElement.level, graphics, this.currentLabel, listElement.note, false);
                            graphics.setColor(GraphicsUtil.getResourceInt(125));
                            graphics.setStrokeStyle(1);
                            // A dotted separator (stroke style 1) runs along the bottom edge of
                            // each unselected kind-1 row. The solid style is restored afterwards.
                            graphics.drawLine(this.leftX, this.drawY + offset + MenuList2.rowHeight, MainCanvas.screenWidth - 4, this.drawY + offset + MenuList2.rowHeight);
                            graphics.setStrokeStyle(0);
                        }
                        offset += MenuList2.rowHeight;
                    }
                }
                else if (this.itemAt(index).kind == 8) {
                    if (!focusOnly) {
                        final int x = this.leftX;
                        // The contents are drawn 4 pixels down. The highlight fill starts one
                        // pixel above the row and covers its full selectedHeight.
                        final int y = this.drawY + 4 + offset;
                        final boolean selected = MenuList2.selectedIndex == 0;
                        if (selected) {
                            graphics.setColor(GraphicsUtil.getResourceInt(76));
                            graphics.fillRect(x, y - 1 - 4, MainCanvas.screenWidth - 4, MenuList2.selectedHeight + 1);
                        }
                        this.drawIcon(graphics, MainCanvas.displayPicture, x + 4, y);
                        int presenceIcon = 8;
                        // Maps MainCanvas.presence to an icon index; any unlisted value keeps 8.
                        switch (MainCanvas.presence) {
                            case 1: {
                                presenceIcon = 8;
                                break;
                            }
                            case 3: {
                                presenceIcon = 10;
                                break;
                            }
                            case 4: {
                                presenceIcon = 9;
                                break;
                            }
                            case 99: {
                                presenceIcon = 11;
                                break;
                            }
                        }
                        GraphicsUtil.drawIconFromSheet(graphics, presenceIcon, x + 8 + MainCanvas.iconSize + 4, y, 20);
                        graphics.setFont(Font.getFont(64, 1, 8));
                        if (selected) {
                            graphics.setColor(GraphicsUtil.getResourceInt(77));
                        }
                        else {
                            graphics.setColor(GraphicsUtil.getResourceInt(78));
                        }
                        // The first line is Resources.entries[0] with "..." appended, in bold,
                        // truncated to the width left after the picture and the presence icon.
                        graphics.drawString(MainCanvas.truncateText(new StringBuffer().append(Resources.entries[0]).append("...").toString(), MainCanvas.screenWidth - 16 - MainCanvas.iconSize - 12, graphics), x + 16 + MainCanvas.iconSize + 12, y, 20);
                        graphics.setFont(Font.getFont(64, 0, 8));
                        if (selected) {
                            graphics.setColor(GraphicsUtil.getResourceInt(77));
                        }
                        else if (GraphicsUtil.isBlank(MainCanvas.statusMessage)) {
                            graphics.setColor(GraphicsUtil.getResourceInt(80));
                        }
                        else {
                            graphics.setColor(GraphicsUtil.getResourceInt(79));
                        }
                        // The second line is the status message, or string 208 when the message is
                        // blank, coloured to tell the two apart.
                        graphics.drawString(MainCanvas.truncateText(GraphicsUtil.isBlank(MainCanvas.statusMessage) ? GraphicsUtil.getLocalizedString(208) : MainCanvas.statusMessage, MainCanvas.screenWidth - 4 - 8 - MainCanvas.iconSize, graphics), x + 8 + MainCanvas.iconSize, y + MenuList2.rowHeight - 1, 20);
                    }
                    offset += MenuList2.selectedHeight;
                }
                else {
                    if (!focusOnly) {
                        // Kinds 6 and 7 share this branch. Row 1 gets the pending-count header and
                        // any other row gets the footer, and each has a dotted line along its top
                        // edge.
                        if (index == 1) {
                            this.drawHeader(graphics, this.leftX, this.drawY + offset, MainCanvas.pendingCount);
                        }
                        else {
                            this.drawFooter(graphics, this.leftX, this.drawY + offset);
                        }
                        graphics.setColor(GraphicsUtil.getResourceInt(125));
                        graphics.setStrokeStyle(1);
                        graphics.drawLine(this.leftX, this.drawY + offset, MainCanvas.screenWidth - 4, this.drawY + offset);
                        graphics.setStrokeStyle(0);
                    }
                    // Height follows the index, not the kind: row 2 uses footerHeight.
                    if (index == 2) {
                        offset += MenuList2.footerHeight;
                    }
                    else {
                        offset += MenuList2.headerHeight;
                    }
                }
                ++index;
            }
            if (!focusOnly) {
                int next;
                // The down marker shows when a row follows the anchor. It also shows when the
                // anchor is the last row, nothing is scrolled, and the rows' total height is
                // greater than the view.
                if ((next = this.nextIndex(MenuList2.anchorIndex)) != MenuList2.anchorIndex || (next == MenuList2.anchorIndex && MenuList2.scrollOffset == 0 && offset - MenuList2.scrollOffset > MenuList2.visibleHeight)) {
                    GraphicsUtil.drawStatusIconAlt(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.screenHeight - 2 - 12);
                }
                // The up marker shows whenever the view is not at its very top: either a later
                // first row is shown or row 0 is partly hidden.
                if (MenuList2.firstVisible != 0 || (MenuList2.firstVisible == 0 && MenuList2.scrollOffset != 0)) {
                    GraphicsUtil.drawStatusIcon(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.contentTop + 2);
                }
                GraphicsUtil.drawCornerMarks(graphics, 0, MainCanvas.contentTop, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.contentTop);
            }
        }
    }
    
    /**
     * Picks the sheet index for a kind-1 row's icon. The base depends on which localized type
     * string the label equals: 8, 12, 20, 24 or 16, and 0 for none. Level 4 adds 1, level 3 adds 2
     * and level 99 adds 3. String 187 forces 7 whatever the level. Example: string 331 with level
     * 3 gives 22.
     */
    private static int rowIconIndex(final String label, final int level) {
        int icon = 0;
        if (label.equals(GraphicsUtil.getLocalizedString(181))) {
            icon = 8;
        }
        else if (label.equals(GraphicsUtil.getLocalizedString(195))) {
            icon = 12;
        }
        else if (label.equals(GraphicsUtil.getLocalizedString(331))) {
            icon = 20;
        }
        else if (label.equals(GraphicsUtil.getLocalizedString(17))) {
            icon = 24;
        }
        else if (label.equals(GraphicsUtil.getLocalizedString(136))) {
            icon = 16;
        }
        if (level == 4) {
            ++icon;
        }
        else if (level == 3) {
            icon += 2;
        }
        else if (level == 99) {
            icon += 3;
        }
        if (label.equals(GraphicsUtil.getLocalizedString(187))) {
            icon = 7;
        }
        return icon;
    }
    
    /**
     * Draws a kind-1 row in one of three forms. When selected and scrolling, it uses the expanded
     * two-line form: label above, clipped marquee text below, and the note image at the right.
     * With textOnly, it draws one marquee step. Otherwise it draws a single line joining label and
     * text with " - ". Example: label A and text B give "A - B", truncated to itemWidth - 20 and
     * then split at the first " - " so the two parts get different colours.
     */
    private void drawItem(final int x, final int y, final boolean selected, final String label, final String text, final int level, final Graphics graphics, final String typeLabel, final String note, final boolean textOnly) {
        if (selected && this.isScrolling) {
            if (!textOnly) {
                graphics.setColor(GraphicsUtil.getResourceInt(87));
                graphics.fillRect(x, y, MenuList2.itemWidth, MenuList2.focusedHeight);
                graphics.setColor(GraphicsUtil.getResourceInt(88));
                graphics.drawLine(x, y, x + MenuList2.itemWidth, y);
                graphics.drawLine(x, y + MenuList2.focusedHeight, x + MenuList2.itemWidth, y + MenuList2.focusedHeight);
                // The icon is centred vertically in the first line: rowHeight / 2 - 6 for a
                // 12-pixel icon.
                GraphicsUtil.drawIconFromSheet(graphics, rowIconIndex(typeLabel, level), x + 4, y + MenuList2.rowHeight / 2 - 6, 20);
                graphics.setFont(Font.getFont(64, 1, 8));
                graphics.setColor(GraphicsUtil.getResourceInt(83));
                graphics.drawString(MainCanvas.truncateText(label, MenuList2.itemWidth - 12 - 12 - MainCanvas.iconSize, graphics), x + 8 + 12, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
                graphics.setFont(Font.getFont(64, 0, 8));
                graphics.setColor(GraphicsUtil.getResourceInt(85));
                if (text != null) {
                    // The marquee text is clipped to scrollWidth and shifted left by scrollPixel.
                    // The clip is then restored to the list area that paint set.
                    graphics.setClip(x + 4, y + MenuList2.rowHeight, MenuList2.scrollWidth, MenuList2.rowHeight);
                    graphics.drawString(text, x + 4 - MenuList2.scrollPixel, y + MenuList2.rowHeight, 20);
                    graphics.setClip(2, MainCanvas.contentTop + 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - MainCanvas.contentTop - 4);
                }
                // note is passed to drawIcon as an image id, so it is drawn at the row's right
                // edge.
                this.drawIcon(graphics, note, MainCanvas.screenWidth - 2 - 4 - MainCanvas.iconSize, y + 1);
            }
            else {
                // redraw only the second line and move its text on by 3 pixels
                graphics.setClip(x + 4, y + MenuList2.rowHeight, MenuList2.scrollWidth, MenuList2.rowHeight - 1);
                graphics.setColor(GraphicsUtil.getResourceInt(87));
                graphics.fillRect(x + 4, y + MenuList2.rowHeight, MenuList2.scrollWidth, MenuList2.rowHeight);
                if (text != null) {
                    graphics.setFont(Font.getFont(64, 0, 8));
                    graphics.setColor(GraphicsUtil.getResourceInt(85));
                    graphics.drawString(text, x + 4 - MenuList2.scrollPixel, y + MenuList2.rowHeight, 20);
                    // When the shift passes the text width minus scrollWidth minus 3, the end of
                    // the text is in view and needsScroll is set; otherwise the shift grows by 3.
                    // Example: text 200 pixels wide with scrollWidth 144 gives a limit of 53, so
                    // after steps 0, 3, ... up to 54, needsScroll is set.
                    if (MenuList2.scrollPixel > graphics.getFont().stringWidth(text) - MenuList2.scrollWidth - 3) {
                        MenuList2.needsScroll = true;
                    }
                    else {
                        MenuList2.scrollPixel += 3;
                    }
                }
            }
        }
        else {
            if (selected) {
                graphics.setColor(GraphicsUtil.getResourceInt(87));
                graphics.fillRect(x, y, MenuList2.itemWidth, MenuList2.rowHeight);
                graphics.setColor(GraphicsUtil.getResourceInt(88));
                graphics.drawLine(x, y, x + MenuList2.itemWidth, y);
                graphics.drawLine(x, y + MenuList2.rowHeight, x + MenuList2.itemWidth, y + MenuList2.rowHeight);
            }
            GraphicsUtil.drawIconFromSheet(graphics, rowIconIndex(typeLabel, level), x + 4, y + MenuList2.rowHeight / 2 - 6, 20);
            graphics.setFont(Font.getFont(64, 0, 8));
            String line;
            if (text == null) {
                line = MainCanvas.truncateText(label, MenuList2.itemWidth - 12 - 8, graphics);
            }
            else {
                line = MainCanvas.truncateText(new StringBuffer().append(label).append(" - ").append(text).toString(), MenuList2.itemWidth - 12 - 8, graphics);
            }
            // If the label itself contains " - ", the split happens there, and everything after it
            // is coloured as text.
            final int index = line.indexOf(" - ");
            if (selected) {
                graphics.setColor(GraphicsUtil.getResourceInt(83));
            }
            else {
                graphics.setColor(GraphicsUtil.getResourceInt(84));
            }
            if (index == -1) {
                graphics.drawString(line, x + 8 + 12, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
            }
            else {
                // The width of the label part sets where the text part starts.
                final int stringWidth = graphics.getFont().stringWidth(line.substring(0, index));
                graphics.drawString(line.substring(0, index), x + 8 + 12, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
                if (selected) {
                    graphics.setColor(GraphicsUtil.getResourceInt(85));
                }
                else {
                    graphics.setColor(GraphicsUtil.getResourceInt(86));
                }
                graphics.drawString(line.substring(index, line.length()), x + 8 + 12 + stringWidth, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
            }
        }
    }
    
    /**
     * Draws the row at index 2 with icon 40 and string 87 filled with MainCanvas.balance, or 0.00
     * when that is null. The row is highlighted when it is selected.
     */
    private void drawFooter(final Graphics graphics, final int x, final int y) {
        if (MenuList2.selectedIndex == 2) {
            graphics.setColor(GraphicsUtil.getResourceInt(76));
            graphics.fillRect(x, y, MainCanvas.screenWidth - 4, MenuList2.footerHeight + 1);
        }
        GraphicsUtil.drawIconFromSheet(graphics, 40, x + 4, y + MenuList2.iconOffset, 20);
        graphics.setFont(Font.getFont(64, 0, 8));
        if (MenuList2.selectedIndex == 2) {
            graphics.setColor(GraphicsUtil.getResourceInt(77));
        }
        else {
            graphics.setColor(GraphicsUtil.getResourceInt(81));
        }
        graphics.drawString(GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(87), (MainCanvas.balance != null) ? MainCanvas.balance : "0.00"), x + 8 + 12, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
    }
    
    /**
     * Draws the row at index 1 with icon 38 and string 105 filled with count. The row is
     * highlighted when it is selected.
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final int count) {
        graphics.setFont(Font.getFont(64, 0, 8));
        if (MenuList2.selectedIndex == 1) {
            graphics.setColor(GraphicsUtil.getResourceInt(76));
            graphics.fillRect(x, y, MainCanvas.screenWidth - 4, MenuList2.headerHeight + 1);
        }
        GraphicsUtil.drawIconFromSheet(graphics, 38, x + 4, y + MenuList2.iconOffset, 20);
        if (MenuList2.selectedIndex == 1) {
            graphics.setColor(GraphicsUtil.getResourceInt(77));
        }
        else {
            graphics.setColor(GraphicsUtil.getResourceInt(81));
        }
        graphics.drawString(GraphicsUtil.fillPlaceholder(GraphicsUtil.getLocalizedString(105), String.valueOf(count)), x + 8 + 12, y + MenuList2.headerHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
    }
    
    /**
     * Draws a group row with one gradient line per pixel, framed by two lines, using icon 5 when
     * checked and 4 otherwise. The name is followed by " (shown/total)", and the name is truncated
     * to leave room for that suffix, measured in the same font. Example: shown 3 and total 5 give
     * " (3/5)". The row gradient arrays need rowHeight entries.
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final boolean selected, final String name, final boolean expanded, final int total, final int shown) {
        int lineY = y;
        if (selected) {
            for (int i = 0; i < MenuList2.rowHeight; ++i) {
                graphics.setColor(MenuList2.selectedGradient[i]);
                graphics.drawLine(x, lineY, MainCanvas.screenWidth - 4 + 1, lineY);
                ++lineY;
            }
            graphics.setColor(GraphicsUtil.getResourceInt(96));
            graphics.drawLine(x, y, MainCanvas.screenWidth - 4 + 1, y);
            graphics.drawLine(x, y + MenuList2.rowHeight - 1, MainCanvas.screenWidth - 4 + 1, y + MenuList2.rowHeight - 1);
        }
        else {
            for (int i = 0; i < MenuList2.rowHeight; ++i) {
                graphics.setColor(MenuList2.normalGradient[i]);
                graphics.drawLine(x, lineY, MainCanvas.screenWidth - 4 + 1, lineY);
                ++lineY;
            }
            graphics.setColor(GraphicsUtil.getResourceInt(99));
            graphics.drawLine(x, y, MainCanvas.screenWidth - 4 + 1, y);
            graphics.drawLine(x, y + MenuList2.rowHeight - 1, MainCanvas.screenWidth - 4 + 1, y + MenuList2.rowHeight - 1);
        }
        GraphicsUtil.drawIconFromSheet(graphics, expanded ? 5 : 4, x + 4, y + MenuList2.rowHeight / 2 - 6, 20);
        graphics.setFont(Font.getFont(64, selected ? 1 : 0, 8));
        final String fitted = MainCanvas.truncateText(name, MenuList2.itemWidth - 8 - 12 - graphics.getFont().stringWidth(new StringBuffer(" (").append(shown).append("/").append(total).append(")").toString()), graphics);
        if (selected) {
            graphics.setColor(GraphicsUtil.getResourceInt(92));
        }
        else {
            graphics.setColor(GraphicsUtil.getResourceInt(93));
        }
        graphics.drawString(fitted, x + 8 + 12, y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
        graphics.drawString(new StringBuffer(" (").append(shown).append("/").append(total).append(")").toString(), x + 8 + 12 + graphics.getFont().stringWidth(fitted), y + MenuList2.rowHeight / 2 - MainCanvas.textHeight(graphics) / 2 - 1, 20);
    }
    
    /**
     * Draws placeholder image 132 for a null id or when settings.checked is false. On a cache
     * miss the image is requested and nothing is drawn this time.
     */
    private void drawIcon(final Graphics graphics, final String imageId, final int x, final int y) {
        Image loadImage = null;
        if (imageId != null) {
            if (this.canvas.settings.checked) {
                if ((loadImage = MainCanvas.cachedImage(MainCanvas.imageKey(imageId), true)) != null) {
                    // Images are centred in an iconSize square. Example: a 12-pixel image in a
                    // 16-pixel square is offset by 2 both ways.
                    graphics.drawImage(loadImage, x + MainCanvas.iconSize / 2 - loadImage.getWidth() / 2, y + MainCanvas.iconSize / 2 - loadImage.getHeight() / 2, 20);
                }
                else {
                    this.canvas.requestImage(imageId, -1, false);
                }
            }
            else {
                loadImage = GraphicsUtil.loadImage(132);
                graphics.drawImage(loadImage, x + MainCanvas.iconSize / 2 - loadImage.getWidth() / 2, y + MainCanvas.iconSize / 2 - loadImage.getHeight() / 2, 20);
            }
        }
        else {
            loadImage = GraphicsUtil.loadImage(132);
            graphics.drawImage(loadImage, x + MainCanvas.iconSize / 2 - loadImage.getWidth() / 2, y + MainCanvas.iconSize / 2 - loadImage.getHeight() / 2, 20);
        }
    }
    
    // missing strings are stored as the "\u00a4" marker
    private static byte[] serialize(final ListElement listElement) {
        // Writes startIndex and endIndex, then nine strings in the order label, title, hint, url,
        // value, type, tag, note and text. deserialize reads them back in that order, so a change
        // must be made in both places. Returns null if writing fails, for example when a string is
        // longer than writeUTF allows.
        try {
            try {
                MenuList2.byteOutput = new ByteArrayOutputStream();
                (MenuList2.dataOutput = new DataOutputStream(MenuList2.byteOutput)).writeInt(listElement.startIndex);
                MenuList2.dataOutput.writeInt(listElement.endIndex);
                MenuList2.dataOutput.writeUTF((listElement.label == null) ? "\u00a4" : listElement.label);
                MenuList2.dataOutput.writeUTF((listElement.title == null) ? "\u00a4" : listElement.title);
                MenuList2.dataOutput.writeUTF((listElement.hint == null) ? "\u00a4" : listElement.hint);
                MenuList2.dataOutput.writeUTF((listElement.url == null) ? "\u00a4" : listElement.url);
                MenuList2.dataOutput.writeUTF((listElement.value == null) ? "\u00a4" : listElement.value);
                MenuList2.dataOutput.writeUTF((listElement.type == null) ? "\u00a4" : listElement.type);
                MenuList2.dataOutput.writeUTF((listElement.tag == null) ? "\u00a4" : listElement.tag);
                MenuList2.dataOutput.writeUTF((listElement.note == null) ? "\u00a4" : listElement.note);
                MenuList2.dataOutput.writeUTF((listElement.text == null) ? "\u00a4" : listElement.text);
                MenuList2.dataOutput.flush();
            }
            finally {
                if (MenuList2.byteOutput != null) {
                    MenuList2.byteOutput.close();
                }
                if (MenuList2.dataOutput != null) {
                    MenuList2.dataOutput.close();
                }
            }
        }
        catch (final Exception ex) {
            return null;
        }
        // Closing a ByteArrayOutputStream does not clear it, so its bytes are still available
        // here.
        return MenuList2.byteOutput.toByteArray();
    }
    
    /**
     * Rebuilds a kind-1 element from serialize's format, writing each field through setProperty.
     * The marker string turns back into null, so a real value equal to the marker also reads back
     * as null. Returns null on any read error, including a short record.
     */
    public static ListElement deserialize(final byte[] array) throws IOException {
        ListElement listElement = null;
        try {
            MenuList2.byteInput = new ByteArrayInputStream(array);
            MenuList2.dataInput = new DataInputStream(MenuList2.byteInput);
            listElement = new ListElement(null, 99, -1, 0);
            String utf;
            listElement.setProperty(53, new StringBuffer().append(MenuList2.dataInput.readInt()).toString());
            listElement.setProperty(54, new StringBuffer().append(MenuList2.dataInput.readInt()).toString());
            listElement.setProperty(4, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(1, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(57, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(59, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(75, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(77, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(79, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(90, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
            listElement.setProperty(2, ((utf = MenuList2.dataInput.readUTF()).equals("\u00a4") ? null : utf));
        }
        catch (final Exception ex) {
            return null;
        }
        finally {
            if (MenuList2.byteInput != null) {
                MenuList2.byteInput.close();
            }
            if (MenuList2.dataInput != null) {
                MenuList2.dataInput.close();
            }
        }
        return listElement;
    }
    
    /**
     * Adds every decodable record from store 31 to the list, unselected and with keepChecked
     * false, so a group row already in the list is unchecked when one of its members arrives.
     * Records that fail to decode are skipped. Any store error returns false, and the store is
     * closed in every case.
     */
    public final boolean loadItemsFromStore() {
        MenuList2.recordStore = null;
        MenuList2.recordEnum = null;
        try {
            MenuList2.recordStore = CalraRel.openRecordStore("31", false, "hb");
            MenuList2.recordEnum = MenuList2.recordStore.enumerateRecords(null, null, false);
            while (MenuList2.recordEnum.hasNextElement()) {
                final int nextRecordId = MenuList2.recordEnum.nextRecordId();
                final ListElement deserialize;
                if ((deserialize = deserialize(MenuList2.recordStore.getRecord(nextRecordId))) != null) {
                    this.addItem(deserialize, false, false);
                }
            }
            MenuList2.recordEnum.rebuild();
            MenuList2.recordEnum.reset();
        }
        catch (final Exception ex) {
            return false;
        }
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
        return true;
    }
    
    /**
     * Appends one serialized element to store 31, creating the store if needed. On any failure,
     * the list stores are deleted and false is returned.
     */
    private static boolean saveNewRecord(final ListElement listElement) {
        MenuList2.recordStore = null;
        try {
            final byte[] serialize = serialize(listElement);
            (MenuList2.recordStore = CalraRel.openRecordStore("31", true, "hb")).addRecord(serialize, 0, serialize.length);
        }
        catch (final Exception ex) {
            deleteStores();
            return false;
        }
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
        return true;
    }
    
    /**
     * Writes the whole list in one pass. Kind-1 rows with a non-empty hint or title go to store
     * 31, and every group row goes to store 30; other rows are not written. Records are only
     * appended, so any records already in the stores remain. Any failure deletes the stores and
     * returns false.
     */
    public static boolean saveAll() {
        synchronized (MenuList2.items) {
            RecordStore recordStore = null;
            RecordStore recordStore2 = null;
            try {
                recordStore = CalraRel.openRecordStore("31", true, "hb");
                recordStore2 = CalraRel.openRecordStore("30", true, "hb");
                for (int i = 0; i < MenuList2.items.size(); ++i) {
                    final ListElement listElement;
                    if ((listElement = (ListElement)MenuList2.items.elementAt(i)).kind == 1) {
                        if (listElement.hint != null && !listElement.hint.equals("") || (listElement.title != null && !listElement.title.equals(""))) {
                            final byte[] serialize = serialize(listElement);
                            recordStore.addRecord(serialize, 0, serialize.length);
                        }
                    }
                    else if (listElement.kind == 0) {
                        final byte[] serializeChild = serializeChild(listElement);
                        recordStore2.addRecord(serializeChild, 0, serializeChild.length);
                    }
                }
            }
            catch (final Exception ex) {
                deleteStores();
                return false;
            }
            finally {
                MainCanvas.closeStore(recordStore);
                MainCanvas.closeStore(recordStore2);
            }
        }
        return true;
    }
    
    /**
     * Returns the id of the first record in store 31 that RecordMatcher accepts for this element's
     * startIndex, or -1 when none matches or the store cannot be read. The matcher's static fields
     * must be set before it is built and used.
     */
    private static int findRecordId(final ListElement listElement) {
        int nextRecordId = -1;
        MenuList2.recordStore = null;
        try {
            MenuList2.recordStore = CalraRel.openRecordStore("31", false, "hb");
            RecordMatcher.matchStart = true;
            RecordMatcher.startIndex = listElement.startIndex;
            final RecordMatcher matcher = new RecordMatcher();
            final RecordEnumeration enumeration;
            if ((enumeration = MenuList2.recordStore.enumerateRecords(matcher, null, false)).hasNextElement()) {
                nextRecordId = enumeration.nextRecordId();
            }
            return nextRecordId;
        }
        catch (final Exception ex) {
            return -1;
        }
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
    }
    
    /**
     * Overwrites the stored record for this element when one is found, and appends a new record
     * otherwise. A failed overwrite deletes the stores.
     */
    public static void saveItem(final ListElement listElement) {
        int findRecordId;
        if ((findRecordId = findRecordId(listElement)) != -1) {
            try {
                MenuList2.recordStore = CalraRel.openRecordStore("31", false, "hb");
                final byte[] serialize = serialize(listElement);
                MenuList2.recordStore.setRecord(findRecordId, serialize, 0, serialize.length);
            }
            catch (final Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas.closeStore(MenuList2.recordStore);
            }
        }
        else {
            saveNewRecord(listElement);
        }
    }
    
    /**
     * Deletes this element's record from store 31 if one is found. Any failure deletes the stores.
     */
    public static void deleteItem(final ListElement listElement) {
        final int findRecordId;
        if ((findRecordId = findRecordId(listElement)) != -1) {
            try {
                MenuList2.recordStore = CalraRel.openRecordStore("31", false, "hb");
                MenuList2.recordStore.deleteRecord(findRecordId);
            }
            catch (final Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas.closeStore(MenuList2.recordStore);
            }
        }
    }
    
    /**
     * Group record format: endIndex, then alternateText, which deserializeChild reads in the same
     * order. A null alternateText makes writeUTF throw, and null is returned.
     */
    private static synchronized byte[] serializeChild(final ListElement listElement) {
        try {
            try {
                MenuList2.byteOutput = new ByteArrayOutputStream();
                (MenuList2.dataOutput = new DataOutputStream(MenuList2.byteOutput)).writeInt(listElement.endIndex);
                MenuList2.dataOutput.writeUTF(listElement.alternateText);
                MenuList2.dataOutput.flush();
            }
            finally {
                if (MenuList2.byteOutput != null) {
                    MenuList2.byteOutput.close();
                }
                if (MenuList2.dataOutput != null) {
                    MenuList2.dataOutput.close();
                }
            }
        }
        catch (final Exception ex) {
            return null;
        }
        return MenuList2.byteOutput.toByteArray();
    }
    
    /**
     * Rebuilds a group row from its endIndex and name. Returns null for a short or unreadable
     * record.
     */
    public static synchronized ListElement deserializeChild(final byte[] array) throws IOException {
        try {
            MenuList2.byteInput = new ByteArrayInputStream(array);
            final int readInt = (MenuList2.dataInput = new DataInputStream(MenuList2.byteInput)).readInt();
            final String utf = MenuList2.dataInput.readUTF();
            return new ListElement(utf, readInt, false, 0);
        }
        catch (final Exception ex) {
            return null;
        }
        finally {
            if (MenuList2.byteInput != null) {
                MenuList2.byteInput.close();
            }
            if (MenuList2.dataInput != null) {
                MenuList2.dataInput.close();
            }
        }
    }
    
    /**
     * Works like loadItemsFromStore, but reads the group records in store 30.
     */
    public final boolean loadChildren() {
        MenuList2.recordStore = null;
        MenuList2.recordEnum = null;
        try {
            MenuList2.recordStore = CalraRel.openRecordStore("30", false, "hb");
            MenuList2.recordEnum = MenuList2.recordStore.enumerateRecords(null, null, false);
            while (MenuList2.recordEnum.hasNextElement()) {
                final int nextRecordId = MenuList2.recordEnum.nextRecordId();
                final ListElement deserializeChild;
                if ((deserializeChild = deserializeChild(MenuList2.recordStore.getRecord(nextRecordId))) != null) {
                    this.addItem(deserializeChild, false, false);
                }
            }
            MenuList2.recordEnum.rebuild();
            MenuList2.recordEnum.reset();
        }
        catch (final Exception ex) {
            return false;
        }
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
        return true;
    }
    
    /**
     * Appends one group record to store 30, creating the store if needed. A failure deletes the
     * stores.
     */
    private static boolean saveChildRecord(final ListElement listElement) {
        MenuList2.recordStore = null;
        try {
            final byte[] serializeChild = serializeChild(listElement);
            (MenuList2.recordStore = CalraRel.openRecordStore("30", true, "hb")).addRecord(serializeChild, 0, serializeChild.length);
        }
        catch (final Exception ex) {
            deleteStores();
        }
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
        return true;
    }
    
    /**
     * Sets RecordMatcher's static fields for an endIndex lookup before enumerating store 30.
     * Returns -1 when nothing matches or on any exception.
     */
    private static int findChildRecordId(final ListElement listElement) {
        int nextRecordId = -1;
        MenuList2.recordStore = null;
        try {
            MenuList2.recordStore = CalraRel.openRecordStore("30", false, "hb");
            RecordMatcher.matchStart = false;
            RecordMatcher.endIndex = listElement.endIndex;
            final RecordMatcher matcher = new RecordMatcher();
            final RecordEnumeration enumeration;
            if ((enumeration = MenuList2.recordStore.enumerateRecords(matcher, null, false)).hasNextElement()) {
                nextRecordId = enumeration.nextRecordId();
            }
        }
        catch (final Exception ex) {}
        finally {
            MainCanvas.closeStore(MenuList2.recordStore);
        }
        return nextRecordId;
    }
    
    /**
     * Overwrites the stored group record found by endIndex, or appends a new one.
     */
    public static void saveChild(final ListElement listElement) {
        int findRecordId;
        if ((findRecordId = findChildRecordId(listElement)) != -1) {
            try {
                MenuList2.recordStore = CalraRel.openRecordStore("30", false, "hb");
                final byte[] serialize = serializeChild(listElement);
                MenuList2.recordStore.setRecord(findRecordId, serialize, 0, serialize.length);
            }
            catch (final Exception ex) {
                deleteStores();
            }
            finally {
                MainCanvas.closeStore(MenuList2.recordStore);
            }
        }
        else {
            saveChildRecord(listElement);
        }
    }
    
    /**
     * Deletes stores 32, 30 and 31 by name, in that order. A failed deletion is ignored so the
     * others still run.
     */
    public static void deleteStores() {
        try {
            CalraRel.deleteRecordStore("32", "hb");
        }
        catch (final Exception ex) {}
        try {
            CalraRel.deleteRecordStore("30", "hb");
        }
        catch (final Exception ex2) {}
        try {
            CalraRel.deleteRecordStore("31", "hb");
        }
        catch (final Exception ex3) {}
    }
    
    /**
     * Background loop: waits on this until wakeScroller notifies, then waits for the selection to
     * stay put. Any exception, including an interrupt, is swallowed and the loop goes back to
     * waiting. selectedIndex is compared under the items lock before a scroll starts.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    synchronized (this) {
                        this.wait();
                    }
                    // The index at notify time is the baseline, and stopScroll collapses any
                    // running scroll before the settle wait.
                    int selected = MenuList2.selectedIndex;
                    this.stopScroll();
                    // wait until the selection has stayed on one row for half a second
                    while (true) {
                        Thread.sleep(500L);
                        synchronized (MenuList2.items) {
                            if (MenuList2.selectedIndex == selected) {
                                if (this.itemAt(MenuList2.selectedIndex).text == null) {
                                    this.startScroll(false);
                                    break;
                                }
                                // startScroll gets true only when the text, measured in
                                // MainCanvas.itemFont, is wider than scrollWidth. A missing or
                                // short text only expands the row.
                                if (MainCanvas.itemFont.stringWidth(this.itemAt(MenuList2.selectedIndex).text) <= MenuList2.scrollWidth) {
                                    this.startScroll(false);
                                    break;
                                }
                                this.startScroll(true);
                                break;
                            }
                            selected = MenuList2.selectedIndex;
                        }
                    }
                }
            }
            catch (final Exception ex) {}
        }
    }
    
    /**
     * Repeats the static initializer's assignments, so the derived widths follow the current
     * MainCanvas metrics. The row heights keep the values the constructor set.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("hb");
        MenuList2.scrollOffset = 0;
        MenuList2.visibleHeight = MainCanvas.contentHeight - 4;
        MenuList2.itemWidth = MainCanvas.screenWidth - 4;
        MenuList2.anchorIndex = 0;
        MenuList2.firstVisible = 0;
        MenuList2.pendingItem = null;
        MenuList2.headers = null;
        MenuList2.byteInput = null;
        MenuList2.dataInput = null;
        MenuList2.byteOutput = null;
        MenuList2.dataOutput = null;
        MenuList2.recordStore = null;
        MenuList2.recordEnum = null;
        MenuList2.scrollPixel = 0;
        MenuList2.needsScroll = false;
        MenuList2.scrollWidth = MenuList2.itemWidth - MainCanvas.iconSize - 4 - 8;
    }
    
    /**
     * Zeroes every static field and drops items. Afterwards, any method that locks or reads items
     * throws NullPointerException until the constructor builds a new Vector, and resetItems then
     * restores the fixed rows. The heights and widths stay 0 until the constructor and
     * staticClinitSuperClone run again.
     */
    public static void staticSuperCleaningRoutine() {
        MenuList2.rowHeight = 0;
        MenuList2.selectedHeight = 0;
        MenuList2.footerHeight = 0;
        MenuList2.headerHeight = 0;
        MenuList2.focusedHeight = 0;
        MenuList2.gradientHeight = 0;
        MenuList2.scrollOffset = 0;
        MenuList2.visibleHeight = 0;
        MenuList2.itemWidth = 0;
        MenuList2.anchorIndex = 0;
        MenuList2.firstVisible = 0;
        MenuList2.selectedIndex = 0;
        MenuList2.items = null;
        MenuList2.pendingItem = null;
        MenuList2.headers = null;
        MenuList2.byteInput = null;
        MenuList2.dataInput = null;
        MenuList2.byteOutput = null;
        MenuList2.dataOutput = null;
        MenuList2.recordStore = null;
        MenuList2.recordEnum = null;
        MenuList2.gradientColors = null;
        MenuList2.selectedGradient = null;
        MenuList2.normalGradient = null;
        MenuList2.iconOffset = 0;
        MenuList2.scrollPixel = 0;
        MenuList2.needsScroll = false;
        MenuList2.scrollWidth = 0;
    }
}
