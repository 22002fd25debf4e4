/*
 * Shows a static list of names as a paged grid of icon cells and caches each icon's image, label
 * and aliases in memory and in record stores. Cell size and the grid's column and row counts come
 * from MainScreen's icon and screen sizes, and selection and scrolling use a 1-based selected
 * index and top row. The cache holds an IconEntry under each icon name and the icon's name under
 * each alias, and getIcon fills it from stores named "e" plus a name or alias, each holding one
 * record. paint draws the visible cells, asks the screen for any icon it lacks and notifies this
 * thread, whose run loop then refreshes the screen.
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

import calrarel.CalraRel;

/**
 * Grid of icons that can be paged through, with a record store cache of the
 * icon images and their aliases. The thread wakes up to load missing icons.
 */
public final class IconPager extends Thread {
  static {
    CalraRel.classLoaded("j");
  }

 private com.quavovia.Roshan.MainScreen screen;
  
  /**
   * 1-based position in names of the highlighted cell; navigation keeps it within names.
   */
  private int selected = 1;
  
  /**
   * 1-based index of the first visible grid row, so the first visible name is at (topRow - 1) *
   * columns + 1.
   */
  private int topRow = 1;
  
  /**
   * Values are IconEntry objects under icon names, or String icon names under aliases; getIcon
   * follows one alias step.
   */
  public static Hashtable cache = new Hashtable();
  
  /**
   * Grid contents in display order; paint and navigation index into it, and collectMatches tries
   * these before extraNames.
   */
  public static Vector names = new Vector();
  
  /**
   * Read only by collectMatches, as fallback candidates after names.
   */
  public static Vector extraNames = new Vector();
  
  private static int columns;
  
  private static int rows;
  
  public String label = null;
  
  /**
   * Icon side plus 3 pixels of spacing, so a 16-pixel icon gives a 19-pixel cell.
   */
  private static int cellSize = com.quavovia.Roshan.MainScreen.iconSize + 3;
  
  /**
   * The four stream fields are shared by encode and decode, which are both static synchronized, so
   * only one runs at a time.
   */
  private static ByteArrayInputStream byteIn = null;
  
  private static DataInputStream dataIn = null;
  
  private static ByteArrayOutputStream byteOut = null;
  
  private static DataOutputStream dataOut = null;
  
  private static RecordStore recordStore = null;
  
  /**
   * Serializes saveRecord and loadRecord, which share the static recordStore field.
   */
  private static Object lock = new Object();
  
  private static IconEntry decoded = null;
  
  public IconPager(com.quavovia.Roshan.MainScreen screen) {
    this.screen = screen;
    // Two cells are kept as margin: a 176-pixel width with 19-pixel cells gives 176 / 19 - 2 = 7
    // columns.
    columns = com.quavovia.Roshan.MainScreen.screenWidth / cellSize - 2;
    rows = com.quavovia.Roshan.MainScreen.screenHeight / cellSize - 2;
  }
  
  /**
   * Recomputes the static grid geometry, so the change applies to every IconPager.
   */
  public static void updateLayout() {
    cellSize = com.quavovia.Roshan.MainScreen.iconSize + 3;
    columns = com.quavovia.Roshan.MainScreen.screenWidth / cellSize - 2;
    rows = com.quavovia.Roshan.MainScreen.screenHeight / cellSize - 2;
  }
  
