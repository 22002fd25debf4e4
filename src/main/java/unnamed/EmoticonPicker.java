/*
 * Keeps a shared static cache of emoticon images, keyed by keyword and alias and persisted as one
 * record store per entry, and draws a paged grid of them with a movable cursor. register writes
 * image and alias entries to the cache and through saveRecord and encode; lookup serves the cache
 * first and otherwise rebuilds entries with loadRecord and decode. paint walks the visible cells,
 * asks the canvas for icons it lacks and notifies the run thread, which waits, sleeps briefly and
 * then asks the canvas to refresh. Cursor and page are 1-based; page is the top visible row.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;
import calrarel.CalraRel;

/**
 * Runs as a thread whose run loop only proceeds when paint calls notify on this instance.
 */
public final class EmoticonPicker extends Thread {
	/**
	 * Grid size, static and so shared by every instance; the constructor and updateLayout both
	 * recompute it from the screen size.
	 */
	private static int columns = 0;

	private static int rows = 0;

	/**
	 * 1-based index into keys of the selected cell; currentName reads keys.elementAt(cursor - 1).
	 */
	private int cursor = 1;

	/**
	 * 1-based number of the top visible row, so the first visible key is number (page - 1) *
	 * columns + 1.
	 */
	private int page = 1;

	/**
	 * Values are a CachedImage for a key, or a String naming the owning key for an alias.
	 */
	public static Hashtable cache = null;
	private Animator canvas = null;

	/**
	 * Keys are shown in the grid and are tried before aliases when matching.
	 */
	public static Vector keys = null;

	public static Vector aliases = null;

	public String pending = null;

	static {
		CalraRel.classLoaded("bx");
		cache = new Hashtable();
		keys = new Vector();
		aliases = new Vector();
		// Each cell is the icon size plus 3 pixels of spacing.
		cellSize = Animator.iconSize + 3;

		readBuffer = null;

		dataIn = null;

		byteOut = null;

		dataOut = null;

		recordStore = null;

		storeLock = new Object();

		loaded = null;

	}

	public EmoticonPicker(Animator canvas) {
		this.canvas = canvas;

		// Two cells are taken off each count; for example, a width of 176 with iconSize 16 gives
		// cellSize 19, 176 / 19 = 9, so 7 columns.
		columns = Animator.screenWidth / cellSize - 2;
		rows = Animator.screenHeight / cellSize - 2;
	}

	public static void updateLayout() {
		cellSize = Animator.iconSize + 3;
		columns = Animator.screenWidth / cellSize - 2;
		rows = Animator.screenHeight / cellSize - 2;
	}

