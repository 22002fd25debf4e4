/*
 * Keeps the contact list shown on the main canvas as one static Vector of UserInfo rows and
 * handles its layout, painting, selection, name scrolling and record-store persistence. Rows 0, 1
 * and 2 are fixed rows of modes 8, 6 and 7, created by resetItems. After them, insertItem keeps
 * ungrouped mode-1 rows first, then each mode-0 group row followed by its counter mode-1 children,
 * all in case-insensitive order. Navigation methods move selectedIndex and then call
 * computeTopForward or computeTopBackward, which keep topIndex, endIndex and scrollOffset
 * consistent for paint. List methods synchronize on the items Vector, while wakeScroller and run
 * use this object's own monitor to start the scroll timer once the selection stops moving;
 * loadGroups must run before loadItems so that grouped rows find their group.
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

import com.quavovia.Roshan.GraphicsUtil2;
import com.quavovia.Roshan.MainCanvas3;
import com.quavovia.Roshan.ScrollTask2;
import com.quavovia.Roshan.StringTable;

/**
 * Extends Thread so that run can block on this object until wakeScroller notifies it. Nearly all
 * state is static, so every instance shares one list and one layout, and the constructor resets
 * the list and recomputes the heights.
 */
public final class ItemList extends Thread {
	static {
		// Registers under the key "dz", the same key passed to every record-store call in this
		// class.
		CalraRel.classLoaded("dz");
	}

	/**
	 * Canvas that receives repaint requests, holds the selected group and the settings, and is
	 * handed to each ScrollTask2.
	 */
	private MainCanvas3 screen;

	/**
	 * Height in pixels of a plain row; every other row height is derived from it in the
	 * constructor.
	 */
	private static int itemHeight;
	private static int expandedHeight;
	private static int footerHeight;
	private static int groupHeaderHeight;
	private static int selectedItemHeight;
	/**
	 * Combined height of the three fixed rows and the length of gradientTop. Several methods
	 * declare a local totalHeight that shadows this field.
	 */
	private static int totalHeight;
	/**
	 * Pixels by which the topIndex row is pushed above the visible area; computeTopBackward sets
	 * it when the rows overflow, and it returns to 0 whenever the selection becomes the top row.
	 */
	private static int scrollOffset = 0;

	/**
	 * Height available for rows, with 2 pixels of margin at top and bottom; the layout methods
	 * fill up to this many pixels.
	 */
	private static int visibleHeight = MainCanvas3.contentHeight - 4;
	private static int contentWidth = MainCanvas3.screenWidth - 4;
	/**
	 * Index of the last row painted; paint walks from topIndex to endIndex inclusive.
	 */
	private static int endIndex = 0;
	/**
	 * Index of the first row painted, partly hidden when scrollOffset is above 0.
	 */
	private static int topIndex = 0;
	private static int selectedIndex;

	/**
	 * All rows in display order; also used as the lock for list edits and layout.
	 */
	private static Vector items;
	/**
	 * Caption text that selects the icon of the mode-1 row being painted; paint overwrites it for
	 * every such row.
	 */
	private String iconText = null;

	/**
	 * Row last matched by updateItemAttributes, setItemLabel or setItemNote; each of them clears
	 * it first.
	 */
	private static UserInfo selectedItem = null;
	/**
	 * Filled by getGroups with every mode-0 row; rebuilt on each call.
	 */
	public static Vector groups = null;

	private int indent = 0;
	private int drawY = 0;

	/**
	 * Streams shared by the encode and decode helpers; each call replaces them and closes them in
	 * its finally block.
	 */
	private static ByteArrayInputStream byteInput = null;
	private static DataInputStream dataIn = null;
	private static ByteArrayOutputStream byteOutput = null;
	private static DataOutputStream dataOut = null;

	/**
	 * Store handle shared by the persistence methods; each one reopens it and closes it through
	 * MainCanvas3.closeStore.
	 */
	private static RecordStore recordStore = null;
	private static RecordEnumeration recordEnum = null;

	/**
	 * Precomputed colour per pixel row: gradientTop spans totalHeight, and the other two span
	 * itemHeight for selected and unselected group rows.
	 */
	private static int[] gradientTop;
	private static int[] gradientSelected;
	private static int[] gradientNormal;

	/**
	 * Vertical offset that centres a 12-pixel icon in a row.
	 */
	private static int iconOffset;
	private Timer scrollTimer = null;
	private ScrollTask2 scrollTask = null;
	/**
	 * True between startScrolling and stopScrolling; while set, paint gives the selected row
	 * selectedItemHeight and draws its second line.
	 */
	public boolean scrolling = false;

	/**
	 * Horizontal shift of the name drawn on the selected row's second line, advanced 3 pixels per
	 * paint by paintItem.
	 */
	public static int scrollX = 0;
	/**
	 * Set by paintItem once the name has scrolled to its end.
	 */
	public static boolean textOverflow = false;

	/**
	 * Width of the second line beside the avatar. It reads contentWidth, so it must stay declared
	 * after it; run compares name widths with it.
	 */
	private static int textAreaWidth = contentWidth - MainCanvas3.avatarSize - 12;

	public ItemList(MainCanvas3 mainScreen) {
		// Default caption, later replaced per row during paint.
		if (iconText == null) {
			iconText = GraphicsUtil2.getString(181);
		}
		screen = mainScreen;
		items = new Vector();
		selectedIndex = 0;
		// The row is at least 13 pixels high so the 12-pixel icons fit; with fontHeight 14 it is
		// 20.
		itemHeight = 6 + MainCanvas3.fontHeight;
		if (itemHeight < 13) {
			itemHeight = 13;
		}
		// With itemHeight 20: expandedHeight 43, groupHeaderHeight 20, selectedItemHeight 39,
		// footerHeight 24, so totalHeight is 87.
		expandedHeight = (2 * itemHeight) - 1 + 4;
		groupHeaderHeight = itemHeight;
		selectedItemHeight = (2 * itemHeight) - 1;
		footerHeight = itemHeight + 4;
		totalHeight = groupHeaderHeight + expandedHeight + footerHeight;
		// initColors must run after the heights are set, since it sizes the gradients from
		// totalHeight and itemHeight.
		initColors();
		// With itemHeight 20 the offset is (20 - 12) / 2 = 4.
		iconOffset = (itemHeight - 12) / 2;
	}

	/**
	 * Builds the three gradient tables from theme colour pairs; call again after the heights
	 * change, or paint will index past the arrays.
	 */
	public static void initColors() {
		gradientTop = GraphicsUtil2.gradient(GraphicsUtil2.getInt(72),
				GraphicsUtil2.getInt(73), totalHeight);
		gradientSelected = GraphicsUtil2.gradient(GraphicsUtil2.getInt(94),
				GraphicsUtil2.getInt(95), itemHeight);
		gradientNormal = GraphicsUtil2.gradient(GraphicsUtil2.getInt(97),
				GraphicsUtil2.getInt(98), itemHeight);
	}

	public static int getItemCount() {
		return items.size();
	}

	/**
	 * Cancels any running scroller first so only one timer exists, then schedules a new
	 * ScrollTask2 to run once with no delay; the flag tells the task whether the name is wider
	 * than textAreaWidth.
	 */
	private void startScrolling(boolean textOverflowing) {
		stopScrolling();
		scrolling = true;
		scrollTimer = new Timer();
		scrollTask = new ScrollTask2(this, screen, textOverflowing);
		scrollTimer.schedule(scrollTask, 0);
	}

	/**
	 * Resets scrollX and textOverflow so the next selection starts unscrolled; the timer and task
	 * are cancelled only when both exist.
	 */
	public final void stopScrolling() {
		scrolling = false;
		scrollX = 0;
		textOverflow = false;
		if (scrollTimer != null && scrollTask != null) {
			scrollTimer.cancel();
			scrollTask.cancel();
			scrollTimer = null;
			scrollTask = null;
		}
	}

	/**
	 * Selects the last row and lays out the page upward so that row sits at the bottom.
	 */
	public final void selectLast() {
		int lastIndex;
		synchronized (items) {
			lastIndex = items.size() - 1;
			// A last row of mode 1 with sortOrder 1 is one previousIndex skips, so the selection
			// steps back to the row previousIndex would reach instead.
			if (getItem(lastIndex).mode == 1
					&& getItem(lastIndex).sortOrder == 1) {
				lastIndex = previousIndex(lastIndex);
			}
			// The offset is cleared before computeTopBackward, which sets a new one if the page
			// overflows.
			scrollOffset = 0;
			endIndex = lastIndex;
			selectedIndex = lastIndex;
			computeTopBackward(false);
		}
		screen.requestRepaint(Integer.MAX_VALUE);
	}

