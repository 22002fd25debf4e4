/*
 * Browses the device file system on its own thread and previews image files. The UI thread calls
 * moveUp, moveDown, scrollLeft, scrollRight and select, which change state under this object's
 * lock. select sets task and calls notify, and run then does the listing or file read, sets task
 * back to -1 and asks the owner to repaint. paint draws either the list centred on the selected
 * entry (mode 0) or the loaded image at its scroll offsets (mode 1). The items vector, pathStack
 * and currentPath are shared by both threads, and pathStack keeps the chain of entered folders so
 * the parent entry can step back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.GraphicsUtil2;
import com.quavovia.Roshan.MainCanvas3;

import calrarel.CalraRel;

/**
 * Runs as a Thread so that the blocking Connector and file calls in run stay off the thread that
 * calls paint and the navigation methods.
 */
public final class de extends Thread {
    private MainCanvas3 owner;
    /**
     * Rebuilt by run on every listing; its entries are read only through type, path and label, and
     * selected indexes into it.
     */
    private Vector items = new Vector(); // vector of FileEntry objects
    // root URL of the local file system
    private static String baseUrl;
    /**
     * Each element is a folder path entered via select, with the top element being the folder
     * currently listed. The stack is emptied when roots are listed, so a size of 1 means the
     * current folder sits directly under a root.
     */
    private Vector pathStack = new Vector();
    /**
     * Reset to 0 on every folder listing; moveUp and moveDown keep it within 0 to items.size()-1.
     */
    private int selected = 0;
    private static int bottomBarY;
    private int lineHeight;
    private int rowHeight;
    private int textWidth;
    private int padding;
    /**
     * Pixel offsets into the previewed image, moved in steps of at most 20 and reset to 0 after
     * every load.
     */
    private int scrollY, scrollX;
    /**
     * 0 shows the file list and 1 shows the image preview; select switches to 1 when an image
     * entry is chosen.
     */
    public int mode;
    /**
     * 0 lists roots, 1 lists currentPath, 2 loads currentPath as an image, and -1 means idle.
     * Because an int field starts at 0, the first pass of run lists the roots.
     */
    public int task;
    private String currentPath;
    /**
     * Non-null only after a successful load; paint tests this field, not image, to decide between
     * the picture and the message.
     */
    public byte[] imageData; // for image preview
    public Image image;
    /**
     * Text shown in the preview when a load fails; it starts as a looked-up string and is replaced
     * by the exception message.
     */
    public String message = null;
    private int[] gradientColors;

    static {
        CalraRel.classLoaded("de");
        // Prefix for every Connector.open call; the paths stored in entries are relative to it.
        baseUrl = "file:///";
    }

    public de(MainCanvas3 owner) {
        this.owner = owner;
        this.lineHeight = MainCanvas3.textStyle.getFont().getHeight();
        bottomBarY = MainCanvas3.frameTop + 6;
        this.rowHeight = MainCanvas3.highlightFont.getHeight() + 4;
        // Leaves one lineHeight free on the right edge, where the scroll arrows are drawn.
        this.textWidth = MainCanvas3.screenWidth - this.lineHeight;
        this.padding = 4;
        this.mode = 0;
        this.message = GraphicsUtil2.lookupString(232);
    }

