/*
 * Keeps a horizontal strip of tabs and draws it. Each entry in the shared items Vector is a
 * ToggleSlot whose index field gives its kind. addItem, addOrUpdateItem, addOrUpdateMessage and
 * setItemStatus change the list and the visible window firstVisible..lastVisible. selectItem and
 * moveSelection move the current tab and map its kind to MainCanvas.screenState. An item's
 * isSelected flag marks an update that arrived while the item was not current; paint shows such
 * tabs and the arrows with a highlight. As a Thread, run waits to be notified of selection changes
 * and requests one repaint once the selection has held still for 400 ms. Methods that take both
 * locks take this before items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;
import calrarel.CalraRel;

public final class ItemList2 extends Thread {
	static {
		CalraRel.classLoaded("da");
	}

	private MainCanvas canvas;

	/**
	 * Left inset of the first tab; usableWidth keeps this margin on both sides of the canvas.
	 */
	private static int margin = 7;

	private static int usableWidth;

	/**
	 * Despite their names, these three values are horizontal widths in pixels. They give the width
	 * of the current tab, while every other tab is drawn 21 pixels wide.
	 */
	private static int defaultItemHeight;

	private static int altItemHeight;

	private static int currentItemHeight;

	private MenuList2 itemSource;

	/**
	 * Inclusive index range of the tabs that are drawn; both stay -1 until the constructor adds
	 * the first item.
	 */
	private int firstVisible = -1;

	private int lastVisible = -1;

	/**
	 * Position in items of the current tab, which is drawn wide and labelled; every other tab is a
	 * narrow strip.
	 */
	public int selectedIndex = -1;

	/**
	 * Number of tabs that fit across usableWidth when one of them is wide and the rest are 21
	 * pixels.
	 */
	private static int visibleCount;

	public static int maxItems;

	/**
	 * Set when the over-limit alert is shown, so that later adds are dropped silently; only
	 * removeItemAt and the static resets clear it.
	 */
	public static boolean full;

	static {
		usableWidth = MainCanvas.screenWidth - 2 * margin;
		defaultItemHeight = 61;
		altItemHeight = 61;
		currentItemHeight = defaultItemHeight;
		maxItems = 19 + 6;
		full = false;
	}

	public Vector items;

	private static int[] selectedGradient;

	private static int[] normalGradient;

	private static int[] highlightGradient;

	private static int[] backgroundGradient;

	public boolean refreshPending = false;

	public ItemList2(MainCanvas canvas, MenuList2 itemSource) {
		this.canvas = canvas;
		this.itemSource = itemSource;
		items = new Vector();
		// For a 240-pixel canvas, usableWidth is 226, so visibleCount = (226 - 61) / 21 + 1 = 8.
		// defaultItemHeight then becomes 226 - 7 * 21 = 79, so seven narrow tabs and one wide tab
		// fill the strip exactly.
		visibleCount = ((usableWidth - defaultItemHeight) / 21) + 1;
		defaultItemHeight = usableWidth - ((visibleCount - 1) * 21);
		altItemHeight = defaultItemHeight + 30;
		// The three fixed tabs take positions 0, 1 and 2, with the first one current.
		// findTypingItem and findItemIndex skip the first two positions because of this.
		addItem(1, null, true);
		addItem(2, null, false);
		addItem(8, null, false);
		initGradients();
	}

	/**
	 * Builds one color per pixel row. The three tab gradients have canvasHeight - 3 entries to
	 * match paintItem's rows, which start at y = 3; the background covers the full height. paint
	 * indexes these arrays, so this must run before paint, and again after
	 * staticSuperCleaningRoutine.
	 */
	public static void initGradients() {
		selectedGradient = GraphicsUtil.interpolateColors(GraphicsUtil
				.getResourceInt(5), GraphicsUtil.getResourceInt(6),
				MainCanvas.canvasHeight - 3);
		normalGradient = GraphicsUtil.interpolateColors(GraphicsUtil
				.getResourceInt(8), GraphicsUtil.getResourceInt(9),
				MainCanvas.canvasHeight - 3);
		highlightGradient = GraphicsUtil.interpolateColors(GraphicsUtil
				.getResourceInt(11), GraphicsUtil.getResourceInt(12),
				MainCanvas.canvasHeight - 3);
		backgroundGradient = GraphicsUtil.interpolateColors(GraphicsUtil
				.getResourceInt(3), GraphicsUtil.getResourceInt(4),
				MainCanvas.canvasHeight);
	}

	/**
	 * Places the window so that it ends at lastVisible. With 8 visible and lastVisible 10,
	 * firstVisible becomes 3. When every item fits, or lastVisible is within the first
	 * visibleCount items, the window starts at 0.
	 */
	private void updateFirstVisible() {
		if (items.size() > visibleCount)
			firstVisible = Math.max(0, lastVisible - visibleCount + 1);
		else
			firstVisible = 0;
	}

	/**
	 * Extends the window visibleCount items from firstVisible, or to the last item when all of
	 * them fit.
	 */
	private void updateLastVisible() {
		if (items.size() > visibleCount)
			lastVisible = firstVisible + visibleCount - 1;
		else
			lastVisible = items.size() - 1;
	}

	/**
	 * Once the strip holds at least visibleCount items, the current tab gets the default width.
	 * Otherwise it gets the wider alternative if that still fits, or the width left over after the
	 * narrow tabs.
	 */
	private void updateItemHeight() {
		if (items.size() >= visibleCount)
			currentItemHeight = defaultItemHeight;
		else if (altItemHeight + (visibleCount - 1) * 21 <= usableWidth)
			currentItemHeight = altItemHeight;
		else
			currentItemHeight = usableWidth - (visibleCount - 1) * 21;
	}

	/**
	 * Appends a tab of the given kind with its data. If select is true, the tab becomes current
	 * and the window is scrolled to end on it; otherwise only the window's end is recomputed.
	 * Adding is refused once the list is over the limit.
	 */
	public final void addItem(int index, ActionHandler d, boolean select) {
		synchronized (items) {
			// The test is size > maxItems, so adds succeed until the list holds maxItems + 1
			// entries. With maxItems 25, the 27th add shows the alert and the add after that is
			// dropped silently.
			if ((items.size() > maxItems) && (!full)) {
				canvas
						.showAlert(GraphicsUtil.getLocalizedString(325),
								43, GraphicsUtil
										.getLocalizedString(113),
								MainCanvas.screenState, 2);
				full = true;
			} else {
				if ((items.size() > maxItems) && (full))
					return;
				items.addElement(new ToggleSlot(index, d));
				updateItemHeight();
				if (select) {
					lastVisible = items.size() - 1;
					selectedIndex = lastVisible;
					updateFirstVisible();
				} else {
					updateLastVisible();
				}
				if (select) {
					applyItemState(selectedIndex);
				}
			}
		}
	}

	public final ActionHandler getItem(int index) {
		return ((ToggleSlot) items.elementAt(index)).data;
	}

	/**
	 * Applies a status change to the first tab of kind 3 or 6 whose data has the given id. It
	 * rewrites that tab's text from a status-specific string, flags the tab if it is not current,
	 * and may play a sound.
	 */
	public final void setItemStatus(int itemID, int status) {
		synchronized (items) {
			int i = -1;
			ToggleSlot fItem = null;
			for (int j = 0; j < items.size(); j++) {
				if ((((ToggleSlot) items.elementAt(j)).index != 3)
						&& (((ToggleSlot) items.elementAt(j)).index != 6))
					continue;
				fItem = ((ToggleSlot) items.elementAt(j));
				if (fItem.data.getItemId() == itemID) {
					i = j;
					break;
				}
			}

			// Nothing happens if no matching tab exists or if its mode already equals the
			// requested status.
			if (i == -1)
				return;
			if (fItem.data.getMode() == status)
				return;

			// build the status text
			String statusText;
			// Statuses 1, 3 and 4 each pick their own string template; any other value falls back
			// to one shared template. The tab's own text is placed into the template.
			if (status == 1) {
				statusText = GraphicsUtil.fillPlaceholder(GraphicsUtil
						.getLocalizedString(157), fItem.data.getText());
			} else if (status == 3) {
				statusText = GraphicsUtil.fillPlaceholder(GraphicsUtil
						.getLocalizedString(155), fItem.data.getText());
			} else if (status == 4) {
				statusText = GraphicsUtil.fillPlaceholder(GraphicsUtil
						.getLocalizedString(154), fItem.data.getText());
			} else {
				statusText = GraphicsUtil.fillPlaceholder(GraphicsUtil
						.getLocalizedString(156), fItem.data.getText());
			}

			fItem.data.update(3, GraphicsUtil.getLocalizedString(144), statusText,
					null, (short) 1);

			// A change to a tab the user is not looking at marks it for attention; the canvas is
			// refreshed only when the flag actually changes.
			if (selectedIndex != i) {
				if (!fItem.isSelected()) {
					fItem.setSelected(true);
					canvas.refreshItems();
				}
			}

			// The info sound plays only when canvas setting 2 equals 1.
			if (MainCanvas.getSetting(2) == 1) {
				AlertType.INFO.playSound(canvas.display);
			}
		}
	}

	/**
	 * Drops the first tab of kind 7 and resets the view to the first tab. The window is rebuilt
	 * from position 0.
	 */
	public final void removeTypingItem() {
		PageView.clearHistory();
		synchronized (items) {
			int i = findTypingItem();
			items.removeElementAt(i);
			firstVisible = 0;
			selectedIndex = 0;
			updateLastVisible();
		}
	}

	/**
	 * After removal, the limit flag is cleared so adds work again and the tab width is recomputed.
	 * The first tab becomes current. screenState is set to 10, the same state applyItemState uses
	 * for kind 1, and it is set after the items lock is released but while this is still held.
	 */
	public final void removeItemAt(int index) {
		synchronized (this) {
			synchronized (items) {
				items.removeElementAt(index);
				if (MainCanvas.screenState == 48)
					PageView.history = new Vector();
				full = false;
				updateItemHeight();
				selectedIndex = 0;
				firstVisible = 0;
				updateLastVisible();
			}
			MainCanvas.screenState = 10;
		}
	}

	/**
	 * Looks for an existing tab whose data matches the item on the field chosen by subItemType: 1
	 * compares description, 4 url, 6 email, 5 phone and 8 address. A match is cleared and
	 * selected; otherwise a new selected tab is added.
	 */
	public final void addOrUpdateItem(ListElement item, int subItemType, int index) {
		synchronized (this) {
			synchronized (items) {
				int i = -1;
				ToggleSlot fItem = null;
				// Tabs without data, such as the fixed ones, are skipped. The first match wins.
				for (int j = 0; j < items.size(); j++) {
					fItem = ((ToggleSlot) items.elementAt(j));
					if (fItem.data == null)
						continue;
					if ((subItemType == 1)
							&& (fItem.data.matchesField(1,
									((ListElement) item).hint))) {
						i = j;
						break;
					}
					if ((subItemType == 4)
							&& (fItem.data.matchesField(4,
									((ListElement) item).url))) {
						i = j;
						break;
					}
					if ((subItemType == 6)
							&& (fItem.data.matchesField(6,
									((ListElement) item).value))) {
						i = j;
						break;
					}
					if ((subItemType == 5)
							&& (fItem.data.matchesField(5,
									((ListElement) item).type))) {
						i = j;
						break;
					}
					if ((subItemType == 8)
							&& (fItem.data.matchesField(8,
									((ListElement) item).tag))) {
						i = j;
						break;
					}
				}

				// Selecting the matched tab also consumes its attention flag. The canvas unread
				// count drops by one, and the global unread marker is cleared once the count
				// reaches zero or below.
				if (i != -1) {
					fItem.data.clearField(subItemType);
					selectItem(i);
					if (fItem.isSelected()) {
						fItem.setSelected(false);
						canvas.unreadCount -= 1;
						if (canvas.unreadCount <= 0)
							MainCanvas.hasUnread = false;
					}
				} else {
					// Because count is 1 here, a subItemType of 1 creates a kind 3 tab and any
					// other value creates a kind 6 tab.
					int count = 1;
					byte t = -1;
					if (subItemType == 1) {
						if (count == 1)
							t = 3;
						else if (count == 2)
							t = 4;
						else if (count == 3)
							t = 5;
					} else {
						t = 6;
					}
					addItem(t, new ActionHandler(item, subItemType, null, 1, canvas),
							true);
				}
			}
		}
	}

	/**
	 * Returns the first position of a kind 7 tab, starting the search after the two fixed tabs;
	 * returns -1 if there is none.
	 */
	public final int findTypingItem() {
		for (int i = 2; i < items.size(); i++) {
			if (((ToggleSlot) items.elementAt(i)).index == 7)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the position of the kind 3 tab whose data key equals handle, or -1 if there is none.
	 * Every kind 3 tab is assumed to have data.
	 */
	public final int findItemIndex(String handle) {
		for (int i = 2; i < items.size(); i++) {
			if ((((ToggleSlot) items.elementAt(i)).index == 3)
					&& (((ToggleSlot) items.elementAt(i)).data.getKey()
							.equals(handle)))
				return i;
		}
		return -1;
	}

	/**
	 * Finds the tab to change either by handle on field 1 or, when handle is null, by using the
	 * current tab. It sets the tab's label, clears its item link, sets its mode to 2 and turns it
	 * into a kind 4 tab.
	 */
	public final void updateItemText(String text, String handle) {
		synchronized (this) {
			ActionHandler d = null;
			int i = -1;
			if (handle != null) {
				for (int j = 0; j < items.size(); j++) {
					if ((((ToggleSlot) items.elementAt(j)).data != null)
							&& (((ToggleSlot) items.elementAt(j)).data
									.matchesField(1, handle))) {
						i = j;
						break;
					}
				}
			} else {
				i = selectedIndex;
			}
			if (i != -1) {
				d = ((ToggleSlot) items.elementAt(i)).data;
				d.setLabel(text);
				d.item = null;
				d.setMode(2);
				((ToggleSlot) items.elementAt(i)).index = 4;
			}
		}
	}

	/**
	 * Routes an incoming message to a tab. When count is above 1, it targets a group tab (kind 4
	 * or 5) keyed by htmlBody; otherwise it targets a single tab (kind 3 or 6) that matches handle
	 * on the field given by type. A tab is created when none matches. The chosen tab is then
	 * updated, flagged or unflagged depending on whether it is current, and a sound may play.
	 */
	public final void addOrUpdateMessage(int rtype, int singleStatus,
			String body, int type, String handle, String label, int count,
			String htmlBody, String extra, short language) {
		synchronized (this) {
			synchronized (items) {
				int i = -1;
				ToggleSlot fItem = null;
				ActionHandler d = null;
				for (int j = 0; j < items.size(); j++) {
					fItem = ((ToggleSlot) items.elementAt(j));
					// Fixed tabs and the kind 7 tab never take messages.
					if ((fItem.index == 2) || (fItem.index == 1)
							|| (fItem.index == 7) || (fItem.index == 8))
						continue;
					if (count > 1) {
						if (((fItem.index != 4) && (fItem.index != 5)))
							continue;
						if (fItem.data.label.equals(htmlBody)) {
							i = j;
							break;
						}
					} else {
						// A match on type 1 must be a kind 3 tab; a kind 6 tab matches for any
						// type.
						if (!fItem.data.matchesField(type, handle))
							continue;
						if ((type == 1) && (fItem.index == 3)) {
							i = j;
							break;
						}
						if (fItem.index == 6) {
							i = j;
							break;
						}
					}
				}

				if (i != -1) {
					if (count > 1) {
						// When htmlBody equals label, no separate group name exists, so the update
						// is forced to rtype 3. A two-member group is then labelled with a generic
						// string.
						if (htmlBody.equals(label)) {
							rtype = 3;
							if (count == 2)
								label = GraphicsUtil.getLocalizedString(131);
						}
						fItem.data.update(rtype, label, body.trim(), extra,
								language);
					} else {
						// If the sender's label is just the handle, the tab keeps the text it
						// already shows.
						if (handle.equals(label))
							label = fItem.data.getText();
						fItem.data.update(rtype, label, body.trim(), extra,
								language);
					}
				} else {
					// New group tabs are kind 4 when count is 2 and kind 5 otherwise. The rtype
					// and label adjustments made here are used by the update after the add.
					if (count > 1) {
						d = new ActionHandler(null, type, htmlBody, count, canvas);
						if (htmlBody.equals(label)) {
							rtype = 3;
							if (count == 2)
								label = GraphicsUtil.getLocalizedString(131);
						}
						if (count == 2) {
							addItem(4, d, false);
						} else {
							addItem(5, d, false);
						}
					} else {
						if (singleStatus != -1) {
							// The lookup result only decides this branch; i is overwritten after
							// the tab is added.
							if ((i = itemSource.indexOfId(singleStatus)) != -1) {
								d = new ActionHandler(MenuList2.itemAt(itemSource.indexOfId(singleStatus)), type,
										null, count, canvas);
								if (type == 1)
									addItem(3, d, false);
								else
									addItem(6, d, false);
							} else {
								// When no source entry exists, a placeholder ListElement is built
								// from the handle. The handle is stored in the field that
								// corresponds to type, and the same field ids are used in the
								// branch below.
								ListElement temp = new ListElement(handle, -1, -1, 0);
								if (type == 1) {
									temp.setProperty(57, handle);
									addItem(3, new ActionHandler(temp, type, null,
											count, canvas), false);
								} else {
									if (type == 4) {
										temp.setProperty(59, handle);
									} else if (type == 6) {
										temp.setProperty(75, handle);
									} else if (type == 8) {
										temp.setProperty(79, handle);
									} else if (type == 5) {
										temp.setProperty(77, handle);
									}
									addItem(6, new ActionHandler(temp, type, null,
											count, canvas), false);
								}
							}
						} else {
							ListElement temp = new ListElement(handle, -1, -1, 0);
							if (type == 1) {
								temp.setProperty(57, handle);
								addItem(3,
										new ActionHandler(temp, type, null, count,
												canvas), false);
							} else {
								if (type == 4) {
									temp.setProperty(59, handle);
								} else if (type == 6) {
									temp.setProperty(75, handle);
								} else if (type == 8) {
									temp.setProperty(79, handle);
								} else if (type == 5) {
									temp.setProperty(77, handle);
								}
								addItem(6,
										new ActionHandler(temp, type, null, count,
												canvas), false);
							}
						}
					}
					// addItem appends, so the new tab is taken to be the last element.
					i = items.size() - 1;
					d = ((ToggleSlot) items.elementAt(i)).data;
					// The label prefers the tab's existing text. Failing that, it uses the generic
					// group string for an rtype 3, two-member tab, and otherwise the caller's
					// label.
					d
							.update(
									rtype,
									d.getText() != null ? d.getText()
											: (rtype == 3) && (d.getCount() == 2) ? GraphicsUtil
													.getLocalizedString(131)
													: label, body.trim(),
									extra, language);
					// Only tabs created with count 3 become current immediately.
					if (count == 3) {
						selectItem(i);
					}
				}
				// A tab that is not current is flagged so that it draws highlighted; the current
				// tab has any flag removed, since the user is already viewing it.
				if (selectedIndex != i) {
					if (!((ToggleSlot) items.elementAt(i)).isSelected()) {
						((ToggleSlot) items.elementAt(i)).setSelected(true);
						canvas.refreshItems();
					}
				} else if (((ToggleSlot) items.elementAt(i)).isSelected()) {
					((ToggleSlot) items.elementAt(i)).setSelected(false);
					canvas.scheduleRepaint();
				}
			}
			if (MainCanvas.getSetting(2) == 1) {
				AlertType.INFO.playSound(canvas.display);
			}
		}
	}

	public final void paint(Graphics g) {
		synchronized (this) {
			// set once a highlighted arrow is drawn; shared by both arrows
			boolean foundSelected = false;
			int x = 0;
			int selectedItemX = 0;

			// draw background
			for (int y = 0; y < MainCanvas.canvasHeight; y++) {
				g.setColor(backgroundGradient[y]);
				g.drawLine(0, y, MainCanvas.screenWidth, y);
			}

			// draw the left arrow icon
			if (firstVisible > 0) {
				// If a flagged, non-current tab is scrolled off to the left, the arrow is
				// highlighted when arrows are enabled; otherwise the plain arrow is drawn.
				for (int i = 0; i < firstVisible; i++) {
					if ((((ToggleSlot) items.elementAt(i)).isSelected())
							&& (selectedIndex != i)) {
						if (canvas.showArrows) {
							GraphicsUtil.drawToggleIcon(g, true, 0,
									(MainCanvas.canvasHeight / 2) - 6);
							foundSelected = true;
						}
						break;
					}
				}
				if (!foundSelected) {
					GraphicsUtil.drawToggleIcon(g, false, 0,
							(MainCanvas.canvasHeight / 2) - 6);
				}
			}

			// draw the right arrow icon
			if (lastVisible < items.size() - 1) {
				// Scans the hidden tabs on the right the same way, from the far end inward.
				for (int i = items.size() - 1; i > lastVisible; i--) {
					if ((((ToggleSlot) items.elementAt(i)).isSelected())
							&& (selectedIndex != i)) {
						if (canvas.showArrows) {
							GraphicsUtil.drawToggleIconAlt(g, true,
									MainCanvas.screenWidth - 12,
									(MainCanvas.canvasHeight / 2) - 6);
							foundSelected = true;
						}
						break;
					}
				}
				if (!foundSelected) {
					GraphicsUtil.drawToggleIconAlt(g, false,
							MainCanvas.screenWidth - 12,
							(MainCanvas.canvasHeight / 2) - 6);
				}
			}

			x = margin;
			// Every tab before the current one is 21 pixels wide, so the current tab starts at a
			// fixed offset. With firstVisible 2 and selectedIndex 4, that offset is 7 + 2 * 21 =
			// 49.
			selectedItemX = margin + (selectedIndex - firstVisible) * 21;

			// The current tab's slot is skipped here and filled afterwards, so the wide tab is
			// drawn over its neighbours.
			for (int i = firstVisible; i <= lastVisible; i++) {
				if (i == selectedIndex)
					x += currentItemHeight;
				else
					x += paintItem(x, i, false, g);
			}
			paintItem(selectedItemX, selectedIndex, true, g);
		}
	}

	/**
	 * Paint the item at horizontal offset x
	 * 
	 * @param x
	 *            the horizontal offset to paint the item
	 * @param i
	 *            the index of the item
	 * @param selected
	 *            whether the item is selected
	 * @param g
	 *            the graphics context
	 * 
	 * @return the width of the item, for selected items, returns the width of
	 *         the selected item; for non-selected items, returns the width of
	 *         the normal item
	 */
	private int paintItem(int x, int i, boolean selected, Graphics g) {
		// Current tabs use the computed width and all others are 21 pixels; the returned width
		// advances paint's x.
		int itemHeight = 0;
		if (selected) {
			itemHeight = currentItemHeight;
		} else {
			itemHeight = 21;
		}

		// draw the separator
		if (selected) {
			g.setColor(GraphicsUtil.getResourceInt(14));
		} else {
			g.setColor(GraphicsUtil.getResourceInt(15));
		}
		// Outline: a left edge at x, a top line at y = 1, and a right edge at x + width - 2.
		g.drawLine(x, 2, x, MainCanvas.canvasHeight - 1);
		g.drawLine(x + 1, 1, x + itemHeight - 1 - 2, 1);
		g.drawLine(x + itemHeight - 1 - 1, 2, x + itemHeight - 1 - 1,
				MainCanvas.canvasHeight - 1);

		// draw the header bar
		if (selected) {
			g.setColor(GraphicsUtil.getResourceInt(7));
		} else {
			g.setColor(GraphicsUtil.getResourceInt(10));
		}
		g.drawLine(x + 1, 2, x + itemHeight - 1 - 1, 2);

		// draw the item background
		if (selected) {
			// The fill starts at row 3, below the outline and header line. It uses one gradient
			// entry per row, so the gradients from initGradients must have canvasHeight - 3
			// entries.
			for (int y = 0; y < MainCanvas.canvasHeight - 3; y++) {
				g.setColor(selectedGradient[y]);
				g.drawLine(x + 1, y + 3, x + itemHeight - 1 - 2, y + 3);
			}
		} else {
			if (((ToggleSlot) items.elementAt(i)).isSelected()
					&& canvas.showArrows) {
				for (int y = 0; y < MainCanvas.canvasHeight - 3; y++) {
					g.setColor(highlightGradient[y]);
					g.drawLine(x + 1, y + 3, x + itemHeight - 1 - 2, y + 3);
				}
			} else {
				for (int y = 0; y < MainCanvas.canvasHeight - 3; y++) {
					g.setColor(normalGradient[y]);
					g.drawLine(x + 1, y + 3, x + itemHeight - 1 - 2, y + 3);
				}
			}
		}

		// highlight the bottom left/right
		if (selected) {
			// Draws the bottom baseline to the left and right of the current tab but not under it,
			// which leaves the tab open toward the content below.
			g.setColor(GraphicsUtil.getResourceInt(14));
			g.drawLine(0, MainCanvas.canvasHeight - 1, x,
					MainCanvas.canvasHeight - 1);
			g.drawLine(x + itemHeight - 1, MainCanvas.canvasHeight - 1,
					MainCanvas.screenWidth, MainCanvas.canvasHeight - 1);
		}

		// which label to use?
		String label = GraphicsUtil.getLocalizedString(125);
		int iconIndex = 0;

		// The label and icon come from the tab kind. Kind 7 uses PageView.pageTitle when it is
		// non-empty, and kinds 5 and 8 fall back to a default string when they have no data.
		switch (((ToggleSlot) items.elementAt(i)).index) {
		case 1:
			label = GraphicsUtil.getLocalizedString(125);
			iconIndex = 52;
			break;
		case 2:
			label = GraphicsUtil.getLocalizedString(313);
			iconIndex = 53;
			break;
		case 3:
		case 6:
			label =((ToggleSlot) items.elementAt(i)).data
							.getText();
			iconIndex = 58;
			break;
		case 4:
			label = GraphicsUtil.getLocalizedString(131);
			iconIndex = 57;
			break;
		case 5:
			label = ((ToggleSlot) items.elementAt(i)).data != null ? ((ToggleSlot) items
					.elementAt(i)).data.label
					: GraphicsUtil.getLocalizedString(59);
			iconIndex = 57;
			break;
		case 7:
			label = GraphicsUtil.getLocalizedString(181);
			if ((PageView.pageTitle != null) && (!PageView.pageTitle.equals(""))) {
				label = PageView.pageTitle;
			}
			iconIndex = 56;
			break;
		case 8:
			label = ((ToggleSlot) items.elementAt(i)).data == null ? GraphicsUtil
					.getLocalizedString(59)
					: ((ToggleSlot) items.elementAt(i)).data.label;
			iconIndex = 54;
			break;
		}

		// draw icon
		GraphicsUtil.drawIconFromSheet(g, iconIndex, x + 1 + 3, 4,
				Graphics.TOP | Graphics.LEFT);

		if (selected) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			// Only the current tab shows text. It is cut to the tab width minus 24 pixels for the
			// icon and padding, so a 79-pixel tab allows 55 pixels of bold small text.
			label = MainCanvas.truncateText(label, itemHeight - 12 - 1 - 2
					- 9, g);

			g.setColor(GraphicsUtil.getResourceInt(17));
			g.drawString(label, x + 1 + 6 + 12, 3, Graphics.TOP
					| Graphics.LEFT);
		}

		return itemHeight;
	}

	/**
	 * Draws the current tab's icon and label centered across the canvas, using the same kind
	 * mapping as paintItem and whatever font g already holds. y is based on canvasHeight, so the
	 * text sits just below the strip's own height.
	 */
	public final void paintSelectedLabel(Graphics g) {
		final String label1 = GraphicsUtil.getLocalizedString(125);
		String label = label1;
		int iconIndex = 0;

		switch (((ToggleSlot) items.elementAt(selectedIndex)).index) {
		case 1:
			label = GraphicsUtil.getLocalizedString(125);
			iconIndex = 52;
			break;
		case 2:
			label = GraphicsUtil.getLocalizedString(313);
			iconIndex = 53;
			break;
		case 3:
		case 6:
			label =((ToggleSlot) items.elementAt(selectedIndex)).data
							.getText();
			iconIndex = 58;
			break;
		case 4:
			label = GraphicsUtil.getLocalizedString(131);
			iconIndex = 57;
			break;
		case 5:
			label = ((ToggleSlot) items.elementAt(selectedIndex)).data != null ? ((ToggleSlot) items
					.elementAt(selectedIndex)).data.label
					: GraphicsUtil.getLocalizedString(59);
			iconIndex = 57;
			break;
		case 7:
			label = GraphicsUtil.getLocalizedString(181);
			if ((PageView.pageTitle != null) && (!PageView.pageTitle.equals(""))) {
				label = PageView.pageTitle;
			}
			iconIndex = 56;
			break;
		case 8:
			label = ((ToggleSlot) items.elementAt(selectedIndex)).data == null ? GraphicsUtil
					.getLocalizedString(59)
					: ((ToggleSlot) items.elementAt(selectedIndex)).data.label;
			iconIndex = 54;
			break;
		}

		label = MainCanvas.truncateText(label, MainCanvas.screenWidth - 12
				- 9 - 1 * 4, g);

		// Centers the label and icon as one block: the space left after the text width and 25
		// pixels of icon and padding is halved.
		int x = (MainCanvas.screenWidth - 1 * 4 - 12 - g.getFont()
				.stringWidth(label) - 9) / 2;
		int y = MainCanvas.canvasHeight + MainCanvas.fontHeight / 2
				- MainCanvas.fontAscent / 2;

		g.drawString(label, x + 2 + 6 + 12, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawIconFromSheet(g, iconIndex, x + 2, y,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Makes tab i current. If i is outside the window, the window is moved so that it ends at i
	 * (or starts at the first tab), and then the screen state for the tab's kind is applied.
	 */
	public final void selectItem(int i) {
		synchronized (this) {
			selectedIndex = i;
			if ((selectedIndex > lastVisible) || (selectedIndex < firstVisible))
				lastVisible = selectedIndex;
			updateFirstVisible();
			updateLastVisible();

			applyItemState(selectedIndex);

			refreshPending = true;
			try {
				// Wakes the run thread, which repaints once the selection settles; the caller
				// holds this, so notify is allowed.
				notify();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Maps a tab kind to a screen state: 1 gives 10, 2 gives 50, 3 to 6 give 6, 7 gives 48, and 8
	 * gives 55 and also asks the canvas for a new layout. Other kinds leave the state unchanged.
	 */
	public final void applyItemState(int selectedIndex) {
		switch (((ToggleSlot) items.elementAt(selectedIndex)).index) {
		case 1:
			MainCanvas.screenState = 10;
			break;
		case 2:
			MainCanvas.screenState = 50;
			return;
		case 3:
		case 4:
		case 5:
		case 6:
			MainCanvas.screenState = 6;
			return;
		case 7:
			MainCanvas.screenState = 48;
			return;
		case 8:
			MainCanvas.screenState = 55;
			canvas.updateLayout();
			return;
		}
	}

	public final int getItemType(int i) {
		return ((ToggleSlot) items.elementAt(i)).index;
	}

	/**
	 * Direction 1 moves to the previous tab and direction 2 to the next, stopping at either end.
	 * The window scrolls by only as much as needed to keep the selection visible. Any other
	 * direction just re-applies the current tab's state.
	 */
	public final synchronized void moveSelection(int direction) {
		synchronized (this) {
			if (direction == 1) {
				if (selectedIndex == 0) {
					return;
				}
				selectedIndex -= 1;

				if (selectedIndex < firstVisible) {
					firstVisible = selectedIndex;
					updateLastVisible();
				}
			} else if (direction == 2) {
				if (selectedIndex == items.size() - 1) {
					return;
				}
				selectedIndex += 1;

				if (selectedIndex > lastVisible) {
					lastVisible = selectedIndex;
					updateFirstVisible();
				}
			}
			applyItemState(selectedIndex);

			// Arriving on a flagged tab clears its flag.
			if (((ToggleSlot) items.elementAt(selectedIndex)).isSelected()) {
				((ToggleSlot) items.elementAt(selectedIndex))
						.setSelected(false);
				canvas.scheduleRepaint();
			}
		}
		// This still runs under the method's own lock, so notify holds the monitor it needs.
		refreshPending = true;
		try {
			notify();
		} catch (Exception ex) {
		}
		canvas.requestRepaint(Integer.MAX_VALUE);
	}

	/**
	 * Repaint debouncer: after each notify, it samples selectedIndex every 400 ms and repaints
	 * only once two samples agree. Exceptions, including interrupts, are ignored and the loop goes
	 * back to waiting.
	 */
	@Override
	public void run() {
		int oldIndex = 0;
		while (true) {
			try {
				synchronized (this) {
					wait();
				}
				// wait until the selection stops changing
				do {
					oldIndex = selectedIndex;
					sleep(400);
				} while (selectedIndex != oldIndex);
				refreshPending = false;

				canvas.requestRepaint(Integer.MAX_VALUE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Restores the static defaults exactly as the static initializers set them. visibleCount and
	 * the gradients are not rebuilt here; the constructor and initGradients do that.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("da");
		margin = 7;
		usableWidth = MainCanvas.screenWidth - 2 * margin;
		defaultItemHeight = 61;
		altItemHeight = 61;
		currentItemHeight = defaultItemHeight;
		maxItems = 19 + 6;
		full = false;
	}

	/**
	 * Zeroes every static value and drops the gradients, so initGradients and the constructor must
	 * run again before paint is used.
	 */
	public static void staticSuperCleaningRoutine() {
		margin = 0;
		usableWidth = 0;
		defaultItemHeight = 0;
		altItemHeight = 0;
		currentItemHeight = 0;
		visibleCount = 0;
		maxItems = 0;
		full = false;
		selectedGradient = null;
		normalGradient = null;
		highlightGradient = null;
		backgroundGradient = null;
	}
}
