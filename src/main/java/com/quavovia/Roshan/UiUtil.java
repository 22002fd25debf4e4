/*
 * Static drawing and text helpers for a MIDP canvas UI. Colours, anchors and images are read from
 * MainCanvas.resources by numeric id through getResourceSize and loadImage, and loadImage keeps
 * six decoded images in static fields so repeated paints reuse them. The frame, bevel, tile and
 * icon routines paint straight into the given Graphics and leave its clip and colour changed for
 * the caller. getNthWord shares lastSpaceIndex between calls, so a call for word n above 1 must
 * directly follow the call for word n-1 on the same string.
 */
package com.quavovia.Roshan;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class UiUtil {
	// position of the space found by the last getNthWord call
	private static int lastSpaceIndex;

	/**
	 * Icon sheet loaded on first drawIcon and dropped by clearImageCache, so the next drawIcon
	 * reloads it.
	 */
	private static Image iconImage = null;

	static {
		CalraRel.classLoaded("com.quavovia.Roshan.bd");
		lastSpaceIndex = -1;
	}

	/**
	 * Inputs 0 to 5 map to fixed resource ids, and any other value falls back to the same id as 2;
	 * the result is the int stored under that id, or 0 if it is absent.
	 */
	public static int iconIdFor(int h) {
		switch (h) {
		case 0:
			return getResourceSize(114);

		case 1:
			return getResourceSize(117);

		case 2:
			return getResourceSize(118);

		case 3:
			return getResourceSize(115);

		case 4:
			return getResourceSize(116);

		case 5:
			return getResourceSize(119);

		}
		return getResourceSize(118);
	}

	/**
	 * Only the first "%s" is replaced: "a %s b %s" with "x" gives "a x b %s". A null placeholder
	 * returns str untouched, and a null str throws.
	 */
	public static String fillPlaceholder(String str, String placeholder) {
		if (placeholder == null)
			return str;
		int r = 0;
		if ((r = str.indexOf("%s", 0)) >= 0) {
			str = new StringBuffer(String.valueOf(str.substring(0, r)))
					.append(placeholder)
					.append(str.substring(r + 2, str.length())).toString();
		}
		return str;
	}

	/**
	 * Paints at the left edge 0, so x is not used for placement. A 2-pixel border in the colour of
	 * resource 124 surrounds an inner fill in the colour of 123, and image 126 is then either
	 * placed once or tiled.
	 */
	public static void drawFrame(Graphics gfx, int x, int y, int reserved,
			int width, int height) {
		Image image = loadImage(126);
		gfx.setClip(0, y, width, height);
		gfx.setColor(getResourceSize(124));
		gfx.fillRect(0, y, width, height);
		// Narrowing the clip to the inner area keeps the image off the border, and the clip is
		// still set when the method returns.
		gfx.setClip(2, y + 2, width - 4, height - 4);
		gfx.setColor(getResourceSize(123));
		gfx.fillRect(2, y + 2, width - 4, height - 4);
		if (image == null)
			return;

		// Resource 128 holds a Graphics anchor: 3 is HCENTER|VCENTER, 24 TOP|RIGHT, 40
		// BOTTOM|RIGHT, 36 BOTTOM|LEFT and 20 TOP|LEFT. Any other value draws no image.
		if (getResourceSize(127) == 0) {
			switch (getResourceSize(128)) {
			case 3:
				// Centring the image on a point half its size inside the corner puts its top-left
				// at (2, y+2).
				gfx.drawImage(image, 2 + (image.getWidth() / 2), y + 2
						+ (image.getHeight() / 2), getResourceSize(128));
				return;

			case 24:
				gfx.drawImage(image, 0 + width - 2, y + 2, getResourceSize(128));
				return;

			case 40:
				gfx.drawImage(image, 0 + width - 2, y + height - 2,
						getResourceSize(128));
				return;

			case 36:
				gfx.drawImage(image, 2, y + height - 2, getResourceSize(128));
				return;

			case 20:
				gfx.drawImage(image, 2, y + 2, getResourceSize(128));
				return;
			}
			return;
		}
		try {
			int row = 0;

			// tile the image row by row until the inner area is covered
			for (int col = 0; col < 100; col++) {
				gfx.drawImage(image, 2 + (col * image.getWidth()), y + 2
						+ (row * image.getHeight()), 20);
				// Once a column starts past the inner width, col is set to -1 and the loop's
				// increment moves it back to 0 on the next row. For a 10-pixel image and width 30,
				// columns land at x 2, 12, 22 and 32, and the clip hides the last one.
				if ((col * image.getWidth()) > width - 4) {
					col = -1;
					++row;
				}
				if ((row * image.getHeight()) > height - 4) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets four single pixels to the border colour at the inner corners: (2, y+2), (2, y+h-3),
	 * (r-3, y+2) and (r-3, y+h-3). This cuts the corners off the inner fill.
	 */
	public static void drawCornerDots(Graphics gfx, int x, int y, int reserved, int r, int h) {
		gfx.setColor(getResourceSize(124));
		gfx.drawLine(2, y + 2, 2, y + 2);
		gfx.drawLine(2, y + h - 4 + 1, 2, y + h - 4 + 1);
		gfx.drawLine(r + 0 - 4 + 1, y + 2, r + 0 - 4 + 1, y + 2);
		gfx.drawLine(r + 0 - 4 + 1, y + h - 4 + 1, r + 0 - 4 + 1, y + h - 4 + 1);
	}

	/**
	 * Works like drawFrame, but the inner colour comes from the caller. The image is drawn once,
	 * optionally scaled, and the corner dots from drawCornerDots are painted last so they sit on
	 * top of it.
	 */
	public static void drawImageFrame(Graphics gfx, int x, int y, int reserved, int r, int h,
			Image image, int color, boolean scale) {
		gfx.setClip(0, y, r, h);
		gfx.setColor(getResourceSize(124));
		gfx.fillRect(0, y, r, h);
		gfx.setClip(2, y + 2, r - 4, h - 4);
		gfx.setColor(color);
		gfx.fillRect(2, y + 2, r - 4, h - 4);
		if (image != null) {
			if (scale) {
				// Here sw is the number of destination rows (inner height) and sh the number of
				// destination columns (inner width). srcOff is the scanline length of the source
				// pixel buffer.
				int sw = h - 4;
				int sh = r - 4;
				Image image2 = image;
				int srcOff = image.getWidth();
				int dstW = image2.getWidth();
				int dstH = image2.getHeight();
				int[] rgb = new int[dstW * dstH];
				image2.getRGB(rgb, 0, srcOff, 0, 0, dstW, dstH);

				// nearest-neighbour scaling to the inner area
				int[] drgb = new int[sw * sh];
				for (int i = 0; i < sw; i++) {
					int dwo = i * sh;
					// Destination row i reads source row i*dstH/sw. Mapping a 24x24 image into a
					// 12x12 area, row 5 reads source row 10 and column 3 reads source column 6.
					int swo = (int) (i * dstH / sw) * srcOff;
					for (int j = 0; j < sh; j++) {
						drgb[dwo + j] = rgb[swo + (int) (j * dstW / sh)];
					}
				}
				// The scaled image has no alpha and is placed using offsets computed from the
				// scaled image's size.
				image2 = Image.createRGBImage(drgb, sh, sw, false);
				gfx.drawImage(image2, 2 + (image2.getWidth() / 2), y + 2
						+ (image2.getHeight() / 2), 3);
			} else {
				gfx.drawImage(image, 2 + (image.getWidth() / 2), y + 2
						+ (image.getHeight() / 2), 3);
			}
		}
		gfx.setColor(getResourceSize(124));
		gfx.drawLine(2, y + 2, 2, y + 2);
		gfx.drawLine(2, y + h - 4 + 1, 2, y + h - 4 + 1);
		gfx.drawLine(r + 0 - 4 + 1, y + 2, r + 0 - 4 + 1, y + 2);
		gfx.drawLine(r + 0 - 4 + 1, y + h - 4 + 1, r + 0 - 4 + 1, y + h - 4 + 1);
	}

	// icons are 12x12 cells in a sheet four cells high
	public static void drawIcon(Graphics gfx, int icon, int x, int y,
			int anchor) {
		if (iconImage == null)
			iconImage = loadImage(129);
		// The icon number splits into column icon/4 and row icon%4, so icon 69 is read from (204,
		// 12). The region is always drawn with TOP|LEFT (20), whatever anchor is passed.
		gfx.drawRegion(iconImage, (icon / 4) * 12, (icon % 4) * 12, 12, 12, 0, x,
				y, 20);
	}

	public static void drawPrevIcon(Graphics gfx, int x, int y) {
		drawIcon(gfx, 68, x, y, 20);
	}

	public static void drawNextIcon(Graphics gfx, int x, int y) {
		drawIcon(gfx, 69, x, y, 20);
	}

	public static void drawOnOffIcon(Graphics gfx, boolean flag, int x,
			int y) {
		drawIcon(gfx, flag ? 61 : 60, x, y, 20);
	}

	public static void drawSelectIcon(Graphics gfx, boolean flag, int x,
			int y) {
		drawIcon(gfx, flag ? 63 : 62, x, y, 20);
	}

	/**
	 * Tiles image 130 on a fixed 6-pixel grid starting at (x, y), whatever the image's real size.
	 * No clip is set, so up to one extra cell beyond width and height is painted.
	 */
	public static void drawTiles(Graphics gfx, int x, int y, int width, int height) {
		Image image = loadImage(130);
		int row = 0;

		for (int col = 0; col < 100; col++) {
			gfx.drawImage(image, 0 + (col * 6) + x, 0 + (row * 6) + y, 20);
			if ((0 + (col * 6)) > width) {
				col = -1;
				++row;
			}
			if ((0 + (row * 6)) > height) {
				break;
			}
		}
	}

	/**
	 * Tiles image 133 inside a clip limited to the bar. arrow 0 then puts icon 70 centred along
	 * the top, arrow 1 puts icon 71 so that its 12-pixel bottom meets the bar's bottom edge at
	 * y+height, and any other value draws no icon.
	 */
	public static void drawStripedBar(Graphics gfx, int x, int y, int width,
			int height, int arrow) {
		gfx.setClip(x, y, width, height);
		Image image = loadImage(133);
		int row = 0;
		for (int col = 0; col < 1000; col++) {
			gfx.drawImage(image, (col * image.getWidth()) + x, (row
					* image.getHeight())
					+ y, 20);
			if ((col * image.getWidth()) > width) {
				col = -1;
				++row;
			}
			if ((row * image.getHeight()) > height) {
				break;
			}
		}
		if (arrow == 0) {
			drawIcon(gfx, 70, x + (width / 2) - 6, y, 20);
		} else if (arrow == 1)
			drawIcon(gfx, 71, x + (width / 2) - 6, y
					- (12 - height), 20);
	}

	// linear ARGB gradient from one colour to another in the given number of steps
	public static final int[] gradient(int from, int to, int steps) {
		// The array is allocated before the checks, so a negative steps value throws here. A from
		// of -1 (0xFFFFFFFF) or a steps of 0 returns null.
		int[] ai = new int[steps];
		if (from == -1)
			return null;
		if (steps == 0)
			return null;
		if (steps == 1) {
			ai[0] = from;
			return ai;
		}
		// The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
		int a1 = from >>> 24;
		int r1 = (from >>> 16) & 0xff;
		int g1 = (from >>> 8) & 0xff;
		int b1 = (from >>> 0) & 0xff;
		int a2 = to >>> 24;
		int r2 = (to >>> 16) & 0xff;
		int g2 = (to >>> 8) & 0xff;
		int b2 = (to >>> 0) & 0xff;
		// per-step deltas in 8.8 fixed point
		int da = ((a2 - a1) << 8) / (steps - 1);
		int dr = ((r2 - r1) << 8) / (steps - 1);
		int dg = ((g2 - g1) << 8) / (steps - 1);
		int db = ((b2 - b1) << 8) / (steps - 1);
		int ca = a1 << 8;
		int cr = r1 << 8;
		int cg = g1 << 8;
		int cb = b1 << 8;
		ai[0] = from;
		for (int step = 1; step < steps; step++) {
			int na = ca += da;
			int nr = cr += dr;
			int ng = cg += dg;
			int nb = cb += db;
			// Each channel's integer byte is shifted back into place. From 0xFF000000 to
			// 0xFF0000FF in 3 steps, db is 32640, which gives blue 127 and then 255. Truncation of
			// the deltas can leave the last entry one unit per channel short of to.
			ai[step] = (na << 16) & 0xff000000 | (nr << 8) & 0xff0000
					| (ng) & 0xff00 | (nb >>> 8);
		}
		return ai;
	}

	/**
	 * Ceiling division for a positive divisor, so 7,3 gives 3 and 6,3 gives 2. A negative value
	 * truncates toward zero, which is also its ceiling, and a divisor of 0 throws
	 * ArithmeticException.
	 */
	public static final int divideRoundUp(int value, int divisor) {
		if ((value % divisor) > 0)
			return (value / divisor) + 1;
		else
			return value / divisor;
	}

	public static void drawFilledBevel(Graphics gfx, int left, int right, int top, int bottom,
			int fillColor, int lightColor, int darkColor) {
		gfx.setColor(fillColor);
		// The fill skips the top row, and drawBevel then paints the edges over it.
		gfx.fillRect(left, top + 1, right - left, bottom - top - 1);
		drawBevel(gfx, left, right, top, bottom, lightColor, darkColor);
	}

	/**
	 * Light colour on the left and top, dark colour on the right and bottom. Every line stops one
	 * pixel short of the corners, so the four corner pixels stay unpainted.
	 */
	public static void drawBevel(Graphics gfx, int left, int right, int top, int bottom,
			int lightColor, int darkColor) {
		gfx.setColor(lightColor);
		gfx.drawLine(left, bottom - 1, left, top + 1);
		gfx.drawLine(left + 1, top, right - 1, top);
		gfx.setColor(darkColor);
		gfx.drawLine(right, top + 1, right, bottom - 1);
		gfx.drawLine(right - 1, bottom, left + 1, bottom);
	}

	public static void drawTiledHeader(Graphics gfx, int left, int right, int top,
			int bottom) {
		// Draws two rectangles inset by 1 and 2 pixels in colour 51, then repaints the outer
		// rectangle's top edge in colour 50.
		gfx.setColor(getResourceSize(51));
		gfx.drawRect(left + 1, top + 1, right - left - 2, bottom
				- top - 2);
		gfx.drawRect(left + 2, top + 2, right - left - 4,
				bottom - top - 4);
		gfx.setColor(getResourceSize(50));
		gfx.drawLine(left + 1, top + 1, right - 1, top + 1);
	}

	public static boolean supportsFileConnection() {
		try {
			// Only the presence of the property is tested. A SecurityException or any other
			// exception counts as unsupported.
			String fc = System
					.getProperty("microedition.io.file.FileConnection.version");

			return (fc != null);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean supportsVideoCapture() {
		try {
			String vc = System.getProperty("microedition.media.version");
			if (vc == null)
				return false;
			// The MMAPI version property must exist first, and then the capture flag must be
			// exactly the lowercase string "true".
			vc = System.getProperty("supports.video.capture");
			boolean flag = "true".equals(vc == null ? "" : vc);
			return flag;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only space characters (code 32) separate words. For "a b c", n=1 gives "a"; n=2 then starts
	 * from lastSpaceIndex -1, skips "a" and returns "b"; n=3 starts from 1 and returns "c". Asking
	 * past the last word returns null.
	 */
	public static String getNthWord(String str, int n, char delimiter, boolean onlyLeft)
    {
		int pos = -1;
		int wordIndex = 1;
 
        // for n > 1 the search resumes at the space found by the previous call
        if (n > 1)
        {
            pos = lastSpaceIndex;
            wordIndex = n - 1;
        }
 
        do
        {
            // Records the position before the current word, which a later call for the next word
            // starts from.
            lastSpaceIndex = pos;
            int next = str.indexOf(32, pos + 1);
 
           if (n == wordIndex)
            {
                if (next != -1)
                    return str.substring(pos + 1, next);
                else
                    return str.substring(pos + 1, str.length());
            }
 
            if (next == -1)
                break;
 
            wordIndex = wordIndex + 1;
            pos = next;
        }
        while (true);
        return null;
    }

	/**
	 * Replaces non-overlapping matches from left to right, so ("aXbX", "X", "-") gives "a-b-". If
	 * any argument is null, str is returned as it was given.
	 */
	public static String replaceAll(String str, String str1, String str2)
    {
        String result = "";
 
        if (str != null && str1 != null && str2 != null)
        {
            String rest;
            String target;
            rest = str;
            target = str1;
            String replacement = str2;
            int index;
 
            while ((index = rest.indexOf(target)) != -1)
            {
                String head = rest.substring(0, index);
                rest = rest.substring(index + target.length());
                result = (new StringBuffer(String.valueOf(result))).append(head).append(replacement).toString();
            }
 
            return (new StringBuffer(String.valueOf(result))).append(rest).toString();
        }
 
        return str;
    }

	public static int countQuotes(String str)
    {
        int pos = 0;
        int count = 0;
 
        for (; (pos = str.indexOf("\"", pos)) != -1; count++)
        {
            // Steps past the found quote so the next search begins after it.
            pos++;
 
            if (pos == str.length())
                break;
        }
 
        return count;
    }

	public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

	public static boolean hasElements(Vector v)
    {
        return v != null && v.size() > 0;
    }

	/**
	 * Breaks text into lines no wider than lineWidth in textFont, with the first line narrower by
	 * indentSpace. Any exception, such as a null line, ends the loop and returns the lines built
	 * so far.
	 */
	public static Vector wrapText(String line, Font textFont, int lineWidth, String separator,
			int indentSpace) {
		Vector vLines = new Vector();
		int iLength = 1;
		String sLine = line;
		try {
			while (!sLine.equals("")) {
				int width = lineWidth;
				if (vLines.size() == 0) {
					width = lineWidth - indentSpace;
				}
				int nlPos = sLine.indexOf("\n");
				// A newline is honoured only if the text before it measures narrower than the line
				// width. A newline at index 0 gives iLength 0, so an empty line is added and the
				// newline is dropped below.
				if (nlPos > 0) {
					if (textFont.stringWidth(sLine.substring(0, nlPos)) >= width) {
						nlPos = -1;
					}
				}

				if (nlPos == -1) {
					// When the previous line's length is longer than what remains, the search
					// starts from the length of the rest of the text.
					if (iLength > sLine.length())
						iLength = sLine.length();
					{
						int dir = 1;
						if (textFont.stringWidth(sLine.substring(0, iLength)) > width){
							dir = -1;
						}
						
						if (iLength < sLine.length() || dir == -1) {
							// step from the previous line length to the longest prefix that fits
							while ((textFont.stringWidth(sLine.substring(0, iLength)) > width)
									|| (textFont.stringWidth(sLine.substring(0, iLength + 1)) <= width)) {
								iLength += dir;

								if (iLength == sLine.length()) {
									break;
								}
							}
						}
					}
					if (!separator.equals("")) {
						if (iLength < sLine.length()) {
							int tmp = iLength;
							// Moves the break back to just after the last character that appears
							// in separator. If none is found, the fitted length is restored.
							do {
								if (separator.indexOf(sLine.substring(
										iLength - 1, iLength)) != -1) {
									break;
								}
								iLength--;
							} while (iLength != 0);
							if (iLength == 0) {
								iLength = tmp;
							}
						}
					}
				} else {
					iLength = nlPos;
				}
				vLines.addElement(sLine.substring(0, iLength));
				if (iLength == sLine.length()) {
					sLine = "";
				} else {
					sLine = sLine.substring(iLength);
					if (sLine.substring(0, 1).equals("\n")) {
						sLine = sLine.substring(1);
					}
				}
			}
		} catch (Exception e) {
		}
		return vLines;
	}

	public static int parseColor(String color) {
		// null gives white (0xFFFFFF). Colour names are matched without regard to case. Otherwise
		// one leading "#" and one "0x" are removed and the rest is parsed as hex, so "#FF8000"
		// gives 16744448; text that is not hex throws NumberFormatException.
		if (color == null)
			return 16777215;
		String color_ = color.toLowerCase();
		if (color_.equals("black"))
			return 0;
		else if (color_.equals("blue"))
			return 255;
		else if (color_.equals("cyan"))
			return 65535;
		else if (color_.equals("gray") || color_.equals("grey"))
			return 8421504;
		else if (color_.equals("green"))
			return 65280;
		else if (color_.equals("magenta"))
			return 16711935;
		else if (color_.equals("red"))
			return 16711680;
		else if (color_.equals("white"))
			return 16777215;
		else if (color_.equals("yellow"))
			return 16776960;
		else if (color_.startsWith("#") && (color_.length() > 1))
			color_ = color_.substring(1);
		if (color_.startsWith("0x") && (color_.length() > 2))
			color_ = color_.substring(2);
		return Integer.parseInt(color_, 16);
	}

	public static String resolveUrl(String url, String base_url) {
		if (url.startsWith("http")) {
			return url;
		}
		if (url.startsWith("/")) {
			return new StringBuffer(String.valueOf(base_url)).append(
					url.substring(1, url.length())).toString();
		} else {
			return new StringBuffer(String.valueOf(base_url)).append(url)
					.toString();
		}
	}

	public static String parentUrl(String path) {
		boolean isHttps = false;
		if (path == null)
			return "";
		if (path.startsWith("http://"))
			path = path.substring(7);
		else if (path.startsWith("https://")) {
			path = path.substring(8);
			isHttps = true;
		}
		int length = path.length();
		if (length == 0) {
			return "";
		}
		int slashPos = path.lastIndexOf('/');
		String s1 = "";
		if (slashPos != -1) {
			s1 = path.substring(0, slashPos + 1);
		} else {
			s1 = (new StringBuffer(String.valueOf(path))).append("/")
					.toString();
		}
		if (isHttps) {
			return (new StringBuffer("https://")).append(s1).toString();
		} else {
			return (new StringBuffer("http://")).append(s1).toString();
		}
	}

	/**
	 * Returns the int stored under resourceId, or 0 when the id is absent. Callers use it for
	 * colours and anchors as well as sizes.
	 */
	public static int getResourceSize(int resourceId) {
		if (MainCanvas.resources.find((short) resourceId) != null)
			return MainCanvas.resources.getInt((short) resourceId);
		else
			return 0;
	}

	public static void clearImageCache() {
		iconImage = null;
		overlayImage = null;
		frameImage = null;
		bgImage = null;
		cornerImage = null;
		tileImage = null;
		stripeImage = null;
	}

	/**
	 * Returns null when the id is absent. Ids 74, 126, 130, 131, 132 and 133 are cached; all other
	 * ids are decoded again on every call.
	 */
	public static Image loadImage(int resourceId) {
		byte[] data = null;
		Image image = null;
		if (MainCanvas.resources.find((short) resourceId) == null)
			return null;
		switch (resourceId) {
		case 74:
			if (bgImage != null)
				return bgImage;
			break;

		case 131:
			if (overlayImage != null)
				return overlayImage;
			break;

		case 132:
			if (cornerImage != null)
				return cornerImage;
			break;

		case 133:
			if (stripeImage != null)
				return stripeImage;
			break;

		case 126:
			if (frameImage != null)
				return frameImage;
			break;

		case 130:
			if (tileImage != null)
				return tileImage;
			break;

		}
		data = MainCanvas.resources.getBytes((short) resourceId);
		try {
			// A decode failure is swallowed and null is cached, so the next call tries to decode
			// again.
			image = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
		}
		switch (resourceId) {
		case 130:
			tileImage = image;
			break;

		case 126:
			frameImage = image;
			break;

		case 131:
			overlayImage = image;
			break;

		case 132:
			cornerImage = image;
			break;

		case 133:
			stripeImage = image;
			break;

		case 74:
			bgImage = image;
			break;

		}
		return image;
	}

	public static String getString(int resourceString) {
		String s = null;
		// Returns null if the string table is not loaded.
		if (MainCanvas.strings != null)
			s = MainCanvas.strings.getText((short) resourceString);
		return s;
	}

	/**
	 * Repeats the static initialiser and clears every cached image.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("com.quavovia.Roshan.bd");
		lastSpaceIndex = -1;
		iconImage = null;
		overlayImage = null;
		frameImage = null;
		bgImage = null;
		cornerImage = null;
		tileImage = null;
		stripeImage = null;
	}

	public static void staticSuperCleaningRoutine() {
		// Unlike the initialiser, this leaves lastSpaceIndex at 0 rather than -1.
		lastSpaceIndex = 0;
		iconImage = null;
		overlayImage = null;
		frameImage = null;
		bgImage = null;
		cornerImage = null;
		tileImage = null;
		stripeImage = null;
	}

	/**
	 * Cache slots filled by loadImage. null means the image has not been decoded yet or decoding
	 * failed.
	 */
	private static Image bgImage;

	private static Image cornerImage;

	private static Image frameImage;

	private static Image tileImage;

	private static Image stripeImage;

	private static Image overlayImage;

}
