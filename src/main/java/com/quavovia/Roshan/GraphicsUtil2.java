/*
 * Static drawing and text helpers for a MIDP screen. Colours, layout switches and image bytes are
 * looked up by numeric id in AppResources.store: getResourceSize reads an int, and loadCachedImage
 * decodes an image and keeps some results in static fields until clearImageCache or a reset
 * routine drops them. The panel, frame and icon routines paint onto a caller's Graphics and share
 * the same two-pixel border layout. The string helpers substitute, split, wrap, parse and resolve
 * text and URLs. getNthWord keeps its scan position in a static field between calls, so words of
 * one string must be requested in order.
 */
package com.quavovia.Roshan;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class GraphicsUtil2
{
  /**
   * Reports the class to CalraRel as soon as the JVM initialises it.
   */
  static
  {
    CalraRel.classLoaded("com.quavovia.Roshan.v");
  }

	/**
	 * Index of the space before the word last returned by getNthWord, where -1 means the start of
	 * the string; read when nth > 1 and overwritten by both reset routines.
	 */
	private static int wordScanPos = -1;
  /**
   * Decoded-image cache with one field per image id, filled by loadCachedImage and emptied by
   * clearImageCache and the reset routines.
   */
  private static Image iconSheetImage = null;
  private static Image thumbImage = null;
  private static Image panelBackgroundImage = null;
  private static Image cachedImage74 = null;
  private static Image cachedImage132 = null;
  private static Image tileImage = null;
  private static Image headerTileImage = null;

  /**
   * Maps icon index 0-5 to the int stored under one of six resource ids; any other index falls
   * back to the same id as index 2.
   */
  public static int getIconResourceId(int index)
  {
    switch(index)
    {
      case 0: // '\0'
        return getResourceSize(114);
      case 1: // '\001'
        return getResourceSize(117);
      case 2: // '\002'
        return getResourceSize(118);
      case 3: // '\003'
        return getResourceSize(115);
      case 4: // '\004'
        return getResourceSize(116);
      case 5: // '\005'
        return getResourceSize(119);
      default:
        return getResourceSize(118);
    }
  }

  /**
   * Replaces only the first "%s" in sr with s, e.g. ("Hi %s!", "Bo") gives "Hi Bo!". A null s, or
   * a template without "%s", returns sr unchanged.
   */
  public static String fillPlaceholder(String sr, String s)
  {
    if(s == null) return sr;
    
    int beg = sr.indexOf("%s", 0);
    if(beg >= 0) {
    	// The text after the placeholder starts at beg + 2, skipping its two characters.
    	sr = new StringBuffer(String.valueOf(sr.substring(0, beg))).append(s).append(sr.substring(beg+2, sr.length())).toString();
    }
    return sr;
    
  }

  // Panels are always drawn from the left edge (x = 0); the x argument is not used.
  public static void drawFramedPanel(Graphics g, int x, int y, int orientation, int w, int h)
  {
    // Cached in panelBackgroundImage after the first decode; when null, only the two fills are
    // drawn.
    Image img = loadCachedImage(126);
    // Filling the whole rectangle in the border colour and then an area inset by 2 on each side
    // leaves a 2-pixel border. The clip is then narrowed to the inner area so the image cannot
    // cover that border.
    g.setClip(0, y, w, h);
    g.setColor(getResourceSize(124));
    g.fillRect(0, y, w, h);
    g.setClip(2, y + 2, w - 4, h - 4);
    g.setColor(getResourceSize(123));
    g.fillRect(2, y + 2, w - 4, h - 4);
    if(img != null)
    {
      // Resource 127 selects the mode: 0 draws the image once at a position chosen by resource
      // 128, and any other value tiles it.
      if(getResourceSize(127) == 0)
      {
        // The stored value serves both as case label and as MIDP anchor: 20 (top-left), 24
        // (top-right), 36 (bottom-left) and 40 (bottom-right) pin the image to the matching inner
        // corner. 3 centres it half an image in from the inner top-left. Any other value draws
        // nothing.
        switch(getResourceSize(128))
        {
          case 20: // '\024'
            g.drawImage(img, 2, y + 2, getResourceSize(128));
            break;

          case 40: // '('
            g.drawImage(img, w - 2, y + h - 2, getResourceSize(128));
            break;

          case 36: // '$'
            g.drawImage(img, 2, y + h - 2, getResourceSize(128));
            break;

          case 24: // '\030'
            g.drawImage(img, w - 2, y + 2, getResourceSize(128));
            break;

          case 3: // '\003'
            g.drawImage(img, 2 + img.getWidth() / 2, y + 2 + img.getHeight() / 2, getResourceSize(128));
            break;
        }
      } else
      {
        try
        {
          // Tiles row by row from the inner top-left. Once a tile's left edge passes w - 4, col
          // restarts at 0 (set to -1 before the increment) and row advances. The loop stops before
          // a row that would start below h - 4, and because col is reset, the 100 bound only caps
          // a single row.
          int row = 0;
          for(int col = 0; col < 100; col++)
          {
            g.drawImage(img, 2 + col * img.getWidth(), y + 2 + row * img.getHeight(), 20);
            if(col * img.getWidth() > w - 4)
            {
              col = -1;
              row++;
            }
            if(row * img.getHeight() > h - 4)
              break;
          }

        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Paints single pixels in the border colour at the four inner corners of a panel drawn with the
   * same y, w and h, rounding off the inner area. For example, y = 10, h = 30 and w = 100 give
   * (2,12), (2,37), (97,12) and (97,37).
   */
  public static void drawFrameCorners(Graphics g, int x, int y, int orientation, int w, int h)
  {
    g.setColor(getResourceSize(124));
    g.drawLine(2, y + 2, 2, y + 2);
    g.drawLine(2, (y + h) - 4 + 1, 2, (y + h) - 4 + 1);
    g.drawLine((w - 4) + 1, y + 2, (w - 4) + 1, y + 2);
    g.drawLine((w - 4) + 1, (y + h) - 4 + 1, (w - 4) + 1, (y + h) - 4 + 1);
  }

  /**
   * Draws the same frame as drawFramedPanel, but with a caller-chosen inner colour and image. The
   * image is either drawn as-is, centred half its size in from the inner top-left, or first
   * rescaled to exactly the inner size. The method ends by rounding the inner corners as
   * drawFrameCorners does.
   */
  public static void drawImagePanel(Graphics g, int x, int y, int orientation, int w, int h, Image img, int innerFillColor, boolean stretchImage)
  {
    g.setClip(0, y, w, h);
    g.setColor(getResourceSize(124));
    g.fillRect(0, y, w, h);
    g.setClip(2, y + 2, w - 4, h - 4);
    g.setColor(innerFillColor);
    g.fillRect(2, y + 2, w - 4, h - 4);
    if(img != null)
      if(stretchImage)
    	  {
          // nearest-neighbour scaling of the image to the inner panel size
          int scaledHeight = h - 4;
          int scaledWidth = w - 4;
          Image clone = img;

          Image image = clone;
          // Pixels are read into a packed array whose row stride equals the source width.
          int scanLength = image.getWidth();
          int srcWidth = image.getWidth();
          int srcHeight = image.getHeight();
          int srcSize = srcWidth * srcHeight;
          int srcPixels[] = new int[srcSize];
          image.getRGB(srcPixels, 0, scanLength, 0, 0, srcWidth, srcHeight);
          int dstSize = scaledWidth * scaledHeight;
          int dstPixels[] = new int[dstSize];
          for(int row = 0; row < scaledHeight; row++)
          {
            int dstRowStart = row * scaledWidth;
            // Integer division repeats or skips source rows. For example, a 10-row source
            // stretched to 20 rows maps row 7 to 70 / 20 = 3. Multiplying before dividing keeps
            // the result below srcHeight.
            int srcRowStart = (row * srcHeight / scaledHeight) * scanLength;
            for(int col = 0; col < scaledWidth; col++)
            {
              // Applies the same mapping horizontally; since col < scaledWidth, srcCol always
              // stays below srcWidth.
              int srcCol = (col * srcWidth) / scaledWidth;
              int srcIndex = srcRowStart + srcCol;
              dstPixels[dstRowStart + col] = srcPixels[srcIndex];
            }

          }

          // With processAlpha false, the new image is fully opaque whatever alpha the copied
          // pixels carried.
          clone = Image.createRGBImage(dstPixels, scaledWidth, scaledHeight, false);
          image = clone;
      	  int anchor = 3;
          g.drawImage(image, 2 + scaledWidth / 2, y + 2 + scaledHeight / 2, anchor);
    	  }

        else
        {
          g.drawImage(img, 2 + img.getWidth() / 2, y + 2 + img.getHeight() / 2, 3);
        }
    g.setColor(getResourceSize(124));
    g.drawLine(2, y + 2, 2, y + 2);
    g.drawLine(2, (y + h) - 4 + 1, 2, (y + h) - 4 + 1);
    g.drawLine((w - 4) + 1, y + 2, (w - 4) + 1, y + 2);
    g.drawLine((w - 4) + 1, (y + h) - 4 + 1, (w - 4) + 1, (y + h) - 4 + 1);
  }

  /**
   * Cuts a 12x12 cell from a sheet laid out column by column, 4 icons per column. Index 70, for
   * example, gives srcX = 17 * 12 = 204 and srcY = 2 * 12 = 24.
   */
  public static void drawIconFromSheet(Graphics g, int iconIndex, int x, int y, int orientation)
  {
    // Only a non-null sheet is kept, so a missing sheet is looked up again on every call.
    if(iconSheetImage == null) iconSheetImage = loadCachedImage(129);

    int srcX = iconIndex / 4 * 12;
    int srcY = iconIndex % 4 * 12;
    int iconWidth = 12;
    int iconHeight = 12;
    int anchor = 20;
    g.drawRegion(iconSheetImage, srcX, srcY, iconWidth, iconHeight, 0, x, y, anchor);
  }

  public static void drawArrowUpIcon(Graphics g, int x, int y)
  {
    drawIconFromSheet(g, 68, x, y, 20);
  }

  public static void drawArrowDownIcon(Graphics g, int x, int y)
  {
    drawIconFromSheet(g, 69, x, y, 20);
  }

  /**
   * Draws cell 61 when toggle is true and 60 otherwise; drawAltToggleIcon uses 63 and 62 the same
   * way.
   */
  public static void drawToggleIcon(Graphics g, boolean toggle, int x, int y)
  {
    drawIconFromSheet(g, toggle ? 61 : 60, x, y, 20);
  }

  public static void drawAltToggleIcon(Graphics g, boolean toggle, int x, int y)
  {
    drawIconFromSheet(g, toggle ? 63 : 62, x, y, 20);
  }

  /**
   * Tiles the image stored under id 130 from (x, y) in fixed 6-pixel steps, whatever its real
   * size, restarting the column as drawFramedPanel does. No clip is set, so the last column and
   * row extend past w and h.
   */
  public static void drawTiledBackground(Graphics g, int x, int y, int w, int h)
  {
    Image img = loadCachedImage(130);
    int y1 = 0;
    for(int x1 = 0; x1 < 100; x1++)
    {
      g.drawImage(img, x1 * 6 + x, y1 * 6 + y, 20);
      if(x1 * 6 > w)
      {
        x1 = -1;
        y1++;
      }
      if(y1 * 6 > h)
        break;
    }

  }

  /**
   * Clips to the strip and tiles the image under id 133 at its own size, then centres a 12-pixel
   * icon horizontally. stripSelect 0 puts cell 70 at the top edge. With 1, cell 71's bottom sits
   * at y + h (h = 8 puts its top at y - 4). Other values draw no icon.
   */
  public static void drawTiledHeaderIcon(Graphics g, int x, int y, int w, int h, int stripSelect)
  {
    g.setClip(x, y, w, h);
    Image img = loadCachedImage(133);
    int y1 = 0;
    for(int x1 = 0; x1 < 1000; x1++)
    {
      g.drawImage(img, x1 * img.getWidth() + x, y1 * img.getHeight() + y, 20);
      if(x1 * img.getWidth() > w)
      {
        x1 = -1;
        y1++;
      }
      if(y1 * img.getHeight() > h)
        break;
    }

    if(stripSelect == 0)
      drawIconFromSheet(g, 70, (x + w / 2) - 6, y, 20);
    else
    if(stripSelect == 1)
      drawIconFromSheet(g, 71, (x + w / 2) - 6, y - (12 - h), 20);
  }

  /**
   * Returns nrColors ARGB values from color1 towards color2, stepping each channel in fixed point
   * with 8 fraction bits; colors[0] is exactly color1. For red from 0 to 255 over 3 colours, the
   * increment is (255 << 8) / 2 = 32640, giving red values 0, 127 and 255. A color1 of -1 or a
   * count of 0 gives null.
   */
  public static final int[] interpolateColors(int color1, int color2, int nrColors)
  {
    int colors[] = new int[nrColors];
    if(color1 == -1)
      return null;
    if(nrColors == 0)
      return null;
    if(nrColors == 1)
    {
      colors[0] = color1;
      return colors;
    }
    int alpha1 = color1 >>> 24;
    int red1 = color1 >>> 16 & 0xff;
    int green1 = color1 >>> 8 & 0xff;
    int blue1 = color1 & 0xff;
    int alpha2 = color2 >>> 24;
    int red2 = color2 >>> 16 & 0xff;
    int green2 = color2 >>> 8 & 0xff;
    int blue2 = color2 & 0xff;
    int alphaIncrement = (alpha2 - alpha1 << 8) / (nrColors - 1);
    int redIncrement = (red2 - red1 << 8) / (nrColors - 1);
    int greenIncrement = (green2 - green1 << 8) / (nrColors - 1);
    int blueIncrement = (blue2 - blue1 << 8) / (nrColors - 1);
    int alphaAccum = alpha1 << 8;
    int redAccum = red1 << 8;
    int greenAccum = green1 << 8;
    int blueAccum = blue1 << 8;
    colors[0] = color1;
    for(int i = 1; i < nrColors; i++)
    {
      alphaAccum += alphaIncrement;
      redAccum += redIncrement;
      greenAccum += greenIncrement;
      blueAccum += blueIncrement;
      // Moves each accumulator's integer bits into place: alpha from bits 8-15 to 24-31, red to
      // 16-23, green already at 8-15, and blue down to 0-7.
      int color = (0xff000000 & alphaAccum << 16) | (0xff0000 & redAccum << 8) | (0xff00 & greenAccum) | blueAccum >>> 8;
      colors[i] = color;
    }

    return colors;
  }

  /**
   * Divides and rounds up when the remainder is positive, so ceilDiv(7, 2) = 4 and ceilDiv(6, 2) =
   * 3. A negative number takes the plain division, which Java rounds toward zero. A divisor of 0
   * throws ArithmeticException.
   */
  public static final int ceilDiv(int number, int divisor)
  {
    if(number % divisor > 0)
      return number / divisor + 1;
    else
      return number / divisor;
  }

  /**
   * Arguments are edge coordinates, not sizes. The fill covers x1..x2-1 and y1+1..y2-1, and the
   * border lines then cover the top row and the right and bottom edges.
   */
  public static void fillBorderRect(Graphics g, int x1, int x2, int y1, int y2, int innerFillColor, int topLeftBorderColor, int bottomRightBorderColor)
  {
    g.setColor(innerFillColor);
    g.fillRect(x1, y1 + 1, x2 - x1, y2 - y1 - 1);
    drawBorderLines(g, x1, x2, y1, y2, topLeftBorderColor, bottomRightBorderColor);
  }

  /**
   * Draws the top and left edges in one colour and the bottom and right in another. The four
   * corner pixels are never drawn, which gives a slightly rounded look.
   */
  public static void drawBorderLines(Graphics g, int x1, int x2, int y1, int y2, int topLeftBorderColor, int bottomRightBorderColor)
  {
    g.setColor(topLeftBorderColor);
    g.drawLine(x1, y2 - 1, x1, y1 + 1);
    g.drawLine(x1 + 1, y1, x2 - 1, y1);
    g.setColor(bottomRightBorderColor);
    g.drawLine(x2, y1 + 1, x2, y2 - 1);
    g.drawLine(x2 - 1, y2, x1 + 1, y2);
  }

  /**
   * Draws two nested outlines inset 1 and 2 pixels, in the colour under id 51, then redraws the
   * outer top line in the colour under id 50.
   */
  public static void drawRectFrame(Graphics g, int x1, int x2, int y1, int y2)
  {
    g.setColor(getResourceSize(51));
    g.drawRect(x1 + 1, y1 + 1, (x2 - x1) - 2, (y2 - y1) - 2);
    g.drawRect(x1 + 2, y1 + 2, (x2 - x1) - 4, (y2 - y1) - 4);
    g.setColor(getResourceSize(50));
    g.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
  }

  /**
   * Support is judged only by whether the JSR-75 FileConnection version property is set; any
   * exception from the lookup counts as unsupported.
   */
  public static boolean supportsFileConnection()
  {
    try {
      return System.getProperty("microedition.io.file.FileConnection.version") != null;
    } catch (Exception e) {}

    return false;
  }

  /**
   * A media API version must be present and the capture property must be exactly "true"
   * (case-sensitive); any exception counts as unsupported.
   */
  public static boolean supportsVideoCapture()
  {
    try
    {
      if(System.getProperty("microedition.media.version") == null) return false;
      String sVideoCapSupport = System.getProperty("supports.video.capture") == null ? "" : System.getProperty("supports.video.capture");
      return "true".equals(sVideoCapSupport);
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
  // For nth > 1 the scan resumes from the position stored by the previous call.
  public static String getNthWord(String s, int nth, char separator, boolean reuse)
  {
    // Splits on ' ' only. On "a b c", nth 1 returns "a" and leaves wordScanPos at -1. nth 2 then
    // starts from -1 with soFar 1, steps to the space at index 1, stores it and returns "b". Once
    // the string runs out before the nth word, the result is null.
    int p0 = -1;
    int soFar = 1;
    if(nth > 1)
    {
      p0 = wordScanPos;
      soFar = nth - 1;
    }
    do
    {
      wordScanPos = p0;
      int p1 = s.indexOf(' ', p0 + 1);
      if(nth == soFar)
        if(p1 != -1)
          return s.substring(p0 + 1, p1);
        else
          return s.substring(p0 + 1, s.length());
      if(p1 == -1)
        return null;
      soFar++;
      p0 = p1;
    } while(true);
  }

  /**
   * Cuts s after each match, so inserted text is never rescanned and matches don't overlap:
   * ("aaa", "aa", "b") gives "ba". A null argument returns s unchanged.
   */
  public static String replaceAll(String s, String toReplace, String withStr)
  {
    if(s == null || toReplace == null || withStr == null) return s;
    
    int index = 0;
    int i = 0;
    String result = "";
    do {
        index = s.indexOf(toReplace);
        if(index != -1) {
            String beg = s.substring(0, index);
            s = s.substring(index + toReplace.length());
            result = new StringBuffer(String.valueOf(result)).append(beg).append(withStr).toString();
        } else {
            return new StringBuffer(String.valueOf(result)).append(s).toString();
        }
    } while(true);
  }

  /**
   * Counts every '"' in s by resuming the search one past each hit.
   */
  public static int countQuotes(String s)
  {

    int soFar = 0;
    int index = 0;
    while((index = s.indexOf("\"", index)) != -1) {
      soFar++;
      if(index + 1 == s.length()) break;
      index++;
    }
    return soFar;
  }

  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(Vector v)
  {
    return v != null && v.size() > 0;
  }

  /**
   * Splits str into lines that fit width pixels in font f; the first line's limit is width -
   * indent1Chars. A line ends at a newline if the text before it fits, otherwise at the longest
   * prefix that fits. If breakChars is non-empty, the cut moves back to just after the nearest
   * break character, unless the line has none. Any exception ends wrapping and returns the lines
   * gathered so far.
   */
  public static Vector wrapText(String str, Font f, int width, String breakChars, int indent1Chars)
  {
    Vector lines = new Vector();
    int lastIndex = 1;
    try
    {
    	String subLine = ""; 
      while(!str.equals(""))  {
    		subLine =str;
    	  int lineWidth = (lines.size() != 0 ? width : width - indent1Chars);
         int idx = subLine.indexOf("\n");
        if(idx > 0)
        {
          String truncatedSubLine = subLine.substring(0, idx);
          if(f.stringWidth(truncatedSubLine) >= lineWidth)
            idx = -1;
        }
        if(idx == -1)
        {
          if(lastIndex > subLine.length() && f.stringWidth(subLine) <= lineWidth) {
            idx = subLine.length();
          } else {
            idx = Math.min(lastIndex, subLine.length());
            // Starts from the previous line's length and steps +1 while the prefix fits, or -1
            // when it is already too wide. It stops at the first idx whose prefix fits but whose
            // next character would overflow.
            int step = f.stringWidth(subLine.substring(0, idx)) <= lineWidth ? 1 : -1;
            if(idx < subLine.length() || step == -1)
            {
              do
              {
                if(f.stringWidth(subLine.substring(0, idx)) <= lineWidth && 
                		f.stringWidth(subLine.substring(0, idx + 1)) > lineWidth)
                  break;
                idx += step;
              } while(idx != subLine.length());
            }
          }
          if(!breakChars.equals(""))
          {
            int origIdx = idx;
            // Keeps the break character at the end of this line: "ab cd" cut at 4 with breakChars
            // " " moves back to 3, giving "ab " and "cd".
            if(idx < subLine.length())
              do
              {
                String charAtIdx = subLine.substring(idx - 1, idx);
                if(breakChars.indexOf(charAtIdx) != -1)
                  break;
                idx--;
              } while(idx != 0);
            if(idx == 0)
              idx = origIdx;
          }
        }
        // Kept as the starting guess for the next line's width search.
        lastIndex = idx;
        lines.addElement(subLine.substring(0, idx));
        if(idx == subLine.length())
        {
        	 subLine = "";
        }
        else
        {
        		subLine = subLine.substring(idx);
        		// A newline that ended the line is dropped so the next line does not start with
        		// it.
        		String first = subLine.substring(0, 1);
                if(first.equals("\n")) {
                	subLine = subLine.substring(1);
                }
        }
        str = subLine;
      }
    }
    catch(Exception e) { }
    return lines;
  }

  /**
   * Returns 0xRRGGBB from one of a fixed set of names, matched case-insensitively, or from hex
   * digits after an optional '#' or '0x'. For example, "#FF8000" gives 16744448, and null gives
   * the same value as "white". Non-hex text throws NumberFormatException to the caller.
   */
  public static int parseColor(String colorName)
  {
    if(colorName == null)
      return 16777215;
    colorName = colorName.toLowerCase();
    if(colorName.equals("black"))
      return 0;
    if(colorName.equals("blue"))
      return 255;
    if(colorName.equals("cyan"))
      return 65535;
    if(colorName.equals("gray") || colorName.equals("grey"))
      return 8421504;
    if(colorName.equals("green"))
     return 65280;
    if(colorName.equals("magenta"))
      return 16711935;
    if(colorName.equals("red"))
      return 16711680;
    if(colorName.equals("white"))
      return 16777215;
    if(colorName.equals("yellow"))
      return 16776960;
    if(colorName.startsWith("#") && colorName.length() > 1)
      colorName = colorName.substring(1);
    if(colorName.startsWith("0x") && colorName.length() > 2)
      colorName = colorName.substring(2);
    
    	return Integer.parseInt(colorName, 16);

  }

  public static String resolveUrl(String url, String base)
  {
    if(url.startsWith("http"))
      return url;
    if(url.startsWith("/"))
      return new StringBuffer(String.valueOf(base)).append(url.substring(1, url.length())).toString();
    else
      return new StringBuffer(String.valueOf(base)).append(url).toString();
  }

  public static String parentUrl(String url)
  {
    if(url == null)
      return "";
    boolean isHttps = false;
    if(url.startsWith("http://"))
      url = url.substring(7);
    else
    if(url.startsWith("https://"))
    {
      url = url.substring(8);
      isHttps = true;
    }
    int length = url.length();
    if(length == 0) return "";
    int n;
    String s1;
    if((n = url.lastIndexOf('/')) == -1)
      s1 = new StringBuffer(String.valueOf(url)).append("/").toString();
    else
    	s1 = url.substring(0, n + 1);
    if(isHttps)	
    	return new StringBuffer("https://").append(s1).toString();
    else
      return new StringBuffer("http://").append(s1).toString();
  }

  /**
   * Returns 0 for an absent id, so a missing colour draws black and a missing mode acts as its 0
   * case.
   */
  public static int getResourceSize(int res)
  {
    if(AppResources.store.find((short)res) != null) {
      return AppResources.store.getInt((short)res);
    }
    return 0;
  }

  /**
   * The next loadCachedImage call decodes each image again; wordScanPos is left untouched.
   */
  public static void clearImageCache()
  {
    thumbImage = null;
    panelBackgroundImage = null;
    cachedImage74 = null;
    iconSheetImage = null;
    tileImage = null;
    cachedImage132 = null;
    headerTileImage = null;
  }

  /**
   * Ids 74, 126, 130, 131, 132 and 133 are cached in static fields, and other ids are decoded
   * every time. An absent id returns null, and a failed decode also gives null. A null is stored,
   * but the first switch returns only non-null fields, so decoding is retried on the next call.
   */
  public static Image loadCachedImage(int imageId)
  {
    Image img = null;
    if(AppResources.store.find((short)imageId) != null) {
      switch(imageId)
      {
        case 131:
          if(thumbImage != null) return thumbImage;
          break;

        case 126:
          if(panelBackgroundImage != null) return panelBackgroundImage;
          break;

        case 127:
        case 128:
        case 129:
        default:
          break;

        case 74:
          if(cachedImage74 != null) return cachedImage74;
          break;

        case 130:
          if(tileImage != null) return tileImage;
          break;

        case 132:
          if(cachedImage132 != null) return cachedImage132;
          break;

        case 133:
          if(headerTileImage != null) return headerTileImage;
          break;
      }
      byte buf[] = AppResources.store.getBytes((short)imageId);
      try
      {
        img = Image.createImage(buf, 0, buf.length);
      } catch(Exception e) {}
      switch(imageId)
      {
        case 131:
          thumbImage = img;
          return img;

        case 126:
          panelBackgroundImage = img;
          return img;

        case 127:
        case 128:
        case 129:
        default:
          return img;

        case 74:
          cachedImage74 = img;
          return img;

        case 130:
          tileImage = img;
          return img;

        case 132:
          cachedImage132 = img;
          return img;

        case 133:
              headerTileImage = img;
        return img;
      }
    } else {
        return null;
    }
  }

  /**
   * Returns null when no string table is loaded; like every lookup here, the id is cast to short.
   */
  public static String lookupString(int nameHash)
  {
    String s1 = null;
    if(AppResources.strings != null)
      s1 = AppResources.strings.getString((short)nameHash);
    return s1;
  }
  
  
	/**
	 * Restores every static field to its initial value, including wordScanPos = -1, and reports
	 * the class to CalraRel again, as the static block does.
	 */
	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded ("com.quavovia.Roshan.v");
    wordScanPos = -1;
    iconSheetImage = null;
    thumbImage = null;
    panelBackgroundImage = null;
    cachedImage74 = null;
    cachedImage132 = null;
    tileImage = null;
    headerTileImage = null;
  }

	/**
	 * Releases the cached images but sets wordScanPos to 0, so a following getNthWord call with
	 * nth > 1 resumes after index 0.
	 */
	public static void staticSuperCleaningRoutine() {
    wordScanPos = 0;
    iconSheetImage = null;
    thumbImage = null;
    panelBackgroundImage = null;
    cachedImage74 = null;
    cachedImage132 = null;
    tileImage = null;
    headerTileImage = null;
   
  }
	

}