  /** Returns the known names found in the text, separated by spaces, or null. */
  public static String collectMatches(String text) {
    // Locks names, then extraNames. At each position, names are tried before extraNames and the
    // first match wins. A name already in the result is not added again.
    synchronized (names) {
      synchronized (extraNames) {
        String result = null;
        int found = 0;
        int cursor = 0;
        int limit = 0;
        for (int pos = 0; pos < text.length(); pos++) {
          found = 0;
          for (int index = 0; index < names.size(); index++) {
            String name = names.elementAt(index).toString();
            // Candidates are tried in list order, so an earlier name wins even when a longer later
            // one also matches here.
            if (!text.startsWith(name, pos))
              continue; 
            if (result == null) {
              result = name;
            } else if ((new StringBuffer(" ")).append(result).append(" ").toString().indexOf((new StringBuffer(" ")).append(name).append(" ").toString()) < 0) {
              result = result.concat((new StringBuffer(" ")).append(name).toString());
            } 
            // Skips past the match; the -1 offsets the loop's increment, so "abc" found at 2
            // resumes scanning at 5.
            pos += name.length() - 1;
            found = 1;
            break;
          } 
          if (found == 0) {
            for (int index = 0; index < extraNames.size(); index++) {
              String name = extraNames.elementAt(index).toString();
              if (text.startsWith(name, pos)) {
                if (result == null) {
                  result = name;
                } else if ((new StringBuffer(" ")).append(result).append(" ").toString().indexOf((new StringBuffer(" ")).append(name).append(" ").toString()) < 0) {
                  result = result.concat((new StringBuffer(" ")).append(name).toString());
                } 
                pos += name.length() - 1;
                break;
              } 
            } 
          } 
        } 
        return result;
      } 
    } 
  }
  
  public final synchronized String getSelectedName() {
    return names.elementAt(this.selected - 1).toString();
  }
  
  /**
   * Empties the cache, then deletes every store under "j" whose name starts with "e"; a failed
   * single delete is ignored, and false is returned only if listing or the loop throws.
   */
  public static boolean clearRecords() {
    cache.clear();
    try {
      String[] storeNames;
      int i;
      for (storeNames = CalraRel.listRecordStores("j"), i = 0; i < storeNames.length; i++) {
        if (storeNames[i].startsWith("e"))
          try {
            CalraRel.deleteRecordStore(storeNames[i].toString(), "j");
          } catch (Exception exception) {} 
      } 
      return true;
    } catch (Exception exception) {
      return false;
    } 
  }
  
  /** Writes a flag (1 with image, 0 alias only), the name, the aliases and, with an image, the label and image bytes. */
  private static synchronized byte[] encode(IconEntry entry, byte[] bytes) {
    try {
      try {
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
        if (entry.image != null) {
          dataOut.writeInt(1);
          dataOut.writeUTF(entry.name);
          dataOut.writeUTF((entry.aliases != null) ? entry.aliases : "");
          dataOut.writeUTF(entry.label);
          // The length prefix lets decode allocate an array of exactly this many image bytes.
          int length = bytes.length;
          dataOut.writeInt(length);
          dataOut.write(bytes);
        } else {
          dataOut.writeInt(0);
          dataOut.writeUTF(entry.name);
          dataOut.writeUTF(entry.aliases);
        } 
        dataOut.flush();
      } catch (Exception exception) {
        return null;
      } finally {
        if (byteOut != null)
          byteOut.close(); 
        if (dataOut != null)
          dataOut.close(); 
      } 
      // Closing a ByteArrayOutputStream does not discard its buffer, so the bytes are still
      // available here.
      return byteOut.toByteArray();
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    } 
  }
  
  /**
   * Mirrors encode's layout: flag 0 reads only name and aliases, otherwise label and
   * length-prefixed image bytes follow; any read or image error gives null.
   */
  private static synchronized IconEntry decode(byte[] bytes) {
    try {
      decoded = null;
      try {
        byteIn = new ByteArrayInputStream(bytes);
        dataIn = new DataInputStream(byteIn);
        decoded = new IconEntry();
        if (dataIn.readInt() == 0) {
          decoded.name = dataIn.readUTF();
          decoded.aliases = dataIn.readUTF();
        } else {
          decoded.name = dataIn.readUTF();
          decoded.aliases = dataIn.readUTF();
          decoded.label = dataIn.readUTF();
          int length = dataIn.readInt();
          byte[] imageBytes = new byte[length];
          dataIn.read(imageBytes, 0, length);
          decoded.image = Image.createImage(imageBytes, 0, length);
        } 
      } catch (Exception exception) {
        return null;
      } finally {
        if (byteIn != null)
          byteIn.close(); 
        if (dataIn != null)
          dataIn.close(); 
      } 
      return decoded;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    } 
  }
  