    // read a file into a byte[]
    private static byte[] readFile(String fileName) throws Exception {
        // Declared as Object and cast at each use; the finally block closes it even when the size
        // check throws.
        Object fConn = null;
        ByteArrayOutputStream baos = null;
        InputStream fis = null;
        try {
            fConn = Connector.open(baseUrl + fileName, Connector.READ);
            // Files larger than 153600 bytes are rejected before any byte is read.
            if ((int) ((FileConnection) fConn).fileSize() > 150 * 1024) {
                throw new Exception(GraphicsUtil2.lookupString(121));
            } else {
                fis = ((FileConnection) fConn).openInputStream();
                baos = new ByteArrayOutputStream();
                int k;
                while ((k = fis.read()) != -1) {
                    baos.write(k);
                }
                return baos.toByteArray();
            }
        } catch (Exception e) {
            // Rethrows with only the message, so run can show that text in the preview; the
            // original exception type is lost.
            throw new Exception(e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fConn != null) {
                try {
                    ((FileConnection) fConn).close();
                } catch (Exception e) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void drawHeader(Graphics g, String title) {
        // Gives one colour per pixel row, interpolated between two resource colours over
        // lineHeight steps, so the header strip is exactly lineHeight pixels tall.
        this.gradientColors = GraphicsUtil2.interpolateColors(GraphicsUtil2.getResourceSize(62), GraphicsUtil2.getResourceSize(63), this.lineHeight);
        for (int i = 0; i < this.lineHeight; i = i + 1) {
            g.setColor(this.gradientColors[i]);
            g.drawLine(0, i, MainCanvas3.screenWidth + 1, i);
        }
        // Uses the MIDP proportional face, plain style and small size.
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(GraphicsUtil2.getResourceSize(64));
        // Centres the title vertically within the header strip.
        g.drawString(title, MainCanvas3.screenWidth / 2, (this.lineHeight / 2) - (MainCanvas3.getTextHeight(g) / 2), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The graphics context that you can paint your file browser to
     * @param g
     */
    public final synchronized void paint(Graphics g) {
        GraphicsUtil2.drawFramedPanel(g, 0, 0, 2, MainCanvas3.screenWidth, MainCanvas3.screenHeight);
        // Clips drawing to the area inside the 2-pixel frame.
        g.setClip(2, 2, MainCanvas3.screenWidth - 4, MainCanvas3.screenHeight - 4);
        g.setColor(GraphicsUtil2.getResourceSize(47));
        // With an empty list in mode 0, neither rows nor a header are drawn, only the frame.
        if (this.mode == 0 && this.items.size() > 0) {
            // For example, with screenHeight 200 and rowHeight 20, selectionTop is 90 and the
            // highlighted row spans 90 to 110.
            int selectionTop = MainCanvas3.screenHeight / 2 - this.rowHeight / 2;
            int curY = selectionTop;
            GraphicsUtil2.drawBorderLines(g, this.padding - 2, this.textWidth + 2, curY, curY + this.rowHeight, GraphicsUtil2.getResourceSize(66), GraphicsUtil2.getResourceSize(67), GraphicsUtil2.getResourceSize(68));
            GraphicsUtil2.drawIconFromSheet(g, ((FileEntry) this.items.elementAt(this.selected)).type, this.padding, (MainCanvas3.screenHeight / 2) - 6, 20);
            g.setFont(MainCanvas3.highlightFont);
            g.setColor(GraphicsUtil2.getResourceSize(65));
            g.drawString(MainCanvas3.truncateText(((FileEntry) this.items.elementAt(this.selected)).label, (this.textWidth - (this.padding * 2)) - 12, g), (this.padding * 2) + 12, (MainCanvas3.screenHeight / 2) - (g.getFont().getHeight() / 2), 20);
            g.setFont(MainCanvas3.textStyle.getFont());
            if (this.selected > 0) {
                // Walks upward from the entry above the selection, one lineHeight per row, and
                // stops after a row reaches the header area. With lineHeight 16 and selectionTop
                // 90, rows land at 74, 58, 42, 26 and 10, and the walk then stops.
                for (int i = this.selected - 1; i >= 0; i = i - 1) {
                    curY = curY - this.lineHeight;
                    GraphicsUtil2.drawIconFromSheet(g, ((FileEntry) this.items.elementAt(i)).type, this.padding, curY, 20);
                    g.drawString(MainCanvas3.truncateText(((FileEntry) this.items.elementAt(i)).label, (this.textWidth - (this.padding * 2)) - 12, g), (this.padding * 2) + 12, curY, 20);
                    if (curY <= this.lineHeight) {
                        break;
                    }
                }
                // The up arrow appears only when earlier entries exist.
                GraphicsUtil2.drawArrowUpIcon(g, (MainCanvas3.screenWidth - (this.lineHeight / 2)) - this.padding, selectionTop - 4);
            }
            // Rows below start directly under the highlighted row, at 110 in the example above.
            curY = (MainCanvas3.screenHeight / 2) + (this.rowHeight / 2);
            if (this.selected < this.items.size() - 1) {
                for (int i2 = this.selected + 1; i2 < this.items.size(); i2 = i2 + 1) {
                    GraphicsUtil2.drawIconFromSheet(g, ((FileEntry) this.items.elementAt(i2)).type, this.padding, curY, 20);
                    g.drawString(MainCanvas3.truncateText(((FileEntry) this.items.elementAt(i2)).label, (this.textWidth - (this.padding * 2)) - 12, g), (this.padding * 2) + 12, curY, 20);
                    // Stops after drawing a row that begins within one lineHeight of the bottom.
                    if (curY >= MainCanvas3.screenHeight - this.lineHeight) {
                        break;
                    }
                    curY = curY + this.lineHeight;
                }
                GraphicsUtil2.drawArrowDownIcon(g, (MainCanvas3.screenWidth - (this.lineHeight / 2)) - this.padding, (MainCanvas3.screenHeight / 2) + (this.rowHeight / 2) + 4);
            }
            drawHeader(g, GraphicsUtil2.lookupString(270));
        } else if (this.mode == 1) {
            if (this.imageData != null) {
                // The image is drawn under the header, shifted left and up by the scroll offsets.
                g.drawImage(this.image, -this.scrollX, this.lineHeight - this.scrollY, 20);
            } else {
                g.setColor(GraphicsUtil2.getResourceSize(48));
                g.drawString(this.message, MainCanvas3.screenWidth / 2, (MainCanvas3.screenHeight / 2) - ((g.getFont().getHeight() + 4) / 2), Graphics.TOP | Graphics.HCENTER);
            }
            drawHeader(g, GraphicsUtil2.lookupString(275));
            if (this.imageData != null) {
                if (this.scrollY != 0) {
                    GraphicsUtil2.drawArrowUpIcon(g, this.textWidth + (this.lineHeight / 2), this.lineHeight + 4);
                }
                // Treats the visible image height as screenHeight minus two lineHeights, the same
                // limit moveDown uses.
                if ((this.scrollY + MainCanvas3.screenHeight) - (this.lineHeight * 2) < this.image.getHeight()) {
                    GraphicsUtil2.drawArrowDownIcon(g, MainCanvas3.screenWidth - (this.lineHeight / 2), MainCanvas3.screenHeight - (this.lineHeight * 2));
                }
                if (this.scrollX > 0) {
                    GraphicsUtil2.drawToggleIcon(g, true, 2, (MainCanvas3.screenHeight - (this.lineHeight * 2)) + 6);
                }
                // Mirrors the limit in scrollRight, so the right marker shows exactly when
                // scrollRight would still move.
                if (this.scrollX + this.textWidth < this.image.getWidth()) {
                    GraphicsUtil2.drawAltToggleIcon(g, true, this.textWidth, (MainCanvas3.screenHeight - (this.lineHeight * 2)) + 6);
                }
            }
        }
        // Corners are drawn last so they sit on top of both the list and the image.
        GraphicsUtil2.drawFrameCorners(g, 0, bottomBarY, 2, MainCanvas3.screenWidth, MainCanvas3.screenHeight - bottomBarY);
    }

    /**
     * Move the selection cursor down the list of files (also scroll image preview)
     */
    public final void moveDown() {
        synchronized (this) {
            if (this.mode == 0) {
                if (this.selected < this.items.size() - 1) {
                    this.selected++;
                }
            } else if (this.mode == 1 && this.image != null) {
                // bottomEdge is the image row that lies at the bottom of the view. With
                // screenHeight 200, lineHeight 16 and an image 300 tall, starting from scrollY 0
                // gives bottomEdge 168, so 132 pixels remain and scrollY becomes 20. At scrollY
                // 120 only 12 remain, so scrollY becomes 132 and further calls do nothing.
                int bottomEdge = (this.scrollY + MainCanvas3.screenHeight) - (this.lineHeight * 2);
                if (this.image.getHeight() > bottomEdge) {
                    if (this.image.getHeight() - bottomEdge < 20) {
                        this.scrollY += this.image.getHeight() - bottomEdge;
                    } else {
                        this.scrollY += 20;
                    }
                }
            }
        }
    }

    /**
     * Move the selection cursor up the list of files (also scroll image preview)
     */
    public final void moveUp() {
        synchronized (this) {
            if (this.mode == 0) {
                if (this.selected > 0) {
                    this.selected--;
                }
            } else if (this.mode == 1 && this.scrollY > 0) {
                // Steps up 20 pixels, clamping at 0.
                if (this.scrollY > 20) {
                    this.scrollY -= 20;
                } else {
                    this.scrollY = 0;
                }
            }
        }
    }

    /**
     * Scroll left in image preview
     * @return true if the view was scrolled
     */
    public final boolean scrollLeft() {
        synchronized (this) {
            if (this.mode == 1 && this.scrollX > 0) {
                // Steps left 20 pixels, clamping at 0; the method returns true only when the
                // offset changed.
                if (this.scrollX > 20) {
                    this.scrollX -= 20;
                } else {
                    this.scrollX = 0;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Scroll right in image preview
     * @return true if the view was scrolled
     */
    public final boolean scrollRight() {
        synchronized (this) {
            if (this.mode == 1 && this.image != null && this.scrollX + this.textWidth < this.image.getWidth()) {
                // Example: with width 250, textWidth 224 and scrollX 0, 26 pixels remain, so
                // scrollX becomes 20. Next only 6 remain, so it becomes 26, scrollX+textWidth then
                // equals the width, and scrolling ends.
                if (this.image.getWidth() - this.scrollX - this.textWidth > 20) {
                    this.scrollX += 20;
                } else {
                    this.scrollX += this.image.getWidth() - this.scrollX - this.textWidth;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Select current file (or open folder if its a folder)
     */
    public final void select() {
        synchronized (this) {
            // With no entries, an alert is shown and no task is set.
            if (this.items.size() == 0) {
                this.owner.showAlert(GraphicsUtil2.lookupString(306), 43, GraphicsUtil2.lookupString(144), MainCanvas3.alertCommand, 1);
                this.owner.requestRepaint(Integer.MAX_VALUE);
                return;
            }
            // Type 32 is a folder, 36 is the parent entry and 33 is an image; other types set no
            // task, so run only repaints.
            int index = ((FileEntry) this.items.elementAt(this.selected)).type;
            if (index == 32) {
                this.currentPath = ((FileEntry) this.items.elementAt(this.selected)).path;
                // Pushes the folder so that the parent entry can later return to the folder before
                // it.
                this.pathStack.addElement(this.currentPath);
                this.task = 1;
            } else if (index == 36) {
                // A null path marks the parent entry of a folder directly under a root, so going
                // up returns to the roots list.
                if (((FileEntry) this.items.elementAt(this.selected)).path == null) {
                    this.task = 0;
                } else {
                    // Pops the current folder and lists the new top. This needs two elements,
                    // which holds because run gives the parent entry a non-null path only when the
                    // stack size is above 1.
                    this.pathStack.removeElementAt(this.pathStack.size() - 1);
                    this.currentPath = this.pathStack.elementAt(this.pathStack.size() - 1).toString();
                    this.task = 1;
                }
            } else if (index == 33) {
                CalraRel.out.println("here0");
                // Switches to preview at once; run fills imageData or message afterwards.
                this.mode = 1;
                this.task = 2;
                this.currentPath = ((FileEntry) this.items.elementAt(this.selected)).path;
                CalraRel.out.println("here01");
            }
            try {
                // Wakes run from its wait so the new task starts without waiting out the 30-second
                // timeout.
                notify();
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        while (true) {
            // Each working branch ends by setting task to -1, so the next pass falls into the
            // wait.
            if (this.task == 0) {
                // list filesystem roots
                this.pathStack.removeAllElements();
                try {
                    Enumeration roots = FileSystemRegistry.listRoots();
                    Vector list = new Vector();
                    while (roots.hasMoreElements()) {
                        String root = (String) roots.nextElement();
                        // Only roots whose names are shorter than five characters are listed.
                        if (root.length() < 5) {
                            // Each root becomes a folder entry whose path and label are both the
                            // root name.
                            list.addElement(new FileEntry(32, 0, root, root));
                        }
                    }
                    synchronized (this) {
                        this.items = list;
                    }
                } catch (SecurityException e) {
                    this.owner.showAlert(GraphicsUtil2.lookupString(26), MainCanvas3.errorAlertType, GraphicsUtil2.lookupString(113), MainCanvas3.alertCommand, 2);
                } catch (Exception e2) {
                    this.owner.showAlert(GraphicsUtil2.lookupString(306), MainCanvas3.errorAlertType, GraphicsUtil2.lookupString(113), MainCanvas3.alertCommand, 2);
                }
                this.task = -1;
            } else if (this.task == 1) {
                // list files and folders in selected folder
                String path = this.currentPath;
                // Resets the selection before listing, so a new folder opens on its first entry,
                // the parent entry.
                this.selected = 0;
                FileConnection fConn = null;
                try {
                    fConn = (FileConnection) Connector.open(baseUrl + path, Connector.READ);
                    Enumeration filesAndFolders = fConn.list();
                    // Built afresh only after list() succeeds and swapped in at the end, so if
                    // opening fails the previous entries stay.
                    Vector list = new Vector();
                    // The parent entry is always at index 0.
                    if (this.pathStack.size() == 1) {
                        list.addElement(new FileEntry(36, 0, null, "..."));
                    } else {
                        list.addElement(new FileEntry(36, 0, this.pathStack.elementAt(this.pathStack.size() - 1).toString(), "..."));
                    }
                    while (filesAndFolders.hasMoreElements()) {
                        String name = (String) filesAndFolders.nextElement();
                        Vector vector = list;
                        String str = name;
                        String lower = name.toLowerCase();
                        // Classifies by lower-cased suffix, so extensions match in any case: "/"
                        // gives 32 (folder), ".mp3" 34, ".gif", ".jpeg", ".jpg" or ".png" 33
                        // (image), "..." 36, and anything else 35.
                        int filetype = lower.endsWith("/") ? 32 : lower.endsWith(".mp3") ? 34 : (lower.endsWith(".gif") || lower.endsWith(".jpeg") || lower.endsWith(".jpg") || lower.endsWith(".png")) ? 33 : lower.endsWith("...") ? 36 : 35;
                        // The full path is the current folder plus the name; folder names end in
                        // "/", so "e:/" plus "photos/" gives "e:/photos/".
                        vector.addElement(new FileEntry(filetype, 0, new StringBuffer(String.valueOf(path)).append(name).toString(), str));
                    }
                    synchronized (this) {
                        this.selected = 0;
                        this.items = list;
                    }
                } catch (Exception e3) {
                    this.owner.showAlert(e3.toString(), MainCanvas3.errorAlertType, GraphicsUtil2.lookupString(113), MainCanvas3.alertCommand, 2);
                    // A folder entered from the shown list is taken off the stack again.
                    for (int i = 0; i < this.items.size(); i = i + 1) {
                        if (path.equals(((FileEntry) this.items.elementAt(i)).path)) {
                            this.pathStack.removeElementAt(this.pathStack.size() - 1);
                            break;
                        }
                    }
                } finally {
                    if (fConn != null) {
                        try {
                            fConn.close();
                        } catch (Exception e4) {
                        }
                    }
                }
                this.task = -1;
            } else if (this.task == 2) {
                try {
                    // If either the read or the decode fails, imageData becomes null and the
                    // exception text goes into message for paint.
                    byte[] data = readFile(this.currentPath);
                    this.image = Image.createImage(data, 0, data.length);
                    this.imageData = data;
                } catch (Exception ex) {
                    this.imageData = null;
                    this.message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
                CalraRel.out.println("here4");
                this.task = -1;
                // Offsets reset after each load, so a new image opens at its top-left corner.
                this.scrollY = 0;
                this.scrollX = 0;
            } else {
                synchronized (this) {
                    try {
                        // When idle, waits up to 30 seconds or until select notifies, then the
                        // loop repaints and checks task again.
                        if (this.task == -1) {
                            wait(30000);
                        }
                    } catch (Exception e5) {
                    }
                }
            }
            // Repaint is requested after every pass, including timed-out waits.
            this.owner.requestRepaint(Integer.MAX_VALUE);
        }
    }

    /**
     * Repeats the static initializer's steps, which restores baseUrl after
     * staticSuperCleaningRoutine has cleared it.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("de");
        baseUrl = "file:///";
    }

    /**
     * Resets the static fields; baseUrl stays null until staticClinitSuperClone runs again.
     */
    public static void staticSuperCleaningRoutine() {
        baseUrl = null;
        bottomBarY = 0;
    }
}
