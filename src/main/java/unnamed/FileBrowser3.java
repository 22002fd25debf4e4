/*
 * Browses the device file system on its own thread and shows either a list of entries or one image
 * file. Key handlers run on the caller's thread and update the selection or scroll offsets
 * directly. `openSelected` instead sets `task` and calls `notify`. `run` then performs that task
 * (list roots, list `currentPath`, or load an image), resets `task` to -1 and requests a repaint.
 * `paint` reads the shared `entries`, `selected`, `mode`, `image` and scroll fields. `pathStack`
 * records the directories entered so that the "..." entry can step back out.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.quavovia.Roshan.GraphicsUtil;
import com.quavovia.Roshan.MainCanvas;

import calrarel.CalraRel;

public final class FileBrowser3 extends Thread
{
	private MainCanvas owner;
	/**
	 * Holds `FileEntry` objects in display order; in a directory listing, index 0 is always the
	 * "..." parent entry.
	 */
	private Vector entries = new Vector();
	private static String rootUrl;
	/**
	 * Stack of directory paths entered since the roots were last listed; the top is the directory
	 * currently shown.
	 */
	private Vector pathStack = new Vector();
	/**
	 * Index into `entries`; kept within 0..size-1 by the move methods and reset to 0 by each
	 * directory listing.
	 */
	private int selected = 0;
	private static int headerHeight;
	private int lineHeight;
	private int itemHeight;
	private int textWidth;
	private int padding;
	private int scrollY;
	private int scrollX;
	/**
	 * 0 draws the entry list, 1 draws the loaded image or `message`.
	 */
	public int mode;
	/**
	 * Work for `run` to do next: 0 lists roots, 1 lists `currentPath`, 2 loads `currentPath` as an
	 * image, and -1 idles.
	 */
	public int task;
	
	private String currentPath;


	public byte[] imageData;
	public Image image;
	public String message = null;
	private int[] gradientColors;

	static
	{
		CalraRel.classLoaded("gg");
		rootUrl = "file:///";
	}

	public FileBrowser3(MainCanvas owner)
	{
		this.owner = owner;
		lineHeight = MainCanvas.fontSource.getFont().getHeight();
		headerHeight = MainCanvas.fontHeight + 6;
		itemHeight = MainCanvas.selectedFont.getHeight() + 4;
		// The text area stops one `lineHeight` short of the right edge, leaving a column for the
		// scroll arrows.
		textWidth = MainCanvas.screenWidth - lineHeight;
		padding = 4;
		mode = 0;

		// Default text shown in image mode until an image loads or a load error replaces it.
		message = GraphicsUtil.getLocalizedString(232);
	}


	/**
	 * Returns the whole content of `path`, resolved against `rootUrl`, as bytes. Any failure is
	 * rethrown as a plain `Exception` carrying only the message, which `run` shows as `message`.
	 */
	private static byte[] readFile(String path) throws Exception
	{
		FileConnection f = null;
		InputStream in = null;
		ByteArrayOutputStream bos = null;
		
		try
		{
			f =
				(FileConnection) Connector.open(
					rootUrl + path,
					Connector.READ);

			// Files larger than 150 KB are refused
			if ((int) f.fileSize() > 153600)
				throw new Exception(GraphicsUtil.getLocalizedString(121));
			
			in = f.openInputStream();

			bos = new ByteArrayOutputStream();
			int ch;
			while ((ch = in.read()) != -1)
				bos.write(ch);
				
			return bos.toByteArray();
		}
		catch (Exception ex)
		{
			// Wrapping keeps the size-limit text as the message that ends up on screen.
			throw new Exception(ex.getMessage());
		}
		finally
		{
			if (f != null)
			{
				try
				{
					f.close();
				}
				catch (Exception ex)
				{
				}
			}
			
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
			
			try
			{
				bos.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	
	
	private void drawTitle(Graphics g, String s)
	{
		// One interpolated colour per pixel row, so the title bar is a vertical gradient exactly
		// `lineHeight` tall.
		gradientColors = GraphicsUtil.interpolateColors(GraphicsUtil.getResourceInt(62), GraphicsUtil.getResourceInt(63), lineHeight);
		for (int i = 0; i < lineHeight; i++) 
		{
			g.setColor(gradientColors[i]);
			g.drawLine(0, i, MainCanvas.screenWidth + 1, i);
		}
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(GraphicsUtil.getResourceInt(64));
		g.drawString(s, MainCanvas.screenWidth / 2, lineHeight / 2 - MainCanvas.textHeight(g) / 2, Graphics.TOP | Graphics.HCENTER);
	}


	public final synchronized void paint(Graphics g)
	{
		GraphicsUtil.drawFrameBackground(g, 0, 0, 2, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setClip(2, 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - 4);
		g.setColor(GraphicsUtil.getResourceInt(47));
		
		// An empty list in mode 0 draws only the frame, with no title.
		if (mode == 0 && entries.size() > 0)
		{
			// The selected entry is centred vertically. For example, with a screen height of 320
			// and `itemHeight` 20, its box spans y 150 to 170.
			int top = MainCanvas.screenHeight / 2 - itemHeight / 2;
			int y = top;

			GraphicsUtil.drawBoxFill(g, padding - 2, textWidth + 2, y, y + itemHeight, GraphicsUtil.getResourceInt(66), GraphicsUtil.getResourceInt(67), GraphicsUtil.getResourceInt(68));
			
			GraphicsUtil.drawIconFromSheet(g, ((FileEntry) entries.elementAt(selected)).type, padding, MainCanvas.screenHeight / 2 - 6, Graphics.TOP | Graphics.LEFT);
			g.setFont(MainCanvas.selectedFont);
			g.setColor(GraphicsUtil.getResourceInt(65));
			// Names start 12 pixels past twice the padding, clear of the icon drawn at `padding`,
			// and are truncated to the remaining width.
			g.drawString(
				MainCanvas.truncateText(
					((FileEntry) entries.elementAt(selected)).name,
					textWidth - padding * 2 - 12, g),
				padding * 2 + 12,
				MainCanvas.screenHeight / 2 - g.getFont().getHeight() / 2,
				Graphics.TOP | Graphics.LEFT);
			
			g.setFont(MainCanvas.fontSource.getFont());
			
			if (selected > 0)
			{
				// Earlier entries stack upward one `lineHeight` at a time. Drawing stops once y
				// reaches the title bar.
				for (int i = selected - 1; i >= 0; i--)
				{
					y -= lineHeight;
					GraphicsUtil.drawIconFromSheet(g, ((FileEntry) entries.elementAt(i)).type, padding, y, Graphics.TOP | Graphics.LEFT);
					g.drawString(
						MainCanvas.truncateText((
							(FileEntry) entries
								.elementAt(i))
								.name, textWidth - padding * 2 - 12, g),
						padding * 2 + 12,
						y,
						Graphics.TOP | Graphics.LEFT);
					// Stops the upward list once it reaches the title bar; the up arrow after the
					// loop shows that more entries lie above.
					if (y <= lineHeight)
						break;
				}
				
				GraphicsUtil.drawStatusIcon(g, MainCanvas.screenWidth - lineHeight / 2 - padding, top - 4);
			}
	
			
			y = MainCanvas.screenHeight / 2 + itemHeight / 2;

			if (selected < entries.size() - 1)
			{
				for (int i = selected + 1; i < entries.size(); i++)
				{
					GraphicsUtil.drawIconFromSheet(g, ((FileEntry) entries.elementAt(i)).type, padding, y, Graphics.TOP | Graphics.LEFT);
					g.drawString(
						MainCanvas.truncateText((
							(FileEntry) entries
								.elementAt(i))
								.name, textWidth - padding * 2 - 12, g),
						padding * 2 + 12,
						y,
						Graphics.TOP | Graphics.LEFT);
					// Stops the downward list once it reaches the bottom `lineHeight` of the
					// screen.
					if (y >= MainCanvas.screenHeight - lineHeight)
						break;
					
					y += lineHeight;
				}
				
				GraphicsUtil.drawStatusIconAlt(g, MainCanvas.screenWidth - lineHeight / 2 - padding, MainCanvas.screenHeight / 2 + itemHeight / 2 + 4);
			}

			drawTitle(g, GraphicsUtil.getLocalizedString(270));
		}
		else if (mode == 1)
		{
			if (imageData != null)
			{
				// The image starts below the title bar and is shifted by the scroll offsets. The
				// title is drawn afterwards, so it covers any part scrolled up under it.
				g.drawImage(
					image,
					-scrollX,
					lineHeight - scrollY,
					Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(GraphicsUtil.getResourceInt(48));
				g.drawString(
					message,
					MainCanvas.screenWidth / 2,
					MainCanvas.screenHeight / 2 - (g.getFont().getHeight() + 4) / 2,
					Graphics.TOP | Graphics.HCENTER);
			}
			drawTitle(g, GraphicsUtil.getLocalizedString(275));
			
			if (imageData != null)
			{
				if (scrollY != 0)
					GraphicsUtil.drawStatusIcon(g, textWidth + lineHeight / 2, lineHeight + 4);
				
				// The visible image height is taken as the screen height minus two `lineHeight`s;
				// the down arrow shows while image rows remain below that window.
				if (scrollY + MainCanvas.screenHeight - lineHeight * 2 < image.getHeight())
					GraphicsUtil.drawStatusIconAlt(g, MainCanvas.screenWidth - lineHeight / 2, MainCanvas.screenHeight - lineHeight * 2);
				
				if (scrollX > 0)
					GraphicsUtil.drawToggleIcon(g, true, 2, MainCanvas.screenHeight - lineHeight * 2 + 6);
				
				if (scrollX + textWidth < image.getWidth())
					GraphicsUtil.drawToggleIconAlt(g, true, textWidth, MainCanvas.screenHeight - lineHeight * 2 + 6);
			}
		}

		GraphicsUtil.drawCornerMarks(g, 0, headerHeight, 2, MainCanvas.screenWidth, MainCanvas.screenHeight - headerHeight);
	}


	public final void moveDown()
	{
		synchronized (this)
		{
			if (mode == 0)
			{
				if (selected < entries.size() - 1)
				{
					selected++;
				} 
			}
			else if (mode == 1 && image != null)
			{
				// `y` is the image row at the bottom of the visible window. The step is 20 pixels,
				// or the smaller remainder. For example, with an image 500 tall, a 320 screen and
				// `lineHeight` 20, scrolling from 200 gives y = 480 and 20 rows left, so `scrollY`
				// becomes 220; at 220, y = 500 and no further scroll happens.
				int y = scrollY + MainCanvas.screenHeight - lineHeight * 2;
				
				if (image.getHeight() > y)
				{
					if (image.getHeight() - y < 20)
						scrollY += image.getHeight() - y;
					else
						scrollY += 20;
				}
			}
		}
	}


	public final void moveUp()
	{
		synchronized (this)
		{
			if (mode == 0)
			{
				if (selected > 0)
				{
					selected--;
				} 
			}
			else if (mode == 1)
			{
				if (scrollY > 0)
				{
					// Clamps to 0 so the image's top edge never moves below the title bar.
					if (scrollY > 20)
						scrollY -= 20;
					else
						scrollY = 0;
				}
			}
		}
	}


	/**
	 * Returns whether the horizontal offset changed; always false outside image mode.
	 */
	public final boolean scrollLeft()
	{
		synchronized (this)
		{
			if (mode == 1)
			{
				if (scrollX > 0)
				{
					if (scrollX > 20)
						scrollX -= 20;
					else
						scrollX = 0;
						
					return true;
				}
			}
			
			return false;
		}
	}


	public final boolean scrollRight()
	{
		synchronized (this)
		{
			if (mode == 1)
			{
				if (image != null && scrollX + textWidth < image.getWidth())
				{
					// The visible width is `textWidth`. For example, with an image 300 wide,
					// `textWidth` 220 and `scrollX` 70, only 10 columns remain, so `scrollX`
					// becomes 80.
					if (image.getWidth() - scrollX - textWidth > 20)
						scrollX += 20;
					else
						scrollX += (image.getWidth() - scrollX - textWidth);
					
					return true;
				}
			}
			
			return false;
		}
	}


	/**
	 * Turns the selected entry into a task for `run` and wakes it. The method body is synchronized
	 * because `notify` needs this object's monitor, the same one `run` waits on.
	 */
	public final void openSelected()
	{
		synchronized (this)
		{
			// With nothing listed, only an alert is shown; no task is queued.
			if (entries.size() == 0)
			{
				int id = 306;
				owner.showAlert(GraphicsUtil.getLocalizedString(id), 43, GraphicsUtil.getLocalizedString(144), MainCanvas.screenState, 1);
				owner.requestRepaint(Integer.MAX_VALUE);
				return;
			}

			int type = ((FileEntry) entries.elementAt(selected)).type;
			// 32: directory
			if (type == 32)
			{
				currentPath = ((FileEntry) entries.elementAt(selected)).path;
				pathStack.addElement(currentPath);
				task = 1;
			}
			// 36: parent directory
			else if (type == 36)
			{
				// A null parent path marks the top of a file system root, so going up shows the
				// list of roots again.
				if (((FileEntry) entries.elementAt(selected)).path == null)
				{
					task = 0;
				}
				else
				{
					// Pops the current directory; the new top becomes the directory to list. For
					// example, [A/, A/B/] becomes [A/], and `currentPath` becomes A/.
					pathStack.removeElementAt(pathStack.size() - 1);
					currentPath = pathStack.elementAt(pathStack.size() - 1).toString();
					task = 1;
				}
			}
			// 33: image file
			else if (type == 33)
			{
				CalraRel.out.println("here0");
				mode = 1;
				task = 2;
				currentPath = ((FileEntry) entries.elementAt(selected)).path;
				CalraRel.out.println("here01");
			}

			// Other entry types leave `task` unchanged, so the wake-up only causes a repaint.
			try
			{
				notify();
			}
			catch (Exception ex){}
		}
	}


	/**
	 * Work loop that never exits. Each pass either performs one pending task or waits up to 30
	 * seconds for `notify`. Every pass ends with a repaint request, including a wait that times
	 * out.
	 */
	public final void run()
	{
		for (;;)
		{
			if (task == 0)
			{
				// Listing the roots starts navigation afresh, so the stored path history is
				// discarded.
				pathStack.removeAllElements();
				get();
				task = -1;
			}
			else if (task == 1)
			{
				get(currentPath);
				task = -1;
			}
			else if (task == 2)
			{
				try
				{
					byte[] data = readFile(currentPath);
					image = Image.createImage(data, 0, data.length);
					imageData = data;
				}
				catch (Exception ex)
				{
					imageData = null;
					message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				}
				CalraRel.out.println("here4");
				task = -1;
				// Each newly opened image starts at its top-left corner.
				scrollY = 0;
				scrollX = 0;
			}
			else
			{
				synchronized (this)
				{
					try
					{
						if (task == -1)
							wait(30000L);
					}
					catch (Exception ex)
					{
					}
				}
			}

			owner.requestRepaint(Integer.MAX_VALUE);
		}
	}


	/**
	 * Lists one directory into `entries`, after the "..." entry. The first entered directory gets
	 * a null-path "..." (`pathStack` holds one element); deeper ones carry the current path, used
	 * only to tell them apart. On failure an alert shows and the previous entries stay, but
	 * `selected` is already 0.
	 */
	private void get(String path)
	{
		selected = 0;
		
		Connection c = null;
		try
		{
			c = (javax.microedition.io.Connection) Connector.open (rootUrl + path, Connector.READ);
			Enumeration list = ((FileConnection) c).list();

			Vector found = new Vector();
			if (pathStack.size() == 1)
				found.addElement(new FileEntry(36, 0, null, "..."));
			else
				found.addElement(new FileEntry(36, 0, pathStack.elementAt(pathStack.size() - 1).toString(), "..."));
			
			// 32: directory, 34: audio, 33: image, 36: parent, 35: other
			while (list.hasMoreElements())
			{
				// Types come from the lowercased suffix. For example, "photos/" is 32, "Song.MP3"
				// is 34 and "a.JPG" is 33. The stored path is the directory path plus the name,
				// such as "E:/" + "photos/" giving "E:/photos/".
				String aFile = (String) list.nextElement();
				String lowerCase = aFile.toLowerCase();

				found.addElement(
					new FileEntry((lowerCase.endsWith("/") ? 32 :
						lowerCase.endsWith(".mp3") ?
						34 :
						(lowerCase.endsWith(".gif") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png")) ?
						33 : lowerCase.endsWith("...") ? 36 : 35), 0, path + aFile, aFile));
			}
			synchronized (this)
			{
				entries = found;
			}
		}
		catch (Exception ex)
		{
			owner.showAlert(ex.toString(), MainCanvas.errorAlertType, GraphicsUtil.getLocalizedString(113), MainCanvas.screenState, 2);
			// A directory entered from the shown list is taken off the stack again.
			for (int i = 0; i < entries.size(); i++)
			{
				if (path.equals(((FileEntry) entries.elementAt(i)).path))
				{
					pathStack.removeElementAt(pathStack.size() - 1);
					break;
				}
			}
		}
		finally
		{
			try
			{
				if (c != null)
					c.close();
			}
			catch (Exception ex)
			{}
		}
	}

	
	/**
	 * Replaces `entries` with the file system roots, each as a directory entry whose path is its
	 * root name. Names of 5 characters or more are skipped. A security refusal and other failures
	 * show different alert texts.
	 */
	private void get()
	{
		try
		{
			Enumeration list = FileSystemRegistry.listRoots();

			Vector found = new Vector();

			while (list.hasMoreElements())
			{
				String aFile = (String) list.nextElement();


				if (aFile.length() < 5)
					found.addElement(new FileEntry(32, 0, aFile, aFile));
			}
			synchronized (this)
			{
				selected = 0;
				entries = found;
			}
		}
		catch (SecurityException ex)
		{
			owner.showAlert(
				GraphicsUtil.getLocalizedString(26),
				MainCanvas.errorAlertType,
				GraphicsUtil.getLocalizedString(113),
				MainCanvas.screenState,
				2);
		}
		catch (Exception ex)
		{
			owner.showAlert(GraphicsUtil.getLocalizedString(306), MainCanvas.errorAlertType, GraphicsUtil.getLocalizedString(113), MainCanvas.screenState, 2);
		}
	}


	/**
	 * Repeats the static initializer's work, restoring `rootUrl` after
	 * `staticSuperCleaningRoutine` has cleared it.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("gg");
		rootUrl = "file:///";
	}


	public static void staticSuperCleaningRoutine()
	{
		// Until `staticClinitSuperClone` runs again, paths are concatenated onto a null `rootUrl`,
		// which Java renders as "null".
		rootUrl = null;
		headerHeight = 0;
	}

}