  /** Stores an icon under its name, or without image bytes an alias under the alias. */
  private static boolean saveRecord(String name, String aliases, String label, byte[] bytes) {
    synchronized (lock) {
      recordStore = null;
      String text = null;
      IconEntry previous = null;
      try {
        // The image is built only so encode can choose the record kind; null bytes produce an
        // alias-only record.
        Image image = (bytes != null) ? Image.createImage(bytes, 0, bytes.length) : null;
        IconEntry record = new IconEntry(name, aliases, label, image);
        byte[] data = encode(record, bytes);
        // The store key is "e" plus the icon name for an image record, or plus the alias
        // otherwise: icon "sun" goes to "esun", alias "sol" to "esol".
        recordStore = CalraRel.openRecordStore((new StringBuffer("e")).append((bytes != null) ? name : aliases).toString(), true, "j");
        // Each store holds a single record with id 1: the first save adds it and later saves
        // overwrite it.
        if (recordStore.getNumRecords() == 0) {
          recordStore.addRecord(data, 0, data.length);
        } else {
          recordStore.setRecord(1, data, 0, data.length);
        } 
      } catch (RecordStoreFullException recordStoreFullException) {
        // A full store wipes all icon stores and the cache before reporting failure.
        clearRecords();
        return false;
      } catch (Exception exception) {
        return false;
      
      } finally {
        com.quavovia.Roshan.MainScreen.closeStore(recordStore);
      } 
      return true;
    } 
  }
  
  /**
   * Does nothing if getIcon already finds the name in the cache or a store. Aliases are
   * space-separated: "sol star" for icon "sun" maps sol and star to "sun" in the cache and saves
   * stores "esol" and "estar" before "esun", returning early at the first failed save.
   */
  public static void addIcon(String name, String aliases, String label, byte[] bytes) {
    synchronized (cache) {
      int end, start = 0;
      Image image = null;
      if (aliases != null)
        aliases = aliases.trim(); 
      if (getIcon(name) == null) {
        if (aliases != null) {
          for (start = 0; start < aliases.length(); start = end + 1) {
            end = aliases.indexOf(" ", start);
            if (end == -1)
              end = aliases.length(); 
            String alias = aliases.substring(start, end);
            cache.put(alias, name);
            if (!saveRecord(name, alias, null, null))
              return; 
          } 
        } 
        // bytes must be non-null here, since the image is built from it unconditionally.
        image = Image.createImage(bytes, 0, bytes.length);
        cache.put(name, new IconEntry(name, aliases, label, image));
        if (!saveRecord(name, aliases, label, bytes))
          return; 
      } 
    } 
  }
  
  /**
   * Caches the image in memory only, with no aliases and the label "not found"; nothing is written
   * to a record store.
   */
  public static void putImage(String name, Image image) {
    synchronized (cache) {
      cache.put(name, new IconEntry(name, null, "not found", image));
    } 
  }
  
  /**
   * Reads record 1 of store "e" plus the name; a missing store, missing record or undecodable data
   * gives null.
   */
  private static IconEntry loadRecord(String name) {
    synchronized (lock) {
      recordStore = null;
      byte[] data = null;
      try {
        recordStore = CalraRel.openRecordStore((new StringBuffer("e")).append(name).toString(), false, "j");
        data = recordStore.getRecord(1);
        IconEntry entry = decode(data);
        return entry;
      } catch (Exception exception) {
        return null;
      } finally {
        com.quavovia.Roshan.MainScreen.closeStore(recordStore);
      } 
    } 
  }
  
