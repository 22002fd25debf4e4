/*
 * Shows a scrollable grid of image thumbnails, one per string in the static keys list. It keeps a
 * static cache of MediaItem2 entries backed by one record store per key or alias, each named with
 * an "e" prefix. get consults memory first, otherwise loads and caches a record, following an
 * alias record to the entry it names; store writes alias records before the main image record.
 * paint walks the visible cells, loads at most one uncached entry per pass, asks the canvas for
 * missing images and notifies this thread, whose run loop then requests another repaint after 100
 * ms. The selection and top row are 1-based, while cache, keys and the layout fields are static
 * and shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.quavovia.Roshan.GraphicsUtil;

import calrarel.CalraRel;

public final class ThumbnailGrid2 extends Thread {
    /**
     * Grid size in cells: screen width or height divided by cellSize, minus 2. For a 240-pixel
     * width and a cellSize of 48 this gives 3 columns. Static, so recomputeLayout or a new
     * instance changes every grid.
     */
    private static int columns;
    private static int rows;
    /**
     * 1-based index into keys of the highlighted cell; cell (row, column) has index (row - 1) *
     * columns + column.
     */
    private int selected = 1;
    /**
     * 1-based row of keys shown at the top; the visible indexes run from (topRow - 1) * columns +
     * 1 to (topRow - 1 + rows) * columns.
     */
    private int topRow = 1;
    // Maps a key to its MediaItem2, or an alias to the key it belongs to
    public static Hashtable cache;
    private com.quavovia.Roshan.MainCanvas canvas;
    /**
     * Keys in display order; paint and matchKeywords lock this Vector while reading it.
     */
    public static Vector keys;
    /**
     * Extra strings that matchKeywords tries at a position only when no key starts there.
     */
    public static Vector aliases;
    public String title = null;
    /**
     * Icon size plus 3 pixels of spacing; paint steps x and y by this amount.
     */
    private static int cellSize;
    /**
     * Stream fields shared by serialize and deserialize; both are static synchronized, so their
     * calls never interleave on these fields.
     */
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    /**
     * Store shared by saveRecord and load_record, which both hold the record_loaded_notification
     * lock while using it.
     */
    private static RecordStore recordStore;
    private static Object record_loaded_notification;
    /**
     * Result holder for deserialize, reset to null at the start of each call.
     */
    private static MediaItem2 loadedEntry;

    static {
        CalraRel.classLoaded("gn");
        cache = new Hashtable();
        keys = new Vector();
        aliases = new Vector();
        cellSize = com.quavovia.Roshan.MainCanvas.iconSize + 3;
        byteIn = null;
        dataIn = null;
        byteOut = null;
        dataOut = null;
        recordStore = null;
        record_loaded_notification = new Object();
        loadedEntry = null;
    }

    public ThumbnailGrid2(com.quavovia.Roshan.MainCanvas canvas) {
        this.canvas = canvas;
        // Uses the static cellSize, which reflects iconSize as of class initialization or the last
        // recomputeLayout call.
        columns = com.quavovia.Roshan.MainCanvas.screenWidth / cellSize - 2;
        rows = com.quavovia.Roshan.MainCanvas.screenHeight / cellSize - 2;
    }

    public static void recomputeLayout() {
        // cellSize is refreshed first because columns and rows are derived from it; call this
        // after iconSize or the screen size changes.
        cellSize = com.quavovia.Roshan.MainCanvas.iconSize + 3;
        columns = com.quavovia.Roshan.MainCanvas.screenWidth / cellSize - 2;
        rows = com.quavovia.Roshan.MainCanvas.screenHeight / cellSize - 2;
    }

    /**
     * Scans the text left to right and collects the key, or failing that the alias, that starts at
     * each position. Returns them space-separated without duplicates, or null when nothing
     * matches. Vector order decides ties, so an earlier short key beats a later longer one at the
     * same position. Example: keys "ab" and "c" with text "abxc" give "ab c", and "abab" gives
     * "ab" once.
     */
    public static String matchKeywords(String text) {
        synchronized (keys) {
            synchronized (aliases) {
                String result = null;

                for (int pos = 0; pos < text.length(); pos++) {
                    boolean matched = false;

                    int index;
                    for (index = 0; index < keys.size(); index++) {
                        String key = keys.elementAt(index).toString();
                        if (text.startsWith(key, pos)) {
                            if (result == null) {
                                result = key;
                            } else if ((new StringBuffer(" ")).append(result).append(" ").toString().indexOf((new StringBuffer(" ")).append(key).append(" ").toString()) < 0) {
                                result = result.concat((new StringBuffer(" ")).append(key).toString());
                            }

                            // Jumps to the last character of the match; the loop increment then
                            // resumes just after it, so matches never overlap.
                            pos += key.length() - 1;
                            matched = true;
                            break;
                        }
                    }

                    // Aliases are tried only where no key matched, with the same duplicate check
                    // and skip.
                    if (!matched) {
                        for (index = 0; index < aliases.size(); index++) {
                            String alias = aliases.elementAt(index).toString();
                            if (text.startsWith(alias, pos)) {
                                if (result == null) {
                                    result = alias;
                                } else if ((new StringBuffer(" ")).append(result).append(" ").toString().indexOf((new StringBuffer(" ")).append(alias).append(" ").toString()) < 0) {
                                    result = result.concat((new StringBuffer(" ")).append(alias).toString());
                                }

                                pos += alias.length() - 1;
                                break;
                            }
                        }
                    }
                }

                return result;
            }
        }
    }

    /**
     * Throws if selected exceeds the number of keys; locks this instance, not keys.
     */
    public final synchronized String currentKey() {
        return keys.elementAt(selected - 1).toString();
    }

    /**
     * Empties the in-memory cache and deletes every record store whose name starts with "e",
     * ignoring any single delete that fails. Returns false only when listing the stores throws;
     * saveRecord calls this when a store is full.
     */
    public static boolean clearCache() {
        cache.clear();

        try {
            String[] storeNames = CalraRel.listRecordStores("gn");

            for (int index = 0; index < storeNames.length; index++) {
                if (storeNames[index].startsWith("e")) {
                    try {
                        CalraRel.deleteRecordStore(storeNames[index].toString(), "gn");
                    } catch (Exception e) {
                    }
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Record layout: flag (1 = with image), key, aliases, then label and image bytes when flagged
    private static synchronized byte[] serialize(MediaItem2 entry, byte[] imageData) throws IOException {
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // An image record writes flag 1 and turns null aliases into an empty string; an alias
            // record writes flag 0 with only the key and its alias.
            if (entry.image != null) {
                dataOut.writeInt(1);
                dataOut.writeUTF(entry.key);
                dataOut.writeUTF(entry.aliases != null ? entry.aliases : "");
                dataOut.writeUTF(entry.label);
                int length = imageData.length;
                dataOut.writeInt(length);
                dataOut.write(imageData);
            } else {
                dataOut.writeInt(0);
                dataOut.writeUTF(entry.key);
                dataOut.writeUTF(entry.aliases);
            }

            dataOut.flush();
        } catch (Exception e) {
            // Any write failure yields null instead of bytes.
            return null;
        } finally {
            if (byteOut != null) {
                byteOut.close();
            }

            if (dataOut != null) {
                dataOut.close();
            }

        }

        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available after
        // the finally block.
        return byteOut.toByteArray();
    }

    /**
     * Reverses serialize: flag 0 gives an entry with only key and aliases, while any other flag
     * also reads the label and a length-prefixed image, decoded into an Image. Truncated data or
     * bytes that do not decode as an image make it return null.
     */
    private static synchronized MediaItem2 deserialize(byte[] data) throws IOException {
        loadedEntry = null;

        try {
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            loadedEntry = new MediaItem2();
            int flag = dataIn.readInt();
            if (flag == 0) {
                loadedEntry.key = dataIn.readUTF();
                loadedEntry.aliases = dataIn.readUTF();
            } else {
                loadedEntry.key = dataIn.readUTF();
                loadedEntry.aliases = dataIn.readUTF();
                loadedEntry.label = dataIn.readUTF();
                int length = dataIn.readInt();
                byte[] imageData = new byte[length];
                dataIn.read(imageData, 0, length);
                loadedEntry.image = Image.createImage(imageData, 0, length);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (byteIn != null) {
                byteIn.close();
            }

            if (dataIn != null) {
                dataIn.close();
            }

        }

        return loadedEntry;
    }

    /**
     * Writes one entry as the single record of a store named "e" plus the key when image bytes are
     * given, otherwise "e" plus the alias text; key "k" and alias "x" give "ek" and "ex". Returns
     * false only when the store is full, after clearCache has wiped the cache and all such stores;
     * other failures still return true.
     */
    private static boolean saveRecord(String key, String aliasText, String label, byte[] imageData) {
        synchronized (record_loaded_notification) {
            // Reset so the finally block never closes a store left from an earlier call when
            // opening fails.
            recordStore = null;
            boolean saved = true;

            boolean result;
            try {
                Image image = imageData != null ? Image.createImage(imageData, 0, imageData.length) : null;
                MediaItem2 entry = new MediaItem2(key, aliasText, label, image);
                byte[] data = serialize(entry, imageData);
                recordStore = CalraRel.openRecordStore((new StringBuffer("e")).append(imageData != null ? key : aliasText).toString(), true, "gn");
                // Each store holds one record: the first save adds it as record 1, later saves
                // overwrite it.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(data, 0, data.length);
                } else {
                    recordStore.setRecord(1, data, 0, data.length);
                }

                return saved;
            } catch (RecordStoreFullException e) {
                clearCache();
                result = false;
            } catch (Exception e) {
                return saved;
            } finally {
                com.quavovia.Roshan.MainCanvas.closeStore(recordStore);
            }

            return result;
        }
    }

    /**
     * Adds an entry only when get finds it neither in memory nor in a record store. Each
     * space-separated alias is mapped to the key in the cache and saved as its own alias record
     * before the image record, and the first failed save ends the method. imageData must be
     * non-null, because it is decoded into the cached Image.
     */
    public static void store(String key, String aliasText, String label, byte[] imageData) {
        synchronized (cache) {
            if (aliasText != null) {
                aliasText = aliasText.trim();
            }

            if (get(key) == null) {
                if (aliasText != null) {
                    // Splits on single spaces: for "a b" the first pass takes "a" and sets start
                    // to the space, then the loop increment moves it onto "b".
                    for (int start = 0; start < aliasText.length(); start++) {
                        int end = aliasText.indexOf(" ", start);
                        if (end == -1) {
                            end = aliasText.length();
                        }

                        String alias = aliasText.substring(start, end);
                        cache.put(alias, key);
                        if (!saveRecord(key, alias, null, null)) {
                            return;
                        }

                        start = end;
                    }
                }

                // The cached entry keeps the whole trimmed alias text, which get splits again when
                // it loads from records.
                Image image = Image.createImage(imageData, 0, imageData.length);
                cache.put(key, new MediaItem2(key, aliasText, label, image));
                if (!saveRecord(key, aliasText, label, imageData)) {
                    return;
                }

            }
        }
    }

    /**
     * Caches an entry labelled "not found" with no aliases, in memory only; no record is written
     * and any existing entry for the key is replaced.
     */
    public static void storeImage(String key, Image image) {
        synchronized (cache) {
            cache.put(key, new MediaItem2(key, null, "not found", image));
        }
    }

    /**
     * Reads record 1 of the store "e" plus the key without creating it; a missing store, a missing
     * record or undecodable data all give null.
     */
    private static MediaItem2 load_record(String key) {
        synchronized (record_loaded_notification) {
            recordStore = null;

            MediaItem2 entry;
            try {
                recordStore = CalraRel.openRecordStore((new StringBuffer("e")).append(key).toString(), false, "gn");
                byte[] data = recordStore.getRecord(1);
                entry = deserialize(data);
                return entry;
            } catch (Exception e) {
                entry = null;
            } finally {
                com.quavovia.Roshan.MainCanvas.closeStore(recordStore);
            }

            return entry;
        }
    }

    /**
     * Resolves a key or alias to its MediaItem2. A cached String value is an alias and is followed
     * one step to its key. On a miss the record is loaded; an alias record leads to a second load
     * of the entry it names, and that entry's aliases are registered in the cache. Returns null
     * when nothing is found.
     */
    public static MediaItem2 get(String key) {
        synchronized (cache) {
            MediaItem2 entry;
            if (cache.containsKey(key)) {
                // An alias resolves to the key it belongs to
                if (cache.get(key) instanceof String) {
                    key = cache.get(key).toString();
                }

                // An alias whose key is not cached yields null here.
                entry = (MediaItem2) cache.get(key);
                return entry;
            }

            entry = load_record(key);
            int end;
            if (entry != null) {
                if (entry.image != null) {
                    cache.put(key, entry);
                    // An image record with no aliases returns at once; otherwise control falls
                    // through to register its aliases.
                    if (entry.aliases != null && entry.aliases.length() != 0) {
                        ;
                    } else {
                        return entry;
                    }
                } else {
                    // Alias record: load the entry it points to
                    MediaItem2 target = load_record(entry.key);
                    if (target == null) {
                        return null;
                    }

                    // From here on, entry is the target entry, so the requested alias is
                    // registered through the target's own alias list below.
                    entry = target;
                    cache.put(target.key, target);
                }

                // Maps each space-separated alias to the entry key, so "x y" on key "k" gives x ->
                // k and y -> k; aliases is never null here, since readUTF never returns null.
                for (int start = 0; start < entry.aliases.length(); start = end + 1) {
                    end = entry.aliases.indexOf(" ", start);
                    if (end == -1) {
                        end = entry.aliases.length();
                    }

                    cache.put(entry.aliases.substring(start, end), entry.key);
                }

                // Returns the object just cached under the entry's key.
                entry = (MediaItem2) cache.get(entry.key);
                return entry;
            }

            entry = null;
            return entry;
        }
    }

    /**
     * Draws the visible cells, a preview and caption for the selected key, and markers for rows
     * above or below. The first visible key that is not yet cached, or whose entry has no image,
     * sets needsLoad. That key is still looked up, but every later cell is drawn as an empty
     * outline, so each paint loads at most one record and ends with notify so that run repaints
     * again.
     */
    public final void paint(Graphics graphics) {
        synchronized (keys) {
            graphics.setFont(Font.getFont(64, 0, 8));
            // Centres the grid: with a 240-pixel width, 3 columns and a cellSize of 48, the grid
            // starts at x = (240 - 144) / 2 = 48.
            int originX = (com.quavovia.Roshan.MainCanvas.screenWidth - columns * cellSize) / 2;
            int originY = (com.quavovia.Roshan.MainCanvas.contentHeight - rows * cellSize) / 2;
            GraphicsUtil.drawFrameBackground(graphics, 0, 0, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.screenHeight);
            int x = originX;
            int y = originY;
            boolean emptyCell = true;
            String caption = null;
            int row = this.topRow;
            Image image = null;
            boolean needsLoad = false;

            for (int line = 1; line <= rows; line++) {
                int column = 1;

                while (true) {
                    if (column > columns) {
                        row++;
                        y += cellSize;
                        x = originX;
                        break;
                    }

                    MediaItem2 entry = null;
                    int index;
                    // Cells past the last key, and every cell after needsLoad is set, are left
                    // empty.
                    if ((index = (row - 1) * columns + column) <= keys.size() && !needsLoad) {
                        if (!cache.containsKey(keys.elementAt(index - 1).toString())) {
                            needsLoad = true;
                        }

                        entry = get(keys.elementAt(index - 1).toString());
                        if (entry != null) {
                            image = entry.image;
                        }

                        if (image != null) {
                            graphics.drawImage(image, x, y, 20);
                            emptyCell = false;
                        } else if (index <= keys.size()) {
                            // No image is available, so the canvas is asked to fetch one for this
                            // key.
                            this.canvas.requestImage(keys.elementAt(index - 1).toString());
                            needsLoad = true;
                        }
                    }

                    // Outline placeholder for a cell with no drawn image; the flag is reset for
                    // the next cell.
                    if (emptyCell) {
                        graphics.setColor(GraphicsUtil.getResourceInt(70));
                        graphics.setStrokeStyle(1);
                        graphics.drawRect(x, y, com.quavovia.Roshan.MainCanvas.iconSize, com.quavovia.Roshan.MainCanvas.iconSize);
                        graphics.setStrokeStyle(0);
                    }

                    emptyCell = true;
                    // The selected cell gets a double frame, its image repeated below the grid,
                    // and a caption made of the label, truncated to half the screen width and set
                    // in brackets, followed by the key.
                    if (this.selected == index) {
                        graphics.setColor(GraphicsUtil.getResourceInt(71));
                        graphics.drawRect(x - 2, y - 2, cellSize, cellSize);
                        graphics.drawRect(x - 3, y - 3, cellSize + 2, cellSize + 2);
                        if (image != null) {
                            graphics.drawImage(image, originX, rows * cellSize + 12, 20);
                        }

                        if (entry != null) {
                            caption = (new StringBuffer("[")).append(com.quavovia.Roshan.MainCanvas.truncateText(entry.label, com.quavovia.Roshan.MainCanvas.screenWidth / 2, graphics)).append("] ").append(entry.key).toString();
                        }

                        if (entry != null) {
                            caption = (new StringBuffer("[")).append(com.quavovia.Roshan.MainCanvas.truncateText(entry.label, com.quavovia.Roshan.MainCanvas.screenWidth / 2, graphics)).append("] ").append(entry.key).toString();
                        }
                    }

                    // Cleared so the next cell never reuses this cell's image.
                    image = null;
                    x += cellSize;
                    ++column;
                }
            }

            // The caption goes to the right of the preview, truncated to the width left after it.
            if (caption != null) {
                graphics.setColor(GraphicsUtil.getResourceInt(69));
                graphics.drawString(com.quavovia.Roshan.MainCanvas.truncateText(caption, com.quavovia.Roshan.MainCanvas.screenWidth - originX - cellSize - 2, graphics), originX + cellSize, rows * cellSize + 12, 20);
            }

            // Up marker when rows of keys lie above the top row.
            if (this.topRow > 1) {
                GraphicsUtil.drawStatusIcon(graphics, originX + columns * cellSize, (com.quavovia.Roshan.MainCanvas.contentHeight - rows * cellSize) / 2);
            }

            // Down marker when keys lie past the last visible cell: with topRow 1, 4 rows and 3
            // columns that cell is 12, so 13 keys show it.
            if ((this.topRow - 1) * columns + rows * columns < keys.size()) {
                GraphicsUtil.drawStatusIconAlt(graphics, originX + columns * cellSize, rows * cellSize);
            }

            GraphicsUtil.drawCornerMarks(graphics, 0, 0, 2, com.quavovia.Roshan.MainCanvas.screenWidth, com.quavovia.Roshan.MainCanvas.screenHeight);
            if (needsLoad) {
                // Wake the loader thread to refresh once missing images arrive
                synchronized (this) {
                    try {
                        this.notify();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Moves the selection up one row. Below the top visible row it only subtracts columns; in the
     * top row it scrolls up first, and at topRow 1 it returns false. With 3 columns and topRow 1,
     * selected 5 becomes 2, while selected 2 returns false.
     */
    public final boolean pageBack() {
        synchronized (this) {
            if (this.topRow * columns < this.selected) {
                this.selected -= columns;
                return true;
            } else if (this.topRow == 1) {
                return false;
            } else {
                --this.topRow;
                this.selected -= columns;
                return true;
            }
        }
    }

    /**
     * Moves the selection down one row, onto the last key when the row below is shorter,
     * scrolling when it is in the last visible row. Returns false in the last row of keys.
     */
    public final boolean pageForward() {
        synchronized (this) {
            // ceilDiv gives the selected row, so this product is the last index of that row. With
            // 3 columns and 10 keys, selected 8 is in the row ending at 9 and may move, while
            // selected 10 may not.
            if (GraphicsUtil.ceilDiv(this.selected, columns) * columns >= keys.size()) {
                return false;
            }

            // A next row of keys exists here, so a selection in the last visible row scrolls.
            if ((this.topRow + rows - 2) * columns < this.selected) {
                ++this.topRow;
            }
            // Clamped to the last key: with 3 columns and 10 keys, 8 moves to 10 rather than 11.
            this.selected = Math.min(this.selected + columns, keys.size());
            return true;
        }
    }

    /**
     * Moves right. At the last column it wraps to the next row's first cell and scrolls if that
     * row is below the page. Returns false when no key follows.
     */
    public final boolean selectNext() {
        synchronized (this) {
            if (this.selected % columns == 0) {
                if (this.selected >= keys.size()) {
                    return false;
                } else {
                    ++this.selected;
                    // With 3 columns, 2 rows and topRow 1, moving from 6 to 7 gives 6 < 7, so the
                    // page scrolls down one row.
                    if ((this.topRow + rows - 1) * columns < this.selected) {
                        ++this.topRow;
                    }

                    return true;
                }
            } else if (this.selected >= keys.size()) {
                return false;
            } else {
                ++this.selected;
                return true;
            }
        }
    }

    /**
     * Moves left one cell; from the first column it wraps to the previous row's last cell,
     * scrolling up when that cell is above topRow. Returns false only when the selection is 1.
     */
    public final boolean selectPrevious() {
        synchronized (this) {
            if (this.selected % columns == 1) {
                if (this.selected <= 1) {
                    return false;
                } else {
                    --this.selected;
                    // With 3 columns and topRow 2, moving from 4 to 3 gives 3 >= 3, so topRow
                    // becomes 1.
                    if ((this.topRow - 1) * columns >= this.selected) {
                        --this.topRow;
                    }

                    return true;
                }
            } else {
                --this.selected;
                return true;
            }
        }
    }

    /**
     * Pages down by rows - 1, so the old bottom row becomes the new top row, or stops with the
     * last row of keys at the bottom. The selection moves to the first cell of the new top row.
     * Returns false when the visible cells already reach past the last key.
     */
    public final boolean scrollForward() {
        synchronized (this) {
            if ((this.topRow + rows - 1) * columns > keys.size()) {
                return false;
            } else {
                // With 3 columns, 4 rows and 30 keys, topRow 1 becomes 4 with selection 10; from
                // 4, 33 is not below 30, so topRow becomes ceilDiv(30, 3) - 4 + 1 = 7 with
                // selection 19.
                if ((this.topRow + 2 * rows - 1) * columns < keys.size()) {
                    this.topRow = this.topRow + rows - 1;
                    this.selected = (this.topRow - 1) * columns + 1;
                } else {
                    this.topRow = GraphicsUtil.ceilDiv(keys.size(), columns) - rows + 1;
                    this.selected = (this.topRow - 1) * columns + 1;
                }

                return true;
            }
        }
    }

    /**
     * Pages up by rows - 1, clamping at topRow 1 with the selection on the first key; otherwise
     * the selection goes to the first cell of the new top row. With 4 rows, topRow 7 becomes 4 and
     * the selection becomes 10.
     */
    public final boolean scrollBack() {
        synchronized (this) {
            if (this.topRow == 1) {
                return false;
            } else {
                if (this.topRow - rows + 1 <= 1) {
                    this.topRow = 1;
                    this.selected = 1;
                } else {
                    this.topRow = this.topRow - rows + 1;
                    this.selected = (this.topRow - 1) * columns + 1;
                }

                return true;
            }
        }
    }

    /**
     * Loops forever: each notify from paint wakes it, and after a 100 ms pause it asks the canvas
     * to repaint, passing 2 when screenState is 7 and Integer.MAX_VALUE otherwise. A notify that
     * arrives while it is sleeping or repainting wakes nothing. Exceptions, including
     * interruption, are ignored and the loop continues.
     */
    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    this.wait();
                }

                Thread.sleep(100L);
                if (com.quavovia.Roshan.MainCanvas.screenState == 7) {
                    this.canvas.requestRepaint(2);
                } else {
                    this.canvas.requestRepaint(Integer.MAX_VALUE);
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Repeats the static initializer, replacing cache, keys and aliases with new empty containers
     * and the lock with a new object; columns and rows keep their values.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gn");
        cache = new Hashtable();
        keys = new Vector();
        aliases = new Vector();
        cellSize = com.quavovia.Roshan.MainCanvas.iconSize + 3;
        byteIn = null;
        dataIn = null;
        byteOut = null;
        dataOut = null;
        recordStore = null;
        record_loaded_notification = new Object();
        loadedEntry = null;
    }

    /**
     * Nulls the shared state; until staticClinitSuperClone runs again, methods that use cache or
     * keys throw NullPointerException. The lock object is kept.
     */
    public static void staticSuperCleaningRoutine() {
        columns = 0;
        rows = 0;
        cache = null;
        keys = null;
        aliases = null;
        cellSize = 0;
        byteIn = null;
        dataIn = null;
        byteOut = null;
        dataOut = null;
        recordStore = null;
        loadedEntry = null;
    }
}
