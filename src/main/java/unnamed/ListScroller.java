/*
 * Keeps one shared, ordered list of rows for a scrolling list screen. It works out which rows fit
 * in the view, paints them, and stores rows in record stores. Rows 0 to 2 are the three fixed rows
 * that reset() builds; type-1 rows with sizeLimit -1 follow them, then type-0 header rows, each
 * trailed by depth type-1 rows with the same sizeLimit, which insertEntry keeps sorted and
 * counted. Each insert and each successful removal ends in layoutDownward, and the selection
 * methods call layoutDownward or layoutUpward; these recompute topIndex, bottomIndex and
 * scrollOffset from the row heights, and paint draws exactly rows topIndex to bottomIndex from
 * them. The thread body sleeps until wakeUpdater notifies it, then starts a TextScrollTask once
 * the selection has stayed still for half a second. Most state is static and guarded by locking
 * the entries Vector, which only the constructor creates, so an instance must exist before reset()
 * or any other locking method runs.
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

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.Resources;
import com.quavovia.Roshan.Session;
import com.quavovia.Roshan.TextScrollTask;

import calrarel.CalraRel;

/**
 * Extends Thread only for run(); the instance itself is the monitor that run() waits on and
 * wakeUpdater notifies.
 */
public final class ListScroller extends Thread
{
    /**
     * Canvas that receives repaint and image requests and supplies selectedGroup, settings and the
     * screen metrics.
     */
    private MainCanvas owner;
    /**
     * Pixel heights per row kind, all derived from rowHeight in the constructor and zeroed by
     * clearStatics; layout, the moveDown fit test and paint all read these same figures.
     */
    private static int rowHeight = 0;
    private static int groupHeight = 0;
    private static int footerHeight = 0;
    private static int sectionHeight = 0;
    /**
     * Two-line height that paint gives the selected type-1 row while its title scrolls.
     */
    private static int selectedHeight = 0;
    /**
     * Combined height of the three fixed rows, and the length asked for when the backgroundColors
     * gradient is built.
     */
    private static int totalHeight = 0;
    /**
     * Pixels by which the row at topIndex is pushed above the top of the view; layoutUpward sets
     * it when rows overflow, and it is cleared when the selection becomes the top row.
     */
    private static int scrollOffset = 0;
    /**
     * Usable list height in pixels, contentHeight minus 4, set by the static block and
     * initStatics.
     */
    private static int viewHeight;
    private static int viewWidth;
    /**
     * Last row paint draws; layoutDownward can make it a row that is only partly on screen.
     */
    private static int bottomIndex = 0;
    /**
     * First row paint draws, possibly shifted up by scrollOffset.
     */
    private static int topIndex = 0;
    private static int selectedIndex;
    /**
     * The rows; also the lock that every method takes while it reads or changes rows together with
     * the index fields.
     */
    private static Vector entries;
    /**
     * Resource string chosen for each type-1 row in paint; drawItem passes it to getIconWidth to
     * pick that row's sprite.
     */
    private String placeholder = null;
    /**
     * Scratch reference to the row last found by updateEntry, setEntryText or setEntryStatus.
     */
    private static FormElement currentEntry;
    /**
     * Rebuilt by every getGroups call and returned from it.
     */
    public static Vector groupList;
    /**
     * Drawing origin used by paint and drawGroup; drawY already includes the negative
     * scrollOffset.
     */
    private int leftX = 0;
    private int drawY = 0;
    /**
     * Stream objects shared by all serialize and deserialize calls; each call replaces them, and
     * only the group versions are synchronized.
     */
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    /**
     * Store and enumeration shared by the load, save and lookup methods; each method reassigns
     * them before use.
     */
    private static RecordStore store;
    private static RecordEnumeration enumerator;
    /**
     * One colour per pixel line of the fixed rows, read by paint from index 0 up to totalHeight -
     * 1.
     */
    private static int[] backgroundColors;
    /**
     * One colour per pixel line of a header row, selected and unselected, read by drawGroup from 0
     * to rowHeight - 1.
     */
    private static int[] selectedColors;
    private static int[] normalColors;
    /**
     * Vertical inset that centres a 12-pixel sprite in a row.
     */
    private static int textOffsetY;
    /**
     * Both are non-null only between startScroll and the next stopScroll.
     */
    private Timer timer;
    private TextScrollTask scrollTask;
    /**
     * True while a TextScrollTask is running; paint then gives the selected type-1 row
     * selectedHeight and drawItem draws its title on a second line.
     */
    public boolean scrolling;
    /**
     * Pixels the selected row's title has moved left; drawItem adds 3 on each partial repaint.
     */
    public static int textScrollX;
    /**
     * Set by drawItem once the end of the title is in view; cleared by stopScroll.
     */
    public static boolean textScrollEnd;
    /**
     * Width of the title's second-line area: viewWidth minus iconSize minus 12, for example 172 -
     * 24 - 12 = 136.
     */
    private static int textAreaWidth;
    
    /**
     * Creates the shared row list, so it must run before reset() or any other method that locks
     * entries, and sets every row height from the font height.
     */
    public ListScroller(final MainCanvas owner) {
        this.scrollTask = null;
        this.scrolling = false;
        if (this.placeholder == null) {
            this.placeholder = Resources.getString(181);
        }
        this.owner = owner;
        ListScroller.entries = new Vector();
        ListScroller.selectedIndex = 0;
        // Rows are the text height plus 6, never under 13. With 13: groupHeight 29, sectionHeight
        // 13, selectedHeight 25, footerHeight 17 and totalHeight 59.
        ListScroller.rowHeight = MainCanvas.textHeight + 6;
        if (ListScroller.rowHeight < 13) {
            ListScroller.rowHeight = 13;
        }
        ListScroller.groupHeight = 2 * ListScroller.rowHeight - 1 + 4;
        ListScroller.sectionHeight = ListScroller.rowHeight;
        ListScroller.selectedHeight = 2 * ListScroller.rowHeight - 1;
        ListScroller.footerHeight = ListScroller.rowHeight + 4;
        ListScroller.totalHeight = ListScroller.sectionHeight + ListScroller.groupHeight + ListScroller.footerHeight;
        // Must come after the heights, because the gradients are sized from totalHeight and
        // rowHeight.
        loadColors();
        // Example: rowHeight 13 gives (13 - 12) / 2 = 0, and rowHeight 20 gives 4.
        ListScroller.textOffsetY = (ListScroller.rowHeight - 12) / 2;
    }
    
    /**
     * Rebuilds the three gradients from colour resources; call it again whenever totalHeight or
     * rowHeight change, since paint and drawGroup index the arrays by pixel line up to those
     * heights.
     */
    public static void loadColors() {
        ListScroller.backgroundColors = Resources.createGradient(Resources.getInt(72), Resources.getInt(73), ListScroller.totalHeight);
        ListScroller.selectedColors = Resources.createGradient(Resources.getInt(94), Resources.getInt(95), ListScroller.rowHeight);
        ListScroller.normalColors = Resources.createGradient(Resources.getInt(97), Resources.getInt(98), ListScroller.rowHeight);
    }
    
    /**
     * Counts every row, including the three fixed rows and rows hidden under an enabled header.
     */
    public static int getSize() {
        return ListScroller.entries.size();
    }
    
    /**
     * Stops any running task first so at most one TextScrollTask exists, then schedules a new one
     * to run at once on a fresh Timer. b is true when run() found the title wider than
     * textAreaWidth.
     */
    private void startScroll(final boolean b) {
        this.stopScroll();
        this.scrolling = true;
        this.timer = new Timer();
        this.scrollTask = new TextScrollTask(this, this.owner, b);
        this.timer.schedule(this.scrollTask, 0L);
    }
    
    /**
     * Also rewinds textScrollX, so the next scroll starts at the first character. Timer is
     * cancelled and dropped because a cancelled java.util.Timer cannot schedule again; startScroll
     * builds a new one.
     */
    public final void stopScroll() {
        this.scrolling = false;
        ListScroller.textScrollX = 0;
        ListScroller.textScrollEnd = false;
        if (this.timer != null && this.scrollTask != null) {
            this.timer.cancel();
            this.scrollTask.cancel();
            this.timer = null;
            this.scrollTask = null;
        }
    }
    