  /** Looks up an icon by name or alias, in the cache first and then in the record stores. */
  public static IconEntry getIcon(String name) {
    synchronized (cache) {
      if (cache.containsKey(name)) {
        // an alias maps to the name of its icon
        if (cache.get(name) instanceof String)
          name = cache.get(name).toString(); 
        // When an alias's icon entry is not cached, this lookup yields null.
        return (IconEntry)cache.get(name);
      } 
      // Cache miss: fall back to the record store for this name or alias.
      IconEntry entry = loadRecord(name);
      if (entry != null) {
        // An image record is cached under the looked-up name and returned at once when it lists no
        // aliases.
        if (entry.image != null) {
          cache.put(name, entry);
          if (entry.aliases == null || entry.aliases.length() == 0)
            return entry; 
        } else {
          // An alias record only names its icon, so the icon's own store is read and cached under
          // the icon's name.
          entry = loadRecord(entry.name);
          if (entry == null)
            return null; 
          cache.put(entry.name, entry);
        } 
      } else {
        return null;
      } 
      // Registers every alias of the icon in the cache, so later lookups by alias need no store
      // access.
      for (int start = 0, end = 0; start < entry.aliases.length(); start = end + 1) {
        end = entry.aliases.indexOf(" ", start);
        if (end == -1)
          end = entry.aliases.length(); 
        cache.put(entry.aliases.substring(start, end), entry.name);
      } 
      return (IconEntry)cache.get(entry.name);
    } 
  }
  
  public final void paint(Graphics graphics) {
    int left;
    int top;
    synchronized (names) {
      // Small plain proportional font, used for the caption.
      graphics.setFont(Font.getFont(64, 0, 8));
      // Centers the grid: with a 176-pixel width and 7 cells of 19 pixels, left is (176 - 133) / 2
      // = 21.
      left = (com.quavovia.Roshan.MainScreen.screenWidth - columns * cellSize) / 2;
      top = (com.quavovia.Roshan.MainScreen.canvasHeight - rows * cellSize) / 2;
      com.quavovia.Roshan.Painter.beginFrame(graphics, 0, 0, 2, com.quavovia.Roshan.MainScreen.screenWidth, com.quavovia.Roshan.MainScreen.screenHeight);
      int x = left;
      int y = top;
      int index = 0;
      int drawPlaceholder = 1;
      String caption = null;
      Object spare = null;
      int row = this.topRow;
      IconEntry entry = null;
      Image image = null;
      int needsLoad = 0;
      for (int rowIndex = 1; rowIndex <= rows; rowIndex++) {
        for (int col = 1; col <= columns; col++) {
          // index is the 1-based name position of this cell; once a load is needed, later cells
          // are not looked up and fall through to placeholders.
          if ((index = (row - 1) * columns + col) <= names.size() && needsLoad == 0) {
            // A cache miss means getIcon will read record stores, so the loader thread is woken
            // after this frame.
            if (!cache.containsKey(names.elementAt(index - 1).toString()))
              needsLoad = 1; 
            if ((entry = getIcon(names.elementAt(index - 1).toString())) != null)
              image = entry.image; 
            if (image != null) {
              graphics.drawImage(image, x, y, 20);
              drawPlaceholder = 0;
            } else if (index <= names.size()) {
              // No image anywhere: the screen is asked to fetch this icon.
              this.screen.requestIcon(names.elementAt(index - 1).toString());
              needsLoad = 1;
            } 
          } else {
            image = null;
            entry = null;
          } 
          // Outlines an empty icon-sized square for cells past the list or still without an image.
          if (drawPlaceholder != 0) {
            graphics.setColor(com.quavovia.Roshan.Painter.color(70));
            graphics.setStrokeStyle(1);
            graphics.drawRect(x, y, com.quavovia.Roshan.MainScreen.iconSize, com.quavovia.Roshan.MainScreen.iconSize);
            graphics.setStrokeStyle(0);
          } 
          drawPlaceholder = 1;
          // The selected cell gets a double frame, and its icon is repeated below the grid with a
          // caption of the clipped label in brackets followed by the name.
          if (this.selected == index) {
            graphics.setColor(com.quavovia.Roshan.Painter.color(71));
            graphics.drawRect(x - 2, y - 2, cellSize, cellSize);
            graphics.drawRect(x - 3, y - 3, cellSize + 2, cellSize + 2);
            if (image != null)
              graphics.drawImage(image, left, rows * cellSize + 12, 20); 
            if (entry != null)
              caption = (new StringBuffer("[")).append(com.quavovia.Roshan.MainScreen.clipText(entry.label, com.quavovia.Roshan.MainScreen.screenWidth / 2, graphics)).append("] ").append(entry.name).toString(); 
            if (entry != null)
              caption = (new StringBuffer("[")).append(com.quavovia.Roshan.MainScreen.clipText(entry.label, com.quavovia.Roshan.MainScreen.screenWidth / 2, graphics)).append("] ").append(entry.name).toString(); 
          } 
          entry = null;
          image = null;
          x += cellSize;
        } 
        row++;
        y += cellSize;
        x = left;
      } 
      if (caption != null) {
        graphics.setColor(com.quavovia.Roshan.Painter.color(69));
        graphics.drawString(com.quavovia.Roshan.MainScreen.clipText(caption, com.quavovia.Roshan.MainScreen.screenWidth - left - cellSize - 2, graphics), left + cellSize, rows * cellSize + 12, 20);
      } 
      if (this.topRow > 1)
        com.quavovia.Roshan.Painter.drawUpArrow(graphics, left + columns * cellSize, (com.quavovia.Roshan.MainScreen.canvasHeight - rows * cellSize) / 2); 
      // A down arrow shows when names lie past the last visible row: topRow 1, 5 rows and 7
      // columns show 35 names, so 36 names show the arrow.
      if ((this.topRow - 1) * columns + rows * columns < names.size())
        com.quavovia.Roshan.Painter.drawDownArrow(graphics, left + columns * cellSize, cellSize * rows); 
      com.quavovia.Roshan.Painter.endFrame(graphics, 0, 0, 2, com.quavovia.Roshan.MainScreen.screenWidth, com.quavovia.Roshan.MainScreen.screenHeight);
      // wake the loader thread when icons are missing
      if (needsLoad != 0)
        synchronized (this) {
          try {
            notify();
          } catch (Exception exception) {}
        }  
    } 
  }
  
