/*
 * Keeps a static cache of image entries that are also persisted one per record store, and paints
 * the names in knownNames as a scrollable grid of thumbnails with a movable selection. getEntry is
 * the single lookup path: it checks the Hashtable, where a tag maps to a name and a name maps to
 * an ImageEntry, and falls back to loadRecord, which goes through deserialize. addImage writes an
 * alias record for each tag and a full record for the image, both through saveRecord and
 * serialize. During paint, the first visible name that is not yet cached stops loading for later
 * cells and notifies this thread, whose run loop waits, sleeps 100 ms and asks the owner canvas to
 * refresh, so later cells load on later paints.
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

import com.quavovia.Roshan.AppCanvas;
import com.quavovia.Roshan.UiPainter;

import calrarel.CalraRel;

public final class ThumbnailGrid extends Thread
{

	/**
	 * Shared by every instance and zero until the constructor or recalculateLayout runs; with
	 * screenWidth 176 and cellSize 27, 176 / 27 = 6, minus 2 gives 4 columns.
	 */
	private static int columns;
	private static int rows;
	/**
	 * 1-based index of the selected name in knownNames.
	 */
	private int selected;
	/**
	 * 1-based number of the grid row shown at the top, counted in rows rather than screens,
	 * because paint adds one to it for each row drawn.
	 */
	private int page;
	public static Hashtable cache;
	private AppCanvas owner;
	public static Vector knownNames;
	public static Vector knownTags;
	public String text;
	private static int cellSize;

	/**
	 * Relies on cellSize already being set by the static initializer.
	 */
	public ThumbnailGrid(AppCanvas canvas)
	{
text = null;
selected = 1;
page = 1;
		owner = canvas;
		columns = AppCanvas.screenWidth / cellSize - 2;
		rows = AppCanvas.screenHeight / cellSize - 2;
	}

	/**
	 * Must be called after AppCanvas.iconSize or the screen size changes, since cellSize, columns
	 * and rows are all derived from them.
	 */
	public static void recalculateLayout()
	{
		cellSize = AppCanvas.iconSize + 3;
		columns = AppCanvas.screenWidth / cellSize - 2;
		rows = AppCanvas.screenHeight / cellSize - 2;
	}

	/**
	 * Scans input from left to right and, at each position, tries the names first and then the
	 * tags; each match is appended once, separated by spaces, and the scan jumps past it. For
	 * example, "catdog" with the name "cat" and the tag "dog" gives "cat dog". Returns null when
	 * nothing matches.
	 */
	public static String matchKeywords(String input)
	{
		synchronized(knownNames)
		{
			synchronized(knownTags)
			{
				int found = 0;
				String result = null;
				int j = 0;
				int k = 0;
				for(int i1 = 0; i1 < input.length(); i1++)
				{
					found = 0;
					for(j = 0; j < knownNames.size(); j++)
					{
String name = knownNames.elementAt(j).toString();
						if(!input.startsWith(name, i1))
							continue;
						found = 1;
						if(result == null)
							result = name;
						else
						if((new StringBuffer(" ")).append(result).append(" ").toString().indexOf(new StringBuffer(" ").append(name).append(" ").toString()) < 0)
							result = result.concat(new StringBuffer(" ").append(name).toString());
						// The loop's own increment adds the last character, so the scan resumes
						// right after the match.
						i1 += name.length() - 1;
						break;
					}

					// A name match at this position rules out a tag match at the same place.
					if(found != 0)
						continue;
					for(k = 0; k < knownTags.size(); k++)
					{
						String tag = knownTags.elementAt(k).toString();
						if(!input.startsWith(tag, i1))
							continue;
						if(result == null)
							result = tag;
						else
						if((new StringBuffer(" ")).append(result).append(" ").toString().indexOf(new StringBuffer(" ").append(tag).append(" ").toString()) < 0)
							result = result.concat(new StringBuffer(" ").append(tag).toString());
						i1 += tag.length() - 1;
						break;
					}

				}
				return result;
			}
		}
	}

	public final synchronized String getSelectedName()
	{
		// Converts the 1-based selection into a Vector index.
		return knownNames.elementAt(selected - 1).toString();
	}

	/**
	 * Empties the cache and deletes each listed store whose name starts with "e"; a failed delete
	 * is ignored, and false is returned only if listing the stores throws.
	 */
	public static boolean clearStore()
	{
		cache.clear();
		try
		{
			String storeNames[] = CalraRel.listRecordStores("ez");
			int i = 0;
			for(i = 0; i < storeNames.length; i++)
			if(storeNames[i].startsWith("e"))
				try
				{
					CalraRel.deleteRecordStore(storeNames[i].toString(), "ez");
				}
				catch(Exception e) { }

			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Shared stream fields, which is why serialize and deserialize are synchronized on the class.
	 */
	private static ByteArrayInputStream readBuffer;
	private static DataInputStream reader;
	private static ByteArrayOutputStream writeBuffer;
	private static DataOutputStream writer;
	private static RecordStore store;
	/**
	 * Guards the shared store field across saveRecord and loadRecord.
	 */
	private static Object storeLock;

	// Record layout: 1, name, tags, label, image length, image bytes for a full entry;
	// 0, name, tags for an entry without image.
	private static synchronized byte[] serialize(ImageEntry entry, byte data[])
	{
		try
		{
			int i = 0;
			try
			{
				writeBuffer = new ByteArrayOutputStream();
				writer = new DataOutputStream(writeBuffer);
				if(entry.image != null)
				{
					writer.writeInt(1);
					writer.writeUTF(entry.name);
					writer.writeUTF(entry.tags != null ? entry.tags : "");
					writer.writeUTF(entry.label);
					// The image is stored as its original encoded bytes with a length prefix, not
					// as the decoded Image.
					i = data.length;
					writer.writeInt(i);
					writer.write(data);
				} else
				{
					writer.writeInt(0);
					writer.writeUTF(entry.name);
					writer.writeUTF(entry.tags);
				}
				writer.flush();
			}
			catch(Exception e) {
			// Any write failure gives null instead of a partial record.
			return null;
			}
			finally
			{
				if(writeBuffer != null)
					writeBuffer.close();
				if(writer != null)
					writer.close();
			}
			return writeBuffer.toByteArray();
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	private static ImageEntry decoded = null;

	/**
	 * Mirrors serialize: a leading 0 marks an alias record with only a name and tags, and any
	 * other value marks a full record with label and image bytes; a failure to parse or decode
	 * gives null.
	 */
	private static synchronized ImageEntry deserialize(byte data[])
	{
		try
		{
			byte bytes[] = null;
			decoded = null;

			int i = 0;
			try
			{
				readBuffer = new ByteArrayInputStream(data);
				reader = new DataInputStream(readBuffer);
				decoded = new ImageEntry();
				i = reader.readInt();
				if(i == 0)
				{
					decoded.name = reader.readUTF();
					decoded.tags = reader.readUTF();
				} else
				{
					decoded.name = reader.readUTF();
					decoded.tags = reader.readUTF();
					decoded.label = reader.readUTF();
					bytes = new byte[i = reader.readInt()];
					reader.read(bytes, 0, i);
					decoded.image = Image.createImage(bytes, 0, i);
				}
			}
			catch(Exception e) {
			return null;
			}
			finally
			{
				if(readBuffer != null)
					readBuffer.close();
				if(reader != null)
					reader.close();
			}

			return decoded;
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * With data, a full record is stored under "e" + name; without data, tags holds a single tag
	 * and an alias record is stored under "e" + tag. Each store holds one record, which is
	 * overwritten when present.
	 */
	private static boolean saveRecord(String name, String tags, String label, byte data[])
	{
		synchronized(storeLock)
		{
			store = null;
			Image image = null;
			ImageEntry entry = null;
			byte bytes[] = null;
			try
			{
				image = data != null ? Image.createImage(data, 0, data.length) : null;
				bytes = serialize(entry = new ImageEntry(name, tags, label, image), data);
				store = CalraRel.openRecordStore(new StringBuffer("e").append(data != null ? name : tags).toString(), true, "ez");
				if(store.getNumRecords() == 0)
					store.addRecord(bytes, 0, bytes.length);
				else
					store.setRecord(1, bytes, 0, bytes.length);
			}
			catch(RecordStoreFullException e)
			{
				// A full store wipes every entry and the cache, and the save is still reported as
				// failed.
				clearStore();
				return false;
			}
			catch(Exception e) { return false; }finally
			{
				AppCanvas.closeRecordStore(store);
			}
			return true;
		}
	}

	/**
	 * Does nothing when getEntry finds the name in the cache or in storage. For tags "red car",
	 * "red" and "car" each become cache aliases and alias records pointing to the name before the
	 * full entry is saved; a failed alias save stops before the image is added.
	 */
	public static void addImage(String name, String tags, String label, byte data[])
	{
		synchronized(cache)
		{
			String tag = null;
			int i = 0;
			int j = 0;
			Image image = null;
			if(tags != null)
				tags = tags.trim();
			if(getEntry(name) != null)
				return;
			// Each space-separated tag is stored as an alias pointing to the name
			if(tags != null)
				for(i = 0; i < tags.length(); i = j + 1)
				{
					if((j = tags.indexOf(" ", i)) == -1)
						j = tags.length();
					tag = tags.substring(i, j);
					cache.put(tag, name);
					if(!saveRecord(name, tag, null, null))
						return;
				}

			image = Image.createImage(data, 0, data.length);
			// The entry is cached before saving, so it stays usable in memory even if the full
			// save fails.
			cache.put(name, new ImageEntry(name, tags, label, image));
			if(!saveRecord(name, tags, label, data))
				return;
		}
	}

	/**
	 * Kept in memory only and never saved, so it does not survive a restart.
	 */
	public static void addPlaceholder(String name, Image image)
	{
		synchronized(cache)
		{
			cache.put(name, new ImageEntry(name, null, "not found", image));
		}
	}

	/**
	 * Opens the store without creating it, so a key with no store throws and yields null.
	 */
	private static ImageEntry loadRecord(String key)
	{
		synchronized(storeLock)
		{
			store = null;
			try
			{
				store = CalraRel.openRecordStore(new StringBuffer("e").append(key).toString(), false, "ez");
				return deserialize(store.getRecord(1));
			}
			catch(Exception e)
			{
				return null;
			}
			finally
			{
				AppCanvas.closeRecordStore(store);
			}
		}
	}


	// Cache values are either entries or, for tags, the name of the entry they alias
	public static ImageEntry getEntry(String key)
	{
		synchronized(cache)
		{
			ImageEntry entry = null;
			int i = 0;
			int j = 0;
			if(cache.containsKey(key))
			{
				// An alias is resolved only one step, to the name it points to.
				if(cache.get(key) instanceof String)
					key = cache.get(key).toString();
				return (ImageEntry)cache.get(key);
			}
			if((entry = loadRecord(key)) != null)
			{
				// A record with an image is a full entry and is cached under the key it was found
				// by.
				if(entry.image != null)
				{
					cache.put(key, entry);
					if(entry.tags == null || entry.tags.length() == 0)
						return entry;
				} else
				{
					// An alias record only names its target, so the full record is loaded by that
					// name.
					entry = loadRecord(entry.name);
					if(entry == null)
						return null;
					cache.put(entry.name, entry);
				}
				// Registers every tag of the loaded entry as an alias, so later lookups by any tag
				// hit the cache.
				for(i = 0; i < entry.tags.length(); i = j + 1)
				{
					if((j = entry.tags.indexOf(" ", i)) == -1)
						j = entry.tags.length();
					cache.put(entry.tags.substring(i, j), entry.name);
				}

				return (ImageEntry)cache.get(entry.name);
			}
			return null;
		}
	}

	public final void paint(Graphics graphics)
	{
	boolean requestPending = false;
	ImageEntry entry = null;
		synchronized(knownNames)
		{
			int i = 0;
			int j = 0;
			boolean drawEmpty = true;
			int k = page;
			Image image = null;
			String caption = null;
			int l = 0;
			int i1 = 0;
			// Proportional face, plain style, small size.
			graphics.setFont(Font.getFont(64, 0, 8));
			// Centres the grid; with width 176, 4 columns and cellSize 27, the left margin is (176
			// - 108) / 2 = 34.
			i = (AppCanvas.screenWidth - columns * cellSize) / 2;
			j = (AppCanvas.contentHeight - rows * cellSize) / 2;
			UiPainter.drawFrameBackground(graphics, 0, 0, 2, AppCanvas.screenWidth, AppCanvas.screenHeight);
			l = i;
			i1 = j;
			for(int j1 = 1; j1 <= rows; j1++)
			{
				for(int k1 = 1; k1 <= columns; k1++)
				{
					// Each row adds one to k, so the cell at row r and column c shows name (page +
					// r - 2) * columns + c.
					int l1 = (k - 1) * columns + k1;
					entry = null;
					image = null;
					// After the first uncached name, later cells are left empty for this paint,
					// which limits each paint to at most one store lookup or image request.
					if(l1 <= knownNames.size() && !requestPending)
					{
						if(!cache.containsKey(knownNames.elementAt(l1 - 1).toString()))
							requestPending = true;
						entry = getEntry(knownNames.elementAt(l1 - 1).toString());
						if(entry != null)
							image = entry.image;
						if(image != null)
						{
							graphics.drawImage(image, l, i1, 20);
							drawEmpty = false;
						}
						else
						if(l1 <= knownNames.size())
						{
							// Asks the owner to obtain the image; the grid repaints once the
							// loader thread wakes.
							owner.requestImage(knownNames.elementAt(l1 - 1).toString());
							requestPending = true;
						}
					} else
					{
						entry = null;
					}
					// Cells without an image get a dotted outline of the icon size.
					if(drawEmpty) {
						graphics.setColor(UiPainter.getColor(70));
						graphics.setStrokeStyle(1);
						graphics.drawRect(l, i1, AppCanvas.iconSize, AppCanvas.iconSize);
						graphics.setStrokeStyle(0);
					}
					drawEmpty = true;
					// The selected cell gets a double frame, and its image and a "[label] name"
					// caption are drawn below the grid.
					if(selected == l1)
					{
						graphics.setColor(UiPainter.getColor(71));
						graphics.drawRect(l - 2, i1 - 2, cellSize, cellSize);
						graphics.drawRect(l - 3, i1 - 3, cellSize + 2, cellSize + 2);
						if(image != null)
							graphics.drawImage(image, i, rows * cellSize + 12, 20);
						if(entry != null)
							caption = new StringBuffer("[").append(AppCanvas.truncateText(entry.label, AppCanvas.screenWidth / 2, graphics)).append("] ").append(entry.name).toString();
						if(entry != null)
							caption = new StringBuffer("[").append(AppCanvas.truncateText(entry.label, AppCanvas.screenWidth / 2, graphics)).append("] ").append(entry.name).toString();
					}
					image = null;
					l += cellSize;
				}

				k++;
				i1 += cellSize;
				l = i;
			}
			if(caption != null)
			{
				graphics.setColor(UiPainter.getColor(69));
				graphics.drawString(AppCanvas.truncateText(caption, AppCanvas.screenWidth - i - cellSize - 2, graphics), i + cellSize, rows * cellSize + 12, 20);
			}
			if(page > 1)
				UiPainter.drawUpArrow(graphics, i + columns * cellSize, (AppCanvas.contentHeight - rows * cellSize) / 2);
			// Shows the down arrow when names exist past the last visible row.
			if((page - 1) * columns + rows * columns < knownNames.size())
				UiPainter.drawDownArrow(graphics, i + columns * cellSize, cellSize * rows);
			UiPainter.drawFrameForeground(graphics, 0, 0, 2, AppCanvas.screenWidth, AppCanvas.screenHeight);
			// Wake the loader thread when a visible image still has to be fetched
			if(requestPending)
				synchronized(this)
				{
					try
					{
						notify();
					}
					catch(Exception e) { }
				}
			return;
		}
	}

	/**
	 * Moves the selection up one row and scrolls one row only when it is already in the top
	 * visible row; at the top of the list it returns false.
	 */
	public final boolean previousPage()
	{
		synchronized(this)
		{
			if(page * columns >= selected)
			{
				if(page == 1)
					return false;
				page--;
			}
			selected -= columns;
		}
		return true;
	}

	public final boolean nextPage()
	{
		synchronized(this)
		{
			// True while the selection is above the last visible row, so it can move down without
			// scrolling.
			if((page + rows - 2) * columns >= selected)
			{
				// Stops when the selection is already in the row that holds the last name.
				if(UiPainter.divideRoundUp(selected, columns) * columns >= knownNames.size())
					return false;
				// Clamping lets a move into a shorter last row land on its final name.
				selected = Math.min(selected + columns, knownNames.size());
			}
			else
			{
				if((page + rows - 1) * columns >= knownNames.size())
					return false;
				page++;
				selected = Math.min(selected + columns, knownNames.size());
			}
		}
		return true;
	}

	/**
	 * Moves right by one; from the last column it wraps to the next row and scrolls once it passes
	 * the last visible row. With 4 columns, 3 rows and page 1, 12 becomes 13 and page becomes 2.
	 */
	public final boolean nextItem()
	{
		synchronized(this)
		{
			if(selected % columns == 0)
			{
				if(selected >= knownNames.size())
					return false;
				selected++;
				if((page + rows - 1) * columns < selected)
					page++;
			} else
			{
				if(selected >= knownNames.size())
					return false;
				selected++;
			}
		}
		return true;
	}

	public final boolean previousItem()
	{
		synchronized(this)
		{
			// On the first column of a row, a move left wraps to the end of the row above and
			// scrolls up if that row is hidden.
			if(selected % columns == 1)
			{
				if(selected <= 1)
					return false;
				selected--;
				if((page - 1) * columns >= selected)
					page--;
			} else
			{
				selected--;
			}
		}
		return true;
	}

	/**
	 * Jumps ahead by rows - 1 rows so the old bottom row becomes the top. With 4 columns, 3 rows
	 * and 30 names, page 1 becomes page 3 with selection 9.
	 */
	public final boolean fastForward()
	{
		synchronized(this)
		{
			if((page + rows - 1) * columns > knownNames.size())
				return false;
			if((page + 2 * rows - 1) * columns < knownNames.size())
			{
				page = page + rows - 1;
				selected = (page - 1) * columns + 1;
			} else
			{
				// Near the end, the last page is placed so that the final row of names is at the
				// bottom, and the first cell of its top row is selected.
				page = UiPainter.divideRoundUp(knownNames.size(), columns) - rows + 1;
				selected = (page - 1) * columns + 1;
			}
		}
		return true;
	}

	/**
	 * Jumps back by rows - 1 rows, never before row 1; from page 3 with 3 rows it returns to page
	 * 1 and selection 1.
	 */
	public final boolean fastRewind()
	{
		synchronized(this)
		{
			if(page == 1)
				return false;
			if(page - rows + 1 <= 1)
			{
				page = 1;
				selected = 1;
			} else
			{
				page = page - rows + 1;
				selected = (page - 1) * columns + 1;
			}
		}
		return true;
	}

	/**
	 * Loops forever; every exception, including an interrupt, is swallowed, so the thread goes
	 * back to waiting.
	 */
	public final void run()
	{
		do
			try
			{
				synchronized(this)
				{
					wait();
				}
				// The short delay gives a pending image request time to complete before the
				// repaint.
				Thread.sleep(100L);
				if(AppCanvas.currentScreen == 7)
					owner.refresh(2);
				else
					owner.refresh(0x7fffffff);
			}
			catch(Exception e) { }
		while(true);
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T has no effect at run time, so the original throwable leaves unchanged,
		// even if it is checked; the throw at each call site only marks that path as ending.
		throw (T) thrown;
	}


static {
	// columns and rows are not set here and stay zero until a constructor or recalculateLayout
	// runs.
	CalraRel.classLoaded("ez");
	cache = new Hashtable();
	knownNames = new Vector();
	knownTags = new Vector();
	cellSize = AppCanvas.iconSize + 3;
	readBuffer = null;
	reader = null;
	writeBuffer = null;
	writer = null;
	store = null;
	storeLock = new Object();
	decoded = null;
}
	/**
	 * Repeats the static initializer, giving fresh empty collections and a new lock object.
	 */
	public static void staticClinitSuperClone() {
	CalraRel.classLoaded("ez");
	cache = new Hashtable();
	knownNames = new Vector();
	knownTags = new Vector();
	cellSize = AppCanvas.iconSize + 3;
	readBuffer = null;
	reader = null;
	writeBuffer = null;
	writer = null;
	store = null;
	storeLock = new Object();
	decoded = null;

	}
	/**
	 * Resets the static state to null and zero; it has to be followed by staticClinitSuperClone
	 * before the cache or the name lists can be used again.
	 */
	public static void staticSuperCleaningRoutine() {
	columns = 0;
	rows = 0;
	cache = null;
	knownNames = null;
	knownTags = null;
	cellSize = 0;
	readBuffer = null;
	reader = null;
	writeBuffer = null;
	writer = null;
	store = null;
	decoded = null;
	}
}
