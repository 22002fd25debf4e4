/*
 * Keeps a scrollable contact list screen as one shared static Vector of ListItem rows. reset puts
 * three fixed rows at its head (types 8, 6 and 7), and insert places group header rows (type 0)
 * and contact rows (type 1) in sorted positions after them. Navigation methods move selectedIndex
 * and then call layoutDown or layoutUp, which recompute topIndex (first drawn row), targetIndex
 * (last drawn row) and scrollOffset against visibleHeight; paint then draws rows topIndex through
 * targetIndex with matching heights. The thread's run loop sleeps until updateScroll notifies it,
 * waits for the selection to stay put, and starts a ScrollTask timer that moves the selected
 * contact's status line through scrollX. Static methods serialize headers and contacts into
 * CalraRel record stores, and a failed write deletes all of those stores.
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

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;
import com.quavovia.Roshan.ImageLoader;
import com.quavovia.Roshan.ScrollTask;
import calrarel.CalraRel;

/**
 * Runs as a thread only for the delayed status scrolling in run. Layout and list state are static,
 * so every instance reads and changes the same rows and indices, while the scroll timer fields
 * belong to each instance.
 */
final public class ChatListView extends Thread {

    static {
        // Registers the class under "cl", the same key passed to every CalraRel record-store call
        // below.
        CalraRel.classLoaded("cl");
    }

    /* instance vars are:
     *
     * screen
     * statusText
     * drawX
     * drawY
     * scrollTimer
     * scrollTask
     * scrolling
     */

    private Animator screen;
    /**
     * Row heights in pixels, set by the constructor; totalHeight is the combined height of the
     * three fixed rows and sizes the background gradient.
     */
    private static int rowHeight, groupHeight, footerHeight, subRowHeight, selectedHeight, totalHeight;
    /**
     * scrollOffset is how many pixels the top row is pushed up, visibleHeight and viewWidth are
     * the content area minus a 2-pixel border on each side, and selectedIndex is the focused row.
     */
    private static int scrollOffset = 0, visibleHeight = (Animator.contentHeight - 4), viewWidth = (Animator.screenWidth - 4), targetIndex = 0, topIndex = 0, selectedIndex;
    /**
     * Holds every row; the methods that change the list lock on this Vector, so it is also the
     * list's monitor.
     */
    private static Vector items;
    /**
     * Status label text; paint recomputes it for each contact and indentFor maps it to an icon.
     */
    private String statusText = null;
    /**
     * Scratch reference to the contact being updated, reset to null at the start of each lookup.
     */
    private static ListItem selectedItem = null;
    /**
     * Rebuilt from scratch by every getHeaders call.
     */
    public static Vector headerItems = null;
    /**
     * drawY is the screen y of the top edge of row topIndex during paint.
     */
    private int drawX = 0, drawY = 0;
    /**
     * Stream fields shared by the static serialize and deserialize methods and reassigned on every
     * call.
     */
    private static ByteArrayInputStream byteIn = null;
    private static DataInputStream dataIn = null;
    private static ByteArrayOutputStream byteOut = null;
    private static DataOutputStream dataOut = null;
    private static RecordStore store = null;
    private static RecordEnumeration enumerator = null;
    /**
     * Each array holds one colour per pixel line: gradientColors spans totalHeight lines, the
     * other two span rowHeight lines.
     */
    private static int[] gradientColors, selectedGradient, normalGradient;
    /**
     * Vertical offset that centres a 12-pixel icon in a row.
     */
    private static int iconInset;
    private Timer scrollTimer = null;
    private ScrollTask scrollTask = null;
    public boolean scrolling = false;
    /**
     * Horizontal pixel offset of the scrolling status text; paintItem advances it by 3 per
     * header-only repaint and stopScroll returns it to 0.
     */
    public static int scrollX = 0;
    /**
     * Set once the scrolling status text has shown its end.
     */
    public static boolean overflowing = false;
    /**
     * Width of the clip for the status line: the view width minus the picture icon and a 12-pixel
     * margin.
     */
    private static int textClipWidth = (viewWidth - Animator.iconSize - 12);

    /**
     * Derives every row height from the default font height. Worked example: a font height of 14
     * gives rowHeight 20, groupHeight 43, selectedHeight 39, subRowHeight 20, footerHeight 24,
     * totalHeight 87 and iconInset 4.
     */
    public ChatListView(Animator screen) {
        // The field starts at null, so every new view begins with the same default label text that
        // paint uses for contacts.
        if (statusText == null) {
            statusText = Draw.getText(181);
        }
        this.screen = screen;
        // The new list stays empty until reset or insert adds rows; the navigation methods call
        // itemAt, which throws on an empty list.
        items = new Vector();
        selectedIndex = 0;
        rowHeight = (Animator.defaultFontHeight + 6);
        // A font height below 7 would give a row shorter than a 12-pixel icon, so rowHeight is
        // clamped to 13; iconInset is then (13 - 12) / 2 = 0.
        if (rowHeight < 13) {
            rowHeight = 13;
        }
        // A group row is a selected two-line row plus 4 pixels of padding.
        groupHeight = (2 * rowHeight - 1) + 4;
        selectedHeight = (2 * rowHeight - 1);
        subRowHeight = rowHeight;
        footerHeight = rowHeight + 4;
        totalHeight = subRowHeight + groupHeight + footerHeight;
        // Must come after the heights are set, because the gradient lengths are totalHeight and
        // rowHeight.
        loadGradients();
        iconInset = (rowHeight - 12) / 2;
    }

    /**
     * Builds the per-line colour arrays between pairs of Draw colour values; calling it again
     * rebuilds them from the current values and heights.
     */
    public static void loadGradients() {
        gradientColors = Draw.gradient(Draw.getValue(72), Draw.getValue(73), totalHeight);
        selectedGradient = Draw.gradient(Draw.getValue(94), Draw.getValue(95), rowHeight);
        normalGradient = Draw.gradient(Draw.getValue(97), Draw.getValue(98), rowHeight);
    }

    /**
     * Counts every row, the fixed rows included.
     */
    public static int size() {
        return items.size();
    }

    /**
     * Cancels any earlier timer first, so one ScrollTask at most is tied to this view; the task
     * runs with no delay and receives swap unchanged.
     */
    synchronized private void startScroll(boolean swap) {
        stopScroll();
        scrolling = true;
        scrollTimer = new Timer();
        scrollTask = new ScrollTask(this, screen, swap);
        scrollTimer.schedule(scrollTask, 0);
    }

    /**
     * Clearing scrollX makes the next status scroll start at the left edge; both references are
     * checked because cancel is only safe to call on an existing timer and task.
     */
    public final synchronized void stopScroll() {
        scrolling = false;
        scrollX = 0;
        overflowing = false;
        if (scrollTimer != null && scrollTask != null) {
            scrollTimer.cancel();
            scrollTask.cancel();
            scrollTimer = null;
            scrollTask = null;
        }
    }

    /**
     * Selects the last row and lays the list out upward so that row sits at the bottom of the
     * view.
     */
    public final void selectLast() {
        int end_int, p;
        synchronized (items) {
            end_int = size() - 1;
            p = end_int;
            // Only the last row is checked; if it is a contact inside a collapsed group,
            // prevSelectable steps back over the whole run of collapsed contacts to the row above
            // them.
            if (itemAt(p).type == 1 && itemAt(p).groupCollapsed == 1) {
                p = prevSelectable(p);
            }
            // Cleared first because layoutUp sets scrollOffset only when the rows overflow
            // visibleHeight.
            scrollOffset = 0;
            // layoutUp counts upward from targetIndex, so the chosen row must become targetIndex
            // before the call.
            targetIndex = p;
            selectedIndex = p;
            layoutUp(false);
        }
        // 2147483647 is Integer.MAX_VALUE; the refresh is requested after the list lock has been
        // released.
        screen.refresh(2147483647);
    }

    /**
     * Jumps to the first row and lays the page out downward from it to find the new targetIndex.
     */
    public final void selectFirst() {
        synchronized (items) {
            topIndex = 0;
            selectedIndex = 0;
            layoutDown(false);
            scrollOffset = 0;
        }
        screen.refresh(2147483647);
    }

    /**
     * Page-down step. If the selection is not on the bottom row, it moves there and the page is
     * laid out upward; if it already is, that row becomes the top, layoutDown finds the next
     * page's bottom row, and that row is selected and laid out upward. Example: top 3, bottom 9,
     * selected 9 leads to top 9, a new bottom such as 15, then selection 15 at the bottom.
     */
    public final void restoreTarget() {
        synchronized (items) {
            if (selectedIndex != targetIndex) {
                selectedIndex = targetIndex;
                layoutUp(false);
            }
            else {
                // layoutDown sets targetIndex to the last row that fits below the old bottom.
                topIndex = targetIndex;
                selectedIndex = targetIndex;
                layoutDown(false);
                // Cleared so the second pass measures from a clean offset; layoutUp sets it again
                // if the rows overflow.
                scrollOffset = 0;
                selectedIndex = targetIndex;
                layoutUp(false);
            }
        }
        screen.refresh(2147483647);
    }

    /**
     * Page-up step, the mirror of restoreTarget. It returns without a refresh when the first row
     * is already both top and selected; it moves the selection to the top row when they differ;
     * otherwise it treats the top row as the bottom of the previous page, finds that page's top
     * with layoutUp, and selects it.
     */
    public final void selectTop() {
        synchronized (items) {
            if (topIndex == 0) {
                if (selectedIndex == 0) { return; }
                selectedIndex = topIndex;
                layoutDown(false);
            }
            else {
                if (selectedIndex != topIndex) {
                    scrollOffset = 0;
                    selectedIndex = topIndex;
                    layoutDown(false);
                }
                else {
                    // layoutUp counts from targetIndex, so the old top becomes the bottom row and
                    // the new topIndex is the first row of the previous page.
                    selectedIndex = targetIndex = topIndex;
                    layoutUp(false);
                    scrollOffset = 0;
                    selectedIndex = topIndex;
                    layoutDown(false);
                }
            }
        }
        screen.refresh(2147483647);
    }