	public final void selectFirst() {
		synchronized (items) {
			topIndex = 0;
			selectedIndex = 0;
			// Lays out downward from row 0 to find endIndex for the first page.
			computeTopForward(false);
			scrollOffset = 0;
		}
		screen.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Moves the selection to the bottom of the page. If it is already on endIndex, the old
	 * endIndex becomes the top, computeTopForward finds the new last row, and the selection moves
	 * to that row before the page is rebuilt upward, so this pages down by one screen.
	 */
	public final void restoreSelection() {
		synchronized (items) {
			if (selectedIndex != endIndex) {
				selectedIndex = endIndex;
				computeTopBackward(false);
			} else {
				topIndex = endIndex;
				selectedIndex = endIndex;
				computeTopForward(false);
				scrollOffset = 0;
				selectedIndex = endIndex;
				computeTopBackward(false);
			}
		}
		screen.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Moves the selection to the top of the page; returns at once when both top and selection are
	 * row 0. If the selection is already on the top row, that row becomes endIndex,
	 * computeTopBackward finds the new top, and the selection moves there before the page is
	 * rebuilt downward, so this pages up by one screen.
	 */
	public final void restoreTop() {
		synchronized (items) {
			if (topIndex == 0) {
				if (selectedIndex == 0) {
					return;
				}
				selectedIndex = topIndex;
				computeTopForward(false);
			} else if (selectedIndex != topIndex) {
				scrollOffset = 0;
				selectedIndex = topIndex;
				computeTopForward(false);
			} else {
				selectedIndex = topIndex;
				endIndex = topIndex;
				computeTopBackward(false);
				scrollOffset = 0;
				selectedIndex = topIndex;
				computeTopForward(false);
			}
		}
		screen.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Moves the selection one row up; previousIndex returns its argument only for row 0, so
	 * nothing changes there.
	 */
	public final void selectPrevious() {
		synchronized (items) {
			int previousIndex = previousIndex(selectedIndex);
			if (previousIndex == selectedIndex) {
				return;
			}
			selectedIndex = previousIndex;
			// A selection at or above the top row becomes the new top and is shown whole, so the
			// offset is cleared.
			if (previousIndex <= topIndex) {
				topIndex = selectedIndex;
				scrollOffset = 0;
			}
			// The true flag counts the selected mode-1 row at itemHeight when finding endIndex.
			computeTopForward(true);
			wakeScroller();
		}
	}

	/**
	 * Moves the selection to the next row, then scrolls only if the new selection would end below
	 * the visible area.
	 */
	public final void ensureSelectionVisible() {
		synchronized (items) {
			int nextIndex = nextIndex(selectedIndex);
			// nextIndex returns its argument on the last row, or on a group whose skipped children
			// run to the end of the list.
			if (nextIndex == selectedIndex) {
				return;
			}
			selectedIndex = nextIndex;
			int totalHeight = 0;
			boolean fitsOnScreen = false;

			// Sums row heights from the top row to the new selection; the selected mode-1 row
			// counts at selectedItemHeight.
			int i = topIndex;
			while (i < items.size()) {
				if (getItem(i).mode == 0) {
					totalHeight += itemHeight;
				} else if (getItem(i).mode == 1) {
					if (i == selectedIndex) {
						totalHeight += selectedItemHeight;
					} else {
						totalHeight += itemHeight;
					}
				} else if (getItem(i).mode == 8) {
					totalHeight += expandedHeight;
				} else if (getItem(i).mode == 6) {
					totalHeight += groupHeaderHeight;
				} else if (getItem(i).mode == 7) {
					totalHeight += footerHeight;
				}
				if (selectedIndex == i) {
					// For example with visibleHeight 196, scrollOffset 0 and rows summing to 215,
					// the selection does not fit, so it becomes endIndex and the page is rebuilt
					// upward with scrollOffset 19.
					fitsOnScreen = (totalHeight - scrollOffset <= visibleHeight);
					break;
				}
				int newIndex = nextIndex(i);
				// If the rows run out before the walk reaches the selection, the selection is
				// treated as fitting.
				if (i == newIndex) {
					fitsOnScreen = true;
					break;
				}
				i = newIndex;
			}
			if (fitsOnScreen) {
				computeTopForward(true);
			} else {
				endIndex = selectedIndex;
				computeTopBackward(true);
			}
			wakeScroller();
		}
	}

	/**
	 * Synchronized because notify needs this object's monitor, the one run waits on. Scrolling is
	 * always stopped, and run is woken only when the selection is a mode-1 row and
	 * MainCanvas3.lastAction is 10.
	 */
	private synchronized void wakeScroller() {
		stopScrolling();
		if (getItem(selectedIndex).mode == 1
				&& MainCanvas3.lastAction == 10) {
			try {
				notify();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Rebuilds the page upward from endIndex when the selection is on it, otherwise downward from
	 * topIndex; the false flag gives a selected mode-1 row selectedItemHeight.
	 */
	public final void scrollUp() {
		if (selectedIndex == endIndex) {
			computeTopBackward(false);
			return;
		}
		int savedSelected = selectedIndex;
		int savedTop = topIndex;
		computeTopForward(false);
	}

	/**
	 * Same as scrollUp, but the true flag counts a selected mode-1 row at itemHeight.
	 */
	public final void scrollDown() {
		if (selectedIndex == endIndex) {
			computeTopBackward(true);
			return;
		}
		int savedSelected = selectedIndex;
		int savedTop = topIndex;
		computeTopForward(true);
	}

	/**
	 * Walks from endIndex toward row 0 through previousIndex, adding row heights and setting
	 * topIndex to each row visited. With 20-pixel rows and visibleHeight 196, the tenth row brings
	 * the sum to 200, so it becomes topIndex with scrollOffset 4 and the bottom row ends flush
	 * with the visible area. When forward is false the selected mode-1 row counts at
	 * selectedItemHeight.
	 */
	private void computeTopBackward(boolean forward) {
		int totalHeight = 0;
		for (int i = endIndex; i >= 0 && totalHeight <= visibleHeight; i = previousIndex(i)) {
			if (getItem(i).mode == 0) {
				totalHeight += itemHeight;
			} else if (getItem(i).mode == 1) {
				if (i == selectedIndex && !forward) {
					totalHeight += selectedItemHeight;
				} else {
					totalHeight += itemHeight;
				}
			} else if (getItem(i).mode == 8) {
				totalHeight += expandedHeight;
			} else if (getItem(i).mode == 6) {
				totalHeight += groupHeaderHeight;
			} else if (getItem(i).mode == 7) {
				totalHeight += footerHeight;
			}
			topIndex = i;
			// The overflow becomes the offset that hides the top of the topIndex row.
			if (totalHeight > visibleHeight) {
				scrollOffset = totalHeight - visibleHeight;
				return;
			}
			// previousIndex returns its argument only at row 0, so the whole list fits and
			// scrollOffset keeps its old value.
			if (i == previousIndex(i)) {
				return;
			}
		}
	}

	/**
	 * Walks forward from topIndex, adding row heights and setting endIndex to each row visited.
	 * The bound is checked before a row is added, so the row that crosses the bottom is still
	 * painted: with 20-pixel rows, visibleHeight 196 and offset 0, the tenth row reaches 200 and
	 * is endIndex, partly clipped.
	 */
	private void computeTopForward(boolean isPrevious) {
		int totalHeight = 0;
		for (int i = topIndex; i < items.size(); i++) {
			if (totalHeight - scrollOffset > visibleHeight) {
				break;
			}
			if (getItem(i).mode == 0) {
				totalHeight += itemHeight;
				// Groups advance through nextIndex, so a group whose enabled flag is set jumps
				// past its counter children; the loop's i++ then lands on the row nextIndex
				// returned.
				int nextIndex = nextIndex(i);
				// No row follows this group, so it ends the page if it fits.
				if (nextIndex == i) {
					if (totalHeight - scrollOffset <= visibleHeight) {
						endIndex = i;
						return;
					}
				} else {
					i = nextIndex - 1;
				}
			} else if (getItem(i).mode == 1) {
				if (i == selectedIndex && !isPrevious) {
					totalHeight += selectedItemHeight;
				} else {
					totalHeight += itemHeight;
				}
			} else if (getItem(i).mode == 8) {
				totalHeight += expandedHeight;
			} else if (getItem(i).mode == 6) {
				totalHeight += groupHeaderHeight;
			} else if (getItem(i).mode == 7) {
				totalHeight += footerHeight;
			}
			endIndex = i;
		}
		// When the selection is the top row it must be shown whole, so the offset is dropped.
		if (selectedIndex == topIndex) {
			scrollOffset = 0;
		}
	}

	/**
	 * Rows 0 and 8-mode or 6-mode rows lead to row 0 and the footer leads to row 1; row 0 returns
	 * itself, which callers use to detect the top. Otherwise the step goes one row up and then
	 * past any mode-1 rows with sortOrder 1, so from row 7, with rows 5 and 6 skipped and a group
	 * at 4, it returns 4.
	 */
	private int previousIndex(int currentIndex) {
		if (getItem(currentIndex).mode == 6
				|| getItem(currentIndex).mode == 8) {
			return 0;
		}
		if (getItem(currentIndex).mode == 7) {
			return 1;
		}
		int prevIndex = currentIndex - 1;
		if (getItem(prevIndex).mode == 1) {
			for (; getItem(prevIndex).mode == 1
					&& getItem(prevIndex).sortOrder == 1; prevIndex--)
				;
		}
		return prevIndex;
	}

	/**
	 * Returns the next row, or the same index when none follows. A group with enabled set jumps
	 * past its counter children: a group at 5 with counter 3 in a list of 12 gives 9, but in a
	 * list of 9 the children end the list and 5 is returned.
	 */
	private int nextIndex(int currentIndex) {
		synchronized (items) {
			if (currentIndex == items.size() - 1) {
				return currentIndex;
			}
			if (getItem(currentIndex).mode == 0) {
				int groupIndex = currentIndex;
				// An expanded group is skipped together with its children
				if (getItem(currentIndex).enabled
						&& (currentIndex += getItem(currentIndex).counter) == items
								.size() - 1) {
					return groupIndex;
				}
			}
			return currentIndex + 1;
		}
	}

	/**
	 * Removes the row, undoes the count on its group and shifts topIndex and selectedIndex so they
	 * keep pointing at the same rows where possible.
	 */
	public final void removeItem(UserInfo item) {
		synchronized (items) {
			int itemIndex = indexOfItem(item);
			if (itemIndex != -1) {
				// A probe UserInfo built with the group's parentId makes indexOfItem return the
				// group row; removing a child calls adjustCounter(1, 1) on it, the counterpart of
				// insertItem's adjustCounter(0, 1).
				if (item.mode == 1 && item.parentId > 0) {
					int groupIndex = indexOfItem(new UserInfo("",
							item.parentId, false, 0));
					getItem(groupIndex).adjustCounter(1, 1);
				}
				items.removeElementAt(itemIndex);
				// A removal above the top row moves the top up by one visible row.
				if (itemIndex < topIndex) {
					topIndex = previousIndex(topIndex);
				}
				// A selection past the new end is pulled back onto the last row; otherwise a
				// removal above it moves it up.
				if (selectedIndex > items.size() - 1) {
					selectedIndex--;
				}
				else if (itemIndex < selectedIndex) {
					selectedIndex = previousIndex(selectedIndex);
				}
				if (topIndex > items.size() - 1) {
					topIndex--;
				}
				// Recomputes endIndex for the changed list.
				computeTopForward(false);
			}
		}
	}

	/**
	 * Finds the sorted position for a group or a row and inserts it there; a row whose rowId
	 * matches the row at the found position replaces that row. Titles and group texts are compared
	 * in lower case, so "Beta" goes between "alpha" and "delta". When addToTop is false the view
	 * keeps its rows, otherwise the new row becomes both top and selection.
	 */
	public final void insertItem(UserInfo item, boolean addToTop,
			boolean noHeader) {
		synchronized (items) {
			int insertIndex = 0;
			if (item.mode == 0) {
				// Groups go before the first group whose text sorts at or after the new one; rows
				// of other modes are passed over, so the group lands ahead of another group row,
				// never among children.
				for (; insertIndex < items.size()
						&& (getItem(insertIndex).mode != 0 || getItem(
								insertIndex).text.toLowerCase().compareTo(
								item.text.toLowerCase()) < 0); insertIndex++)
					;
			} else if (item.mode == 1) {
				// Ungrouped rows go between the fixed rows and the first group, those with
				// category 99 after the others.
				if (item.parentId == -1) {
					if (item.category != 99) {
						for (; insertIndex < items.size(); insertIndex++) {
							if (getItem(insertIndex).mode == 1
									&& getItem(insertIndex).title.toLowerCase()
											.compareTo(
													item.title.toLowerCase()) >= 0) {
								// A row with the same rowId sits exactly at the sorted position,
								// so it is removed and the new row takes its place.
								if (getItem(insertIndex).rowId == item.rowId) {
									items.removeElementAt(insertIndex);
								}
								break;
							}
							// The scan stops at the first group or category-99 row, so a row
							// sorting after every ungrouped title goes right before them.
							if (getItem(insertIndex).mode == 0
									|| getItem(insertIndex).category == 99) {
								break;
							}
						}
					} else {
						// Category-99 rows first skip forward to the first group or category-99
						// row, then sort among the category-99 rows up to the next group.
						for (; insertIndex <= items.size() - 1
								&& (getItem(insertIndex).mode != 0 && (getItem(
										insertIndex).mode != 1 || getItem(
										insertIndex).category != 99)); insertIndex++)
							;
						for (; insertIndex < items.size(); insertIndex++) {
							if (getItem(insertIndex).mode == 0) {
								break;
							}
							if (getItem(insertIndex).mode == 1
									&& getItem(insertIndex).title.toLowerCase()
											.compareTo(
													item.title.toLowerCase()) >= 0) {
								if (getItem(insertIndex).rowId == item.rowId) {
									items.removeElementAt(insertIndex);
								}
								break;
							}
						}
					}
				} else {
					// Grouped rows search for the group row whose parentId matches; with no such
					// group the loop runs to the end and the row is appended after the last row.
					for (; insertIndex < items.size(); insertIndex++) {
						if (getItem(insertIndex).mode == 0
								&& getItem(insertIndex).parentId == item.parentId) {
							int groupIndex = insertIndex;
							// Unless noHeader is set, the group's enabled flag is cleared and
							// field 70 of its children is set to 0 through markChildren.
							if (!noHeader) {
								getItem(insertIndex).enabled = false;
								markChildren(0, insertIndex);
							}
							getItem(insertIndex).adjustCounter(0, 1);
							// A counter of 1 after the adjustment is taken as a group with no
							// other children, so the row goes right after the group row.
							if (getItem(insertIndex).counter != 1) {
								insertIndex++;
								// Among the children, rows not of category 99 come first, sorted
								// by title; a replaced duplicate also undoes its count on the
								// group.
								if (item.category != 99) {
									for (; insertIndex <= items.size() - 1
											&& getItem(insertIndex).mode == 1
											&& getItem(insertIndex).category != 99; insertIndex++) {
										if (getItem(insertIndex).title
												.toLowerCase().compareTo(
														item.title.toLowerCase()) >= 0) {
											if (getItem(insertIndex).rowId == item.rowId) {
												items.removeElementAt(insertIndex);
												getItem(groupIndex)
														.adjustCounter(1, 1);
											}
											break;
										}
									}
									break;
								}
								// Category-99 children first skip the non-99 run, then sort among
								// the remaining mode-1 rows.
								for (; insertIndex <= items.size() - 1
										&& getItem(insertIndex).mode == 1
										&& getItem(insertIndex).category != 99; insertIndex++)
									;
								for (; insertIndex <= items.size() - 1
										&& getItem(insertIndex).mode == 1; insertIndex++) {
									if (getItem(insertIndex).title
											.toLowerCase().compareTo(
													item.title.toLowerCase()) >= 0) {
										if (getItem(insertIndex).rowId == item.rowId) {
											items.removeElementAt(insertIndex);
											getItem(groupIndex).adjustCounter(
													1, 1);
										}
										break;
									}
								}
								break;
							}
							insertIndex++;
							break;
						}
					}
				}
			}
			items.insertElementAt(item, insertIndex);
			// Insertion at or above the top or selection pushes them down by one visible row so
			// the same rows stay on screen.
			if (!addToTop) {
				if (insertIndex <= topIndex) {
					topIndex = nextIndex(topIndex);
				}
				if (insertIndex <= selectedIndex) {
					selectedIndex = nextIndex(selectedIndex);
				}
				computeTopForward(false);
			} else {
				// The new row is shown at the top of the page and selected.
				topIndex = insertIndex;
				selectedIndex = insertIndex;
				computeTopForward(false);
			}
		}
	}

	/**
	 * Renames the selected group and moves it, with its children, to its new sorted place.
	 * setField 55 gets the new name before indexOfItem runs; indexOfItem matches the group by
	 * parentId, so the rename does not change the match.
	 */
	public final void updateGroup(String groupName) {
		synchronized (items) {
			screen.selectedGroup.setField(55, groupName);
			int groupIndex = indexOfItem(screen.selectedGroup);
			Vector tempList = new Vector();
			if (screen.selectedGroup.counter > 0) {
				// The children are copied out before removal, because removeItem changes both the
				// indexes and the group's counter.
				for (int i = groupIndex + 1; i <= groupIndex
						+ screen.selectedGroup.counter; i++) {
					tempList.addElement(getItem(i));
				}
				// Removing from the highest index down leaves the lower children's indexes
				// unchanged during the loop.
				for (int i = groupIndex + screen.selectedGroup.counter; i > groupIndex; i--) {
					removeItem(getItem(i));
				}
			}
			removeItem(screen.selectedGroup);
			// The group is reinserted first so its children find it; the enabled flag is passed as
			// noHeader, so a group with enabled set keeps it.
			insertItem(screen.selectedGroup, true, screen.selectedGroup.enabled);
			for (int i = 0; i < tempList.size(); i++) {
				insertItem((UserInfo) tempList.elementAt(i), true,
						screen.selectedGroup.enabled);
			}
			// The view restarts with the renamed group selected at the top.
			selectedIndex = indexOfGroup(screen.selectedGroup.parentId);
			topIndex = selectedIndex;
			computeTopForward(false);
		}
	}

	/**
	 * Applies new status values to the contact with this rowId, recomputes its category and
	 * re-sorts or removes it. A -1 argument leaves that field unchanged; only the first matching
	 * row is handled.
	 */
	public final void updateItemAttributes(int rowId, int description,
			int url, int email, int phone, int address) {
		synchronized (items) {
			selectedItem = null;
			boolean isSelected = false;
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode != 1 || getItem(i).rowId != rowId) {
					continue;
				}
				isSelected = false;
				selectedItem = getItem(i);
				if (description != -1) {
					selectedItem.setField(58, description + "");
				}
				if (url != -1) {
					selectedItem.setField(60, url + "");
				}
				if (email != -1) {
					selectedItem.setField(76, email + "");
				}
				if (phone != -1) {
					selectedItem.setField(78, phone + "");
				}
				if (address != -1) {
					selectedItem.setField(80, address + "");
				}
				// The category is the status of the first present field whose status is not 99,
				// checked in the order description, url, email, address, phone; failing that, the
				// status of the first present field; otherwise 99. With no description, a url
				// whose flags is 99 and an email with level 2, the category is 2.
				byte category = 99;
				if (selectedItem.description != null
						&& selectedItem.type != 99) {
					category = selectedItem.type;
				} else if (selectedItem.url != null
						&& selectedItem.flags != 99) {
					category = selectedItem.flags;
				} else if (selectedItem.email != null
						&& selectedItem.level != 99) {
					category = selectedItem.level;
				} else if (selectedItem.address != null
						&& selectedItem.priority != 99) {
					category = selectedItem.priority;
				} else if (selectedItem.phone != null
						&& selectedItem.status != 99) {
					category = selectedItem.status;
				} else if (selectedItem.description != null) {
					category = selectedItem.type;
				} else if (selectedItem.url != null) {
					category = selectedItem.flags;
				} else if (selectedItem.email != null) {
					category = selectedItem.level;
				} else if (selectedItem.address != null) {
					category = selectedItem.priority;
				} else if (selectedItem.phone != null) {
					category = selectedItem.status;
				}
				// The canvas is told the new category before the row moves.
				screen.setContactPresence(rowId, category);
				selectedItem.setField(69, category + "");
				// A selected row is reinserted with addToTop set, so it stays selected at its new
				// position.
				if (i == selectedIndex) {
					isSelected = true;
				}
				// A row with no label and no description, category 99 and only url, email, phone
				// or address fields is dropped from the list; any other row is removed and
				// reinserted so it moves between the category-99 and other runs.
				if (selectedItem.label == null
						&& selectedItem.description == null && category == 99
						&& (selectedItem.url != null
								|| selectedItem.email != null
								|| selectedItem.phone != null || selectedItem.address != null)) {
					removeItem(getItem(i));
				} else {
					removeItem(getItem(i));
					insertItem(selectedItem, isSelected,
							selectedItem.sortOrder == 1);
				}
				break;
			}
		}
	}

	/**
	 * Sets field 2 on the contact with this rowId and writes it to the record store; no other row
	 * changes and the view is not recomputed.
	 */
	public final void setItemLabel(int rowId, String label) {
		synchronized (items) {
			selectedItem = null;
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 1 && getItem(i).rowId == rowId) {
					selectedItem = getItem(i);
					selectedItem.setField(2, label + "");
					saveItem(selectedItem);
					break;
				}
			}
		}
	}

	/**
	 * Sets field 90 on the contact with this rowId and writes it to the record store.
	 */
	public final void setItemNote(int rowId, String note) {
		synchronized (items) {
			selectedItem = null;
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 1 && getItem(i).rowId == rowId) {
					selectedItem = getItem(i);
					selectedItem.setField(90, note + "");
					saveItem(selectedItem);
					break;
				}
			}
		}
	}