	/**
	 * Collects the known keys and aliases found in the message, each once,
	 * separated by spaces. Returns null if none is found.
	 */
	public static String matchTokens(String message) {

		// Set to 1 when a key matched at the current position, so aliases are not tried there.
		int blacklisted = 0;

		int lastHit = 0;

		String list = null;

		// Both vectors are locked, always keys first, so that neither changes during the scan.
		synchronized (keys) {
			synchronized (aliases) {
				// At a match, lastHit moves to the token's last character and the loop step moves
				// past it. For ":):)" with the key ":)", the matches are at 0 and 2 and the result
				// is ":)". An empty message returns null. Within a vector, the first token that
				// matches wins.
				for (lastHit = 0; lastHit < message.length(); lastHit++) {
					blacklisted = 0;

					for (int i = 0; i < keys.size(); i++) {
						String cmd = keys.elementAt(i).toString();
						if (message.startsWith(cmd, lastHit)) {
							if (list == null) {
								list = cmd;
							} else if ((" " + list + " ").indexOf(" " + cmd + " ") < 0) {
								list = list
										.concat(new StringBuffer(" ").append(
												cmd).toString());
							}

							lastHit += cmd.length() - 1;
							blacklisted = 1;

							break;
						}
					}

					if (blacklisted == 0) {
						for (int i = 0; i < aliases.size(); i++) {
							String cmd = aliases.elementAt(i).toString();
							if (message.startsWith(cmd, lastHit)) {
								if (list == null) {
									list = cmd;
								} else if ((" " + list + " ").indexOf(" " + cmd + " ") < 0) {
									list = list
											.concat(new StringBuffer(" ")
													.append(cmd).toString());
								}
								lastHit += cmd.length() - 1;

								break;
							}
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * The cursor must lie in 1..keys.size(), or elementAt throws.
	 */
	public final synchronized String currentName() {
		return keys.elementAt(cursor - 1).toString();
	}

	/**
	 * Empties the cache and deletes every store whose name starts with "e", the prefix used by
	 * saveRecord and loadRecord. A failed delete is skipped; false is returned only if listing the
	 * stores throws.
	 */
	public static boolean clearStore() {
		cache.clear();
		try {
			String[] stores = CalraRel.listRecordStores("bx");
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].startsWith("e")) {
					try {
						CalraRel.deleteRecordStore(stores[i].toString(), "bx");
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Scratch streams shared by encode and decode. Both methods synchronize on the class, so their
	 * uses do not interleave.
	 */
	private static ByteArrayInputStream readBuffer;

	private static DataInputStream dataIn;

	private static ByteArrayOutputStream byteOut;

	private static DataOutputStream dataOut;

	/**
	 * Shared by saveRecord and loadRecord; each one uses it only while holding storeLock.
	 */
	private static RecordStore recordStore;

	private static Object storeLock;

	/**
	 * Record layout: a flag (1 with image data, 0 for an alias entry), the
	 * key and the aliases, then for flag 1 the summary and the image bytes.
	 */
	private static synchronized byte[] encode(CachedImage image, byte[] main) {

		try {
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);

			if (image.image != null) {
				dataOut.writeInt(1);

				dataOut.writeUTF(image.key);
				// An image entry may have no aliases. It is written as an empty string, which
				// lookup treats as having none.
				dataOut.writeUTF(image.aliases != null ? image.aliases : "");
				dataOut.writeUTF(image.summary);

				int length = main.length;

				dataOut.writeInt(length);
				dataOut.write(main);
			} else {
				dataOut.writeInt(0);

				dataOut.writeUTF(image.key);
				// An alias entry stores the owning key and that alias, so lookup can follow it to
				// the key's record.
				dataOut.writeUTF(image.aliases);
			}

			dataOut.flush();
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (byteOut != null)
					byteOut.close();
				if (dataOut != null)
					dataOut.close();
			} catch (Exception ex) {
				return null;
			}
		}

		// The bytes stay readable after close, because closing a ByteArrayOutputStream does not
		// discard its buffer.
		return byteOut.toByteArray();
	}

	private static CachedImage loaded;

	/**
	 * Reverses encode. A flag of 0 yields an entry with a null image, and lookup reads that as an
	 * alias pointing at image.key.
	 */
	private static synchronized CachedImage decode(byte[] main) {
		loaded = null;

		try {
			readBuffer = new ByteArrayInputStream(main);
			dataIn = new DataInputStream(readBuffer);

			loaded = new CachedImage();

			if (dataIn.readInt() == 0) {
				loaded.key = dataIn.readUTF();
				loaded.aliases = dataIn.readUTF();
			} else {
				loaded.key = dataIn.readUTF();
				loaded.aliases = dataIn.readUTF();
				loaded.summary = dataIn.readUTF();

				byte[] data = new byte[dataIn.readInt()];
				int length = data.length;
				dataIn.read(data, 0, length);
				loaded.image = Image.createImage(data, 0, length);
			}
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (readBuffer != null)
					readBuffer.close();
				if (dataIn != null)
					dataIn.close();
			} catch (Exception ex) {
				return null;
			}
		}

		return loaded;
	}

	/**
	 * Each entry gets its own store with a single record, id 1. The store is named "e" plus the
	 * keyword for image data, or "e" plus the alias for an alias entry. It is added the first time
	 * and overwritten after that.
	 */
	private static boolean saveRecord(String keyword, String alias,
			String title, byte[] main) {

		synchronized (storeLock) {
			recordStore = null;

			byte[] buffer = null;

			Image i = null;

			try {
				// The image is built so that encode sees a non-null image and writes flag 1 with
				// the bytes.
				i = main != null ? Image.createImage(main, 0, main.length) : null;

				buffer = encode(new CachedImage(keyword, alias, title, i), main);

				recordStore = CalraRel.openRecordStore(
						new StringBuffer("e").append(
								(main != null ? keyword : alias)).toString(),
						true, "bx");

				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(buffer, 0, buffer.length);
				} else {
					recordStore.setRecord(1, buffer, 0, buffer.length);
				}
			} catch (RecordStoreFullException ex) {

				// A full store wipes every entry and the cache. Returning false then makes
				// register stop.
				clearStore();
				return false;
			} catch (Exception ex) {
			} finally {
				Animator.closeStore(recordStore);
			}
		}

		return true;
	}

	/**
	 * Does nothing if the keyword is already known. The alias string is split on single spaces: "a
	 * b" gives "a" (0..1) and "b" (2..3). Each piece is mapped in the cache to the keyword and
	 * saved as an alias record; the image entry is saved last.
	 */
	public static void register(String keyword, String alias, String info,
			byte[] main) {
		synchronized (cache) {

			if (alias != null)
				alias = alias.trim();

			if (lookup(keyword) == null) {
				if (alias != null) {
					int nextAlias = 0;
					for (int lastAlias = nextAlias; lastAlias < alias.length(); lastAlias = nextAlias + 1) {
						nextAlias = alias.indexOf(" ", lastAlias);
						if (nextAlias == -1) {
							nextAlias = alias.length();
						}
						String added = alias.substring(lastAlias, nextAlias);

						cache.put(added, keyword);
						if (!saveRecord(keyword, added, null, null)) {
							return;
						}
					}
				}
				Image ex = Image.createImage(main, 0, main.length);

				// The image entry keeps the whole alias string, so that lookup can rebuild every
				// alias mapping after loading it from its store.
				cache.put(keyword, new CachedImage(keyword, alias, info, ex));
				if (!saveRecord(keyword, alias, info, main))
					return;
			}
		}
	}

	/**
	 * Caches the image in memory only, with the summary "not found"; nothing is saved.
	 */
	public static void registerImage(String keyword, Image image) {
		synchronized (cache) {
			cache.put(keyword, new CachedImage(keyword, null, "not found",
					image));
		}
	}

	/**
	 * Opens "e" plus the name without creating the store. A missing store throws, and null is
	 * returned.
	 */
	private static CachedImage loadRecord(String keyword) {
		synchronized (storeLock) {

			byte[] key = null;

			recordStore = null;

			try {
				recordStore = CalraRel.openRecordStore(new StringBuffer("e")
						.append(keyword).toString(), false, "bx");

				key = recordStore.getRecord(1);
				return decode(key);
			} catch (Exception ex) {
			} finally {
				Animator.closeStore(recordStore);
			}
		}
		return null;
	}

	/**
	 * Finds an entry by key or alias, first in the cache, then in the record
	 * stores. An alias maps in the cache to the key of its entry.
	 */
	public static CachedImage lookup(String keyword) {
		synchronized (cache) {
			CachedImage image = null;

			// An alias hit holds the key as a String, so it is followed once to that key's entry.
			if (cache.containsKey(keyword)) {

				if (cache.get(keyword) instanceof String)
					keyword = cache.get(keyword).toString();

				return (CachedImage) cache.get(keyword);
			}
			// On a cache miss, the record under this exact name is loaded. It may be the image
			// entry itself or an alias entry.
			if ((image = loadRecord(keyword)) != null) {
				if (image.image != null) {
					cache.put(keyword, image);

					if (image.aliases == null
							|| image.aliases.length() == 0) {
						return image;
					}
				} else {
					// An alias record's key is the owning keyword, so this second load fetches
					// that keyword's image entry.
					image = loadRecord(image.key);
					if (image == null)
						return null;
					cache.put(image.key, image);
				}

				// Maps each alias of the loaded entry back to its key, so later lookups by alias
				// hit the cache.
				int nextAlias = 0;
				for (int lastAlias = nextAlias; lastAlias < image.aliases
						.length(); lastAlias = nextAlias + 1) {
					nextAlias = image.aliases.indexOf(" ", lastAlias);
					if (nextAlias == -1) {
						nextAlias = image.aliases.length();
					}
					cache.put(image.aliases.substring(lastAlias, nextAlias),
							image.key);
				}

				return (CachedImage) cache.get(image.key);
			}
		}
		return null;
	}

	private static int cellSize;

	public final void paint(Graphics g) {
		synchronized (keys) {
			String caption = null;

			// MIDP constants: proportional face (64), plain style (0), small size (8).
			g.setFont(Font.getFont(64, 0, 8));
			// Centres the grid horizontally on the screen and vertically within contentHeight.
			int x = (Animator.screenWidth - columns * cellSize) / 2;
			int y = (Animator.contentHeight - rows * cellSize) / 2;

			int ox = x;

			Draw.beginFrame(g, 0, 0, 2, Animator.screenWidth, Animator.screenHeight);

			boolean blank = true;
			int row = page;
			Image icon = null;
			// set once an icon is missing, so the loader thread gets woken up
			boolean loading = false;

			for (int yindex = 1; yindex <= rows; yindex++) {

				for (int xindex = 1; xindex <= columns; xindex++) {
					// Key number of this cell; for example, page 3, 7 columns and the second cell
					// give (3 - 1) * 7 + 2 = 16.
					int index = (row - 1) * columns + xindex;
					CachedImage entry;

					// After the first cell missing from the cache, later cells are neither looked
					// up nor drawn in this pass. Each paint therefore loads at most one entry from
					// the stores, and the notify below leads to a refresh that continues the work.
					if (index <= keys.size() && !loading) {
						if (!cache.containsKey(keys.elementAt(index - 1)
								.toString())) {
							loading = true;
						}

						if ((entry = lookup(keys.elementAt(index - 1)
								.toString())) != null)
							icon = entry.image;

						if (icon != null) {
							g.drawImage(icon, x, y, 20);
							blank = false;
						} else if (index <= keys.size()) {
							// A key with no image after lookup is requested from the canvas.
							canvas.requestEmoticon(keys
									.elementAt(index - 1).toString());

							loading = true;
						}
					} else {
						entry = null;
					}

					// Cells without a drawn icon get an outlined placeholder. The flag is reset
					// afterwards so the next cell starts blank.
					if (blank) {
						g.setColor(Draw.color(70));

						g.setStrokeStyle(1);
						g.drawRect(x, y, Animator.iconSize, Animator.iconSize);
						g.setStrokeStyle(0);
					}
					blank = true;

					// The selected cell gets a double frame. Its icon is repeated below the grid,
					// next to a caption of the form "[summary] key".
					if (cursor == index) {
						g.setColor(Draw.color(71));
						g.drawRect(x - 2, y - 2, cellSize, cellSize);
						g.drawRect(x - 3, y - 3, cellSize + 2, cellSize + 2);

						if (icon != null) {
							g.drawImage(icon, ox, rows * cellSize + 12, 20);
						}
						if (entry != null)
							caption = new StringBuffer("[").append(
									Animator.fitText(entry.summary, Animator.screenWidth / 2,
											g)).append("] ").append(entry.key)
									.toString();
						if (entry != null) {
							caption = new StringBuffer("[").append(
									Animator.fitText(entry.summary, Animator.screenWidth / 2,
											g)).append("] ").append(entry.key)
									.toString();
						}
					}

					// Cleared so that a cell never reuses the previous cell's image.
					icon = null;
					x += cellSize;
				}

				row++;
				y += cellSize;
				x = ox;

			}

			if (caption != null) {
				g.setColor(Draw.color(69));
				g.drawString(Animator.fitText(caption, Animator.screenWidth - ox
						- cellSize - 2, g), ox + cellSize, rows * cellSize
						+ 12, 20);
			}

			if (page > 1) {
				Draw.drawUpArrow(g, ox
						+ columns * cellSize, (Animator.contentHeight - rows
						* cellSize)
						/ 2);
			}

			// (page - 1) * columns + rows * columns is the number of the last visible cell, so the
			// arrow shows only when more keys follow it.
			if ((page - 1) * columns + rows * columns < keys.size()) {
				Draw.drawDownArrow(g, ox
						+ columns * cellSize, cellSize * rows);
			}

			Draw.endFrame(g, 0, 0, 2, Animator.screenWidth, Animator.screenHeight);

			// Wakes run, which sleeps and then requests a repaint, so icons not yet loaded are
			// handled on the next paint.
			if (loading) {
				synchronized (this) {
					try {
						notify();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public final boolean moveUp() {
		synchronized (this) {
			// page * columns is the last cell of the top visible row. From that row, the grid
			// scrolls up one row, or the move fails on page 1. For example, with 7 columns and
			// page 2, cursor 10 becomes 3 and page becomes 1.
			if (page * columns >= cursor) {
				if (page == 1)
					return false;
				else
					page -= 1;

			}
			cursor -= columns;

		}
		return true;
	}

	public final boolean moveDown() {
		synchronized (this) {
			// Fails when no key exists directly below the cursor.
			if (cursor + columns > keys.size()) {
				return false;
			}
			// (page + rows - 2) * columns ends the second-to-last visible row; above it, the
			// cursor just moves down. With page 1, 5 rows and 7 columns, that is 28, so cursor 20
			// becomes 27. From the bottom row the grid scrolls one row instead.
			if ((page + rows - 2) * columns >= cursor) {
				cursor += columns;

			} else if ((page + rows - 1) * columns >= keys.size()) {
				return false;
			} else {
				page += 1;
				cursor += columns;
			}

		}
		return true;
	}

	public final boolean moveRight() {
		synchronized (this) {
			// In the last column, moving right wraps to the first cell of the next row. It scrolls
			// one row if that cell lies below the bottom visible row, and fails at the last key.
			if (cursor % columns == 0) {
				if (cursor >= keys.size()) {
					return false;
				}
				cursor += 1;

				if ((page + rows - 1) * columns < cursor) {
					page += 1;
				}
			} else {
				if (cursor >= keys.size()) {
					return false;
				}
				cursor += 1;

			}
		}
		return true;
	}

	public final boolean moveLeft() {
		synchronized (this) {
			// In the first column, moving left wraps to the end of the previous row and scrolls up
			// if that cell lies above the top row. Cell 1 cannot move.
			if (cursor % columns == 1) {
				if (cursor <= 1) {
					return false;
				}
				cursor -= 1;

				if ((page - 1) * columns >= cursor) {
					page -= 1;
				}
			} else {
				cursor -= 1;

			}
		}
		return true;
	}

	public final boolean nextPage() {
		synchronized (this) {
			// Fails when the bottom visible row already reaches past the last key.
			if ((page + rows - 1) * columns > keys.size())
				return false;

			// If a whole screen of rows remains, the grid advances rows - 1 rows, so the old
			// bottom row becomes the top. Otherwise page is set from Draw.ceilDiv of the key count
			// by columns, less rows - 1. In both cases the cursor goes to the first cell of the
			// new top row.
			if ((page + 2 * rows - 1) * columns < keys.size()) {
				page = page + rows - 1;
				cursor = (page - 1) * columns + 1;

			} else {
				page = Draw.ceilDiv(keys.size(), columns) - rows + 1;

				cursor = (page - 1) * columns + 1;

			}

		}
		return true;
	}

	public final boolean prevPage() {
		synchronized (this) {
			if (page == 1)
				return false;

			// Moves back rows - 1 rows, stopping at page 1, where the cursor returns to cell 1.
			if (page - rows + 1 <= 1) {
				page = 1;

				cursor = 1;

			} else {
				page = page - rows + 1;

				cursor = (page - 1) * columns + 1;

			}

		}
		return true;
	}

	/**
	 * Loops forever. Each pass waits for a notify from paint, waits 100 ms, then asks the canvas
	 * to refresh, with an argument chosen by whether screenMode is 7. Any exception, including an
	 * interrupt, is ignored.
	 */
	public final void run() {
		while (true) {
			try {
				synchronized (this) {
					wait();
				}

				Thread.sleep(100L);

				if (Animator.screenMode == 7) {
					canvas.refresh(2);
				} else
					canvas.refresh(2147483647);

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Repeats the static initializer, giving a fresh cache, fresh vectors, a new lock and a
	 * recomputed cell size.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bx");
		cache = new Hashtable();
		keys = new Vector();
		aliases = new Vector();
		cellSize = Animator.iconSize + 3;

		readBuffer = null;

		dataIn = null;

		byteOut = null;

		dataOut = null;

		recordStore = null;

		storeLock = new Object();

		loaded = null;
	}

	/**
	 * Drops the shared tables and zeroes the layout; storeLock is kept. Until
	 * staticClinitSuperClone runs again, methods that use cache, keys or aliases fail.
	 */
	public static void staticSuperCleaningRoutine() {
		columns = 0;

		rows = 0;

		cache = null;

		keys = null;

		aliases = null;

		cellSize = 0;

		readBuffer = null;

		dataIn = null;

		byteOut = null;

		dataOut = null;

		recordStore = null;

		loaded = null;
	}
}