    /**
     * Moves the selection one selectable row up; prevSelectable returns the same index only on row
     * 0, which ends the call with no change.
     */
    public final void moveUp() {
        synchronized (items) {
            int p = prevSelectable(selectedIndex);
            if (p == selectedIndex) { return; }
            selectedIndex = p;
            // When the new selection is at or above the first drawn row it becomes that row, and
            // the offset is cleared so it is fully visible.
            if (p <= topIndex) {
                topIndex = selectedIndex;
                scrollOffset = 0;
            }
            // With drawUp true, layoutDown counts the selected contact as one rowHeight rather
            // than selectedHeight.
            layoutDown(true);
            updateScroll();
        }
    }

    /**
     * Moves the selection one selectable row down. It keeps the current top when the rows from
     * topIndex through the new selection still fit in the view; otherwise the selection becomes
     * the bottom row and the page is laid out upward.
     */
    public final void moveDown() {
        synchronized (items) {
            boolean drawUp = false;
            int p = nextSelectable(selectedIndex);
            if (p == selectedIndex) {
                return;
            }
            selectedIndex = p;

            int aggregateHeight = 0;

            {

                // Steps with nextSelectable so the children of collapsed headers are not counted.
                for(int i = topIndex; i < items.size(); ) {
                    if(itemAt(i).type == 0) {
                        aggregateHeight += rowHeight;
                    } else if(itemAt(i).type == 1) {
                        // The selected contact counts at its full two-line height here, so the fit
                        // test leaves room for it to expand.
                        if(i == selectedIndex)
                            aggregateHeight += selectedHeight;
                        else
                            aggregateHeight += rowHeight;
                    } else if(itemAt(i).type == 8) {
                        aggregateHeight += groupHeight;
                    } else if(itemAt(i).type == 6) {
                        aggregateHeight += subRowHeight;
                    } else if(itemAt(i).type == 7) {
                        aggregateHeight += footerHeight;
                    }

                    if(selectedIndex == i) {
                        // Example: visibleHeight 200 and scrollOffset 0 with rows summing to 190
                        // up to the selection give true, so the top stays put; a sum of 210 gives
                        // false and the page is laid out upward.
                        drawUp = (aggregateHeight - scrollOffset <= visibleHeight);
                        break;

                    }
                    int next = nextSelectable(i);
                    // nextSelectable returns its argument on the last row or when only collapsed
                    // children follow.
                    if(i == next) { // meaning theres no more items
                        drawUp = true;
                        break;
                    }
                    i = next;

                }

            }

            if (drawUp) {
                layoutDown(true);
            }
            else {
                // The selection becomes the bottom row for layoutUp.
                targetIndex = selectedIndex;
                layoutUp(true);
            }
            // Runs while the list lock is still held.
            updateScroll();
        }
    }