	/**
	 * Empties the list and recreates the three fixed rows in the order paint and previousIndex
	 * expect: mode 8 at 0, mode 6 at 1, mode 7 at 2.
	 */
	public static void resetItems() {
		synchronized (items) {
			items.removeAllElements();
			UserInfo headerItem = new UserInfo();
			headerItem.mode = 8;
			items.addElement(headerItem);

			UserInfo titleItem = new UserInfo();
			titleItem.mode = 6;
			items.addElement(titleItem);

			UserInfo footerItem = new UserInfo();
			footerItem.mode = 7;
			items.addElement(footerItem);

			topIndex = 0;
			selectedIndex = 0;
			// All three fixed rows are on the first page, so endIndex is the last of them.
			endIndex = 2;
		}
	}

	/**
	 * Sets field 70 of the counter rows right after parentIndex to the given value; the children
	 * must directly follow their group, as insertItem keeps them.
	 */
	private void markChildren(int enabled, int parentIndex) {
		synchronized (items) {
			int childCount = getItem(parentIndex).counter;
			for (int j = parentIndex + 1; childCount > 0; j++) {
				getItem(j).setField(70, enabled + "");
				childCount--;
			}
		}
	}

	/**
	 * Clears one kind of field on every contact that has it: type 1 is url, 2 email, 3 phone, 4
	 * address, matching fields 60, 76, 78 and 80. Matches are gathered first, since removeItem and
	 * insertItem change the list while it is being walked.
	 */
	public final void refreshItemsOfType(int type) {
		synchronized (items) {
			UserInfo currentItem = null;
			Vector matchingItems = new Vector();
			boolean allEmpty = false;
			int fieldId = 0;

			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 1) {
					if (type == 1 && getItem(i).url != null) {
						matchingItems.addElement(getItem(i));
					} else if (type == 2 && getItem(i).email != null) {
						matchingItems.addElement(getItem(i));
					} else if (type == 3 && getItem(i).phone != null) {
						matchingItems.addElement(getItem(i));
					} else if (type == 4 && getItem(i).address != null) {
						matchingItems.addElement(getItem(i));
					}
				}
			}