  /**
   * Moves the selection up one row. When it is in the top visible row, the grid scrolls up first:
   * with 7 columns and topRow 2, selection 10 becomes 3 and topRow 1; at topRow 1 the move is
   * refused.
   */
  public final boolean front() {
    synchronized (this) {
      if (this.topRow * columns >= this.selected) {
        if (this.topRow == 1)
          return false; 
        this.topRow--;
      } 
      this.selected -= columns;
      return true;
    } 
  }
  
  /**
   * Moves the selection down one row, refused when no name lies directly below. Outside the last
   * visible row it just moves: topRow 1, 5 rows and 7 columns let 20 become 27; from 30 the grid
   * also scrolls to topRow 2, but only if more than 35 names exist.
   */
  public final boolean rear() {
    synchronized (this) {
      if (this.selected + columns > names.size())
        return false; 
      if ((this.topRow + rows - 2) * columns >= this.selected) {
        this.selected += columns;
      } else {
        if ((this.topRow + rows - 1) * columns >= names.size())
          return false; 
        this.topRow++;
        this.selected += columns;
      } 
      return true;
    } 
  }
  
  /**
   * Moves right. From the last column it wraps to the next row's first cell, scrolling when that
   * leaves the view: 7 columns, 5 rows and topRow 1 take 35 to 36 and topRow 2.
   */
  public final boolean next() {
    synchronized (this) {
      if (this.selected % columns == 0) {
        if (this.selected >= names.size())
          return false; 
        this.selected++;
        if ((this.topRow + rows - 1) * columns < this.selected)
          this.topRow++; 
      } else {
        if (this.selected >= names.size())
          return false; 
        this.selected++;
      } 
      return true;
    } 
  }
  