    /**
     * Stops any running status scroll and, when the selection is a contact and Animator.viewState
     * is 10, wakes the run loop. notify needs this object's monitor, which the synchronized
     * modifier supplies.
     */
    synchronized private void updateScroll() {
        stopScroll();
        if (itemAt(selectedIndex).type == 1 && Animator.viewState == 10) {
            try {
                notify();
            }
            catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Recomputes the layout without moving the selection: upward if the selection is the bottom
     * row, otherwise downward from the current top. The selected contact is measured at
     * selectedHeight.
     */
    public final void recalcTop() {
        if (selectedIndex == targetIndex) {
            layoutUp(false);
        }
        else {
            selectedIndex = selectedIndex;
            topIndex = topIndex;
            layoutDown(false);
        }
    }

    /**
     * Same as recalcTop except that drawUp is true, so the selected contact is measured as a
     * single row.
     */
    public final void recalcBottom() {
        if (selectedIndex == targetIndex) {
            layoutUp(true);
        }
        else {
                selectedIndex = selectedIndex;
                topIndex = topIndex;
                layoutDown(true);
        }
    }

    /**
     * Walks backward from targetIndex, adding row heights, and makes each counted row the new
     * topIndex. When the sum passes visibleHeight, the excess becomes scrollOffset so that the
     * bottom row ends flush with the view; when everything fits, scrollOffset is left as it was.
     * Example: visibleHeight 100 with 20-pixel rows from targetIndex 10 gives h = 120 at row 5, so
     * topIndex is 5 and scrollOffset is 20.
     */
    private void layoutUp(boolean drawUp) {
        int h = 0;{ for(int i = targetIndex; i >= 0 && h <= visibleHeight; i = prevSelectable(i)) {
            if(itemAt(i).type == 0)
                h += rowHeight;
            else if(itemAt(i).type == 1) {
                // drawUp false counts the selected contact at its two-line selectedHeight.
                if(i == selectedIndex && !drawUp)
                    h += selectedHeight;
                else
                    h += rowHeight;
            } else if(itemAt(i).type == 8) {
                h += groupHeight;
            } else if(itemAt(i).type == 6) {
                h += subRowHeight;
            } else if(itemAt(i).type == 7) {
                h += footerHeight;
            }

            // Set before the overflow test, so a row that only partly fits still becomes the top
            // and is shifted up by scrollOffset.
            topIndex = i;
            if (h > visibleHeight) {
                scrollOffset = (h - visibleHeight);
                break;
            }

            // prevSelectable of row 0 returns 0, which ends the walk at the head of the list.
            int end = prevSelectable(i);
            if(i == end)
                break;
        } }
    }

    /**
     * Walks forward from topIndex while the accumulated height minus scrollOffset still fits, and
     * makes each counted row the new targetIndex; the last row that starts inside the view becomes
     * the bottom, even if it is cut off.
     */
    private void layoutDown(boolean drawUp) {
        int h = 0;
        { for(int i = topIndex; i < items.size() && (h - scrollOffset) <= visibleHeight; i++) {
            if(itemAt(i).type == 0) {
                h += rowHeight;
                int next;
                // A header that is the last selectable row returns early when it fits, which also
                // skips the scrollOffset reset at the end.
                if( (next = nextSelectable(i)) == i ) {
                    if((h - scrollOffset) <= visibleHeight) {
                        targetIndex = i;
                        return;
                    }
                } else {
                    // For a collapsed header, next is past its children, so the loop goes straight
                    // to the row after the group.
                    i = next - 1; // the loop's increment lands on the next selectable item
                }
            } else if(itemAt(i).type == 1) {
                if(i == selectedIndex && !drawUp)
                    h += selectedHeight;
                else
                    h += rowHeight;
            } else if(itemAt(i).type == 8) {
                h += groupHeight;
            } else if(itemAt(i).type == 6) {
                h += subRowHeight;
            } else if(itemAt(i).type == 7) {
                h += footerHeight;
            }

            // Updated on every row, so targetIndex ends as the last row counted.
            targetIndex = i;
        } }
        // A selection on the top row must be shown whole, so the offset is dropped.
        if(selectedIndex == topIndex)
            scrollOffset = 0;
    }

    /**
     * Gives the row above i that the user can land on. The fixed rows map directly: the type 8 and
     * type 6 rows lead to 0 and the type 7 row leads to 1. Otherwise it steps over a run of
     * contacts whose groupCollapsed is 1. Example: collapsed contacts at 4 to 6 under a header at
     * 3, with i = 7, return 3.
     */
    private int prevSelectable(int i) {

        if(itemAt(i).type == 6 || itemAt(i).type == 8)
            return 0;
        else if(itemAt(i).type == 7)
            return 1;

        if(itemAt(i-1).type == 1) {
            while( itemAt(i-1).type == 1 && itemAt(i-1).groupCollapsed == 1 ) i--;
        }
        return i - 1;
    }

    /**
     * Gives the row after i, or i itself when i is the last row. A collapsed header jumps past its
     * childCount children; if that lands on the last row, the header's own index is returned,
     * since nothing selectable follows. Example: a collapsed header at 5 with 3 children in a
     * 12-row list gives 9.
     */
    private int nextSelectable(int i) {
        synchronized(items) {

            if(i == (items.size() - 1)) return i;

            int start = i;

            if( itemAt(i).type == 0 ) {
                if( itemAt(i).collapsed ) {
                    // a collapsed header skips its children
                    int offset = itemAt(i).childCount;
                    i += offset;
                    if(i == items.size() - 1) return start;
                }
            }

            i++;

            return i;
        }
    }

    /**
     * Deletes a row found by id and keeps topIndex and selectedIndex on valid rows before laying
     * the page out downward again. An item that is not in the list changes nothing.
     */
    public final void remove(ListItem item) {
        synchronized(items) {

            int index;
            if ((index = findIndex(item)) != -1) {
                if (item.type == 1 && item.groupId > 0) {
                    // The probe is built with the same constructor deserializeHeader uses for
                    // headers, so findIndex locates the group header; adjustDepth(1, 1) undoes the
                    // adjustDepth(0, 1) that insert applies when a contact joins that group.
                    itemAt(findIndex(new ListItem("", item.groupId, false, 0))).adjustDepth(1, 1);
                }
                items.removeElementAt(index);
                // A removal above the top shifts the rows below it up, so the top index moves back
                // one selectable row.
                if (index < topIndex) {
                    topIndex = prevSelectable(topIndex);
                }
                // A selection that now points past the end moves onto the new last row.
                if (selectedIndex > items.size() - 1) {
                    selectedIndex--;
                }
                else if (index < selectedIndex) {
                    selectedIndex = prevSelectable(selectedIndex);
                }
                if (topIndex > items.size() - 1) {
                    topIndex--;
                }
                layoutDown(false);
            }
        }
    }

    /**
     * Inserts item at its sorted place and shifts the indices. Headers sort case-insensitively by
     * label among headers, after all contact rows that precede them. Ungrouped contacts sort by
     * name, those whose presence is not 99 before those with presence 99, all before the first
     * header. Grouped contacts sort the same way inside their header's block. A row with the same
     * contactId at the chosen spot is removed, so the item replaces it. If no header matches
     * groupId, the item is appended at the end.
     */
    public final void insert(ListItem item, boolean isForward, boolean forceInsert) {
        synchronized(items) {

            int p = 0;
            if (item.type == 0) {
                // Skips every non-header row and every header whose label sorts before the new
                // one.
                while (p < items.size()) {
                    if (itemAt(p).type != 0) {
                        p++;
                        continue;
                    }
                    if (itemAt(p).label.toLowerCase().compareTo(item.label.toLowerCase()) < 0) {
                        p++;
                        continue;
                    }
                    break;
                }
            }
            else {
                if (item.type == 1) {
                    if (item.groupId == -1) {
                        if (item.presence != 99) {
                            // stop at the first header or presence-99 item, or at the name's place
                            while (p < items.size()) {
                                // Removes an existing row only when its contactId matches the row
                                // the new name sorts onto; a same-id row elsewhere stays.
                                if (itemAt(p).type == 1 && itemAt(p).name.toLowerCase().compareTo(item.name.toLowerCase()) >= 0) {
                                    if (itemAt(p).contactId == item.contactId) {
                                        items.removeElementAt(p);
                                    }
                                    break;
                                }
                                if (itemAt(p).type == 0 || itemAt(p).presence == 99) {
                                    break;
                                }
                                p++;
                            }
                        }
                        else {
                            // skip to the first header or the first contact with presence 99
                            while (p <= items.size() - 1 && itemAt(p).type != 0 && (itemAt(p).type != 1 || itemAt(p).presence != 99)) {
                                p++;
                            }
                            // Sorts the new row by name among the presence-99 contacts, stopping
                            // at the first header.
                            while (p < items.size()) {
                                if (itemAt(p).type == 0) {
                                    break;
                                }
                                if (itemAt(p).type == 1) {
                                    if (itemAt(p).name.toLowerCase().compareTo(item.name.toLowerCase()) < 0) {
                                        p++;
                                        continue;
                                    }
                                    else {
                                        if (itemAt(p).contactId == item.contactId) {
                                            items.removeElementAt(p);
                                        }
                                        break;
                                    }
                                }
                                else {
                                    p++;
                                    continue;
                                }
                            }
                        }
                    }
                    else {
                        while (p < items.size()) {
                            if (itemAt(p).type == 0) {
                                if (itemAt(p).groupId == item.groupId) {
                                    int hdr = p;
                                    // Unless forceInsert is set, the group is expanded: collapsed
                                    // is cleared and every child gets group value 0 through
                                    // setChildrenGroup.
                                    if (!forceInsert) {
                                        itemAt(p).collapsed = false;
                                        setChildrenGroup(0, p);
                                    }
                                    // Adds the new child to the header's count before the position
                                    // is chosen.
                                    itemAt(p).adjustDepth(0, 1);
                                    // A count of 1 after the increment means the group was empty,
                                    // so the contact goes right after the header.
                                    if (itemAt(p).childCount == 1) {
                                        p++;
                                    }
                                    else {
                                        p++;
                                        if (item.presence != 99) {
                                            // find the place among this group's contacts whose presence is not 99
                                            while (p <= items.size() - 1) {
                                                // Stops at the end of the group's contacts whose
                                                // presence is not 99, or at the first one with
                                                // presence 99.
                                                if (itemAt(p).type != 1 || itemAt(p).presence == 99) {
                                                    break;
                                                }
                                                if (itemAt(p).name.toLowerCase().compareTo(item.name.toLowerCase()) < 0) {
                                                    p++;
                                                    continue;
                                                }
                                                else {
                                                    if (itemAt(p).contactId == item.contactId) {
                                                        items.removeElementAt(p);
                                                        // The replaced row was already counted, so the
                                                        // increment is undone.
                                                        itemAt(hdr).adjustDepth(1, 1);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        else {
                                            // skip this group's contacts whose presence is not 99
                                            while (p <= items.size() - 1 && itemAt(p).type == 1 && itemAt(p).presence != 99) {
                                                p++;
                                            }
                                            while (p <= items.size() - 1) {
                                                if (itemAt(p).type != 1) {
                                                    break;
                                                }
                                                if (itemAt(p).name.toLowerCase().compareTo(item.name.toLowerCase()) < 0) {
                                                    p++;
                                                    continue;
                                                }
                                                else {
                                                    if (itemAt(p).contactId == item.contactId) {
                                                        items.removeElementAt(p);
                                                        itemAt(hdr).adjustDepth(1, 1);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                else {
                                    p++;
                                }
                            }
                            else {
                                p++;
                            }
                        }
                    }
                }
            }
            // p can equal size(), which appends.
            items.insertElementAt(item, p);
            if (!isForward) {
                // An insertion at or above the top or the selection pushes those rows down, so
                // each index moves forward one selectable row.
                if (p <= topIndex) {
                    topIndex = nextSelectable(topIndex);
                }
                if (p <= selectedIndex) {
                    selectedIndex = nextSelectable(selectedIndex);
                }
                layoutDown(false);
            }
            else {
                // isForward makes the new row both the top and the selected row.
                topIndex = p;
                selectedIndex = p;
                layoutDown(false);
            }
        }
    }

    /**
     * Updates the current group's header and rebuilds its block: the header takes the new value in
     * attribute 55, its children are copied out and removed, and the header is removed and
     * reinserted at its sorted place. The children are then reinserted under it, and the header
     * ends up as both top and selected row.
     */
    public final void refreshWithStatus(String status) {
        synchronized(items) {

            // screen.currentGroup is changed in place, so remove and insert can still find it by
            // groupId.
            screen.currentGroup.setAttribute(55, status);
            int index = findIndex(screen.currentGroup);
            Vector tempVector = new Vector();
            if (screen.currentGroup.childCount > 0) {
                // A group's children occupy the childCount rows right after the header.
                for (int j = index + 1; j <= index + screen.currentGroup.childCount; j++) {
                    tempVector.addElement(itemAt(j));
                }
                // Removing from the highest index down keeps the lower child indices valid while
                // rows go away.
                for (int k = index + screen.currentGroup.childCount; k > index; k--) {
                    remove(itemAt(k));
                }
            }
            remove(screen.currentGroup);
            // forceInsert follows collapsed, so a collapsed group is not expanded while its
            // children are put back.
            insert(screen.currentGroup, true, screen.currentGroup.collapsed);
            for (int l = 0; l < tempVector.size(); l++) {
                insert((ListItem) tempVector.elementAt(l), true, screen.currentGroup.collapsed);
            }
            topIndex = selectedIndex = indexOfHeader(screen.currentGroup.groupId);
            layoutDown(false);
        }
    }

    /**
     * Updates one contact's per-gateway values and re-sorts it by its new best presence. Arguments
     * of -1 leave the attribute unchanged; the others are written as strings under keys 58, 60,
     * 76, 78 and 80. Only the first row whose contactId matches is updated.
     */
    public final void updateBadges(int id, int area, int tmin, int ftemp, int alerts, int typing) {
        synchronized (items) {

            selectedItem = null;

            for (int p = 0; p < items.size(); p++) {
                // Equivalent to: the row is a contact and its contactId equals id.
                if (!(itemAt(p).type != 1 || itemAt(p).contactId != id)) {
                    boolean adjust = false;
                    selectedItem = itemAt(p);
                    if (area != -1) {
                        selectedItem.setAttribute(58, "" + area);
                    }
                    if (tmin != -1) {
                        selectedItem.setAttribute(60, "" + tmin);
                    }
                    if (ftemp != -1) {
                        selectedItem.setAttribute(76, "" + ftemp);
                    }
                    if (alerts != -1) {
                        selectedItem.setAttribute(78, "" + alerts);
                    }
                    if (typing != -1) {
                        selectedItem.setAttribute(80, "" + typing);
                    }
                    // find the top importance and set it to be the badge's importance
                    byte importance = 99;
                    if (!(selectedItem.primaryId == null || selectedItem.primaryPresence == 99)) {
                        importance = selectedItem.primaryPresence;
                    }
                    else if (!(selectedItem.gatewayId1 == null || selectedItem.gatewayPresence1 == 99)) {
                        importance = selectedItem.gatewayPresence1;
                    }
                    else if (!(selectedItem.gatewayId2 == null || selectedItem.gatewayPresence2 == 99)) {
                        importance = selectedItem.gatewayPresence2;
                    }
                    else if (!(selectedItem.gatewayId4 == null || selectedItem.gatewayPresence4 == 99)) {
                        importance = selectedItem.gatewayPresence4;
                    }
                    else if (!(selectedItem.gatewayId3 == null || selectedItem.gatewayPresence3 == 99)) {
                        importance = selectedItem.gatewayPresence3;
                    }
                    else if (selectedItem.primaryId != null) {
                        importance = selectedItem.primaryPresence;
                    }
                    else if (selectedItem.gatewayId1 != null) {
                        importance = selectedItem.gatewayPresence1;
                    }
                    else if (selectedItem.gatewayId2 != null) {
                        importance = selectedItem.gatewayPresence2;
                    }
                    else if (selectedItem.gatewayId4 != null) {
                        importance = selectedItem.gatewayPresence4;
                    }
                    else if (selectedItem.gatewayId3 != null) {
                        importance = selectedItem.gatewayPresence3;
                    }
                    screen.setContactPresence(id, importance);
                    selectedItem.setAttribute(69, "" + importance);
                    // A selected row is reinserted with isForward true, so it stays selected and
                    // becomes the top row.
                    if (p == selectedIndex) {
                        adjust = true;
                    }
                    // A contact with no primary or secondary id that now has presence 99 on every
                    // gateway is dropped from the list instead of being reinserted.
                    if (selectedItem.secondaryId == null && selectedItem.primaryId == null && importance == 99 && (selectedItem.gatewayId1 != null || selectedItem.gatewayId2 != null || selectedItem.gatewayId3 != null || selectedItem.gatewayId4 != null)) {
                        remove(itemAt(p));
                    }
                    else {
                        remove(itemAt(p));
                        // Removing and reinserting moves the row to its sorted place for the new
                        // presence.
                        insert(selectedItem, adjust, selectedItem.groupCollapsed == 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets attribute 2 on the first contact with this id, the attribute deserialize fills from the
     * stored statusMessage field, and writes the contact back to the store. Concatenation turns a
     * null text into the string "null".
     */
    public final void setItemText(int id, String text) {
        synchronized(items) {

            selectedItem = null;
            for (int p = 0; p < items.size(); p++) {
                if (!(itemAt(p).type != 1 || itemAt(p).contactId != id)) {
                    selectedItem = itemAt(p);
                    selectedItem.setAttribute(2, "" + text);
                    saveRecord(selectedItem);
                    break;
                }
            }
        }
    }

    /**
     * Sets attribute 90 on the first contact with this id, the attribute deserialize fills from
     * the stored pictureName field, and saves the record.
     */
    public final void setItemSuffix(int id, String suffix) {
        synchronized(items) {

            selectedItem = null;
            for (int p = 0; p < items.size(); p++) {
                if (!(itemAt(p).type != 1 || itemAt(p).contactId != id)) {
                    selectedItem = itemAt(p);
                    selectedItem.setAttribute(90, "" + suffix);
                    saveRecord(selectedItem);
                    break;
                }
            }
        }
    }

    /**
     * Clears the list to just the three fixed rows. Selection and top go to row 0 and the bottom
     * to row 2; no layout pass runs here.
     */
    public static void reset() {
        synchronized(items) {

            items.removeAllElements();
            ListItem mainItem = new ListItem();
            mainItem.type = 8; // profile row
            items.addElement(mainItem);
            mainItem = new ListItem();
            mainItem.type = 6; // counter row
            items.addElement(mainItem);
            mainItem = new ListItem();
            mainItem.type = 7; // balance row
            items.addElement(mainItem);
            selectedIndex = (topIndex = 0);
            targetIndex = 2;
        }
    }

    /**
     * Writes group into attribute 70 of the childCount rows that follow the header at indice; the
     * children must be contiguous right after it.
     */
    private void setChildrenGroup(int group, int indice) {
        synchronized(items) {

            int s = itemAt(indice).childCount;
            indice++;
            while (s > 0) {
                itemAt(indice).setAttribute(70, "" + group);
                indice++;
                s--;
            }
        }
    }

    /**
     * Clears one gateway slot, 1 to 4, from every contact that has it. Each such contact gets
     * presence "99" in that slot's key (60, 76, 78 or 80) and is removed. It is reinserted only if
     * it still has a primary id, a secondary id or another gateway. Finally the view returns to
     * the head of the list.
     */
    public final void rebuildGroup(int r_1_index) {
        synchronized(items) {

            Vector temp = new Vector();

            // The contacts are collected first because the removals and insertions below would
            // shift the indices of a loop over items.
            for (int p = 0; p < items.size(); p++) {
                if(itemAt(p).type == 1) {
                    if (r_1_index == 1 && itemAt(p).gatewayId1 != null) {
                        temp.addElement(itemAt(p));
                    } else if (r_1_index == 2 && itemAt(p).gatewayId2 != null) {
                        temp.addElement(itemAt(p));
                    } else if (r_1_index == 3 && itemAt(p).gatewayId3 != null) {
                        temp.addElement(itemAt(p));
                    } else if (r_1_index == 4 && itemAt(p).gatewayId4 != null) {
                        temp.addElement(itemAt(p));
                    }
                }
            }

            boolean nonull = false;
            ListItem ti;
            int key = 0;

            for (int p = 0; p < temp.size(); p++) {
                ti = (ListItem) temp.elementAt(p);
                nonull = false;
                if (r_1_index == 1) {
                    key = 60;
                    // nonull is true when this slot is the contact's only gateway.
                    if (!(ti.gatewayId3 != null || ti.gatewayId2 != null || ti.gatewayId4 != null)) {
                        nonull = true;
                    }
                }
                else if (r_1_index == 2) {
                    key = 76;
                    if (!(ti.gatewayId3 != null || ti.gatewayId1 != null || ti.gatewayId4 != null)) {
                        nonull = true;
                    }
                }
                else if (r_1_index == 3) {
                    key = 78;
                    if (!(ti.gatewayId2 != null || ti.gatewayId1 != null || ti.gatewayId4 != null)) {
                        nonull = true;
                    }
                }
                else if (r_1_index == 4) {
                    key = 80;
                    if (!(ti.gatewayId2 != null || ti.gatewayId1 != null || ti.gatewayId3 != null)) {
                        nonull = true;
                    }
                }
                ti.setAttribute(key, "99");
                if (ti.primaryId == null && ti.secondaryId == null && nonull) {
                    remove(ti);
                }
                else {
                    remove(ti);
                    // Presence is rebuilt from scratch: 99, then the primary's presence, then each
                    // gateway in the order 1, 2, 4, 3, and each gateway is used only while the
                    // presence read back is still 99.
                    ti.setAttribute(69, "99");
                    if (ti.primaryId != null) {
                        ti.setAttribute(69, "" + ti.primaryPresence);
                    }
                    if (ti.gatewayId1 != null && ti.presence == 99) {
                        ti.setAttribute(69, "" + ti.gatewayPresence1);
                    }
                    if (ti.gatewayId2 != null && ti.presence == 99) {
                        ti.setAttribute(69, "" + ti.gatewayPresence2);
                    }
                    if (ti.gatewayId4 != null && ti.presence == 99) {
                        ti.setAttribute(69, "" + ti.gatewayPresence4);
                    }
                    if (ti.gatewayId3 != null && ti.presence == 99) {
                        ti.setAttribute(69, "" + ti.gatewayPresence3);
                    }
                    insert(ti, false, ti.groupCollapsed == 1);
                }
            }
            // After the rebuild the selection and top go back to the first row.
            selectedIndex = 0;
            topIndex = 0;
            layoutDown(false);
        }
    }

    /**
     * Linear scan for the first contact row with this id; -1 when none exists.
     */
    public final int indexOfContact(int id) {
        synchronized(items) {

            int towerRelative = 0;
            for(int i = 0; i < items.size(); i++) {
                if( itemAt(i).type == 1 && itemAt(i).contactId == id)
                    return i;
            }
            return -1;
        }
    }


    /**
     * Returns the index of the first contact with this name, or -1.
     */
    public final int indexOfName(String name) {
        synchronized(items) {

            // Compares names with case and without trimming.
            int towerRelative = 0;
            for(int i = 0; i < items.size(); i++) {
                if( itemAt(i).type == 1 && itemAt(i).name != null && itemAt(i).name.compareTo(name) == 0)
                    return i;
            }
            return -1;
        }
    }

    /**
     * Linear scan for the first header row with this group id; -1 when none exists.
     */
    public final int indexOfHeader(int id) {
        synchronized(items) {

            int towerRelative = 0;
            for(int i = 0; i < items.size(); i++) {
                if( itemAt(i).type == 0 && itemAt(i).groupId == id)
                    return i;
            }
            return -1;
        }
    }

    /**
     * Returns the list index of the item, found by its contact or group id, or -1.
     */
    private int findIndex(ListItem item) {
        synchronized(items) {

            int towerRelative = 0;
            // Ungrouped contacts all lie before the first header, so the search stops at the first
            // header.
            if(item.groupId == -1) {
                for(int i = 0; i < items.size(); i++) {
                    if(itemAt(i).type == 1 && itemAt(i).contactId == item.contactId)
                        return i;
                    else if(itemAt(i).type == 0)
                        break; //no reason to traverse the groups if we want a contact
                }
                return -1;
            }
            else {
                // For a grouped item, finds the header with the same groupId; a contact is then
                // looked for only in the contiguous run of contacts after that header.
                int header = -1;
                for(int i = 0; i < items.size(); i++) {
                    if(itemAt(i).type == 0) {
                        if(item.type == 1) {
                            if(itemAt(i).groupId == item.groupId) { header = i; }
                            else { continue; }
                            // Reuses i, so after the inner loop ends the outer scan continues from
                            // where it stopped.
                            for(i = header + 1; i < items.size(); i++) {
                                if(itemAt(i).type == 1) {
                                    if(itemAt(i).contactId == item.contactId) return i;
                                    else { continue; }
                                } else break;
                            }
                        } else if(item.type == 0 && itemAt(i).groupId == item.groupId) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Static accessor for the shared selection index.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Starts at index 1, which after reset is a fixed row, and returns a new Vector of header rows
     * that also replaces headerItems.
     */
    public final Vector getHeaders() {
        synchronized(items) {

            headerItems = new Vector();
            for(int index = 1; index < items.size(); index++) {
                if( itemAt(index).type == 0 ) {
                    headerItems.addElement( itemAt(index));
                }
            }
            return headerItems;
        }
    }

    /**
     * Unchecked cast; an index outside the list throws ArrayIndexOutOfBoundsException.
     */
    public static ListItem itemAt(int i) {
        return ((ListItem) items.elementAt(i));
    }

    /**
     * Sets the collapsed flag of the selected row and, if rows exist beyond upTo, writes group
     * value 1 (collapsed) or 0 into the children of the row at upTo and lays out again. Returns
     * whether that happened.
     */
    public final boolean truncateAfter(boolean enableFriend, int upTo) {
        synchronized(items) {

            itemAt(selectedIndex).collapsed = enableFriend;
            if (size() > upTo + 1) {
                setChildrenGroup(enableFriend ? 1 : 0, upTo);
                layoutDown(false);
                return true;
            }
            return false;
        }
    }

    /**
     * Draws the list. With justHeader set, it returns at once unless the selection is a contact,
     * and then draws only that contact, through paintItem, for the scroll animation. Otherwise it
     * starts a scroll check if no scroll is running, fills the background, draws the fixed-row
     * gradient and image when the top is one of the first three rows, then every row from topIndex
     * to targetIndex, and finally the arrows and the frame.
     */
    public final void paint(Graphics g, boolean justHeader) {
        synchronized(items) {
            if (justHeader) {
                if (itemAt(selectedIndex).type != 1) {
                    return;
                }
            }
            else if (!(scrolling || scrollTimer != null)) {
                updateScroll();
            }

            boolean selected;

            int p = topIndex;
            int relativeY = 0;
            drawX = 2;
            // Two pixels inside the content top, moved up by the partial-row offset from layout.
            drawY = (Animator.contentTop + 2 - scrollOffset);
            ListItem tempItem;

            if (!justHeader) {
                Draw.fillBackground(g, 0, Animator.contentTop, 2, Animator.screenWidth, Animator.contentBottom - Animator.contentTop);
                // The top is one of the three fixed rows, so part of the gradient area is on
                // screen.
                if (p < 3) {
                    g.setClip(2, Animator.contentTop + 2, Animator.screenWidth - 4, totalHeight + scrollOffset);
                    if (gradientColors != null) {
                        int min, max;
                        if (p == 0) {
                            min = 0;
                            max = totalHeight;
                            for (int s = min; s < max; s++) {
                                g.setColor(gradientColors[s]);
                                g.drawLine(drawX, drawY, (Animator.screenWidth - 4) + 1, drawY);
                                drawY++;
                            }
                        }
                        else if (p == 1) {
                            min = groupHeight;
                            max = totalHeight;
                            for (int s = min; s < max; s++) {
                                g.setColor(gradientColors[s]);
                                g.drawLine(drawX, drawY, (Animator.screenWidth - 4) + 1, drawY);
                                drawY++;
                            }
                        }
                        else if (p == 2) {
                            min = groupHeight + subRowHeight;
                            max = totalHeight;
                            for (int s = min; s < max; s++) {
                                g.setColor(gradientColors[s]);
                                g.drawLine(drawX, drawY, (Animator.screenWidth - 4) + 1, drawY);
                                drawY++;
                            }
                        }
                    }
                    // The value from Draw.getValue(75) is used as a Graphics anchor: 40 is
                    // BOTTOM|RIGHT and 36 BOTTOM|LEFT, pinned to the lower edge of the visible
                    // fixed area; 24 is TOP|RIGHT and 20 TOP|LEFT, pinned to the top of the first
                    // fixed row; 3 is HCENTER|VCENTER, centred. Any other value draws no image.
                    Image tempImage = Draw.getImage(74);
                    int iy = 0;
                    if (tempImage != null) {
                        if (p == 0) {
                            iy = totalHeight;
                        }
                        else if (p == 1) {
                            iy = totalHeight - groupHeight;
                        }
                        else if (p == 2) {
                            iy = totalHeight - groupHeight - subRowHeight;
                        }
                        if (Draw.getValue(75) == 40) {
                            if (p == 0) {
                                iy = totalHeight;
                            }
                            else if (p == 1) {
                                iy = totalHeight - groupHeight;
                            }
                            else if (p == 2) {
                                iy = totalHeight - groupHeight - subRowHeight;
                            }
                            g.drawImage(tempImage, Animator.screenWidth - 2, (Animator.contentTop + 2 - scrollOffset) + iy, Draw.getValue(75));
                        }
                        else if (Draw.getValue(75) == 36) {
                            if (p == 0) {
                                iy = totalHeight;
                            }
                            else if (p == 1) {
                                iy = totalHeight - groupHeight;
                            }
                            else if (p == 2) {
                                iy = totalHeight - groupHeight - subRowHeight;
                            }
                            g.drawImage(tempImage, 2, (Animator.contentTop + 2 - scrollOffset) + iy, Draw.getValue(75));
                        }
                        else if (Draw.getValue(75) == 24) {
                            if (p == 0) {
                                iy = 0;
                            }
                            else if (p == 1) {
                                iy = groupHeight;
                            }
                            else if (p == 2) {
                                iy = groupHeight + subRowHeight;
                            }
                            g.drawImage(tempImage, Animator.screenWidth - 2, (Animator.contentTop + 2 - scrollOffset) + iy, Draw.getValue(75));
                        }
                        else if (Draw.getValue(75) == 20) {
                            if (p == 0) {
                                iy = 0;
                            }
                            else if (p == 1) {
                                iy = groupHeight;
                            }
                            else if (p == 2) {
                                iy = groupHeight + subRowHeight;
                            }
                            g.drawImage(tempImage, 2, (Animator.contentTop + 2 - scrollOffset) + iy, Draw.getValue(75));
                        }
                        else if (Draw.getValue(75) == 3) {
                            if (p == 0) {
                                iy = totalHeight / 2;
                            }
                            else if (p == 1) {
                                iy = (totalHeight - groupHeight) / 2;
                            }
                            else if (p == 2) {
                                // With the top on the balance row, the centre is half that row's
                                // height.
                                iy = (footerHeight) / 2;
                            }
                            g.drawImage(tempImage, (Animator.screenWidth / 2) + 2, (Animator.contentTop + 2 - scrollOffset) + iy, Draw.getValue(75));
                        }
                    }
                }
                // Resets the clip to the content area inside the 2-pixel border after the
                // fixed-row clip above.
                g.setClip(2, Animator.contentTop + 2, Animator.screenWidth - 4, (Animator.contentBottom - Animator.contentTop) - 4);
                drawY = (Animator.contentTop + 2 - scrollOffset);
            }

            while (true) {
                // Rows after targetIndex are off the page, so drawing stops there.
                if (p <= targetIndex) {
                    int indent, width;
                    // Header row: the count shown in brackets is how many of its contiguous
                    // children have presence other than 99, over childCount. Example: 5 children
                    // with 2 of them not at 99 draw " (2/5)".
                    if (itemAt(p).type == 0) {
                        if (!justHeader) {
                            int my = drawX;
                            int tx = drawY + relativeY;
                            selected = (p == selectedIndex);
                            String workString = itemAt(p).label;
                            boolean isFriend = itemAt(p).collapsed;
                            int numChildren = itemAt(p).childCount;
                            int workInt = itemAt(p).groupId;
                            indent = 0;
                            if (itemAt(p).childCount != 0) {
                                for (int i = p + 1; i < items.size() && itemAt(i).type == 1; i++) {
                                    if (workInt == itemAt(i).groupId && itemAt(i).presence != 99) {
                                        indent++;
                                    }
                                    else {
                                        break;
                                    }
                                }
                            }
                            // Reused as the font style: 1 is Font.STYLE_BOLD for the selected
                            // header, 0 is STYLE_PLAIN.
                            width = selected ? 1 : 0;

                            if (selected) {
                                for (int i = 0; i < rowHeight; i++) {
                                    g.setColor(selectedGradient[i]);
                                    g.drawLine(drawX, tx, (Animator.screenWidth - 4) + 1, tx);
                                    tx++;
                                }

                                g.setColor(Draw.getValue(96));
                                g.drawLine(my, tx - rowHeight, (Animator.screenWidth - 4) + 1, tx - rowHeight);
                                g.drawLine(my, tx - 1, (Animator.screenWidth - 4) + 1, tx - 1);
                            } else {
                                for (int i = 0; i < rowHeight; i++) {
                                    g.setColor(normalGradient[i]);
                                    g.drawLine(drawX, tx, (Animator.screenWidth - 4) + 1, tx);
                                    tx++;
                                }
                                g.setColor(Draw.getValue(99));
                                g.drawLine(my, tx - rowHeight, (Animator.screenWidth - 4) + 1, tx - rowHeight);
                                g.drawLine(my, tx - 1, (Animator.screenWidth - 4) + 1, tx - 1);
                            }
                            Draw.drawIcon(g, isFriend ? 5 : 4, my + 4, tx - rowHeight + rowHeight / 2 - 6, 20);
                            // Font.getFont(64, style, 8) asks for FACE_PROPORTIONAL at SIZE_SMALL.
                            g.setFont(Font.getFont(64, width, 8));
                            // The label is shortened to leave room for the bracketed count drawn
                            // right after it.
                            workString = Animator.truncate(workString, (viewWidth - 8 - 12 - g.getFont().stringWidth(" (" + indent + "/" + numChildren + ")")), g);
                            if (selected) {
                                g.setColor(Draw.getValue(92));
                            }
                            else {
                                g.setColor(Draw.getValue(93));
                            }
                            g.drawString(workString, my + 8 + 12, tx - rowHeight + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
                            g.drawString(" (" + indent + "/" + numChildren + ")",
                            my + 8 + 12 + g.getFont().stringWidth(workString), tx - rowHeight +
                            rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
                        }
                        // A collapsed header skips its children here, as layoutDown does, so p++
                        // lands on the row after the group.
                        if (itemAt(p).childCount > 0) {
                            if (itemAt(p).collapsed) {
                                p += itemAt(p).childCount;
                            }
                        }
                        relativeY += rowHeight;
                    }
                    else if (itemAt(p).type == 1) {
                        tempItem = itemAt(p);
                        // Chooses the status label for a contact: the default label while a
                        // primary id has a presence other than 99; otherwise the first gateway not
                        // at 99 in the order 1, 2, 4, 3; otherwise, when there is no primary id,
                        // the first gateway present in that order, or the secondary label.
                        // indentFor turns this text into an icon.
                        statusText = Draw.getText(181);
                        if (tempItem.primaryId == null || tempItem.primaryPresence == 99) {
                            if (tempItem.gatewayId1 != null && tempItem.gatewayPresence1 != 99) {
                                statusText = Draw.getText(195);
                            }
                            else if (tempItem.gatewayId2 != null && tempItem.gatewayPresence2 != 99) {
                                statusText = Draw.getText(331);
                            }
                            else if (tempItem.gatewayId4 != null && tempItem.gatewayPresence4 != 99) {
                                statusText = Draw.getText(136);
                            }
                            else if (tempItem.gatewayId3 != null && tempItem.gatewayPresence3 != 99) {
                                statusText = Draw.getText(17);
                            }
                            else if (tempItem.primaryId == null) {
                                if (tempItem.gatewayId1 != null) {
                                    statusText = Draw.getText(195);
                                }
                                else if (tempItem.gatewayId2 != null) {
                                    statusText = Draw.getText(331);
                                }
                                else if (tempItem.gatewayId4 != null) {
                                    statusText = Draw.getText(136);
                                }
                                else if (tempItem.gatewayId3 != null) {
                                    statusText = Draw.getText(17);
                                }
                                else if (tempItem.secondaryId != null) {
                                    statusText = Draw.getText(187);
                                }
                            }
                        }
                        if (p == selectedIndex) {
                            paintItem(drawX, drawY + relativeY, true, tempItem.name, tempItem.statusMessage, tempItem.presence, g, statusText, tempItem.pictureName, justHeader);
                            // The selected row takes its two-line height only while a scroll is
                            // active, matching the drawUp counting in layout.
                            if (scrolling) { relativeY += selectedHeight; } else { relativeY += rowHeight; }
                        }
                        else {
                            if (!justHeader) {
                                paintItem(drawX, drawY + relativeY, false, tempItem.name, tempItem.statusMessage, tempItem.presence, g, statusText, tempItem.pictureName, false);
                                // Dotted separator at the bottom edge of each unfocused contact.
                                g.setColor(Draw.getValue(125));
                                g.setStrokeStyle(Graphics.DOTTED);
                                g.drawLine(drawX, drawY + relativeY + rowHeight, (Animator.screenWidth - 4), drawY + relativeY + rowHeight);
                                g.setStrokeStyle(Graphics.SOLID);
                            }
                            relativeY += rowHeight;
                        }
                    }
                    else if(itemAt(p).type == 8) {
                        if(!justHeader) {
                            int my = drawX;
                            // The profile row's content starts 4 pixels down, the padding included
                            // in groupHeight.
                            int tx = drawY + 4 + relativeY;
                            selected = (selectedIndex == 0);

                            if (selected) {
                                g.setColor(Draw.getValue(76));
                                g.fillRect(my, tx - 1 - 4, (Animator.screenWidth - 4), groupHeight + 1);
                            }

                            paintIcon(g, Animator.profileIcon, my + 4, tx);

                            width = 8;
                            // Picks the presence icon from Animator.userPresence: 1 uses icon 8, 3
                            // icon 10, 4 icon 9 and 99 icon 11; any other value keeps icon 8.
                            switch (Animator.userPresence) {
                                case 1: width = 8; break;
                                case 3: width = 10; break;
                                case 4: width = 9; break;
                                case 99: width = 11; break;
                            }

                            int txtWidth = (Animator.screenWidth - 16 - Animator.iconSize - 12);

                            Draw.drawIcon(g, width, my + 8 + Animator.iconSize + 4, tx, 20);

                            g.setFont(Font.getFont(64, 1, 8));
                            if (selected) {
                                g.setColor(Draw.getValue(77));
                            }
                            else {
                                g.setColor(Draw.getValue(78));
                            }

                            g.drawString(Animator.truncate(ImageLoader.labels[0] + "...", txtWidth, g), my + 16 + Animator.iconSize + 12, tx, 20);

                            g.setFont(Font.getFont(64, 0, 8));
                            if (selected) {
                                g.setColor(Draw.getValue(77));
                            }
                            else if (Draw.isEmpty(Animator.userStatus)) {
                                g.setColor(Draw.getValue(80));
                            }
                            else {
                                g.setColor(Draw.getValue(79));
                            }
                            // An empty user status shows a fixed placeholder text in its own
                            // colour.
                            String status = Draw.isEmpty(Animator.userStatus) ? Draw.getText(208) : Animator.userStatus;

                            width = (Animator.screenWidth - 4) - 8 - Animator.iconSize;
                            status = Animator.truncate(status, width, g);

                            g.drawString(status, my + 8 + Animator.iconSize, (tx) + rowHeight - 1, 20);
                        }
                        relativeY += groupHeight;
                    } else {
                        if (!justHeader) {
                            if(p == 1) {
                                int my = drawX;
                                int tx = drawY + relativeY;
                                g.setFont(Font.getFont(64, 0, 8));
                                if (selectedIndex == 1) {
                                    g.setColor(Draw.getValue(76));
                                    g.fillRect(my, tx, (Animator.screenWidth - 4), subRowHeight + 1);
                                }
                                Draw.drawIcon(g, 38, my + 4, tx + iconInset, 20);
                                if (selectedIndex == 1) {
                                    g.setColor(Draw.getValue(77));
                                }
                                else {
                                    g.setColor(Draw.getValue(81));
                                }
                                g.drawString(Draw.format(Draw.getText(105), String.valueOf(Animator.alertCount)), my + 8 + 12, tx + subRowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
                            }
                            else {
                                int my = drawX;
                                int tx = drawY + relativeY;
                                if (selectedIndex == 2) {
                                    g.setColor(Draw.getValue(76));
                                    g.fillRect(my, tx, (Animator.screenWidth - 4), footerHeight + 1);
                                }
                                Draw.drawIcon(g, 40, my + 4, tx + iconInset, 20);
                                g.setFont(Font.getFont(64, 0, 8));
                                if (selectedIndex == 2) {
                                    g.setColor(Draw.getValue(77));
                                }
                                else {
                                    g.setColor(Draw.getValue(81));
                                }
                                g.drawString(Draw.format(Draw.getText(87), Animator.balance == null ? "0.00" : Animator.balance), my + 8 + 12, tx + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
                            }
                            g.setColor(Draw.getValue(125));
                            g.setStrokeStyle(Graphics.DOTTED);
                            // Dotted separator along the top edge of the counter and balance rows.
                            g.drawLine(drawX, drawY + relativeY, (Animator.screenWidth - 4), drawY + relativeY);
                            g.setStrokeStyle(Graphics.SOLID);
                        }
                        // Row 2 uses footerHeight, in line with the order summed into totalHeight.
                        if (p == 2) {
                            relativeY += footerHeight;
                        } else {
                            relativeY += subRowHeight;
                        }
                    }
                    p++;
                }
                else {
                    break;
                }
            }
            if (!justHeader) {
                // The down arrow shows when a selectable row follows the last drawn one, or when
                // the list ends there but the drawn rows overflow the view with no offset applied.
                if (nextSelectable(targetIndex) != targetIndex || (nextSelectable(targetIndex) == targetIndex && scrollOffset == 0 && (relativeY - scrollOffset) > visibleHeight)) {
                    Draw.drawDownArrow(g, (Animator.screenWidth - 2 - 12), (Animator.contentBottom - 2 - 12));
                }
                // The up arrow shows when rows lie above the top, or when the top row is pushed up
                // by scrollOffset.
                if (topIndex != 0 || (topIndex == 0 && scrollOffset != 0)) {
                    Draw.drawUpArrow(g, (Animator.screenWidth - 2 - 12), Animator.contentTop + 2);
                }
                Draw.drawFrame(g, 0, Animator.contentTop, 2, Animator.screenWidth, Animator.contentBottom - Animator.contentTop);
            }
        }
    }

    /**
     * Maps a status label to an icon index. The five known labels map to 8, 12, 20, 24 and 16; the
     * presence passed as width then adds 1 for 4, 2 for 3 or 3 for 99. The secondary label forces
     * 7 regardless of presence. Example: the gateway-1 label with presence 3 gives 14; an unknown
     * label gives only the added amount.
     */
    private static int indentFor(String name, int width) {
        int indent = 0;
        if (name.equals(Draw.getText(181))) {
            indent = 8;
        }
        else if (name.equals(Draw.getText(195))) {
            indent = 12;
        }
        else if (name.equals(Draw.getText(331))) {
            indent = 20;
        }
        else if (name.equals(Draw.getText(17))) {
            indent = 24;
        }
        else if (name.equals(Draw.getText(136))) {
            indent = 16;
        }
        if (width == 4) {
            indent++;
        }
        else if (width == 3) {
            indent += 2;
        }
        else if (width == 99) {
            indent += 3;
        }
        if (name.equals(Draw.getText(187))) {
            indent = 7;
        }
        return indent;
    }

    /**
     * Draws one contact row. An unfocused row, or a focused one with no scroll running, is drawn
     * on one line as "name - status", the name and the status in different colours. A focused row
     * during a scroll is drawn on two lines with a bold name, a clipped status line moved by
     * scrollX, and the picture at the right; with isHeader set, only the status line is redrawn.
     */
    private void paintItem(int x, int y, boolean focused, String name, String status, int statusIndex, Graphics g, String statusDraw, String typing, boolean isHeader) {
        int indent = 0;
        String tempString;
        if (!focused || !scrolling) {
            if (focused) {
                g.setColor(Draw.getValue(87));
                g.fillRect(x, y, viewWidth, rowHeight);
                g.setColor(Draw.getValue(88));
                g.drawLine(x, y, x + viewWidth, y);
                g.drawLine(x, y + rowHeight, x + viewWidth, y + rowHeight);
            }

            indent = indentFor(statusDraw, statusIndex);

            Draw.drawIcon(g, indent, x + 4, y + rowHeight / 2 - 6, 20);
            g.setFont(Font.getFont(64, 0, 8));
            // Both the name and the status are cut to the width after the icon and margins.
            tempString = status == null ? Animator.truncate(name, (viewWidth - 12 - 8), g) : Animator.truncate(name + " - " + status, (viewWidth - 12 - 8), g);
            // Reuses indent as the position of the " - " separator; when truncation cut it off,
            // the position is -1 and the whole string takes the name colour.
            indent = tempString.indexOf(" - ");
            if (focused) {
                g.setColor(Draw.getValue(83));
            }
            else {
                g.setColor(Draw.getValue(84));
            }
            if (indent == -1) {
                g.drawString(tempString, x + 8 + 12, y + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
            }
            else {
                // Reuses statusIndex as the pixel width of the name part, so the status is drawn
                // right after it.
                statusIndex = g.getFont().stringWidth(tempString.substring(0, indent));
                g.drawString(tempString.substring(0, indent), x + 8 + 12, y + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
                if (focused) {
                    g.setColor(Draw.getValue(85));
                }
                else {
                    g.setColor(Draw.getValue(86));
                }
                g.drawString(tempString.substring(indent, tempString.length()), x + 8 + 12 + statusIndex, y + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
            }
        }
        else {
            if (isHeader) {
                // only the scrolling status line is repainted
                g.setClip(x + 4, y + rowHeight, textClipWidth, rowHeight - 1);
                g.setColor(Draw.getValue(87));
                g.fillRect(x + 4, y + rowHeight, textClipWidth, rowHeight);
                if (status != null) {
                    g.setFont(Font.getFont(64, 0, 8));
                    g.setColor(Draw.getValue(85));
                    g.drawString(status, x + 4 - scrollX, y + rowHeight, 20);
                    // Scrolling stops once the hidden part of the text has been shown. Example:
                    // text 200 pixels wide in a 150-pixel clip sets overflowing when scrollX
                    // reaches 48, after 16 steps of 3.
                    if (scrollX > g.getFont().stringWidth(status) - textClipWidth - 3) {
                        overflowing = true;
                        return;
                    }
                    scrollX += 3;
                }
                return;
            }
            g.setColor(Draw.getValue(87));
            g.fillRect(x, y, viewWidth, selectedHeight);
            g.setColor(Draw.getValue(88));
            g.drawLine(x, y, x + viewWidth, y);
            g.drawLine(x, y + selectedHeight, x + viewWidth, y + selectedHeight);
            indent = indentFor(statusDraw, statusIndex);
            Draw.drawIcon(g, indent, x + 4, y + rowHeight / 2 - 6, 20);
            g.setFont(Font.getFont(64, 1, 8));
            g.setColor(Draw.getValue(83));
            g.drawString(Animator.truncate(name, (viewWidth - 12 - 12 - Animator.iconSize), g), x + 8 + 12, y + rowHeight / 2 - Animator.lineHeight(g) / 2 - 1, 20);
            g.setFont(Font.getFont(64, 0, 8));
            g.setColor(Draw.getValue(85));
            if (status != null) {
                g.setClip(x + 4, y + rowHeight, textClipWidth, rowHeight);
                g.drawString(status, x + 4 - scrollX, y + rowHeight, 20);
                // Puts back the content clip that paint set before drawing the rows.
                g.setClip(2, Animator.contentTop + 2, Animator.screenWidth - 4, Animator.contentBottom - Animator.contentTop - 4);
            }
            // The picture drawn is the name passed as typing, which paint fills from the contact's
            // pictureName.
            paintIcon(g, typing, Animator.screenWidth - 2 - 4 - Animator.iconSize, y + 1);
        }
    }

    /**
     * Draws a picture centred in an iconSize square. A null name, or pictures turned off in
     * settings, gives the default image 132. An image not yet cached is requested from screen and
     * leaves the square empty for this frame.
     */
    private void paintIcon(Graphics g, String icon, int x, int y) {
        Image tempImage = null;
        if (icon == null || !screen.settings.showPictures) {
            tempImage = Draw.getImage(132);
            g.drawImage(tempImage, x + (Animator.iconSize / 2) - tempImage.getWidth() / 2, y + ((Animator.iconSize) / 2) - tempImage.getHeight() / 2, 20);
        }
        else {
            if ((tempImage = Animator.cachedImage(Animator.imageKey(icon), true)) != null) {
                g.drawImage(tempImage, x + ((Animator.iconSize) / 2) - tempImage.getWidth() / 2, y + ((Animator.iconSize) / 2) - tempImage.getHeight() / 2, 20);
            }
            else {
                screen.requestImage(icon, -1, false);
            }
        }
    }

    private static byte[] serialize(ListItem item) throws IOException {
        try {
            byteOut = (new ByteArrayOutputStream());
            dataOut = (new DataOutputStream(byteOut));

            dataOut.writeInt(item.contactId);
            dataOut.writeInt(item.groupId);
            dataOut.writeUTF(item.name == null ? "\u00A4" : item.name);
            dataOut.writeUTF(item.secondaryId == null ? "\u00A4" : item.secondaryId);
            dataOut.writeUTF(item.primaryId == null ? "\u00A4" : item.primaryId);
            dataOut.writeUTF(item.gatewayId1 == null ? "\u00A4" : item.gatewayId1);
            dataOut.writeUTF(item.gatewayId2 == null ? "\u00A4" : item.gatewayId2);
            dataOut.writeUTF(item.gatewayId3 == null ? "\u00A4" : item.gatewayId3);
            dataOut.writeUTF(item.gatewayId4 == null ? "\u00A4" : item.gatewayId4);
            dataOut.writeUTF(item.pictureName == null ? "\u00A4" : item.pictureName);
            dataOut.writeUTF(item.statusMessage == null ? "\u00A4" : item.statusMessage);
            dataOut.flush();
            // toByteArray returns a copy, so closing the streams below does not affect the result.
            return byteOut.toByteArray();
        } catch(Exception e) { return null; }
        finally {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
        }
    }

    public static ListItem deserialize(byte[] data) throws IOException {
        try {
            byteIn = (new ByteArrayInputStream(data));
            dataIn = (new DataInputStream(byteIn));
            ListItem item = (new ListItem(null, 99, -1, 0));

            item.setAttribute(53, "" + dataIn.readInt());
            item.setAttribute(54, "" + dataIn.readInt());
            String temp = dataIn.readUTF();
            item.setAttribute(4, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(1, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(57, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(59, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(75, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(77, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(79, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(90, temp.equals("\u00A4") ? null : temp);
            temp = dataIn.readUTF();
            item.setAttribute(2, temp.equals("\u00A4") ? null : temp);
            return item;
        } catch(Exception e) { return null; }
        finally {
            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
        }
    }

    /**
     * Reads every record of store "31" and inserts each decoded contact without moving the
     * selection to it. A missing store throws on open, and the method returns false; records that
     * fail to decode are skipped.
     */
    public final boolean loadContacts() {
        store = null;
        enumerator = null;
        int id;
        try {
            store = CalraRel.openRecordStore("31", false, "cl");
            enumerator = store.enumerateRecords(null, null, false);

            while(enumerator.hasNextElement()) {
                id = enumerator.nextRecordId();
                byte[] data = store.getRecord(id);
                ListItem item = deserialize(data);
                if(item != null)
                    insert(item, false, false);
            }
            enumerator.rebuild();
            enumerator.reset();
            return true;
        } catch(Exception e) {return false; }
        finally { Animator.closeStore(store); }
    }

    /**
     * Appends one contact record, creating store "31" if needed; any failure, such as serialize
     * returning null, deletes every store and returns false.
     */
    private static boolean insertRecord(ListItem item) {
        store = null;
        byte[] recordBytes;
        try {
            recordBytes = serialize(item);
            store = CalraRel.openRecordStore("31", true, "cl");
            store.addRecord(recordBytes, 0, recordBytes.length);
            return true;
        } catch(Exception e) {
            deleteAllStores();
            return false;
        } finally { Animator.closeStore(store); }
    }

    /**
     * Appends a record for every header to store "30" and for every contact with a non-empty
     * primary or secondary id to store "31"; contacts with only gateway ids are not written. Any
     * failure deletes all stores and returns false.
     */
    public static boolean saveAll() {
        synchronized(items) {

            RecordStore rs_c = null, rs_g = null;
            byte[] recordBytes = null;
            try {
                rs_c = CalraRel.openRecordStore("31", true, "cl");
                rs_g = CalraRel.openRecordStore("30", true, "cl");
                for(int i = 0; i < items.size(); i++) {
                    ListItem item = (ListItem)items.elementAt(i);
                    if(item.type == 0) {
                        recordBytes = serializeHeader(item);
                        rs_g.addRecord(recordBytes, 0, recordBytes.length);
                    } else if(item.type == 1) {
                        if( (item.primaryId != null && !item.primaryId.equals("") ) ||
                            (item.secondaryId != null && !item.secondaryId.equals("")) )
                        {
                            recordBytes = serialize(item);
                            rs_c.addRecord(recordBytes, 0, recordBytes.length);
                        }
                    }
                }
                return true;
            } catch(Exception e) {
                deleteAllStores();
                return false;
            } finally {
                Animator.closeStore(rs_c);
                Animator.closeStore(rs_g);
            }
        }
    }

    /**
     * Finds a contact's record id: RecordKeyFilter's static fields are set to match by contact id
     * before the filter is created, and the first match is returned. A missing store or no match
     * gives -1.
     */
    private static int findRecordId(ListItem item) {
        int id = -1;
        store = null;
        try {
            store = CalraRel.openRecordStore("31", false, "cl");
            RecordKeyFilter.byId = true;
            RecordKeyFilter.id = item.contactId;
            RecordKeyFilter rkf = new RecordKeyFilter();
            RecordEnumeration re = store.enumerateRecords(rkf, null, false);
            if(re.hasNextElement()) {
                id = re.nextRecordId();
            }
            re.destroy();
            return id;
        } catch(Exception e) { return id; }
        finally { Animator.closeStore(store); }
    }

    /**
     * Overwrites the contact's existing record when one is found, otherwise appends a new one; a
     * failed overwrite deletes every store.
     */
    public static void saveRecord(ListItem item) {
        byte[] recordBytes;
        int id;
        if ( (id = findRecordId(item)) != -1 ) {
            try {
                store = CalraRel.openRecordStore("31", false, "cl");
                recordBytes = serialize(item);
                store.setRecord(id, recordBytes, 0, recordBytes.length);
            } catch(Exception e) {
                deleteAllStores();

            } finally {
                Animator.closeStore(store);
            }
        } else {
            insertRecord(item);
        }
    }

    /**
     * Deletes the contact's record when one exists; nothing happens when none is found.
     */
    public static void deleteRecord2(ListItem item) {
        int id;
        if ( (id = findRecordId(item)) != -1 ) {
            try {
                store = CalraRel.openRecordStore("31", false, "cl");
                store.deleteRecord(id);
            } catch(Exception e) {
                deleteAllStores();
            } finally { Animator.closeStore(store); }
        }
    }

    /**
     * Encodes a header as its groupId int followed by its label in UTF; a null label makes
     * writeUTF throw, and the method then returns null.
     */
    synchronized private static byte[] serializeHeader(ListItem item) throws IOException {
        try {
            byteOut = (new ByteArrayOutputStream());
            dataOut = (new DataOutputStream(byteOut));

            dataOut.writeInt(item.groupId);
            dataOut.writeUTF(item.label);
            dataOut.flush();
            return byteOut.toByteArray();
        } catch(Exception e) { return null; }
        finally {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
        }
    }

    /**
     * Rebuilds a header from serializeHeader's layout with the header constructor; malformed data
     * returns null.
     */
    synchronized public static ListItem deserializeHeader(byte[] data) throws IOException {
        try {
            byteIn = (new ByteArrayInputStream(data));
            dataIn = (new DataInputStream(byteIn));
            int id = dataIn.readInt();
            String label = dataIn.readUTF();

            return (new ListItem(label, id, false, 0));
        } catch(Exception e) { return null; }
        finally {
            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
        }
    }

    /**
     * Reads every record of store "30" and inserts each header at its sorted place. Loading
     * headers before contacts lets grouped contacts land under their headers. Returns false when
     * the store cannot be opened.
     */
    public final boolean loadHeaders() {
        store = null;
        enumerator = null;
        int id;
        try {
            store = CalraRel.openRecordStore("30", false, "cl");
            enumerator = store.enumerateRecords(null, null, false);

            while(enumerator.hasNextElement()) {
                id = enumerator.nextRecordId();
                byte[] data = store.getRecord(id);
                ListItem item = deserializeHeader(data);
                if(item != null)
                    insert(item, false, false);
            }
            enumerator.rebuild();
            enumerator.reset();
            return true;
        } catch(Exception e) {return false; }
        finally { Animator.closeStore(store); }
    }

    /**
     * Appends a header record, creating store "30" if needed; a failure deletes every store, and
     * the result is true in both cases.
     */
    private static boolean insertHeaderRecord(ListItem item) {
        byte[] recordBytes;
        store = null;
        try {
            recordBytes = serializeHeader(item);
            store = CalraRel.openRecordStore("30", true, "cl");
            store.addRecord(recordBytes, 0, recordBytes.length);
        } catch(Exception e) {
            deleteAllStores();
        } finally { Animator.closeStore(store); }
        return true;
    }

    private static int findHeaderRecordId(ListItem item) {
        int id = -1;
        store = null;
        try {
            store = CalraRel.openRecordStore("30", false, "cl");
            // Switches the shared filter to match by group id.
            RecordKeyFilter.byId = false;
            RecordKeyFilter.groupId = item.groupId;
            RecordKeyFilter rkf = new RecordKeyFilter();
            RecordEnumeration re = store.enumerateRecords(rkf, null, false);
            if(re.hasNextElement()) {
                id = re.nextRecordId();
            }
            re.destroy();
            return id;
        } catch(Exception e) { return id; }
        finally { Animator.closeStore(store); }
    }

    /**
     * Overwrites the header's record when one is found, otherwise appends it; a failed overwrite
     * deletes every store.
     */
    public static void saveHeader(ListItem item) {
        byte[] recordBytes;
        int id;
        if ( (id = findHeaderRecordId(item)) != -1) {
            try {
                store = CalraRel.openRecordStore("30", false, "cl");
                recordBytes = serializeHeader(item);

                store.setRecord(id, recordBytes, 0, recordBytes.length);
            } catch(Exception e) {
                deleteAllStores();
            } finally {
                Animator.closeStore(store);
            }
        } else {
            insertHeaderRecord(item);
        }
    }

    /**
     * Each store is deleted in its own try, so a missing store does not stop the others from being
     * deleted.
     */
    public static void deleteAllStores() {
        try {
            CalraRel.deleteRecordStore("32", "cl");
        } catch(Exception e) {}
        try {
            CalraRel.deleteRecordStore("30", "cl");
        } catch(Exception e) {}
        try {
            CalraRel.deleteRecordStore("31", "cl");
        } catch(Exception e) {}
    }

    /**
     * Waits for updateScroll to notify, then checks every 500 ms until the selection has not
     * changed between two checks, and starts the status scroll. Swap is true only when the
     * selected row's status is wider than the clip width in Animator.listFont. Exceptions are
     * swallowed and the loop goes back to waiting.
     */
    public final void run () {
        int q;
        while (true) {
            try {
                synchronized(this) {
                    wait();
                }
                q = selectedIndex;
                // Any scroll from the previous selection stops before the wait for the selection
                // to settle.
                stopScroll();
                // wait until the selection has stayed put for half a second
                for(;;) {
                    Thread.sleep(500);
                    synchronized(items) {
                        if(selectedIndex != q) {
                            q = selectedIndex;
                            continue;
                        }
                        if (itemAt(selectedIndex).statusMessage == null) {
                            startScroll(false);
                        }
                        else {
                            int width = Animator.listFont.stringWidth(itemAt(selectedIndex).statusMessage);
                            if (width <= textClipWidth) {
                                startScroll(false);
                            }
                            else {
                                startScroll(true);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Resets the static fields to their declared starting values and recomputes the sizes from the
     * current Animator dimensions; row heights, the gradients and the list itself are left as they
     * are.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cl");

        scrollOffset = 0;
        visibleHeight = (Animator.contentHeight - 4);
        viewWidth = (Animator.screenWidth - 4);
        targetIndex = 0;
        topIndex = 0;

        selectedItem = null;
        headerItems = null;

        byteIn = null;
        dataIn = null;
        byteOut = null;
        dataOut = null;
        store = null;
        enumerator = null;

        scrollX = 0;
        overflowing = false;
        textClipWidth = (viewWidth - Animator.iconSize - 12);
    }

    /**
     * Zeroes or nulls every static field. With items null, every method that locks or reads the
     * list throws until a constructor creates a new list; the constructor does not restore
     * visibleHeight, viewWidth or textClipWidth, which staticClinitSuperClone does.
     */
    public static void staticSuperCleaningRoutine() {

        rowHeight = 0;
        groupHeight = 0;
        footerHeight = 0;
        subRowHeight = 0;
        selectedHeight = 0;
        totalHeight = 0;
        scrollOffset = 0;
        visibleHeight = 0;
        viewWidth = 0;
        targetIndex = 0;
        topIndex = 0;
        selectedIndex = 0;
        items = null;
        selectedItem = null;
        headerItems = null;
        byteIn = null;
        dataIn = null;
        byteOut = null;
        dataOut = null;
        store = null;
        enumerator = null;
        gradientColors = null;
        selectedGradient = null;
        normalGradient = null;
        iconInset = 0;
        scrollX = 0;
        overflowing = false;
        textClipWidth = 0;
    }

}