			for (int i = 0; i < matchingItems.size(); i++) {
				currentItem = (UserInfo) matchingItems.elementAt(i);
				allEmpty = false;
				if (type == 1) {
					fieldId = 60;
					if (currentItem.phone == null
							&& currentItem.email == null
							&& currentItem.address == null) {
						allEmpty = true;
					}
				} else if (type == 2) {
					fieldId = 76;
					if (currentItem.phone == null
							&& currentItem.url == null
							&& currentItem.address == null) {
						allEmpty = true;
					}
				} else if (type == 3) {
					fieldId = 78;
					if (currentItem.email == null
							&& currentItem.url == null
							&& currentItem.address == null) {
						allEmpty = true;
					}
				} else if (type == 4) {
					fieldId = 80;
					if (currentItem.email == null
							&& currentItem.url == null
							&& currentItem.phone == null) {
						allEmpty = true;
					}
				}
				// The status of the cleared kind is set to 99.
				currentItem.setField(fieldId, "99");
				// A row with no description, no label and none of the other three fields is
				// dropped; otherwise its category is rebuilt and the row reinserted.
				if (currentItem.description == null
						&& currentItem.label == null && allEmpty) {
					removeItem(currentItem);
				} else {
					removeItem(currentItem);
					// Field 69 starts at 99, and the checks below read it back as category;
					// description sets it outright, then url, email, address and phone each apply
					// only while it is still 99.
					currentItem.setField(69, "99");
					if (currentItem.description != null) {
						currentItem.setField(69, currentItem.type + "");
					}
					if (currentItem.url != null
							&& currentItem.category == 99) {
						currentItem.setField(69, currentItem.flags + "");
					}
					if (currentItem.email != null
							&& currentItem.category == 99) {
						currentItem.setField(69, currentItem.level + "");
					}
					if (currentItem.address != null
							&& currentItem.category == 99) {
						currentItem.setField(69, currentItem.priority + "");
					}
					if (currentItem.phone != null
							&& currentItem.category == 99) {
						currentItem.setField(69, currentItem.status + "");
					}
					insertItem(currentItem, false, currentItem.sortOrder == 1);
				}
			}
			// The view restarts at the top because the list may have shrunk or reordered.
			selectedIndex = 0;
			topIndex = 0;
			computeTopForward(false);
		}
	}

	/**
	 * Returns the first mode-1 row with this rowId in any group, or -1.
	 */
	public final int indexOfSubItem(int rowId) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 1 && getItem(i).rowId == rowId) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Compares titles exactly and case-sensitively, unlike the sorting in insertItem.
	 */
	public final int indexOfName(String name) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 1 && getItem(i).title != null) {
					if (getItem(i).title.compareTo(name) == 0) {
						return i;
					}
				}
			}
			return -1;
		}
	}

	/**
	 * Returns the group row with this parentId, or -1.
	 */
	public final int indexOfGroup(int parentId) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 0 && getItem(i).parentId == parentId) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Finds a row's current index through the list's layout rather than by equality.
	 */
	private int indexOfItem(UserInfo item) {
		synchronized (items) {
			// Ungrouped rows all come before the first group, so the search ends there.
			if (item.parentId == -1) {
				for (int i = 0; i < items.size(); i++) {
					if (getItem(i).mode == 1 && getItem(i).rowId == item.rowId) {
						return i;
					}
					if (getItem(i).mode == 0) {
						return -1;
					}
				}
				return -1;
			}
			// For a mode-1 row, only the run of mode-1 rows right after its group is searched; a
			// mode-0 probe returns its group row.
			for (int i = 0; i < items.size(); i++) {
				if (getItem(i).mode == 0) {
					if (item.mode == 1) {
						if (getItem(i).parentId == item.parentId) {
							i++;
							for (; i < items.size()
									&& getItem(i).mode == 1; i++) {
								if (getItem(i).rowId == item.rowId) {
									return i;
								}
							}
						}
					} else if (item.mode == 0
							&& getItem(i).parentId == item.parentId) {
						return i;
					}
				}
			}
			return -1;
		}
	}

	public static int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Starts at 1 because row 0 is always the mode-8 fixed row.
	 */
	public final Vector getGroups() {
		synchronized (items) {
			groups = new Vector();
			for (int i = 1; i < items.size(); i++) {
				if (getItem(i).mode == 0) {
					groups.addElement(getItem(i));
				}
			}
			return groups;
		}
	}

	/**
	 * No bounds check; an index outside the list makes Vector.elementAt throw.
	 */
	public static UserInfo getItem(int index) {
		return (UserInfo) items.elementAt(index);
	}

	/**
	 * Stores the flag on the row at selectedIndex, then, if any row follows groupIndex, writes 1
	 * or 0 to field 70 of its children and recomputes endIndex; returns false when groupIndex is
	 * the last row.
	 */
	public final boolean setExpanded(boolean expanded, int groupIndex) {
		synchronized (items) {
			getItem(selectedIndex).enabled = expanded;
			if (items.size() > groupIndex + 1) {
				markChildren(expanded ? 1 : 0, groupIndex);
				computeTopForward(false);
				return true;
			}
			return false;
		}
	}

	/**
	 * Paints rows topIndex to endIndex. With singleItemOnly set, only the selected mode-1 row's
	 * scrolling name line is repainted, while the loop still adds up heights to find its position.
	 */
	public final void paint(Graphics gfx, boolean singleItemOnly) {
		synchronized (items) {
			if (singleItemOnly) {
				if (getItem(selectedIndex).mode != 1) {
					return;
				}
			} else if (!scrolling && scrollTimer == null) {
				wakeScroller();
			}

			int currentIndex = topIndex;
			int usedHeight = 0;
			indent = 2;
			// drawY starts scrollOffset pixels above the content area so the top row is partly
			// hidden.
			drawY = MainCanvas3.contentTop + 2 - scrollOffset;

			if (!singleItemOnly) {
				GraphicsUtil2.drawBackground(gfx, 0, MainCanvas3.contentTop, 2,
						MainCanvas3.screenWidth, MainCanvas3.contentBottom - MainCanvas3.contentTop);

				// One of the fixed rows is on screen, so the top gradient and pattern are drawn
				// behind them.
				if (currentIndex < 3) {
					// The clip covers the fixed strip plus the hidden offset, so the gradient
					// never spills into list rows.
					gfx.setClip(2, MainCanvas3.contentTop + 2, MainCanvas3.screenWidth - 4,
							totalHeight + scrollOffset);

					if (gradientTop != null) {
						// The gradient starts at the first visible fixed row: with expandedHeight
						// 43 and totalHeight 87, a top of row 1 draws entries 43 to 86.
						if (currentIndex == 0) {
							for (int i = 0; i < totalHeight; i++) {
								gfx.setColor(gradientTop[i]);
								gfx.drawLine(indent, drawY, MainCanvas3.screenWidth - 4 + 1, drawY);
								drawY++;
							}
						} else if (currentIndex == 1) {
							for (int i = expandedHeight; i < totalHeight; i++) {
								gfx.setColor(gradientTop[i]);
								gfx.drawLine(indent, drawY, MainCanvas3.screenWidth - 4 + 1, drawY);
								drawY++;
							}
						} else if (currentIndex == 2) {
							for (int i = expandedHeight + groupHeaderHeight; i < totalHeight; i++) {
								gfx.setColor(gradientTop[i]);
								gfx.drawLine(indent, drawY, MainCanvas3.screenWidth - 4 + 1, drawY);
								drawY++;
							}
						}
					}

					Image pattern = null;
					int patternOffset = 0;

					// Image 74 is placed by its anchor from getInt(75): bottom anchors use the
					// height of the fixed rows still shown, top anchors use the height of those
					// scrolled past, and centred uses half the remaining strip.
					pattern = GraphicsUtil2.getImage(74);
					if (pattern != null) {
						if (currentIndex == 0) {
							patternOffset = totalHeight;
						} else if (currentIndex == 1) {
							patternOffset = totalHeight - expandedHeight;
						} else if (currentIndex == 2) {
							patternOffset = totalHeight - expandedHeight - groupHeaderHeight;
						}

						if (GraphicsUtil2.getInt(75) == (Graphics.BOTTOM | Graphics.RIGHT)) {
							if (currentIndex == 0) {
								patternOffset = totalHeight;
							} else if (currentIndex == 1) {
								patternOffset = totalHeight - expandedHeight;
							} else if (currentIndex == 2) {
								patternOffset = totalHeight - expandedHeight - groupHeaderHeight;
							}
							gfx.drawImage(pattern, MainCanvas3.screenWidth - 2,
									MainCanvas3.contentTop + 2 - scrollOffset + patternOffset,
									GraphicsUtil2.getInt(75));
						} else if (GraphicsUtil2.getInt(75) == (Graphics.BOTTOM | Graphics.LEFT)) {
							if (currentIndex == 0) {
								patternOffset = totalHeight;
							} else if (currentIndex == 1) {
								patternOffset = totalHeight - expandedHeight;
							} else if (currentIndex == 2) {
								patternOffset = totalHeight - expandedHeight - groupHeaderHeight;
							}
							gfx.drawImage(pattern, 2,
									MainCanvas3.contentTop + 2 - scrollOffset + patternOffset,
									GraphicsUtil2.getInt(75));
						} else if (GraphicsUtil2.getInt(75) == (Graphics.TOP | Graphics.RIGHT)) {
							if (currentIndex == 0) {
								patternOffset = 0;
							} else if (currentIndex == 1) {
								patternOffset = expandedHeight;
							} else if (currentIndex == 2) {
								patternOffset = expandedHeight + groupHeaderHeight;
							}
							gfx.drawImage(pattern, MainCanvas3.screenWidth - 2,
									MainCanvas3.contentTop + 2 - scrollOffset + patternOffset,
									GraphicsUtil2.getInt(75));
						} else if (GraphicsUtil2.getInt(75) == (Graphics.TOP | Graphics.LEFT)) {
							if (currentIndex == 0) {
								patternOffset = 0;
							} else if (currentIndex == 1) {
								patternOffset = expandedHeight;
							} else if (currentIndex == 2) {
								patternOffset = expandedHeight + groupHeaderHeight;
							}
							gfx.drawImage(pattern, 2,
									MainCanvas3.contentTop + 2 - scrollOffset + patternOffset,
									GraphicsUtil2.getInt(75));
						} else if (GraphicsUtil2.getInt(75) == (Graphics.HCENTER | Graphics.VCENTER)) {
							if (currentIndex == 0) {
								patternOffset = totalHeight / 2;
							} else if (currentIndex == 1) {
								patternOffset = (totalHeight - expandedHeight) / 2;
							} else if (currentIndex == 2) {
								patternOffset = footerHeight / 2;
							}
							gfx.drawImage(pattern, MainCanvas3.screenWidth / 2 + 2,
									MainCanvas3.contentTop + 2 - scrollOffset + patternOffset,
									GraphicsUtil2.getInt(75));
						}
					}
				}
				// The clip returns to the content area and drawY is reset, because the gradient
				// loop advanced it.
				gfx.setClip(2, MainCanvas3.contentTop + 2, MainCanvas3.screenWidth - 4,
						MainCanvas3.contentBottom - MainCanvas3.contentTop - 4);
				drawY = MainCanvas3.contentTop + 2 - scrollOffset;
			}

			for (int i = currentIndex; i <= endIndex; i++) {
				if (getItem(i).mode == 0) {
					if (!singleItemOnly) {
						int currentX = indent;
						int currentY = drawY + usedHeight;
						boolean isSelected = i == selectedIndex;

						String displayText = getItem(i).text;
						boolean isEnabled = getItem(i).enabled;
						int itemCount = getItem(i).counter;
						int parentIndex = getItem(i).parentId;

						// Counts the leading children of this group whose category is not 99
						int visibleCount = 0;
						// insertItem places category-99 children after the others, so the leading
						// run counts every non-99 child.
						if (getItem(i).counter != 0) {
							for (int j = i + 1;
									j < items.size() && getItem(j).mode == 1; j++) {
								if (parentIndex == getItem(j).parentId) {
									if (getItem(j).category != 99) {
										visibleCount++;
									} else {
										break;
									}
								} else {
									break;
								}
							}
						}

						drawGroupItem(currentX, currentY, isSelected, displayText,
								isEnabled, visibleCount, itemCount, gfx);
					}

					// A group with enabled set skips its children so they are neither painted nor
					// counted in height.
					if (getItem(i).counter > 0 && getItem(i).enabled) {
						i += getItem(i).counter;
					}
					usedHeight += itemHeight;
				} else if (getItem(i).mode == 1) {
					UserInfo currentItem = getItem(i);
					// The caption picks the icon: the first present field whose status is not 99,
					// in the order description, url, email, address, phone; without a description,
					// the first present field; a label alone gives caption 187.
					iconText = GraphicsUtil2.getString(181);

					if (currentItem.description != null
							&& currentItem.type != 99) {
						iconText = GraphicsUtil2.getString(181);
					} else if (currentItem.url != null
							&& currentItem.flags != 99) {
						iconText = GraphicsUtil2.getString(195);
					} else if (currentItem.email != null
							&& currentItem.level != 99) {
						iconText = GraphicsUtil2.getString(331);
					} else if (currentItem.address != null
							&& currentItem.priority != 99) {
						iconText = GraphicsUtil2.getString(136);
					} else if (currentItem.phone != null
							&& currentItem.status != 99) {
						iconText = GraphicsUtil2.getString(17);
					} else if (currentItem.description == null) {
						if (currentItem.url != null) {
							iconText = GraphicsUtil2.getString(195);
						} else if (currentItem.email != null) {
							iconText = GraphicsUtil2.getString(331);
						} else if (currentItem.address != null) {
							iconText = GraphicsUtil2.getString(136);
						} else if (currentItem.phone != null) {
							iconText = GraphicsUtil2.getString(17);
						} else if (currentItem.label != null) {
							iconText = GraphicsUtil2.getString(187);
						}
					}

					if (i == selectedIndex) {
						paintItem(indent, drawY + usedHeight, true,
								currentItem.title, currentItem.name,
								currentItem.category, gfx, iconText,
								currentItem.note, singleItemOnly);
						// The selected row is tall only while scrolling, matching the second line
						// paintItem draws.
						if (scrolling) {
							usedHeight += selectedItemHeight;
						} else {
							usedHeight += itemHeight;
						}
					} else {
						if (!singleItemOnly) {
							paintItem(indent, drawY + usedHeight, false,
									currentItem.title, currentItem.name,
									currentItem.category, gfx, iconText,
									currentItem.note, false);
							gfx.setColor(GraphicsUtil2.getInt(125));
							gfx.setStrokeStyle(Graphics.DOTTED);
							gfx.drawLine(indent, drawY + usedHeight
									+ itemHeight, MainCanvas3.screenWidth - 4, drawY
									+ usedHeight + itemHeight);
							gfx.setStrokeStyle(Graphics.SOLID);
						}
						usedHeight += itemHeight;
					}
				} else if (getItem(i).mode == 8) {
					if (!singleItemOnly) {
						int itemX = indent;
						// The extra 4 pixels match the 4 added to expandedHeight;
						// paintStatusSection subtracts them again for its highlight.
						int itemY = drawY + 4 + usedHeight;

						paintStatusSection(itemX, itemY, MainCanvas3.ownAvatar, gfx);
					}
					usedHeight += expandedHeight;
				} else {
					if (!singleItemOnly) {
						// Row 1 is the contacts header and any other fixed row the footer; both
						// get a dotted line along their top.
						if (i == 1) {
							int headerX = indent;
							int headerY = drawY + usedHeight;

							paintContactsHeader(headerX, headerY, selectedIndex == 1,
									String.valueOf(MainCanvas3.contactCount), gfx);
						} else {
							int footerX = indent;
							int footerY = drawY + usedHeight;

							paintVouchersFooter(footerX, footerY, selectedIndex == 2, MainCanvas3.balance, gfx);
						}

						gfx.setColor(GraphicsUtil2.getInt(125));
						gfx.setStrokeStyle(Graphics.DOTTED);
						gfx.drawLine(indent, drawY + usedHeight, MainCanvas3.screenWidth - 4,
								drawY + usedHeight);
						gfx.setStrokeStyle(Graphics.SOLID);
					}

					if (i == 2) {
						usedHeight += footerHeight;
					} else {
						usedHeight += groupHeaderHeight;
					}
				}
			}

			if (!singleItemOnly) {
				// The down arrow shows when a row follows endIndex, or when the last row is on
				// screen but the page still runs past the bottom.
				int afterEnd = nextIndex(endIndex);
				if (afterEnd != endIndex
						|| (afterEnd == endIndex && scrollOffset == 0
								&& usedHeight - scrollOffset > visibleHeight)) {
					GraphicsUtil2.drawScrollDown(gfx, MainCanvas3.screenWidth - 2 - 12,
							MainCanvas3.contentBottom - 2 - 12);
				}
				// The up arrow shows when rows or pixels sit above the visible area.
				if (topIndex != 0 || (topIndex == 0 && scrollOffset != 0)) {
					GraphicsUtil2
							.drawScrollUp(gfx, MainCanvas3.screenWidth - 2 - 12,
									MainCanvas3.contentTop + 2);
				}
				GraphicsUtil2.drawFrame(gfx, 0, MainCanvas3.contentTop, 2,
						MainCanvas3.screenWidth, MainCanvas3.contentBottom - MainCanvas3.contentTop);
			}
		}
	}

	/**
	 * Draws a group row: a gradient background, top and bottom borders, icon 5 or 4 by isExpanded,
	 * and the title truncated to leave room for the count text, so 3 visible of 5 reads " (3/5)".
	 */
	private void drawGroupItem(int x, int y, boolean isSelected,
			String title, boolean isExpanded, int visibleCount,
			int totalCount, Graphics gfx) {
		if (isSelected) {
			for (int i = 0; i < itemHeight; i++) {
				gfx.setColor(gradientSelected[i]);
				gfx.drawLine(indent, y + i, MainCanvas3.screenWidth - 4 + 1, y + i);
			}
			gfx.setColor(GraphicsUtil2.getInt(96));
		} else {
			for (int i = 0; i < itemHeight; i++) {
				gfx.setColor(gradientNormal[i]);
				gfx.drawLine(indent, y + i, MainCanvas3.screenWidth - 4 + 1, y + i);
			}
			gfx.setColor(GraphicsUtil2.getInt(99));
		}

		gfx.drawLine(x, y, MainCanvas3.screenWidth - 4 + 1, y);
		gfx.drawLine(x, y + itemHeight - 1, MainCanvas3.screenWidth - 4 + 1, y
				+ itemHeight - 1);

		GraphicsUtil2.drawIcon(gfx, isExpanded ? 5 : 4, x + 4, y + (itemHeight / 2) - 6,
				Graphics.TOP | Graphics.LEFT);

		gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
				isSelected ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		String countText = " (" + visibleCount + "/" + totalCount + ")";
		int countWidth = gfx.getFont().stringWidth(countText);
		String displayTitle = MainCanvas3.truncate(title,
				contentWidth - 8 - 12 - countWidth, gfx);

		if (isSelected) {
			gfx.setColor(GraphicsUtil2.getInt(92));
		} else {
			gfx.setColor(GraphicsUtil2.getInt(93));
		}

		gfx.drawString(displayTitle, x + 8 + 12, y + (itemHeight / 2)
				- (MainCanvas3.lineHeight(gfx) / 2) - 1, Graphics.TOP | Graphics.LEFT);
		gfx.drawString(countText, x + 8 + 12 + gfx.getFont().stringWidth(displayTitle), y + (itemHeight / 2)
				- (MainCanvas3.lineHeight(gfx) / 2) - 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Maps a caption and category to an icon number for drawIcon: captions 181, 195, 331, 17 and
	 * 136 give 8, 12, 20, 24 and 16, then category 4 adds 1, 3 adds 2 and 99 adds 3. Caption 331
	 * with category 4 gives 21; caption 187 always gives 7.
	 */
	private static int iconWidthFor(String iconText, int category) {
		int width = 0;
		if (iconText.equals(GraphicsUtil2.getString(181))) {
			width = 8;
		} else if (iconText.equals(GraphicsUtil2.getString(195))) {
			width = 12;
		} else if (iconText.equals(GraphicsUtil2.getString(331))) {
			width = 20;
		} else if (iconText.equals(GraphicsUtil2.getString(17))) {
			width = 24;
		} else if (iconText.equals(GraphicsUtil2.getString(136))) {
			width = 16;
		}
		if (category == 4) {
			width++;
		} else if (category == 3) {
			width += 2;
		} else if (category == 99) {
			width += 3;
		}
		if (iconText.equals(GraphicsUtil2.getString(187))) {
			width = 7;
		}
		return width;
	}

	/**
	 * Draws a mode-1 row in one of three ways: the selected row while scrolling gets a tall
	 * two-line layout with the avatar, the single-row repaint redraws only the scrolling name
	 * line, and every other row gets one line of title and name.
	 */
	private void paintItem(int x, int y, boolean isSelected,
			String title, String username, int category, Graphics gfx,
			String iconText, String note, boolean clearClip) {
		String displayText = null;

		if (isSelected && scrolling) {
			if (!clearClip) {
				gfx.setColor(GraphicsUtil2.getInt(87));
				gfx.fillRect(x, y, contentWidth, selectedItemHeight);
				gfx.setColor(GraphicsUtil2.getInt(88));
				gfx.drawLine(x, y, x + contentWidth, y);
				gfx.drawLine(x, y + selectedItemHeight, x + contentWidth, y
						+ selectedItemHeight);

				GraphicsUtil2.drawIcon(
						gfx,
						iconWidthFor(iconText, category),
						x + 4,
						y + (itemHeight / 2) - 6,
						Graphics.TOP | Graphics.LEFT);

				gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD, Font.SIZE_SMALL));
				gfx.setColor(GraphicsUtil2.getInt(83));

				displayText = MainCanvas3.truncate(title,
						contentWidth - 12 - 12 - MainCanvas3.avatarSize, gfx);

				gfx.drawString(displayText, x + 8 + 12, y + itemHeight / 2
						- MainCanvas3.lineHeight(gfx) / 2 - 1, Graphics.TOP
						| Graphics.LEFT);

				gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));
				gfx.setColor(GraphicsUtil2.getInt(85));

				if (username != null) {
					// The clip keeps the shifted name inside textAreaWidth, then returns to the
					// content area so later rows are not clipped.
					gfx.setClip(x + 4, y + itemHeight,
							textAreaWidth, itemHeight);
					gfx.drawString(username, x + 4 - scrollX, 
							y + itemHeight, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(2, MainCanvas3.contentTop + 2, MainCanvas3.screenWidth - 4,
							MainCanvas3.contentBottom - MainCanvas3.contentTop - 4);
				}

				paintIcon(gfx, note, (MainCanvas3.screenWidth - 2) - 4
						- MainCanvas3.avatarSize, y + 1);
			} else {
				// Only the name line is cleared and redrawn, one step further along.
				gfx.setClip(x + 4, y + itemHeight,
						textAreaWidth, itemHeight - 1);
				gfx.setColor(GraphicsUtil2.getInt(87));
				gfx.fillRect(x + 4, y + itemHeight,
						textAreaWidth, itemHeight);

				if (username != null) {
					gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_SMALL));
					gfx.setColor(GraphicsUtil2.getInt(85));

					gfx.drawString(username, x + 4 - scrollX, 
							y + itemHeight,  Graphics.TOP | Graphics.LEFT);

					// With a name 150 pixels wide and textAreaWidth 100, scrollX grows by 3 until
					// it reaches 48, which exceeds 47, and then textOverflow is set and scrollX
					// stops growing.
					if (scrollX > gfx.getFont()
							.stringWidth(username)
							- textAreaWidth - 3) {
						textOverflow = true;
					} else {
						scrollX += 3;
					}
				}
			}
		} else {
			if (isSelected) {
				gfx.setColor(GraphicsUtil2.getInt(87));
				gfx.fillRect(x, y, contentWidth, itemHeight);
				gfx.setColor(GraphicsUtil2.getInt(88));
				gfx.drawLine(x, y, x + contentWidth, y);
				gfx.drawLine(x, y + itemHeight, x + contentWidth, y
						+ itemHeight);
			}

			GraphicsUtil2.drawIcon(
					gfx,
					iconWidthFor(iconText, category),
					x + 4,
					y + (itemHeight / 2) - 6,
					Graphics.TOP | Graphics.LEFT);

			gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));

			if (username == null) {
				displayText = MainCanvas3.truncate(title, contentWidth
						- 12 - 8, gfx);
			} else {
				// Title and name are joined before truncation, so one width limit covers both.
				displayText = MainCanvas3.truncate(title + " - " + username, contentWidth
						- 12 - 8, gfx);
			}

			// The text is split at the first " - " so the two parts get different colours; if
			// truncation cut the separator, the whole text gets the first colour.
			int separatorIndex = displayText.indexOf(" - ");

			if (isSelected) {
				gfx.setColor(GraphicsUtil2.getInt(83));
			} else {
				gfx.setColor(GraphicsUtil2.getInt(84));
			}

			if (separatorIndex == -1) {
				gfx.drawString(displayText, x + 8 + 12, y + (itemHeight / 2)
						- (MainCanvas3.lineHeight(gfx) / 2) - 1, Graphics.TOP
						| Graphics.LEFT);
			} else {
				int separatorWidth = gfx.getFont().stringWidth(
						displayText.substring(0, separatorIndex));
				gfx.drawString(displayText.substring(0, separatorIndex),
						x + 8 + 12, y + (itemHeight / 2)
								- (MainCanvas3.lineHeight(gfx) / 2) - 1, Graphics.TOP
								| Graphics.LEFT);
				if (isSelected) {
					gfx.setColor(GraphicsUtil2.getInt(85));
				} else {
					gfx.setColor(GraphicsUtil2.getInt(86));
				}
				gfx.drawString(displayText.substring(separatorIndex,
						displayText.length()), x + 8 + 12 + separatorWidth, y
						+ (itemHeight / 2) - (MainCanvas3.lineHeight(gfx) / 2) - 1,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the avatar for this key centred in an avatarSize square. When avatars are shown but
	 * the image is not loaded yet, it is requested from the canvas and nothing is drawn this time;
	 * with no key or avatars off, image 132 is drawn.
	 */
	private void paintIcon(Graphics gfx, String note, int x, int y) {
		Image noteIcon = null;
		if (note != null && screen.settings.showAvatars) {
			String key = MainCanvas3.avatarKey(note);
			noteIcon = MainCanvas3.loadImage(key, true);
			if (noteIcon != null) {
				gfx.drawImage(noteIcon, x + MainCanvas3.avatarSize / 2
						- noteIcon.getWidth() / 2, y + MainCanvas3.avatarSize / 2
						- noteIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				screen.requestAvatar(note, -1, false);
			}
		} else {
			noteIcon = GraphicsUtil2.getImage(132);
			gfx.drawImage(noteIcon, x + MainCanvas3.avatarSize / 2
					- noteIcon.getWidth() / 2, y + MainCanvas3.avatarSize / 2
					- noteIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Null strings are stored as the currency sign marker
	private static byte[] encodeItem(UserInfo item) throws IOException {
		try {
			byteOutput = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOutput);
			// Two ints then nine strings, in the same order decodeItem reads them; changing one
			// order without the other corrupts stored records.
			dataOut.writeInt(item.rowId);
			dataOut.writeInt(item.parentId);
			dataOut.writeUTF(item.title == null ? "¤" : item.title);
			dataOut.writeUTF(item.label == null ? "¤" : item.label);
			dataOut.writeUTF(item.description == null ? "¤" : item.description);
			dataOut.writeUTF(item.url == null ? "¤" : item.url);
			dataOut.writeUTF(item.email == null ? "¤" : item.email);
			dataOut.writeUTF(item.phone == null ? "¤" : item.phone);
			dataOut.writeUTF(item.address == null ? "¤" : item.address);
			dataOut.writeUTF(item.note == null ? "¤" : item.note);
			dataOut.writeUTF(item.name == null ? "¤" : item.name);
			dataOut.flush();
			return byteOutput.toByteArray();
		} catch (Exception e) {
			// Any failure returns null, including a string too long for writeUTF; callers then
			// fail on the null array and their own catch runs.
			return null;
		} finally {
			if (byteOutput != null) {
				byteOutput.close();
			}
			if (dataOut != null) {
				dataOut.close();
			}
		}
	}

	/**
	 * Rebuilds a contact from a record made by encodeItem, writing each value into its field by
	 * number; returns null if the data is short or malformed.
	 */
	public static UserInfo decodeItem(byte[] data) throws IOException {
		try {
			byteInput = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(byteInput);
			UserInfo item = new UserInfo(null, 99, -1, 0);
			item.setField(53, dataIn.readInt() + "");
			item.setField(54, dataIn.readInt() + "");

			String tempText = dataIn.readUTF();
			item.setField(4, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(1, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(57, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(59, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(75, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(77, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(79, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(90, tempText.equals("¤") ? null : tempText);
			tempText = dataIn.readUTF();
			item.setField(2, tempText.equals("¤") ? null : tempText);

			return item;
		} catch (Exception e) {
			return null;
		} finally {
			if (byteInput != null) {
				byteInput.close();
			}
			if (dataIn != null) {
				dataIn.close();
			}
		}
	}

	/**
	 * Reads every stored contact and places each through insertItem, so stored order does not
	 * matter. Returns false if the store cannot be opened or read, in which case the rows added so
	 * far stay in the list.
	 */
	public final boolean loadItems() {
		byte[] data = null;
		recordStore = null;
		recordEnum = null;
		try {
			recordStore = CalraRel.openRecordStore("31", false, "dz");
			recordEnum = recordStore.enumerateRecords(null, null, false);
			while (recordEnum.hasNextElement()) {
				int recordId = recordEnum.nextRecordId();
				data = recordStore.getRecord(recordId);
				UserInfo item = decodeItem(data);
				if (item != null) {
					// A grouped contact whose group is not yet in the list is appended at the end,
					// hence loadGroups first.
					insertItem(item, false, false);
				}
			}
			recordEnum.rebuild();
			recordEnum.reset();
		} catch (Exception e) {
			return false;
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return true;
	}

	/**
	 * Appends one new contact record; on any failure all three stores are deleted and false is
	 * returned.
	 */
	private static boolean saveNewItem(UserInfo item) {
		recordStore = null;
		byte[] itemData = null;
		try {
			itemData = encodeItem(item);
			recordStore = CalraRel.openRecordStore("31", true, "dz");
			recordStore.addRecord(itemData, 0, itemData.length);
		} catch (Exception e) {
			deleteAllStores();
			return false;
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return true;
	}

	/**
	 * Writes every mode-1 row with a non-empty description or label to store "31" and every group
	 * to store "30". Records are only appended here, and any failure deletes all three stores and
	 * returns false.
	 */
	public static boolean saveAll() {
		synchronized (items) {
			RecordStore itemStore = null;
			RecordStore groupStore = null;
			byte[] itemData = null;
			byte[] groupData = null;
			try {
				itemStore = CalraRel.openRecordStore("31", true, "dz");
				groupStore = CalraRel.openRecordStore("30", true, "dz");
				for (int i = 0; i < items.size(); i++) {
					UserInfo item = (UserInfo) items.elementAt(i);
					if (item.mode == 1) {
						if ((item.description != null && !item.description
										.equals(""))
								|| (item.label != null && !item.label.equals(""))) {
							itemData = encodeItem(item);
							itemStore.addRecord(itemData, 0, itemData.length);
						}
					} else if (item.mode == 0) {
						groupData = encodeGroup(item);
						groupStore.addRecord(groupData, 0, groupData.length);
					}
				}
			} catch (Exception e) {
				deleteAllStores();
				return false;
			} finally {
				MainCanvas3.closeStore(itemStore);
				MainCanvas3.closeStore(groupStore);
			}
			return true;
		}
	}

	/**
	 * Returns the record id of the stored contact with this rowId, or -1. The filter reads its
	 * settings from static fields, which must be set before enumerateRecords.
	 */
	private static int findRecordId(UserInfo item) {
		int recordId = -1;
		recordStore = null;
		try {
			RecordEnumeration recordEnum = null;
			recordStore = CalraRel.openRecordStore("31", false, "dz");
			IdRecordFilter.matchItem = true;
			IdRecordFilter.itemId = item.rowId;
			IdRecordFilter filter = new IdRecordFilter();
			recordEnum = recordStore.enumerateRecords(filter, null, false);
			if (recordEnum.hasNextElement()) {
				recordId = recordEnum.nextRecordId();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return recordId;
	}

	/**
	 * Overwrites the stored record when one exists for this rowId, otherwise adds a new one; a
	 * failed overwrite deletes all stores.
	 */
	public static void saveItem(UserInfo item) {
		byte[] itemData = null;
		int recordId = -1;
		recordId = findRecordId(item);
		if (recordId != -1) {
			try {
				recordStore = CalraRel.openRecordStore("31", false, "dz");
				itemData = encodeItem(item);
				recordStore.setRecord(recordId, itemData, 0, itemData.length);
			} catch (Exception e) {
				deleteAllStores();
			} finally {
				MainCanvas3.closeStore(recordStore);
			}
		} else {
			saveNewItem(item);
		}
	}

	/**
	 * Removes the stored record for this rowId if one exists; a failure deletes all stores.
	 */
	public static void deleteItem(UserInfo item) {
		int recordId = -1;
		recordId = findRecordId(item);
		if (recordId != -1) {
			try {
				recordStore = CalraRel.openRecordStore("31", false, "dz");
				recordStore.deleteRecord(recordId);
			} catch (Exception e) {
				deleteAllStores();
			} finally {
				MainCanvas3.closeStore(recordStore);
			}
		}
	}

	/**
	 * Record layout for groups: parentId then text, read back in the same order by decodeGroup.
	 */
	private static synchronized byte[] encodeGroup(UserInfo group) throws IOException {
		try {
			byteOutput = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOutput);
			dataOut.writeInt(group.parentId);
			dataOut.writeUTF(group.text);
			dataOut.flush();
			return byteOutput.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (byteOutput != null) {
				byteOutput.close();
			}
			if (dataOut != null) {
				dataOut.close();
			}
		}
	}

	/**
	 * Builds a group row from a record made by encodeGroup; returns null on malformed data.
	 */
	public static synchronized UserInfo decodeGroup(byte[] data)
			throws IOException {
		try {
			UserInfo group = null;
			int parentId = 0;
			byteInput = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(byteInput);
			parentId = dataIn.readInt();
			String groupName = dataIn.readUTF();
			group = new UserInfo(groupName, parentId, false, 0);
			return group;
		} catch (Exception e) {
			return null;
		} finally {
			if (byteInput != null) {
				byteInput.close();
			}
			if (dataIn != null) {
				dataIn.close();
			}
		}
	}

	/**
	 * Inserts every stored group in sorted order; call it before loadItems.
	 */
	public final boolean loadGroups() {
		byte[] data = null;
		recordStore = null;
		recordEnum = null;
		try {
			recordStore = CalraRel.openRecordStore("30", false, "dz");
			recordEnum = recordStore.enumerateRecords(null, null, false);
			while (recordEnum.hasNextElement()) {
				int recordId = recordEnum.nextRecordId();
				data = recordStore.getRecord(recordId);
				UserInfo group = decodeGroup(data);
				if (group != null) {
					insertItem(group, false, false);
				}
			}
			recordEnum.rebuild();
			recordEnum.reset();
		} catch (Exception e) {
			return false;
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return true;
	}

	/**
	 * Returns true even when the write failed and the stores were deleted.
	 */
	private static boolean saveGroupNew(UserInfo group) {
		recordStore = null;
		byte[] groupData = null;
		try {
			groupData = encodeGroup(group);
			recordStore = CalraRel.openRecordStore("30", true, "dz");
			recordStore.addRecord(groupData, 0, groupData.length);
		} catch (Exception e) {
			deleteAllStores();
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return true;
	}

	/**
	 * Same lookup as findRecordId, but with the filter set to match groups by parentId in store
	 * "30".
	 */
	private static int findGroupRecordId(UserInfo group) {
		int recordId = -1;
		recordStore = null;
		try {
			RecordEnumeration recordEnum = null;
			recordStore = CalraRel.openRecordStore("30", false, "dz");
			IdRecordFilter.matchItem = false;
			IdRecordFilter.groupId = group.parentId;
			IdRecordFilter filter = new IdRecordFilter();
			recordEnum = recordStore.enumerateRecords(filter, null, false);
			if (recordEnum.hasNextElement()) {
				recordId = recordEnum.nextRecordId();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			MainCanvas3.closeStore(recordStore);
		}
		return recordId;
	}

	/**
	 * Overwrites the stored group record when one exists, otherwise adds one.
	 */
	public static void saveGroup(UserInfo group) {
		byte[] groupData = null;
		int recordId = -1;
		recordId = findGroupRecordId(group);
		if (recordId != -1) {
			try {
				recordStore = CalraRel.openRecordStore("30", false, "dz");
				groupData = encodeGroup(group);
				recordStore.setRecord(recordId, groupData, 0, groupData.length);
			} catch (Exception e) {
				deleteAllStores();
			} finally {
				MainCanvas3.closeStore(recordStore);
			}
		} else {
			saveGroupNew(group);
		}
	}

	/**
	 * Deletes the three stores one at a time; a failure on one, such as a store that does not
	 * exist, does not stop the others.
	 */
	public static void deleteAllStores() {
		try {
			CalraRel.deleteRecordStore("32", "dz");
		} catch (Exception e) {
		}
		try {
			CalraRel.deleteRecordStore("30", "dz");
		} catch (Exception e) {
		}
		try {
			CalraRel.deleteRecordStore("31", "dz");
		} catch (Exception e) {
		}
	}

	public final void run() {
		int now;
		while (true) {
			try {
				synchronized (this) {
					// Blocks until wakeScroller calls notify on this object.
					wait();
				}
				now = selectedIndex;
				// Any scroller started earlier stops before the new selection is checked.
				stopScrolling();
				// Waits until the selection stays put for half a second
				while (true) {
					// Checks every 500 ms and starts only after two checks in a row see the same
					// selection.
					Thread.sleep(500L);
					synchronized (items) {
						if (selectedIndex != now) {
							now = selectedIndex;
							continue;
						} else {
							// A row without a name, or one whose name fits textAreaWidth, scrolls
							// with the overflow flag off; only a wider name sets it.
							if (getItem(selectedIndex).name == null) {
								startScrolling(false);
								break;
							}
							if (MainCanvas3.smallFont.stringWidth(
									getItem(selectedIndex).name) <= textAreaWidth) {
								startScrolling(false);
								break;
							}
							startScrolling(true);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws the mode-8 row: avatar, presence icon, title line and status line. Presence 1, 3, 4
	 * and 99 choose icons 8, 10, 9 and 11, and any other value keeps 8.
	 */
	private void paintStatusSection(int x, int y, String avatar, Graphics gfx) {
		if (selectedIndex == 0) {
			gfx.setColor(GraphicsUtil2.getInt(76));
			// The highlight starts 5 pixels above y to undo the 4 pixels paint added and cover the
			// separator line.
			gfx.fillRect(x, y - 1 - 4, MainCanvas3.screenWidth - 4, expandedHeight + 1);
		}

		paintIcon(gfx, avatar, x + 4, y);
		int statusImageId = 8;

		switch (MainCanvas3.ownPresence) {
			case 1:
				statusImageId = 8;
				break;

			case 3:
				statusImageId = 10;
				break;

			case 4:
				statusImageId = 9;
				break;

			case 99:
				statusImageId = 11;
				break;
		}

		GraphicsUtil2.drawIcon(
				gfx,
				statusImageId,
				x + 8 + MainCanvas3.avatarSize + 4,
				y,
				Graphics.TOP | Graphics.LEFT);

		gfx
				.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD, Font.SIZE_SMALL));

		if (selectedIndex == 0) {
			gfx.setColor(GraphicsUtil2.getInt(77));
		} else {
			gfx.setColor(GraphicsUtil2.getInt(78));
		}

		gfx.drawString(MainCanvas3.truncate(StringTable.entries[0] + "...",
						MainCanvas3.screenWidth - 16 - MainCanvas3.avatarSize - 12, gfx), x + 16
						+ MainCanvas3.avatarSize + 12, y, Graphics.TOP
						| Graphics.LEFT);

		gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if (selectedIndex == 0) {
			gfx.setColor(GraphicsUtil2.getInt(77));
		} else {
			if (GraphicsUtil2.isEmpty(MainCanvas3.ownStatusMessage)) {
				gfx.setColor(GraphicsUtil2.getInt(80));
			} else {
				gfx.setColor(GraphicsUtil2.getInt(79));
			}
		}

		String statusText = MainCanvas3.ownStatusMessage;

		// An empty status message is replaced by caption 208, which also uses its own colour when
		// not selected.
		if (GraphicsUtil2.isEmpty(MainCanvas3.ownStatusMessage)) {
			statusText = GraphicsUtil2.getString(208);
		}

		gfx.drawString(MainCanvas3.truncate(statusText,
						MainCanvas3.screenWidth - 4 - 8 - MainCanvas3.avatarSize, gfx),
							x + 8 + MainCanvas3.avatarSize, y + itemHeight - 1,
								Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the mode-6 row with icon 38 and caption 105 formatted with the label, which paint
	 * fills from MainCanvas3.contactCount.
	 */
	private void paintContactsHeader(int x, int y, boolean selected, String label, Graphics gfx) {
		gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if (selected) {
			gfx.setColor(GraphicsUtil2.getInt(76));
			gfx.fillRect(x, y, MainCanvas3.screenWidth - 4, groupHeaderHeight
					+ 1);
		}

		GraphicsUtil2.drawIcon(gfx, 38, x + 4, y + iconOffset,
				Graphics.TOP | Graphics.LEFT);

		if (selected) {
			gfx.setColor(GraphicsUtil2.getInt(77));
		} else {
			gfx.setColor(GraphicsUtil2.getInt(81));
		}

		gfx.drawString(
			GraphicsUtil2.format(GraphicsUtil2.getString(105), label),
				x + 8 + 12, y + groupHeaderHeight / 2
						- MainCanvas3.lineHeight(gfx) / 2 - 1,
									Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the mode-7 row with icon 40 and caption 87 formatted with the balance.
	 */
	private void paintVouchersFooter(int x, int y, boolean selected, String balance, Graphics gfx) {
		if (selected) {
			gfx.setColor(GraphicsUtil2.getInt(76));
			gfx.fillRect(x, y, MainCanvas3.screenWidth - 4, footerHeight + 1);
		}

		GraphicsUtil2.drawIcon(gfx, 40, x + 4, y + iconOffset,
				Graphics.TOP | Graphics.LEFT);

		gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if (selected) {
			gfx.setColor(GraphicsUtil2.getInt(77));
		} else {
			gfx.setColor(GraphicsUtil2.getInt(81));
		}

		gfx.drawString(GraphicsUtil2.format(
				GraphicsUtil2.getString(87),
					balance != null ? balance : "0.00"),
						x + 8 + 12, y + itemHeight / 2
						- MainCanvas3.lineHeight(gfx) / 2 - 1,
							Graphics.TOP | Graphics.LEFT);
	}

	// Repeats the static initialisation for CalraRel
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("dz");
		// Uses the same values as the field initialisers; textAreaWidth is set last because it
		// reads contentWidth.
		scrollOffset = 0;
		visibleHeight = MainCanvas3.contentHeight - 4;
		contentWidth = MainCanvas3.screenWidth - 4;
		endIndex = 0;
		topIndex = 0;
		selectedItem = null;
		groups = null;
		byteInput = null;
		dataIn = null;
		byteOutput = null;
		dataOut = null;
		recordStore = null;
		recordEnum = null;
		scrollX = 0;
		textOverflow = false;
		textAreaWidth = contentWidth - MainCanvas3.avatarSize - 12;
	}

	// Releases all static state for CalraRel
	public static void staticSuperCleaningRoutine() {
		// Clears every static field, including items, so any list method throws until the
		// constructor builds a new Vector.
		itemHeight = 0;
		expandedHeight = 0;
		footerHeight = 0;
		groupHeaderHeight = 0;
		selectedItemHeight = 0;
		totalHeight = 0;
		scrollOffset = 0;
		visibleHeight = 0;
		contentWidth = 0;
		endIndex = 0;
		topIndex = 0;
		selectedIndex = 0;
		items = null;
		selectedItem = null;
		groups = null;
		byteInput = null;
		dataIn = null;
		byteOutput = null;
		dataOut = null;
		recordStore = null;
		recordEnum = null;
		gradientTop = null;
		gradientSelected = null;
		gradientNormal = null;
		iconOffset = 0;
		scrollX = 0;
		textOverflow = false;
		textAreaWidth = 0;
	}
}