  /**
   * Moves left. From the first column it wraps to the previous row's end, scrolling up when
   * needed: 7 columns and topRow 2 take 8 to 7 and topRow 1.
   */
  public final boolean previous() {
    synchronized (this) {
      if (this.selected % columns == 1) {
        if (this.selected <= 1)
          return false; 
        this.selected--;
        if ((this.topRow - 1) * columns >= this.selected)
          this.topRow--; 
      } else {
        this.selected--;
      } 
      return true;
    } 
  }
  
  /**
   * Pages down by rows - 1 rows, keeping one row of overlap, and selects the first cell of the new
   * top row. With 100 names, 7 columns, 5 rows and topRow 1, a full page fits (70 < 100), so
   * topRow becomes 5 and selection 29; otherwise topRow is set from Painter.ceilDiv of the name
   * count.
   */
  public final boolean front2() {
    synchronized (this) {
      if ((this.topRow + rows - 1) * columns > names.size())
        return false; 
      if ((this.topRow + 2 * rows - 1) * columns < names.size()) {
        this.topRow += rows - 1;
        this.selected = (this.topRow - 1) * columns + 1;
      } else {
        this.topRow = com.quavovia.Roshan.Painter.ceilDiv(names.size(), columns) - rows + 1;
        this.selected = (this.topRow - 1) * columns + 1;
      } 
      return true;
    } 
  }
  
  /**
   * Pages up by rows - 1 rows and selects the new top row's first cell, or jumps to topRow 1 and
   * selection 1 when that would pass the top: topRow 3 with 5 rows gives -1, so it goes to the
   * top.
   */
  public final boolean rear2() {
    synchronized (this) {
      if (this.topRow == 1)
        return false; 
      if (this.topRow - rows + 1 <= 1) {
        this.topRow = 1;
        this.selected = 1;
      } else {
        this.topRow -= rows - 1;
        this.selected = (this.topRow - 1) * columns + 1;
      } 
      return true;
    } 
  }
  
  /**
   * Loader loop: waits for paint's notify, pauses 100 ms, then refreshes the screen with 2 when
   * MainScreen.state is 7 and with Integer.MAX_VALUE otherwise. Every exception, including
   * interruption, is swallowed so the loop keeps running.
   */
  public final void run() {
    while (true) {
      try {
        synchronized (this) {
          wait();
        } 
        Thread.sleep(100L);
        if (com.quavovia.Roshan.MainScreen.state == 7) {
          this.screen.refresh(2);
          continue;
        } 
        this.screen.refresh(2147483647);
      } catch (Exception exception) {}
    } 
  }
  
  /**
   * Restores the static fields to their declared initial values; columns and rows are set again
   * only by the constructor or updateLayout.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("j");
    cache = new Hashtable();
    names = new Vector();
    extraNames = new Vector();
    cellSize = com.quavovia.Roshan.MainScreen.iconSize + 3;
    byteIn = null;
    dataIn = null;
    byteOut = null;
    dataOut = null;
    recordStore = null;
    lock = new Object();
    decoded = null;
  }
  
  /**
   * Nulls the shared statics; until staticClinitSuperClone runs again, anything that locks or
   * reads cache or names throws NullPointerException.
   */
  public static void staticSuperCleaningRoutine() {
    columns = 0;
    rows = 0;
    cache = null;
    names = null;
    extraNames = null;
    cellSize = 0;
    byteIn = null;
    dataIn = null;
    byteOut = null;
    dataOut = null;
    recordStore = null;
    decoded = null;
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, so the original throwable propagates
    // unchanged, and callers can write throw rethrow(...) to end the method.
    throw (T) thrown;
  }
}