    /**
     * Selects the last row and lays out upward from it, so it rests at the bottom edge of the
     * view. A last type-1 row with state 1 is stepped back over with previousIndex.
     */
    public final void selectLast() {
        synchronized (ListScroller.entries) {
            int n = ListScroller.entries.size() - 1;
            if (this.getEntry(n).elementType == 1 && this.getEntry(n).state == 1) {
                n = this.previousIndex(n);
            }
            // Cleared first, because layoutUpward only writes scrollOffset when the rows overflow
            // the view.
            ListScroller.scrollOffset = 0;
            ListScroller.bottomIndex = n;
            ListScroller.selectedIndex = n;
            // false counts the selected type-1 row at selectedHeight, the height paint gives it
            // while a title scrolls.
            this.layoutUpward(false);
        }
        // Integer.MAX_VALUE is the argument every jump method here passes when it asks the canvas
        // to repaint.
        this.owner.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Jumps to row 0 and lays out downward to find the new bottom row.
     */
    public final void selectFirst() {
        synchronized (ListScroller.entries) {
            ListScroller.topIndex = 0;
            ListScroller.selectedIndex = ListScroller.topIndex;
            this.layoutDownward(false);
            // layoutDownward can return early at a header that ends the list, before reaching its
            // own offset reset, so the offset is cleared here as well.
            ListScroller.scrollOffset = 0;
        }
        this.owner.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * First press moves the selection to the last drawn row. A second press, made there, pages
     * down: that row becomes the top, layoutDownward finds the new bottom, and the selection moves
     * to it with an upward layout so it sits flush with the bottom edge.
     */
    public final void selectLastVisible() {
        synchronized (ListScroller.entries) {
            if (ListScroller.selectedIndex != ListScroller.bottomIndex) {
                ListScroller.selectedIndex = ListScroller.bottomIndex;
                this.layoutUpward(false);
            }
            else {
                ListScroller.topIndex = ListScroller.bottomIndex;
                ListScroller.selectedIndex = ListScroller.topIndex;
                this.layoutDownward(false);
                ListScroller.scrollOffset = 0;
                ListScroller.selectedIndex = ListScroller.bottomIndex;
                this.layoutUpward(false);
            }
        }
        this.owner.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * Mirror of selectLastVisible. The first press selects the top drawn row, shown whole. A
     * second press at the top pages up: layoutUpward, run with the current top as bottomIndex,
     * finds the row one screen above, and that row becomes both top and selection.
     */
    public final void selectTopVisible() {
        synchronized (ListScroller.entries) {
            // At row 0 there is nothing above to page to, so only the selection moves, and nothing
            // happens if it is already there.
            if (ListScroller.topIndex == 0) {
                if (ListScroller.selectedIndex == 0) {
                    return;
                }
                ListScroller.selectedIndex = ListScroller.topIndex;
                this.layoutDownward(false);
            }
            else if (ListScroller.selectedIndex != ListScroller.topIndex) {
                ListScroller.scrollOffset = 0;
                ListScroller.selectedIndex = ListScroller.topIndex;
                this.layoutDownward(false);
            }
            else {
                ListScroller.selectedIndex = ListScroller.topIndex;
                ListScroller.bottomIndex = ListScroller.topIndex;
                this.layoutUpward(false);
                ListScroller.scrollOffset = 0;
                ListScroller.selectedIndex = ListScroller.topIndex;
                this.layoutDownward(false);
            }
        }
        this.owner.requestRepaint(Integer.MAX_VALUE);
    }
    
    /**
     * previousIndex returns its argument only at row 0 (the type-8 row after reset), which is how
     * the top of the list is detected.
     */
    public final void moveUp() {
        synchronized (ListScroller.entries) {
            final int previousIndex = this.previousIndex(ListScroller.selectedIndex);
            if (previousIndex == ListScroller.selectedIndex) {
                return;
            }
            ListScroller.selectedIndex = previousIndex;
            // Moving above the top row makes the new selection the top row, shown whole.
            if (ListScroller.selectedIndex <= ListScroller.topIndex) {
                ListScroller.topIndex = ListScroller.selectedIndex;
                ListScroller.scrollOffset = 0;
            }
            // true measures the selected row at rowHeight, the height paint gives it once
            // wakeUpdater has stopped the title scroll.
            this.layoutDownward(true);
            // Stops any title scroll and, for a type-1 row, restarts the half-second wait in
            // run().
            this.wakeUpdater();
        }
    }
    
    /**
     * Steps to the next visible row. It then measures downward from topIndex to decide whether the
     * new selection still fits: if so the top stays and only the bottom is recomputed, otherwise
     * the selection becomes bottomIndex and the top is worked out upward from it.
     */
    public final void moveDown() {
        synchronized (ListScroller.entries) {
            final int nextIndex = this.nextIndex(ListScroller.selectedIndex);
            if (nextIndex == ListScroller.selectedIndex) {
                return;
            }
            ListScroller.selectedIndex = nextIndex;
            // Running height from topIndex, with the selected type-1 row counted at
            // selectedHeight. Example: viewHeight 100, offset 0, five 13-pixel rows and then the
            // selected row give 65 + 25 = 90, which fits; a sixth 13-pixel row first would give
            // 103, so the view scrolls.
            int n = 0;
            // whether the new selection still fits below the current top row
            boolean b = false;
            // nextIndex skips rows hidden under enabled headers, so only visible rows add height.
            for (int i = ListScroller.topIndex; i < ListScroller.entries.size(); i = this.nextIndex(i)) {
                if (this.getEntry(i).elementType == 0) {
                    n += ListScroller.rowHeight;
                }
                else if (this.getEntry(i).elementType == 1) {
                    if (i == ListScroller.selectedIndex) {
                        n += ListScroller.selectedHeight;
                    }
                    else {
                        n += ListScroller.rowHeight;
                    }
                }
                else if (this.getEntry(i).elementType == 8) {
                    n += ListScroller.groupHeight;
                }
                else if (this.getEntry(i).elementType == 6) {
                    n += ListScroller.sectionHeight;
                }
                else if (this.getEntry(i).elementType == 7) {
                    n += ListScroller.footerHeight;
                }
                if (ListScroller.selectedIndex == i) {
                    b = (n - ListScroller.scrollOffset <= ListScroller.viewHeight);
                    break;
                }
                // Reaching the end of the list without meeting the selection counts as fitting.
                if (i == this.nextIndex(i)) {
                    b = true;
                    break;
                }
            }
            if (b) {
                this.layoutDownward(true);
            }
            else {
                // The selection becomes the bottom row; layoutUpward then finds the top row and
                // the offset that hides the overflow.
                ListScroller.bottomIndex = ListScroller.selectedIndex;
                this.layoutUpward(true);
            }
            this.wakeUpdater();
        }
    }
    
    /**
     * synchronized because notify needs this object's monitor, the same one run() waits on. The
     * updater is woken only for a type-1 selection while MainCanvas.currentScreen is 10; any other
     * selection just leaves the scroll stopped.
     */
    private synchronized void wakeUpdater() {
        this.stopScroll();
        if (this.getEntry(ListScroller.selectedIndex).elementType == 1 && MainCanvas.currentScreen == 10) {
            try {
                this.notify();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Re-runs the layout from whichever end anchors the selection: from the bottom when the
     * selection is the bottom row, else from the top. false counts the selected type-1 row at
     * selectedHeight, the height it has while its title scrolls.
     */
    public final void scrollUp() {
        if (ListScroller.selectedIndex == ListScroller.bottomIndex) {
            this.layoutUpward(false);
        }
        else {
            this.layoutDownward(false);
        }
    }
    
    /**
     * Same anchoring as scrollUp, but true measures the selected row at rowHeight.
     */
    public final void scrollDown() {
        if (ListScroller.selectedIndex == ListScroller.bottomIndex) {
            this.layoutUpward(true);
        }
        else {
            this.layoutDownward(true);
        }
    }
    
    /**
     * Walks up from bottomIndex through visible rows, adding heights, and moves topIndex up one
     * row at a time until the sum passes viewHeight or row 0 is reached. b true counts the
     * selected type-1 row at rowHeight instead of selectedHeight. When everything fits,
     * scrollOffset keeps whatever value it had, so callers clear it first where that matters.
     */
    private void layoutUpward(final boolean b) {
        int n = 0;
        for (int i = ListScroller.bottomIndex; i >= 0 && n <= ListScroller.viewHeight; i = this.previousIndex(i)) {
            if (this.getEntry(i).elementType == 0) {
                n += ListScroller.rowHeight;
            }
            else if (this.getEntry(i).elementType == 1) {
                if (i == ListScroller.selectedIndex && !b) {
                    n += ListScroller.selectedHeight;
                }
                else {
                    n += ListScroller.rowHeight;
                }
            }
            else if (this.getEntry(i).elementType == 8) {
                n += ListScroller.groupHeight;
            }
            else if (this.getEntry(i).elementType == 6) {
                n += ListScroller.sectionHeight;
            }
            else if (this.getEntry(i).elementType == 7) {
                n += ListScroller.footerHeight;
            }
            // Every row reached becomes the top, so the loop stops with topIndex on the highest
            // row that still shows, even partly.
            ListScroller.topIndex = i;
            if (n > ListScroller.viewHeight) {
                // The overflow is hidden above the view. Example: viewHeight 60 and rows of 25,
                // 13, 13 and 13 pixels from the bottom give 64, so scrollOffset is 4 and the
                // fourth row shows all but its top 4 pixels.
                ListScroller.scrollOffset = n - ListScroller.viewHeight;
                break;
            }
            // previousIndex only returns its argument at row 0, so this ends the walk when the
            // whole list fits.
            if (i == this.previousIndex(i)) {
                break;
            }
        }
    }
    
    /**
     * Walks down from topIndex, adding heights, while the rows so far still reach no lower than
     * the view's bottom edge after subtracting scrollOffset, and records the last row visited as
     * bottomIndex. b has the same meaning as in layoutUpward. The check is made before each row is
     * added, so the final row may be cut off. Example: viewHeight 60, offset 0, fixed rows of 29,
     * 13 and 17 sum to 59, which is still under the limit, so the next 13-pixel header is added
     * (72) and becomes bottomIndex.
     */
    private void layoutDownward(final boolean b) {
        int n = 0;
        for (int i = ListScroller.topIndex; i < ListScroller.entries.size() && n - ListScroller.scrollOffset <= ListScroller.viewHeight; ++i) {
            if (this.getEntry(i).elementType == 0) {
                n += ListScroller.rowHeight;
                final int nextIndex;
                // An unchanged index from nextIndex means this header, with any rows it hides,
                // ends the list.
                if ((nextIndex = this.nextIndex(i)) == i) {
                    if (n - ListScroller.scrollOffset <= ListScroller.viewHeight) {
                        // This early return skips the scrollOffset reset at the end of the method.
                        ListScroller.bottomIndex = i;
                        return;
                    }
                }
                else {
                    // Set to nextIndex - 1 so the loop's ++i lands on the first row after an
                    // enabled header's hidden rows; for a header that hides nothing this leaves i
                    // unchanged.
                    i = nextIndex - 1;
                }
            }
            else if (this.getEntry(i).elementType == 1) {
                if (i == ListScroller.selectedIndex && !b) {
                    n += ListScroller.selectedHeight;
                }
                else {
                    n += ListScroller.rowHeight;
                }
            }
            else if (this.getEntry(i).elementType == 8) {
                n += ListScroller.groupHeight;
            }
            else if (this.getEntry(i).elementType == 6) {
                n += ListScroller.sectionHeight;
            }
            else if (this.getEntry(i).elementType == 7) {
                n += ListScroller.footerHeight;
            }
            ListScroller.bottomIndex = i;
        }
        // A selection that is the top row is always shown whole.
        if (ListScroller.selectedIndex == ListScroller.topIndex) {
            ListScroller.scrollOffset = 0;
        }
    }
    
    /**
     * Returns the visible row above n. The fixed rows are handled by type: types 6 and 8 go to 0
     * and type 7 to 1, so the walk from row 2 runs 2, 1, 0 and row 0 maps to itself. Otherwise it
     * steps back over type-1 rows with state 1. Example: header at 3, state-1 rows at 4 and 5,
     * from row 6 the result is 3; from a first header at 3, row 2 is type 7, so the result is 2.
     */
    private int previousIndex(int n) {
        if (this.getEntry(n).elementType == 6 || this.getEntry(n).elementType == 8) {
            return 0;
        }
        if (this.getEntry(n).elementType == 7) {
            return 1;
        }
        if (this.getEntry(n - 1).elementType == 1) {
            while (this.getEntry(n - 1).elementType == 1 && this.getEntry(n - 1).state == 1) {
                --n;
            }
        }
        return n - 1;
    }
    
    /**
     * Returns the visible row after n, or n itself at the end of the list. An enabled type-0
     * header jumps over its depth rows. Example: header at 3 with depth 2 in an 8-row list gives
     * 6; in a 6-row list the hidden rows reach the end, so 3 comes back.
     */
    private int nextIndex(final int n) {
        // Callers already hold this lock; Java monitors are reentrant, so taking it again here
        // does not block.
        synchronized (ListScroller.entries) {
            if (n == ListScroller.entries.size() - 1) {
                return n;
            }
            int n2 = n;
            if (this.getEntry(n).elementType == 0 && this.getEntry(n).enabled) {
                final int n3;
                if ((n3 = n + this.getEntry(n).depth) == ListScroller.entries.size() - 1) {
                    return n;
                }
                n2 = n3;
            }
            return n2 + 1;
        }
    }
    
    /**
     * Removes a row found by findIndex, keeps topIndex and selectedIndex within the list, and lays
     * out again; a row that findIndex cannot find leaves everything unchanged.
     */
    public final void removeEntry(final FormElement obj) {
        synchronized (ListScroller.entries) {
            final int index;
            if ((index = this.findIndex(obj)) != -1) {
                // A type-1 row under a header lowers that header's count with adjustDepth(1, 1),
                // the call insertEntry also uses to take back its own increment. The probe is
                // built the way deserializeGroup builds a header, so findIndex matches the header
                // with the same sizeLimit.
                if (obj.elementType == 1 && obj.sizeLimit > 0) {
                    this.getEntry(this.findIndex(new FormElement("", obj.sizeLimit, false, 0))).adjustDepth(1, 1);
                }
                ListScroller.entries.removeElementAt(index);
                // A removal above the top row moves topIndex back one visible row.
                if (index < ListScroller.topIndex) {
                    ListScroller.topIndex = this.previousIndex(ListScroller.topIndex);
                }
                // If the selection is now past the end it steps back one; otherwise a removal
                // above it moves it back one visible row.
                if (ListScroller.selectedIndex > ListScroller.entries.size() - 1) {
                    --ListScroller.selectedIndex;
                }
                else if (index < ListScroller.selectedIndex) {
                    ListScroller.selectedIndex = this.previousIndex(ListScroller.selectedIndex);
                }
                // Keeps topIndex inside the shorter list.
                if (ListScroller.topIndex > ListScroller.entries.size() - 1) {
                    --ListScroller.topIndex;
                }
                this.layoutDownward(false);
            }
        }
    }
    
    /**
     * Inserts a row at its sorted place, replacing a row with the same tagCode where one sits at
     * that place. b true makes the new row the top and the selection. b2 false sets a target
     * header's enabled to false and writes attribute 70 as "0" on its current rows. Rows of any
     * type other than 0 or 1 go in at index 0.
     */
    public final void insertEntry(final FormElement formElement, final boolean b, final boolean b2) {
        synchronized (ListScroller.entries) {
            // Insertion position; every branch below only moves it forward.
            int n = 0;
            // A header goes before the first header whose text is equal or greater, ignoring case,
            // or at the end; "beta" lands after "Alpha" and before "delta".
            if (formElement.elementType == 0) {
                while (n < ListScroller.entries.size()) {
                    if (this.getEntry(n).elementType == 0 && this.getEntry(n).text.toLowerCase().compareTo(formElement.text.toLowerCase()) >= 0) {
                        break;
                    }
                    ++n;
                }
            }
            else if (formElement.elementType == 1) {
                // sizeLimit -1 marks a type-1 row under no header; these sit above the first
                // header.
                if (formElement.sizeLimit == -1) {
                    // Rows not at level 99 are sorted by label ahead of any level-99 rows. The
                    // scan stops at the first header or level-99 row. A row with the same tagCode
                    // is removed only when it sits exactly at the insertion point.
                    if (formElement.level != 99) {
                        while (n < ListScroller.entries.size()) {
                            if (this.getEntry(n).elementType == 1 && this.getEntry(n).label.toLowerCase().compareTo(formElement.label.toLowerCase()) >= 0) {
                                if (this.getEntry(n).tagCode == formElement.tagCode) {
                                    ListScroller.entries.removeElementAt(n);
                                    break;
                                }
                                break;
                            }
                            else if (this.getEntry(n).elementType == 0 || this.getEntry(n).level == 99) {
                                break;
                            }
                            ++n;
                        }
                    }
                    else {
                        // A level-99 row first skips to the first header or level-99 row, then is
                        // sorted among the type-1 rows that follow, before the first header.
                        while (n <= ListScroller.entries.size() - 1) {
                            if (this.getEntry(n).elementType == 0 || (this.getEntry(n).elementType == 1 && this.getEntry(n).level == 99)) {
                                break;
                            }
                            ++n;
                        }
                        while (n < ListScroller.entries.size() && this.getEntry(n).elementType != 0) {
                            if (this.getEntry(n).elementType == 1 && this.getEntry(n).label.toLowerCase().compareTo(formElement.label.toLowerCase()) >= 0) {
                                if (this.getEntry(n).tagCode == formElement.tagCode) {
                                    ListScroller.entries.removeElementAt(n);
                                    break;
                                }
                                break;
                            }
                            else {
                                ++n;
                            }
                        }
                    }
                }
                else {
                    // A row with a header is placed under the header whose sizeLimit matches; if
                    // no header matches, n reaches the list size and the row is appended at the
                    // end.
                    while (n < ListScroller.entries.size()) {
                        if (this.getEntry(n).elementType == 0 && this.getEntry(n).sizeLimit == formElement.sizeLimit) {
                            final int n2 = n;
                            // Done before the count grows, so only the header's existing rows get
                            // attribute 70.
                            if (!b2) {
                                this.getEntry(n).enabled = false;
                                this.markChildren(0, n);
                            }
                            // Count goes up by one; if it is now 1 the header had no rows, and the
                            // new one goes straight after it.
                            this.getEntry(n).adjustDepth(0, 1);
                            if (this.getEntry(n).depth == 1) {
                                ++n;
                                break;
                            }
                            ++n;
                            // Rows not at level 99 are sorted by label right under the header,
                            // ahead of its level-99 rows. A same-tag row at the insertion point is
                            // removed, and adjustDepth(1, 1) takes back the increment so the count
                            // ends unchanged.
                            if (formElement.level != 99) {
                                while (n <= ListScroller.entries.size() - 1 && this.getEntry(n).elementType == 1 && this.getEntry(n).level != 99) {
                                    if (this.getEntry(n).label.toLowerCase().compareTo(formElement.label.toLowerCase()) < 0) {
                                        ++n;
                                    }
                                    else {
                                        if (this.getEntry(n).tagCode == formElement.tagCode) {
                                            ListScroller.entries.removeElementAt(n);
                                            this.getEntry(n2).adjustDepth(1, 1);
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            // A level-99 row skips the header's other rows first, then is sorted
                            // among the type-1 rows that follow.
                            while (n <= ListScroller.entries.size() - 1 && this.getEntry(n).elementType == 1 && this.getEntry(n).level != 99) {
                                ++n;
                            }
                            while (n <= ListScroller.entries.size() - 1 && this.getEntry(n).elementType == 1) {
                                if (this.getEntry(n).label.toLowerCase().compareTo(formElement.label.toLowerCase()) < 0) {
                                    ++n;
                                }
                                else {
                                    if (this.getEntry(n).tagCode == formElement.tagCode) {
                                        ListScroller.entries.removeElementAt(n);
                                        this.getEntry(n2).adjustDepth(1, 1);
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        else {
                            ++n;
                        }
                    }
                }
            }
            ListScroller.entries.insertElementAt(formElement, n);
            // Rows at or after n have moved down one, so topIndex and selectedIndex are advanced
            // with nextIndex when the insertion was at or above them.
            if (!b) {
                if (n <= ListScroller.topIndex) {
                    ListScroller.topIndex = this.nextIndex(ListScroller.topIndex);
                }
                if (n <= ListScroller.selectedIndex) {
                    ListScroller.selectedIndex = this.nextIndex(ListScroller.selectedIndex);
                }
                this.layoutDownward(false);
            }
            else {
                // The new row is placed at the top and selected.
                ListScroller.topIndex = n;
                ListScroller.selectedIndex = n;
                this.layoutDownward(false);
            }
        }
    }
    
    /**
     * Sets attribute 55 on the canvas's selected header to s, then takes the header and its rows
     * out and puts them back through insertEntry so they are ordered after the change. The header
     * is selected and placed at the top afterwards.
     */
    public final void updateFromText(final String s) {
        synchronized (ListScroller.entries) {
            this.owner.selectedGroup.setAttribute(55, s);
            final int index;
            final int n = index = this.findIndex(this.owner.selectedGroup);
            // The rows are copied first, because each removeEntry shifts indices and lowers the
            // header's count.
            final Vector<FormElement> vector = new Vector<FormElement>();
            if (this.owner.selectedGroup.depth > 0) {
                for (int i = index + 1; i <= index + this.owner.selectedGroup.depth; ++i) {
                    vector.addElement(this.getEntry(i));
                }
                // Removal runs from the last row back, so the indices still to be removed stay
                // valid; a header at 5 with depth 3 loses 8, 7 and 6.
                int j = n + this.owner.selectedGroup.depth;
                while (j > n) {
                    this.removeEntry(this.getEntry(j));
                    --j;
                }
            }
            this.removeEntry(this.owner.selectedGroup);
            // Each reinsertion passes b true and so moves the top and the selection; they are set
            // back to the header once all rows are in.
            this.insertEntry(this.owner.selectedGroup, true, this.owner.selectedGroup.enabled);
            for (int k = 0; k < vector.size(); ++k) {
                this.insertEntry(vector.elementAt(k), true, this.owner.selectedGroup.enabled);
            }
            ListScroller.topIndex = ListScroller.selectedIndex = this.indexOfGroup(this.owner.selectedGroup.sizeLimit);
            this.layoutDownward(false);
        }
    }
    
    /**
     * Updates the first type-1 row with tagCode n. Any of i, j, k, l and m that is not -1 is
     * stored as decimal text in attributes 58, 60, 76, 78 and 80. The method then picks one status
     * byte for the row, reports it to the canvas, and removes the row or re-sorts it. Only that
     * first matching row is touched; if none exists nothing changes.
     */
    public final void updateEntry(final int n, final int i, final int j, final int k, final int l, final int m) {
        synchronized (ListScroller.entries) {
            ListScroller.currentEntry = null;
            int n2 = 0;
            while (true) {
                while (n2 < ListScroller.entries.size()) {
                    if (this.getEntry(n2).elementType != 1 || this.getEntry(n2).tagCode != n) {
                        ++n2;
                    }
                    else {
                        ListScroller.currentEntry = this.getEntry(n2);
                        if (i != -1) {
                            ListScroller.currentEntry.setAttribute(58, new StringBuffer().append(i).toString());
                        }
                        if (j != -1) {
                            ListScroller.currentEntry.setAttribute(60, new StringBuffer().append(j).toString());
                        }
                        if (k != -1) {
                            ListScroller.currentEntry.setAttribute(76, new StringBuffer().append(k).toString());
                        }
                        if (l != -1) {
                            ListScroller.currentEntry.setAttribute(78, new StringBuffer().append(l).toString());
                        }
                        if (m != -1) {
                            ListScroller.currentEntry.setAttribute(80, new StringBuffer().append(m).toString());
                        }
                        // Priority order: description/flags, caption/alignment, iconName/style,
                        // hrefTarget/mode, subtitle/kind. The first pass takes the first pair with
                        // a non-null field and a status other than 99; the second takes the first
                        // non-null field's status even when it is 99. Example: description set
                        // with flags 99 and caption set with alignment 3 gives 3.
                        byte b3 = 99;
                        if (ListScroller.currentEntry.description != null && ListScroller.currentEntry.flags != 99) {
                            b3 = ListScroller.currentEntry.flags;
                        }
                        else if (ListScroller.currentEntry.caption != null && ListScroller.currentEntry.alignment != 99) {
                            b3 = ListScroller.currentEntry.alignment;
                        }
                        else if (ListScroller.currentEntry.iconName != null && ListScroller.currentEntry.style != 99) {
                            b3 = ListScroller.currentEntry.style;
                        }
                        else if (ListScroller.currentEntry.hrefTarget != null && ListScroller.currentEntry.mode != 99) {
                            b3 = ListScroller.currentEntry.mode;
                        }
                        else if (ListScroller.currentEntry.subtitle != null && ListScroller.currentEntry.kind != 99) {
                            b3 = ListScroller.currentEntry.kind;
                        }
                        else if (ListScroller.currentEntry.description != null) {
                            b3 = ListScroller.currentEntry.flags;
                        }
                        else if (ListScroller.currentEntry.caption != null) {
                            b3 = ListScroller.currentEntry.alignment;
                        }
                        else if (ListScroller.currentEntry.iconName != null) {
                            b3 = ListScroller.currentEntry.style;
                        }
                        else if (ListScroller.currentEntry.hrefTarget != null) {
                            b3 = ListScroller.currentEntry.mode;
                        }
                        else if (ListScroller.currentEntry.subtitle != null) {
                            b3 = ListScroller.currentEntry.kind;
                        }
                        // The chosen status goes both to the canvas and into attribute 69.
                        this.owner.updateContactStatus(n, b3);
                        ListScroller.currentEntry.setAttribute(69, new StringBuffer().append((int)b3).toString());
                        final boolean b4 = n2 == ListScroller.selectedIndex;
                        // A row with no hint, no description and status 99, but with at least one
                        // of the other four fields set, is dropped.
                        if (ListScroller.currentEntry.hint == null && ListScroller.currentEntry.description == null && b3 == 99 && (ListScroller.currentEntry.caption != null || ListScroller.currentEntry.iconName != null || ListScroller.currentEntry.subtitle != null || ListScroller.currentEntry.hrefTarget != null)) {
                            this.removeEntry(this.getEntry(n2));
                            break;
                        }
                        // Otherwise it is removed and reinserted so it re-sorts; b4 keeps it at
                        // the top and selected if it was selected, and b2 follows whether its
                        // state is 1.
                        this.removeEntry(this.getEntry(n2));
                        this.insertEntry(ListScroller.currentEntry, b4, ListScroller.currentEntry.state == 1);
                        break;
                    }
                }
                // Reached after the first match or when no row has the tag.
                return;
            }
        }
    }
    
    /**
     * Sets attribute 2 on the first type-1 row with tag n and writes that row to store "31".
     * Attribute 2 is the one deserialize fills from the title slot. A null s becomes the text
     * "null" through StringBuffer.append. No layout or repaint is requested.
     */
    public final void setEntryText(final int n, final String s) {
        synchronized (ListScroller.entries) {
            ListScroller.currentEntry = null;
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 1 && this.getEntry(i).tagCode == n) {
                    (ListScroller.currentEntry = this.getEntry(i)).setAttribute(2, new StringBuffer().append(s).toString());
                    saveEntry(ListScroller.currentEntry);
                    break;
                }
            }
        }
    }
    
    /**
     * Like setEntryText, but for attribute 90, the one deserialize fills from the slot serialize
     * writes from extra.
     */
    public final void setEntryStatus(final int n, final String s) {
        synchronized (ListScroller.entries) {
            ListScroller.currentEntry = null;
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 1 && this.getEntry(i).tagCode == n) {
                    (ListScroller.currentEntry = this.getEntry(i)).setAttribute(90, new StringBuffer().append(s).toString());
                    saveEntry(ListScroller.currentEntry);
                    break;
                }
            }
        }
    }
    
    /**
     * Replaces all rows with the three fixed rows: type 8 at 0, type 6 at 1 and type 7 at 2. paint
     * and previousIndex find these rows by index and type. scrollOffset is left as it was.
     */
    public static void reset() {
        synchronized (ListScroller.entries) {
            ListScroller.entries.removeAllElements();
            final FormElement formElement = new FormElement();
            formElement.elementType = 8;
            ListScroller.entries.addElement(formElement);
            final FormElement formElement2 = new FormElement();
            formElement2.elementType = 6;
            ListScroller.entries.addElement(formElement2);
            final FormElement formElement3 = new FormElement();
            formElement3.elementType = 7;
            ListScroller.entries.addElement(formElement3);
            // Top and selection at row 0, bottom at row 2.
            ListScroller.bottomIndex = (ListScroller.topIndex = (ListScroller.selectedIndex = 0)) + 2;
        }
    }
    
    /**
     * Writes the decimal text of attribute as attribute 70 on the depth rows right after row n; a
     * depth of 0 writes nothing.
     */
    private void markChildren(final int attribute, final int n) {
        synchronized (ListScroller.entries) {
            String string = new StringBuffer().append(attribute).toString();
            for (int i = this.getEntry(n).depth, j = n + 1; i > 0; --i) {
                this.getEntry(j).setAttribute(70, string);
                ++j;
            }
        }
    }
    
    /**
     * For n from 1 to 4, sets attribute 60, 76, 78 or 80 to "99" on every member whose caption,
     * iconName, subtitle or hrefTarget is non-null. Each such member is then removed, and
     * reinserted unless it has no description, no hint, and the flag below is set for it. Any other n
     * changes nothing but still moves top and selection to row 0.
     */
    public final void applyFlagToType(final int n) {
        synchronized (ListScroller.entries) {
            // Matching rows are collected first, because removeEntry and insertEntry shift indices
            // while the loop below runs.
            final Vector<FormElement> vector = new Vector<FormElement>();
            short n2 = 0;
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 1) {
                    if (n == 1 && this.getEntry(i).caption != null) {
                        vector.addElement(this.getEntry(i));
                    }
                    else if (n == 2 && this.getEntry(i).iconName != null) {
                        vector.addElement(this.getEntry(i));
                    }
                    else if (n == 3 && this.getEntry(i).subtitle != null) {
                        vector.addElement(this.getEntry(i));
                    }
                    else if (n == 4 && this.getEntry(i).hrefTarget != null) {
                        vector.addElement(this.getEntry(i));
                    }
                }
            }
            // set when the current member belongs to this list only
            boolean onlyInThisList = false;
            // The attribute key and the flag are reset for each row.
            for (int j = 0; j < vector.size(); ++j, n2 = 0, onlyInThisList = false) {
                final FormElement formElement = vector.elementAt(j);
                if (n == 1) {
                    n2 = 60;
                    if (formElement.subtitle == null && formElement.iconName == null && formElement.hrefTarget == null) {
                        onlyInThisList = true;
                    }
                }
                else if (n == 2) {
                    n2 = 76;
                    if (formElement.subtitle == null && formElement.caption == null && formElement.hrefTarget == null) {
                        onlyInThisList = true;
                    }
                }
                else if (n == 3) {
                    n2 = 78;
                    if (formElement.iconName == null && formElement.caption == null && formElement.hrefTarget == null) {
                        onlyInThisList = true;
                    }
                }
                else if (n == 4) {
                    n2 = 80;
                    if (formElement.iconName == null && formElement.caption == null && formElement.subtitle == null) {
                        onlyInThisList = true;
                    }
                }
                formElement.setAttribute(n2, "99");
                if (formElement.description == null && formElement.hint == null && onlyInThisList) {
                    this.removeEntry(formElement);
                }
                else {
                    this.removeEntry(formElement);
                    // Attribute 69 is rebuilt from "99": flags when a description exists, then,
                    // for level-99 rows, each non-null caption, iconName, hrefTarget or subtitle
                    // overrides in that order, so the last one wins. Example: caption and subtitle
                    // both set at level 99 gives kind.
                    formElement.setAttribute(69, "99");
                    if (formElement.description != null) {
                        formElement.setAttribute(69, new StringBuffer().append(formElement.flags).toString());
                    }
                    if (formElement.caption != null && formElement.level == 99) {
                        formElement.setAttribute(69, new StringBuffer().append(formElement.alignment).toString());
                    }
                    if (formElement.iconName != null && formElement.level == 99) {
                        formElement.setAttribute(69, new StringBuffer().append(formElement.style).toString());
                    }
                    if (formElement.hrefTarget != null && formElement.level == 99) {
                        formElement.setAttribute(69, new StringBuffer().append(formElement.mode).toString());
                    }
                    if (formElement.subtitle != null && formElement.level == 99) {
                        formElement.setAttribute(69, new StringBuffer().append(formElement.kind).toString());
                    }
                    // b false only shifts the indices; the method then resets the top and the
                    // selection to row 0 anyway.
                    this.insertEntry(formElement, false, formElement.state == 1);
                }
            }
            ListScroller.selectedIndex = 0;
            ListScroller.topIndex = 0;
            this.layoutDownward(false);
        }
    }
    
    /**
     * Linear scan that includes rows hidden under enabled headers; returns the first type-1 match
     * or -1.
     */
    public final int indexOfId(final int tagCode) {
        synchronized (ListScroller.entries) {
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 1 && this.getEntry(i).tagCode == tagCode) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Exact, case-sensitive label match on type-1 rows; rows with a null label are skipped.
     */
    public final int indexOfName(final String anotherString) {
        synchronized (ListScroller.entries) {
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 1 && this.getEntry(i).label != null && this.getEntry(i).label.compareTo(anotherString) == 0) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Returns the first header with the given sizeLimit, or -1.
     */
    public final int indexOfGroup(final int sizeLimit) {
        synchronized (ListScroller.entries) {
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 0 && this.getEntry(i).sizeLimit == sizeLimit) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Finds a row's index by identity keys, not by reference. Rows with sizeLimit -1 are matched
     * by tagCode before the first header. Other type-1 rows are matched by tagCode among the rows
     * right after the header with their sizeLimit. Headers are matched by sizeLimit.
     */
    private int findIndex(final FormElement formElement) {
        synchronized (ListScroller.entries) {
            // Rows without a header sit above every header, so the search ends at the first header
            // it meets.
            if (formElement.sizeLimit == -1) {
                for (int i = 0; i < ListScroller.entries.size(); ++i) {
                    if (this.getEntry(i).elementType == 1 && this.getEntry(i).tagCode == formElement.tagCode) {
                        return i;
                    }
                    else if (this.getEntry(i).elementType == 0) {
                        return -1;
                    }
                }
                return -1;
            }
            for (int i = 0; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 0) {
                    if (formElement.elementType == 1) {
                        if (this.getEntry(i).sizeLimit != formElement.sizeLimit) {
                            continue;
                        }
                        ++i;
                        while (i < ListScroller.entries.size() && this.getEntry(i).elementType == 1) {
                            if (this.getEntry(i).tagCode == formElement.tagCode) {
                                return i;
                            }
                            ++i;
                        }
                    }
                    else {
                        // Types other than 0 and 1 are never found through a header and return -1.
                        if (formElement.elementType != 0) {
                            continue;
                        }
                        if (this.getEntry(i).sizeLimit == formElement.sizeLimit) {
                            return i;
                        }
                        continue;
                    }
                }
            }
            return -1;
        }
    }
    
    public static int getSelectedIndex() {
        return ListScroller.selectedIndex;
    }
    
    /**
     * Builds a new Vector on each call and also stores it in the public static groupList; the scan
     * starts at 1 because row 0 is the fixed type-8 row.
     */
    public final Vector getGroups() {
        synchronized (ListScroller.entries) {
            ListScroller.groupList = new Vector();
            for (int i = 1; i < ListScroller.entries.size(); ++i) {
                if (this.getEntry(i).elementType == 0) {
                    ListScroller.groupList.addElement(this.getEntry(i));
                }
            }
            return ListScroller.groupList;
        }
    }
    
    /**
     * Does not lock entries; an index out of range makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public static FormElement getEntry(final int index) {
        return (FormElement) ListScroller.entries.elementAt(index);
    }
    
    /**
     * Sets enabled on the selected row, then writes attribute 70 as 1 or 0 on the rows under row n
     * and lays out again. If n is the last row or beyond, it returns false right after setting the
     * flag, without touching children or layout.
     */
    public final boolean advanceSelection(final boolean enabled, final int n) {
        synchronized (ListScroller.entries) {
            this.getEntry(ListScroller.selectedIndex).enabled = enabled;
            if (ListScroller.entries.size() <= n + 1) {
                return false;
            }
            this.markChildren(enabled ? 1 : 0, n);
            this.layoutDownward(false);
            return true;
        }
    }
    
    /**
     * Draws rows topIndex to bottomIndex. b true is a partial repaint that only refreshes the
     * selected type-1 row's scrolling title line and returns at once for any other selection.
     * Heights still add up for every row, so the selected row's y position matches the full
     * repaint.
     */
    public final void paint(final Graphics graphics, final boolean b) {
        synchronized (ListScroller.entries) {
            if (b) {
                if (this.getEntry(ListScroller.selectedIndex).elementType != 1) {
                    return;
                }
            }
            else if (!this.scrolling && this.timer == null) {
                this.wakeUpdater();
            }
            // n walks the rows; n2 is the y offset of the current row below drawY.
            int n = ListScroller.topIndex;
            int n2 = 0;
            this.leftX = 2;
            // Starting scrollOffset above the top edge shows only the lower part of the top row.
            this.drawY = MainCanvas.headerHeight + 2 - ListScroller.scrollOffset;
            if (!b) {
                Resources.beginFrame(graphics, 0, MainCanvas.headerHeight, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
                // Some fixed rows are on screen when the top row is 0, 1 or 2; the gradient and
                // image are drawn only for the part still shown.
                if (n < 3) {
                    // Clip height adds scrollOffset so the gradient is not cut short when the
                    // block starts above the view.
                    graphics.setClip(2, MainCanvas.headerHeight + 2, MainCanvas.screenWidth - 4, ListScroller.totalHeight + ListScroller.scrollOffset);
                    if (ListScroller.backgroundColors != null) {
                        if (n == 0) {
                            for (int i = 0; i < ListScroller.totalHeight; ++i) {
                                graphics.setColor(ListScroller.backgroundColors[i]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                        else if (n == 1) {
                            for (int j = ListScroller.groupHeight; j < ListScroller.totalHeight; ++j) {
                                graphics.setColor(ListScroller.backgroundColors[j]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                        else if (n == 2) {
                            for (int k = ListScroller.groupHeight + ListScroller.sectionHeight; k < ListScroller.totalHeight; ++k) {
                                graphics.setColor(ListScroller.backgroundColors[k]);
                                graphics.drawLine(this.leftX, this.drawY, MainCanvas.screenWidth - 4 + 1, this.drawY);
                                ++this.drawY;
                            }
                        }
                    }
                    Image img = null;
                    int n3 = 0;
                    // The anchor from int 75 is used as a MIDP Graphics anchor: 40 is
                    // BOTTOM|RIGHT, 36 BOTTOM|LEFT, 24 TOP|RIGHT, 20 TOP|LEFT and 3
                    // HCENTER|VCENTER. For the bottom anchors n3 is the height of the fixed rows
                    // still drawn, which puts the image on their lower edge.
                    if ((img = Resources.getImage(74)) != null) {
                        if (n == 0) {
                            n3 = ListScroller.totalHeight;
                        }
                        else if (n == 1) {
                            n3 = ListScroller.totalHeight - ListScroller.groupHeight;
                        }
                        else if (n == 2) {
                            n3 = ListScroller.totalHeight - ListScroller.groupHeight - ListScroller.sectionHeight;
                        }
                        if (Resources.getInt(75) == 40) {
                            if (n == 0) {
                                n3 = ListScroller.totalHeight;
                            }
                            else if (n == 1) {
                                n3 = ListScroller.totalHeight - ListScroller.groupHeight;
                            }
                            else if (n == 2) {
                                n3 = ListScroller.totalHeight - ListScroller.groupHeight - ListScroller.sectionHeight;
                            }
                            graphics.drawImage(img, MainCanvas.screenWidth - 2, MainCanvas.headerHeight + 2 - ListScroller.scrollOffset + n3, Resources.getInt(75));
                        }
                        else if (Resources.getInt(75) == 36) {
                            if (n == 0) {
                                n3 = ListScroller.totalHeight;
                            }
                            else if (n == 1) {
                                n3 = ListScroller.totalHeight - ListScroller.groupHeight;
                            }
                            else if (n == 2) {
                                n3 = ListScroller.totalHeight - ListScroller.groupHeight - ListScroller.sectionHeight;
                            }
                            graphics.drawImage(img, 2, MainCanvas.headerHeight + 2 - ListScroller.scrollOffset + n3, Resources.getInt(75));
                        }
                        else if (Resources.getInt(75) == 24) {
                            if (n == 0) {
                                n3 = 0;
                            }
                            else if (n == 1) {
                                n3 = ListScroller.groupHeight;
                            }
                            else if (n == 2) {
                                n3 = ListScroller.groupHeight + ListScroller.sectionHeight;
                            }
                            graphics.drawImage(img, MainCanvas.screenWidth - 2, MainCanvas.headerHeight + 2 - ListScroller.scrollOffset + n3, Resources.getInt(75));
                        }
                        else if (Resources.getInt(75) == 20) {
                            if (n == 0) {
                                n3 = 0;
                            }
                            else if (n == 1) {
                                n3 = ListScroller.groupHeight;
                            }
                            else if (n == 2) {
                                n3 = ListScroller.groupHeight + ListScroller.sectionHeight;
                            }
                            graphics.drawImage(img, 2, MainCanvas.headerHeight + 2 - ListScroller.scrollOffset + n3, Resources.getInt(75));
                        }
                        else if (Resources.getInt(75) == 3) {
                            if (n == 0) {
                                n3 = ListScroller.totalHeight / 2;
                            }
                            else if (n == 1) {
                                n3 = (ListScroller.totalHeight - ListScroller.groupHeight) / 2;
                            }
                            else if (n == 2) {
                                n3 = ListScroller.footerHeight / 2;
                            }
                            graphics.drawImage(img, MainCanvas.screenWidth / 2 + 2, MainCanvas.headerHeight + 2 - ListScroller.scrollOffset + n3, Resources.getInt(75));
                        }
                    }
                }
                // Clip goes back to the whole list area, and drawY is reset because the gradient
                // loop moved it.
                graphics.setClip(2, MainCanvas.headerHeight + 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - MainCanvas.headerHeight - 4);
                this.drawY = MainCanvas.headerHeight + 2 - ListScroller.scrollOffset;
            }
            while (n <= ListScroller.bottomIndex) {
                if (this.getEntry(n).elementType == 0) {
                    if (!b) {
                        this.drawGroup(graphics, this.leftX, this.drawY + n2, n == ListScroller.selectedIndex, this.getEntry(n).text, this.getEntry(n).enabled, this.getEntry(n).depth, this.getEntry(n).sizeLimit, n);
                    }
                    // An enabled header's hidden rows are skipped; the ++n at the end of the loop
                    // steps past the last of them.
                    if (this.getEntry(n).depth > 0 && this.getEntry(n).enabled) {
                        n += this.getEntry(n).depth;
                    }
                    n2 += ListScroller.rowHeight;
                }
                else if (this.getEntry(n).elementType == 1) {
                    final FormElement entry = this.getEntry(n);
                    // Placeholder picks the row's sprite. First the first field whose status is
                    // not 99, in the order caption, iconName, hrefTarget, subtitle, unless a
                    // description with a status other than 99 already holds it. Then, with no
                    // description, the first non-null field, with hint last. Otherwise string 181
                    // stays.
                    this.placeholder = Resources.getString(181);
                    if (entry.description == null || entry.flags == 99) {
                        if (entry.caption != null && entry.alignment != 99) {
                            this.placeholder = Resources.getString(195);
                        }
                        else if (entry.iconName != null && entry.style != 99) {
                            this.placeholder = Resources.getString(331);
                        }
                        else if (entry.hrefTarget != null && entry.mode != 99) {
                            this.placeholder = Resources.getString(136);
                        }
                        else if (entry.subtitle != null && entry.kind != 99) {
                            this.placeholder = Resources.getString(17);
                        }
                        else if (entry.description == null) {
                            if (entry.caption != null) {
                                this.placeholder = Resources.getString(195);
                            }
                            else if (entry.iconName != null) {
                                this.placeholder = Resources.getString(331);
                            }
                            else if (entry.hrefTarget != null) {
                                this.placeholder = Resources.getString(136);
                            }
                            else if (entry.subtitle != null) {
                                this.placeholder = Resources.getString(17);
                            }
                            else if (entry.hint != null) {
                                this.placeholder = Resources.getString(187);
                            }
                        }
                    }
                    // The selected row is drawn in both modes; drawItem's last flag makes a
                    // partial repaint redraw only the title line.
                    if (n == ListScroller.selectedIndex) {
                        this.drawItem(this.leftX, this.drawY + n2, true, entry.label, entry.title, entry.level, graphics, this.placeholder, entry.extra, b);
                        if (this.scrolling) {
                            n2 += ListScroller.selectedHeight;
                        }
                        else {
                            n2 += ListScroller.rowHeight;
                        }
                    }
                    else {
                        // Unselected rows are drawn only on a full repaint, with a separator line
                        // along their lower edge.
                        if (!b) {
                            this.drawItem(this.leftX, this.drawY + n2, false, entry.label, entry.title, entry.level, graphics, this.placeholder, entry.extra, false);
                            graphics.setColor(Resources.getInt(125));
                            graphics.setStrokeStyle(1);
                            graphics.drawLine(this.leftX, this.drawY + n2 + ListScroller.rowHeight, MainCanvas.screenWidth - 4, this.drawY + n2 + ListScroller.rowHeight);
                            graphics.setStrokeStyle(0);
                        }
                        n2 += ListScroller.rowHeight;
                    }
                }
                else if (this.getEntry(n).elementType == 8) {
                    if (b) {
                        n2 += ListScroller.groupHeight;
                    }
                    else {
                        final int leftX = this.leftX;
                        final int n5 = this.drawY + 4 + n2;
                        // The whole block is highlighted when row 0 is the selection.
                        if (ListScroller.selectedIndex == 0) {
                            graphics.setColor(Resources.getInt(76));
                            graphics.fillRect(leftX, n5 - 1 - 4, MainCanvas.screenWidth - 4, ListScroller.groupHeight + 1);
                        }
                        int toolbarN = 8;
                        this.drawIcon(graphics, MainCanvas.displayPicture, leftX + 4, n5);
                        // Presence status picks sprite 8, 9, 10 or 11; any other value keeps 8.
                        switch (MainCanvas.presenceStatus) {
                        case 1: {
                            toolbarN = 8;
                            break;
                        }
                        case 4: {
                            toolbarN = 9;
                            break;
                        }
                        case 3: {
                            toolbarN = 10;
                            break;
                        }
                        case 99: {
                            toolbarN = 11;
                            break;
                        }
                        }
                        Resources.drawSprite(graphics, toolbarN, leftX + 8 + MainCanvas.iconSize + 4, n5, 20);
                        graphics.setFont(Font.getFont(64, 1, 8));
                        if (ListScroller.selectedIndex == 0) {
                            graphics.setColor(Resources.getInt(77));
                        }
                        else {
                            graphics.setColor(Resources.getInt(78));
                        }
                        // First line in bold, with the text truncated to fit beside the icon and
                        // sprite.
                        graphics.drawString(MainCanvas.truncate(String.valueOf(Session.userDetails[0]) + "...", MainCanvas.screenWidth - 16 - MainCanvas.iconSize - 12, graphics), leftX + 16 + MainCanvas.iconSize + 12, n5, 20);
                        graphics.setFont(Font.getFont(64, 0, 8));
                        if (ListScroller.selectedIndex == 0) {
                            graphics.setColor(Resources.getInt(77));
                        }
                        else if (Resources.isEmpty(MainCanvas.statusMessage)) {
                            graphics.setColor(Resources.getInt(80));
                        }
                        else {
                            graphics.setColor(Resources.getInt(79));
                        }
                        // Second line sits one row lower and falls back to string 208 when the
                        // status message is empty.
                        graphics.drawString(MainCanvas.truncate(Resources.isEmpty(MainCanvas.statusMessage) ? Resources.getString(208) : MainCanvas.statusMessage, MainCanvas.screenWidth - 4 - 8 - MainCanvas.iconSize, graphics), leftX + 8 + MainCanvas.iconSize, n5 + ListScroller.rowHeight - 1, 20);
                        n2 += ListScroller.groupHeight;
                    }
                }
                else {
                    // The rows after the type-8 row are told apart by index: row 1 shows the
                    // counter and any other index the balance.
                    if (!b) {
                        if (n == 1) {
                            final int leftX2 = this.leftX;
                            final int n6 = this.drawY + n2;
                            graphics.setFont(Font.getFont(64, 0, 8));
                            if (ListScroller.selectedIndex == 1) {
                                graphics.setColor(Resources.getInt(76));
                                graphics.fillRect(leftX2, n6, MainCanvas.screenWidth - 4, ListScroller.sectionHeight + 1);
                            }
                            Resources.drawSprite(graphics, 38, leftX2 + 4, n6 + ListScroller.textOffsetY, 20);
                            if (ListScroller.selectedIndex == 1) {
                                graphics.setColor(Resources.getInt(77));
                            }
                            else {
                                graphics.setColor(Resources.getInt(81));
                            }
                            graphics.drawString(Resources.format(Resources.getString(105), String.valueOf(MainCanvas.counterValue)), leftX2 + 8 + 12, n6 + ListScroller.sectionHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
                        }
                        else {
                            final int leftX3 = this.leftX;
                            final int n7 = this.drawY + n2;
                            if (ListScroller.selectedIndex == 2) {
                                graphics.setColor(Resources.getInt(76));
                                graphics.fillRect(leftX3, n7, MainCanvas.screenWidth - 4, ListScroller.footerHeight + 1);
                            }
                            Resources.drawSprite(graphics, 40, leftX3 + 4, n7 + ListScroller.textOffsetY, 20);
                            graphics.setFont(Font.getFont(64, 0, 8));
                            if (ListScroller.selectedIndex == 2) {
                                graphics.setColor(Resources.getInt(77));
                            }
                            else {
                                graphics.setColor(Resources.getInt(81));
                            }
                            // A null balance is shown as "0.00".
                            graphics.drawString(Resources.format(Resources.getString(87), (MainCanvas.accountBalance == null) ? "0.00" : MainCanvas.accountBalance), leftX3 + 8 + 12, n7 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
                        }
                        graphics.setColor(Resources.getInt(125));
                        graphics.setStrokeStyle(1);
                        graphics.drawLine(this.leftX, this.drawY + n2, MainCanvas.screenWidth - 4, this.drawY + n2);
                        graphics.setStrokeStyle(0);
                    }
                    // Row 2 is footerHeight tall; the other fixed row is sectionHeight.
                    if (n == 2) {
                        n2 += ListScroller.footerHeight;
                    }
                    else {
                        n2 += ListScroller.sectionHeight;
                    }
                }
                ++n;
            }
            if (!b) {
                final int next = this.nextIndex(ListScroller.bottomIndex);
                // Down arrow when more rows follow bottomIndex, or when the list ends there with
                // no offset yet but its rows still overflow. Example: viewHeight 100, offset 0,
                // rows summing to 110 shows the arrow.
                if (next != ListScroller.bottomIndex || (next == ListScroller.bottomIndex && ListScroller.scrollOffset == 0 && n2 - ListScroller.scrollOffset > ListScroller.viewHeight)) {
                    Resources.drawDownArrow(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.screenHeight - 2 - 12);
                }
                // Up arrow when rows are above the top row or the top row is partly hidden.
                if (ListScroller.topIndex != 0 || (ListScroller.topIndex == 0 && ListScroller.scrollOffset != 0)) {
                    Resources.drawUpArrow(graphics, MainCanvas.screenWidth - 2 - 12, MainCanvas.headerHeight + 2);
                }
                Resources.endFrame(graphics, 0, MainCanvas.headerHeight, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
            }
        }
    }
    
    /**
     * Draws one header row at x n and y n2. b marks the selection, s is the text, b2 the enabled
     * flag, n3 the depth, n4 the sizeLimit and n5 the row index. The text is followed by a count
     * such as " (3/5)", where 5 is the depth.
     */
    private void drawGroup(final Graphics graphics, final int n, final int n2, final boolean b, final String s, final boolean b2, final int n3, final int n4, final int n5) {
        int n6 = 0;
        // count the members listed right below the group header, up to the first level-99 one
        if (n3 != 0) {
            for (int i = n5 + 1; i < ListScroller.entries.size() && this.getEntry(i).elementType == 1; ++i) {
                final FormElement entry = this.getEntry(i);
                if (n4 != entry.sizeLimit || entry.level == 99) {
                    break;
                }
                ++n6;
            }
        }
        // One gradient colour per pixel line, framed by a top and bottom line.
        int j = n2;
        if (b) {
            for (int k = 0; k < ListScroller.rowHeight; ++k) {
                graphics.setColor(ListScroller.selectedColors[k]);
                graphics.drawLine(this.leftX, j, MainCanvas.screenWidth - 4 + 1, j);
                ++j;
            }
            graphics.setColor(Resources.getInt(96));
            graphics.drawLine(n, n2, MainCanvas.screenWidth - 4 + 1, n2);
            graphics.drawLine(n, n2 + ListScroller.rowHeight - 1, MainCanvas.screenWidth - 4 + 1, n2 + ListScroller.rowHeight - 1);
        }
        else {
            for (int l = 0; l < ListScroller.rowHeight; ++l) {
                graphics.setColor(ListScroller.normalColors[l]);
                graphics.drawLine(this.leftX, j, MainCanvas.screenWidth - 4 + 1, j);
                ++j;
            }
            graphics.setColor(Resources.getInt(99));
            graphics.drawLine(n, n2, MainCanvas.screenWidth - 4 + 1, n2);
            graphics.drawLine(n, n2 + ListScroller.rowHeight - 1, MainCanvas.screenWidth - 4 + 1, n2 + ListScroller.rowHeight - 1);
        }
        // Sprite 5 when the header is enabled, 4 otherwise.
        Resources.drawSprite(graphics, b2 ? 5 : 4, n + 4, n2 + ListScroller.rowHeight / 2 - 6, 20);
        graphics.setFont(Font.getFont(64, b ? 1 : 0, 8));
        // The text is truncated to leave room for the count suffix after it, and the suffix is
        // then drawn right where the truncated text ends.
        final String a = MainCanvas.truncate(s, ListScroller.viewWidth - 8 - 12 - graphics.getFont().stringWidth(new StringBuffer(" (").append(n6).append("/").append(n3).append(")").toString()), graphics);
        if (b) {
            graphics.setColor(Resources.getInt(92));
        }
        else {
            graphics.setColor(Resources.getInt(93));
        }
        graphics.drawString(a, n + 8 + 12, n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
        graphics.drawString(new StringBuffer(" (").append(n6).append("/").append(n3).append(")").toString(), n + 8 + 12 + graphics.getFont().stringWidth(a), n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
    }
    
    /**
     * The result is used as a sprite index in drawSprite. A base value comes from the placeholder
     * string (8, 12, 20, 24, 16 or 0), then 1, 2 or 3 is added for level 4, 3 or 99. String 187
     * always gives 7. Example: string 195 at level 3 gives 14.
     */
    private static int getIconWidth(final String s, final int n) {
        int n2 = 0;
        if (s.equals(Resources.getString(181))) {
            n2 = 6 + 2;
        }
        else if (s.equals(Resources.getString(195))) {
            n2 = 8 + 4;
        }
        else if (s.equals(Resources.getString(331))) {
            n2 = 12 + 8;
        }
        else if (s.equals(Resources.getString(17))) {
            n2 = 16 + 8;
        }
        else if (s.equals(Resources.getString(136))) {
            n2 = 12 + 4;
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
        if (s.equals(Resources.getString(187))) {
            n2 = 4 + 3;
        }
        return n2;
    }
    
    /**
     * Draws a type-1 row at x n and y n2. b marks the selection, s is the label, s2 the title, n3
     * the level, s3 the placeholder, s4 the picture name, and b2 asks for only the scrolling title
     * line.
     */
    private void drawItem(final int n, final int n2, final boolean b, final String s, final String s2, final int n3, final Graphics graphics, final String s3, final String s4, final boolean b2) {
        String s5 = null;
        // While the selected row's title scrolls the row is two lines tall: the label on the first
        // and the title on the second.
        if (b && this.scrolling) {
            if (!b2) {
                graphics.setColor(Resources.getInt(87));
                graphics.fillRect(n, n2, ListScroller.viewWidth, ListScroller.selectedHeight);
                graphics.setColor(Resources.getInt(88));
                graphics.drawLine(n, n2, n + ListScroller.viewWidth, n2);
                graphics.drawLine(n, n2 + ListScroller.selectedHeight, n + ListScroller.viewWidth, n2 + ListScroller.selectedHeight);
                Resources.drawSprite(graphics, getIconWidth(s3, n3), n + 4, n2 + ListScroller.rowHeight / 2 - 6, 20);
                graphics.setFont(Font.getFont(64, 1, 8));
                graphics.setColor(Resources.getInt(83));
                final String a = MainCanvas.truncate(s, ListScroller.viewWidth - 12 - 12 - MainCanvas.iconSize, graphics);
                graphics.drawString(a, n + 8 + 12, n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
                graphics.setFont(Font.getFont(64, 0, 8));
                graphics.setColor(Resources.getInt(85));
                if (s2 != null) {
                    // The title is clipped to its own area and drawn textScrollX pixels to the
                    // left, then the list clip is restored.
                    graphics.setClip(n + 4, n2 + ListScroller.rowHeight, ListScroller.textAreaWidth, ListScroller.rowHeight);
                    graphics.drawString(s2, n + 4 - ListScroller.textScrollX, n2 + ListScroller.rowHeight, 20);
                    graphics.setClip(2, MainCanvas.headerHeight + 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - MainCanvas.headerHeight - 4);
                }
                // Picture named by extra is drawn at the right edge of the row.
                this.drawIcon(graphics, s4, MainCanvas.screenWidth - 2 - 4 - MainCanvas.iconSize, n2 + 1);
            }
            else {
                // only the scrolling second line is redrawn
                graphics.setClip(n + 4, n2 + ListScroller.rowHeight, ListScroller.textAreaWidth, ListScroller.rowHeight - 1);
                graphics.setColor(Resources.getInt(87));
                graphics.fillRect(n + 4, n2 + ListScroller.rowHeight, ListScroller.textAreaWidth, ListScroller.rowHeight);
                if (s2 != null) {
                    graphics.setFont(Font.getFont(64, 0, 8));
                    graphics.setColor(Resources.getInt(85));
                    graphics.drawString(s2, n + 4 - ListScroller.textScrollX, n2 + ListScroller.rowHeight, 20);
                    // Scrolls 3 pixels per call until the title's end is in view. Example: title
                    // 200 wide and area 136: offsets 0, 3, ..., 66 are drawn, and at 66 > 61
                    // textScrollEnd is set.
                    if (ListScroller.textScrollX > graphics.getFont().stringWidth(s2) - ListScroller.textAreaWidth - 3) {
                        ListScroller.textScrollEnd = true;
                    }
                    else {
                        ListScroller.textScrollX += 3;
                    }
                }
            }
        }
        else {
            if (b) {
                graphics.setColor(Resources.getInt(87));
                graphics.fillRect(n, n2, ListScroller.viewWidth, ListScroller.rowHeight);
                graphics.setColor(Resources.getInt(88));
                graphics.drawLine(n, n2, n + ListScroller.viewWidth, n2);
                graphics.drawLine(n, n2 + ListScroller.rowHeight, n + ListScroller.viewWidth, n2 + ListScroller.rowHeight);
            }
            Resources.drawSprite(graphics, getIconWidth(s3, n3), n + 4, n2 + ListScroller.rowHeight / 2 - 6, 20);
            graphics.setFont(Font.getFont(64, 0, 8));
            // Not scrolling: one line, either the label or "label - title", truncated to the row
            // width.
            if (s2 == null) {
                s5 = MainCanvas.truncate(s, ListScroller.viewWidth - 12 - 8, graphics);
            }
            else {
                s5 = MainCanvas.truncate(String.valueOf(s) + " - " + s2, ListScroller.viewWidth - 12 - 8, graphics);
            }
            // The part from the first " - " onward is drawn in a second colour; if truncation
            // removed it, the whole line takes one colour.
            final int index = s5.indexOf(" - ");
            if (b) {
                graphics.setColor(Resources.getInt(83));
            }
            else {
                graphics.setColor(Resources.getInt(84));
            }
            if (index == -1) {
                graphics.drawString(s5, n + 8 + 12, n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
            }
            else {
                final int stringWidth = graphics.getFont().stringWidth(s5.substring(0, index));
                graphics.drawString(s5.substring(0, index), n + 8 + 12, n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
                if (b) {
                    graphics.setColor(Resources.getInt(85));
                }
                else {
                    graphics.setColor(Resources.getInt(86));
                }
                graphics.drawString(s5.substring(index, s5.length()), n + 8 + 12 + stringWidth, n2 + ListScroller.rowHeight / 2 - MainCanvas.getFontHeight(graphics) / 2 - 1, 20);
            }
        }
    }
    
    /**
     * Draws the named picture centred in an iconSize box when pictures are enabled. A picture not
     * yet cached is requested from the canvas, and nothing is drawn in this frame. With no name or
     * with pictures off, image 132 is drawn.
     */
    private void drawIcon(final Graphics graphics, final String s, final int n, final int n2) {
        Image image = null;
        if (s != null && this.owner.settings.showImages) {
            if ((image = MainCanvas.getCachedImage(MainCanvas.imageKey(s), true)) != null) {
                graphics.drawImage(image, n + MainCanvas.iconSize / 2 - image.getWidth() / 2, n2 + MainCanvas.iconSize / 2 - image.getHeight() / 2, 20);
            }
            else {
                this.owner.requestImage(s, -1, false);
            }
        }
        else {
            image = Resources.getImage(132);
            graphics.drawImage(image, n + MainCanvas.iconSize / 2 - image.getWidth() / 2, n2 + MainCanvas.iconSize / 2 - image.getHeight() / 2, 20);
        }
    }
    
    // "\u00a4" stands for a null field in stored records
    private static byte[] serialize(final FormElement formElement) {
        // Writes tagCode and sizeLimit, then nine strings in a fixed order that deserialize reads
        // back in the same order, so the two must change together. Any write failure, such as a
        // string over writeUTF's 65535-byte limit, returns null.
        try {
            try {
                ListScroller.byteOut = new ByteArrayOutputStream();
                ListScroller.dataOut = new DataOutputStream(ListScroller.byteOut);
                ListScroller.dataOut.writeInt(formElement.tagCode);
                ListScroller.dataOut.writeInt(formElement.sizeLimit);
                ListScroller.dataOut.writeUTF((formElement.label == null) ? "\u00a4" : formElement.label);
                ListScroller.dataOut.writeUTF((formElement.hint == null) ? "\u00a4" : formElement.hint);
                ListScroller.dataOut.writeUTF((formElement.description == null) ? "\u00a4" : formElement.description);
                ListScroller.dataOut.writeUTF((formElement.caption == null) ? "\u00a4" : formElement.caption);
                ListScroller.dataOut.writeUTF((formElement.iconName == null) ? "\u00a4" : formElement.iconName);
                ListScroller.dataOut.writeUTF((formElement.subtitle == null) ? "\u00a4" : formElement.subtitle);
                ListScroller.dataOut.writeUTF((formElement.hrefTarget == null) ? "\u00a4" : formElement.hrefTarget);
                ListScroller.dataOut.writeUTF((formElement.extra == null) ? "\u00a4" : formElement.extra);
                ListScroller.dataOut.writeUTF((formElement.title == null) ? "\u00a4" : formElement.title);
                ListScroller.dataOut.flush();
            }
            catch (Exception ex) {
                return null;
            }
            finally {
                if (ListScroller.byteOut != null) {
                    ListScroller.byteOut.close();
                }
                if (ListScroller.dataOut != null) {
                    ListScroller.dataOut.close();
                }
            }
            // ByteArrayOutputStream keeps its bytes after close, so they can still be read here.
            return ListScroller.byteOut.toByteArray();
        }
        catch (IOException ex) {
            // An IOException from the closes in finally leaves through rethrowUnchecked without
            // being declared.
            throw rethrowUnchecked(ex);
        }
    }
    
    /**
     * Reads a record written by serialize and sets each value on a fresh element through
     * setAttribute, with the two ints passed as decimal text and the null marker turned back into
     * null. A short or unreadable record returns null.
     */
    public static FormElement deserialize(final byte[] buf) throws IOException {
        try {
            ListScroller.byteIn = new ByteArrayInputStream(buf);
            ListScroller.dataIn = new DataInputStream(ListScroller.byteIn);
            final FormElement formElement = new FormElement(null, 99, -1, 0);
            formElement.setAttribute(53, new StringBuffer().append(ListScroller.dataIn.readInt()).toString());
            formElement.setAttribute(54, new StringBuffer().append(ListScroller.dataIn.readInt()).toString());
            final String utf = ListScroller.dataIn.readUTF();
            formElement.setAttribute(4, utf.equals("\u00a4") ? null : utf);
            final String utf2 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(1, utf2.equals("\u00a4") ? null : utf2);
            final String utf3 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(57, utf3.equals("\u00a4") ? null : utf3);
            final String utf4 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(59, utf4.equals("\u00a4") ? null : utf4);
            final String utf5 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(75, utf5.equals("\u00a4") ? null : utf5);
            final String utf6 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(77, utf6.equals("\u00a4") ? null : utf6);
            final String utf7 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(79, utf7.equals("\u00a4") ? null : utf7);
            final String utf8 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(90, utf8.equals("\u00a4") ? null : utf8);
            final String utf9 = ListScroller.dataIn.readUTF();
            formElement.setAttribute(2, utf9.equals("\u00a4") ? null : utf9);
            return formElement;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (ListScroller.byteIn != null) {
                ListScroller.byteIn.close();
            }
            if (ListScroller.dataIn != null) {
                ListScroller.dataIn.close();
            }
        }
    }
    
    /**
     * Reads every record of store "31" and inserts each readable row with b and b2 false. A
     * grouped row whose header is not in the list yet is appended at the end by insertEntry, so
     * loadGroupsFromStore should run first. Returns false on any exception, such as a missing
     * store.
     */
    public final boolean loadFromStore() {
        ListScroller.store = null;
        ListScroller.enumerator = null;
        try {
            ListScroller.store = CalraRel.openRecordStore("31", false, "fn");
            ListScroller.enumerator = ListScroller.store.enumerateRecords(null, null, false);
            while (ListScroller.enumerator.hasNextElement()) {
                final FormElement deserialize;
                if ((deserialize = deserialize(ListScroller.store.getRecord(ListScroller.enumerator.nextRecordId()))) != null) {
                    this.insertEntry(deserialize, false, false);
                }
            }
            ListScroller.enumerator.rebuild();
            ListScroller.enumerator.reset();
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            // The store is closed on every path.
            MainCanvas.closeStore(ListScroller.store);
        }
        return true;
    }
    
    /**
     * Appends one row to store "31". Any failure, including a null record from serialize, deletes
     * all three stores and returns false.
     */
    private static boolean saveNewEntry(final FormElement element) {
        ListScroller.store = null;
        byte[] record = null;
        try {
            record = serialize(element);
            ListScroller.store = CalraRel.openRecordStore("31", true, "fn");
            ListScroller.store.addRecord(record, 0, record.length);
        }
        catch (Exception ex) {
            deleteAllStores();
            return false;
        }
        finally {
            MainCanvas.closeStore(ListScroller.store);
        }
        return true;
    }
    
    /**
     * Appends records to stores "31" and "30" without clearing them first. Type-1 rows with a
     * non-empty description or hint go to "31", and every header goes to "30"; other type-1 rows
     * are not stored. Any failure deletes all three stores and returns false.
     */
    public static boolean saveAll() {
        synchronized (ListScroller.entries) {
            RecordStore open = null;
            RecordStore open2 = null;
            byte[] record = null;
            byte[] record2 = null;
            try {
                open = CalraRel.openRecordStore("31", true, "fn");
                open2 = CalraRel.openRecordStore("30", true, "fn");
                for (int i = 0; i < ListScroller.entries.size(); ++i) {
                    final FormElement formElement;
                    if ((formElement = (FormElement) ListScroller.entries.elementAt(i)).elementType == 1) {
                        if ((formElement.description != null && !formElement.description.equals("")) || (formElement.hint != null && !formElement.hint.equals(""))) {
                            record = serialize(formElement);
                            open.addRecord(record, 0, record.length);
                        }
                    }
                    else if (formElement.elementType == 0) {
                        record2 = serializeGroup(formElement);
                        open2.addRecord(record2, 0, record2.length);
                    }
                }
            }
            catch (Exception ex) {
                deleteAllStores();
                return false;
            }
            finally {
                MainCanvas.closeStore(open);
                MainCanvas.closeStore(open2);
            }
            return true;
        }
    }
    
    /**
     * Returns the record id of the first row in store "31" whose tagCode matches, or -1 when none
     * matches or the store cannot be read.
     */
    private static int findRecordId(final FormElement formElement) {
        int n = -1;
        ListScroller.store = null;
        try {
            ListScroller.store = CalraRel.openRecordStore("31", false, "fn");
            // RecordMatcher reads static fields set just before it is created.
            RecordMatcher.byTag = true;
            RecordMatcher.tagCode = formElement.tagCode;
            final RecordEnumeration enumerateRecords;
            if ((enumerateRecords = ListScroller.store.enumerateRecords(new RecordMatcher(), null, false)).hasNextElement()) {
                n = enumerateRecords.nextRecordId();
            }
            return n;
        }
        catch (Exception ex) {
            return -1;
        }
        finally {
            MainCanvas.closeStore(ListScroller.store);
        }
    }
    
    /**
     * Overwrites the stored record for this tagCode when one exists, otherwise appends a new one.
     * A failed overwrite deletes all three stores.
     */
    public static void saveEntry(final FormElement formElement) {
        int findRecordId = 0;
        if ((findRecordId = findRecordId(formElement)) != -1) {
            byte[] record = null;
            try {
                ListScroller.store = CalraRel.openRecordStore("31", false, "fn");
                record = serialize(formElement);
                ListScroller.store.setRecord(findRecordId, record, 0, record.length);
            }
            catch (Exception ex) {
                deleteAllStores();
            }
            finally {
                MainCanvas.closeStore(ListScroller.store);
            }
        }
        else {
            saveNewEntry(formElement);
        }
    }
    
    /**
     * Deletes the stored record for this tagCode if there is one; a failure deletes all three
     * stores.
     */
    public static void deleteEntry(final FormElement element) {
        int findRecordId = 0;
        if ((findRecordId = findRecordId(element)) != -1) {
            try {
                ListScroller.store = CalraRel.openRecordStore("31", false, "fn");
                ListScroller.store.deleteRecord(findRecordId);
            }
            catch (Exception ex) {
                deleteAllStores();
            }
            finally {
                MainCanvas.closeStore(ListScroller.store);
            }
        }
    }
    
    /**
     * Header record: sizeLimit, then text. A null text makes writeUTF throw, so null is returned.
     */
    private static synchronized byte[] serializeGroup(final FormElement formElement) {
        try {
            try {
                ListScroller.byteOut = new ByteArrayOutputStream();
                ListScroller.dataOut = new DataOutputStream(ListScroller.byteOut);
                ListScroller.dataOut.writeInt(formElement.sizeLimit);
                ListScroller.dataOut.writeUTF(formElement.text);
                ListScroller.dataOut.flush();
            }
            catch (Exception ex) {
                return null;
            }
            finally {
                if (ListScroller.byteOut != null) {
                    ListScroller.byteOut.close();
                }
                if (ListScroller.dataOut != null) {
                    ListScroller.dataOut.close();
                }
            }
            return ListScroller.byteOut.toByteArray();
        }
        catch (IOException ex) {
            throw rethrowUnchecked(ex);
        }
    }
    
    /**
     * Rebuilds a header from its sizeLimit and text; a short record returns null.
     */
    public static synchronized FormElement deserializeGroup(final byte[] buf) throws IOException {
        try {
            ListScroller.byteIn = new ByteArrayInputStream(buf);
            ListScroller.dataIn = new DataInputStream(ListScroller.byteIn);
            final int sizeLimit = ListScroller.dataIn.readInt();
            return new FormElement(ListScroller.dataIn.readUTF(), sizeLimit, false, 0);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (ListScroller.byteIn != null) {
                ListScroller.byteIn.close();
            }
            if (ListScroller.dataIn != null) {
                ListScroller.dataIn.close();
            }
        }
    }
    
    /**
     * Reads every header record from store "30" into the list, each sorted by insertEntry; returns
     * false on any exception.
     */
    public final boolean loadGroupsFromStore() {
        ListScroller.store = null;
        ListScroller.enumerator = null;
        try {
            ListScroller.store = CalraRel.openRecordStore("30", false, "fn");
            ListScroller.enumerator = ListScroller.store.enumerateRecords(null, null, false);
            while (ListScroller.enumerator.hasNextElement()) {
                final FormElement deserializeGroup;
                if ((deserializeGroup = deserializeGroup(ListScroller.store.getRecord(ListScroller.enumerator.nextRecordId()))) != null) {
                    this.insertEntry(deserializeGroup, false, false);
                }
            }
            ListScroller.enumerator.rebuild();
            ListScroller.enumerator.reset();
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            MainCanvas.closeStore(ListScroller.store);
        }
        return true;
    }
    
    /**
     * Returns true in every case; a failure only shows as all three stores being deleted.
     */
    private static boolean saveNewGroup(final FormElement element) {
        ListScroller.store = null;
        byte[] record = null;
        try {
            record = serializeGroup(element);
            ListScroller.store = CalraRel.openRecordStore("30", true, "fn");
            ListScroller.store.addRecord(record, 0, record.length);
        }
        catch (Exception ex) {
            deleteAllStores();
        }
        finally {
            MainCanvas.closeStore(ListScroller.store);
        }
        return true;
    }
    
    /**
     * Looks up store "30" by sizeLimit; returns -1 when nothing matches or the lookup fails before
     * a match.
     */
    private static int findGroupRecordId(final FormElement formElement) {
        int n = -1;
        ListScroller.store = null;
        try {
            ListScroller.store = CalraRel.openRecordStore("30", false, "fn");
            RecordMatcher.byTag = false;
            RecordMatcher.sizeLimit = formElement.sizeLimit;
            final RecordEnumeration enumerateRecords;
            if ((enumerateRecords = ListScroller.store.enumerateRecords(new RecordMatcher(), null, false)).hasNextElement()) {
                n = enumerateRecords.nextRecordId();
            }
            return n;
        }
        catch (Exception ex) {
            return n;
        }
        finally {
            MainCanvas.closeStore(ListScroller.store);
        }
    }
    
    /**
     * Overwrites the header's record when found, otherwise appends it.
     */
    public static void saveGroup(final FormElement formElement) {
        int findGroupRecordId = 0;
        if ((findGroupRecordId = findGroupRecordId(formElement)) != -1) {
            byte[] record = null;
            try {
                ListScroller.store = CalraRel.openRecordStore("30", false, "fn");
                record = serializeGroup(formElement);
                ListScroller.store.setRecord(findGroupRecordId, record, 0, record.length);
            }
            catch (Exception ex) {
                deleteAllStores();
            }
            finally {
                MainCanvas.closeStore(ListScroller.store);
            }
        }
        else {
            saveNewGroup(formElement);
        }
    }
    
    /**
     * Each delete has its own catch, so a missing store does not stop the others from being
     * deleted.
     */
    public static void deleteAllStores() {
        try {
            CalraRel.deleteRecordStore("32", "fn");
        }
        catch (Exception ex) {}
        try {
            CalraRel.deleteRecordStore("30", "fn");
        }
        catch (Exception ex2) {}
        try {
            CalraRel.deleteRecordStore("31", "fn");
        }
        catch (Exception ex3) {}
    }
    
    public final void run() {
        while (true) {
            // Any exception, such as an interrupt or an index made stale by a removal, ends up
            // back at the wait.
            try {
                while (true) {
                    synchronized (this) {
                        // Sleeps until wakeUpdater notifies; a notify sent while this thread is
                        // not waiting does not wake it.
                        this.wait();
                    }
                    int selectedIndex = ListScroller.selectedIndex;
                    this.stopScroll();
                    // start scrolling only once the selection has stayed put for a whole interval
                    while (true) {
                        Thread.sleep(500L);
                        synchronized (ListScroller.entries) {
                            if (ListScroller.selectedIndex == selectedIndex) {
                                // A null title or one that fits textAreaWidth starts the task with
                                // false; a wider title starts it with true.
                                if (this.getEntry(ListScroller.selectedIndex).title == null) {
                                    this.startScroll(false);
                                    break;
                                }
                                if (MainCanvas.defaultFont.stringWidth(this.getEntry(ListScroller.selectedIndex).title) <= ListScroller.textAreaWidth) {
                                    this.startScroll(false);
                                    break;
                                }
                                this.startScroll(true);
                                break;
                            }
                            // The selection moved during the interval, so the wait starts over
                            // from the new index.
                            selectedIndex = ListScroller.selectedIndex;
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Repeats the static initialiser so the view sizes and scratch fields are set again after
     * clearStatics. It does not recreate entries or the row heights; the constructor does that.
     */
    public static void initStatics() {
        CalraRel.classLoaded("fn");
        ListScroller.scrollOffset = 0;
        ListScroller.viewHeight = MainCanvas.contentHeight - 4;
        ListScroller.viewWidth = MainCanvas.screenWidth - 4;
        ListScroller.bottomIndex = 0;
        ListScroller.topIndex = 0;
        ListScroller.currentEntry = null;
        ListScroller.groupList = null;
        ListScroller.byteIn = null;
        ListScroller.dataIn = null;
        ListScroller.byteOut = null;
        ListScroller.dataOut = null;
        ListScroller.store = null;
        ListScroller.enumerator = null;
        ListScroller.textScrollX = 0;
        ListScroller.textScrollEnd = false;
        ListScroller.textAreaWidth = ListScroller.viewWidth - MainCanvas.iconSize - 12;
    }
    
    /**
     * Zeroes or nulls every static field, including entries, so after this a new instance must be
     * built before any method that locks entries.
     */
    public static void clearStatics() {
        ListScroller.rowHeight = 0;
        ListScroller.groupHeight = 0;
        ListScroller.footerHeight = 0;
        ListScroller.sectionHeight = 0;
        ListScroller.selectedHeight = 0;
        ListScroller.totalHeight = 0;
        ListScroller.scrollOffset = 0;
        ListScroller.viewHeight = 0;
        ListScroller.viewWidth = 0;
        ListScroller.bottomIndex = 0;
        ListScroller.topIndex = 0;
        ListScroller.selectedIndex = 0;
        ListScroller.entries = null;
        ListScroller.currentEntry = null;
        ListScroller.groupList = null;
        ListScroller.byteIn = null;
        ListScroller.dataIn = null;
        ListScroller.byteOut = null;
        ListScroller.dataOut = null;
        ListScroller.store = null;
        ListScroller.enumerator = null;
        ListScroller.backgroundColors = null;
        ListScroller.selectedColors = null;
        ListScroller.normalColors = null;
        ListScroller.textOffsetY = 0;
        ListScroller.textScrollX = 0;
        ListScroller.textScrollEnd = false;
        ListScroller.textAreaWidth = 0;
    }
    
    /**
     * Generic rethrow: the cast to T is erased at run time, so a checked exception passes out of a
     * method that does not declare it. The RuntimeException return type only lets callers write
     * throw; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        // Runs once at class load, with the same assignments as initStatics; entries stays null
        // until the first constructor call.
        CalraRel.classLoaded("fn");
        ListScroller.scrollOffset = 0;
        ListScroller.viewHeight = MainCanvas.contentHeight - 4;
        ListScroller.viewWidth = MainCanvas.screenWidth - 4;
        ListScroller.bottomIndex = 0;
        ListScroller.topIndex = 0;
        ListScroller.currentEntry = null;
        ListScroller.groupList = null;
        ListScroller.byteIn = null;
        ListScroller.dataIn = null;
        ListScroller.byteOut = null;
        ListScroller.dataOut = null;
        ListScroller.store = null;
        ListScroller.enumerator = null;
        ListScroller.textScrollX = 0;
        ListScroller.textScrollEnd = false;
        ListScroller.textAreaWidth = ListScroller.viewWidth - MainCanvas.iconSize - 12;
    }
}
