package com.quavovia.Roshan;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Static drawing and text helpers. Decoded images are cached in static fields until
 * clearImageCache or a reset routine drops them.
 */
public final class GraphicsUtil {
    /**
     * Index of the space before the word getWord last returned, or -1 before the first word. It is
     * shared by all callers.
     */
    private static int lastWordIndex;
    private static Image iconSheet = null, frameImage = null, backgroundImage = null, logoImage = null, panelImage = null, patternImage = null, tileImage = null;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.bl");
        lastWordIndex = -1;
    }

    /**
     * Indices 0 to 5 map to their own resource. Any other index falls back to the resource used
     * for 2.
     */
    public static int getIconCode(int index) {
        switch (index) {
            case 0:
                return getResourceInt(114);
            case 1:
                return getResourceInt(117);
            case 2:
                return getResourceInt(118);
            case 3:
                return getResourceInt(115);
            case 4:
                return getResourceInt(116);
            case 5:
                return getResourceInt(119);
            default:
                return getResourceInt(118);
        }
    }

    /**
     * Only the first "%s" is replaced. A null replacement, or a template without "%s", returns the
     * template unchanged.
     */
    public static String fillPlaceholder(String template, String replacement) {
        if (replacement == null) {
            return template;
        }
        int position = template.indexOf("%s");
        if (position < 0) {
            return template;
        }
        return String.valueOf(template.substring(0, position)) + replacement + template.substring(position + 2, template.length());
    }

    /**
     * Paints a 2-pixel border in colour 124 around an inner area in colour 123, then the optional
     * background image. The clip is left on the inner area, so callers that draw outside it must
     * reset the clip.
     */
    public static void drawFrameBackground(Graphics graphics, int x, int y, int border, int width, int height) {
        Image image = loadImage(126);
        graphics.setClip(0, y, width, height);
        graphics.setColor(getResourceInt(124));
        graphics.fillRect(0, y, width, height);
        graphics.setClip(2, y + 2, width - 4, height - 4);
        graphics.setColor(getResourceInt(123));
        graphics.fillRect(2, y + 2, width - 4, height - 4);
        if (image != null) {
            // A missing resource 127 reads as 0, so single-image mode is the default.
            if (getResourceInt(127) == 0) {
                // a single image, placed by the configured anchor
                switch (getResourceInt(128)) {
                    // Anchors are Graphics constants: 3 is HCENTER|VCENTER, 20 TOP|LEFT, 24
                    // TOP|RIGHT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT. Centring on a point half the
                    // image size in from the inner corner puts the image where 20 would. Any other
                    // anchor, including a missing resource 128, draws nothing.
                    case 3:
                        graphics.drawImage(image, 2 + (image.getWidth() / 2), y + 2 + (image.getHeight() / 2), getResourceInt(128));
                        return;
                    case 20:
                        graphics.drawImage(image, 2, y + 2, getResourceInt(128));
                        return;
                    case 24:
                        graphics.drawImage(image, (width + 0) - 2, y + 2, getResourceInt(128));
                        return;
                    case 36:
                        graphics.drawImage(image, 2, (y + height) - 2, getResourceInt(128));
                        return;
                    case 40:
                        graphics.drawImage(image, (width + 0) - 2, (y + height) - 2, getResourceInt(128));
                        return;
                    default:
                        return;
                }
            } else {
                try {
                    int row = 0;
                    // Resetting column to -1 starts a new row at column 0, so the 100 limit counts
                    // tiles per row, not in total. A row ends after the first tile whose offset
                    // passes the inner width: a 10-pixel tile in a 36-pixel area is drawn at
                    // offsets 0 to 40, and the clip trims the last one. Rows continue until the
                    // row offset passes the inner height.
                    for (int column = 0; column < 100; column++) {
                        graphics.drawImage(image, 2 + (column * image.getWidth()), y + 2 + (row * image.getHeight()), Graphics.TOP | Graphics.LEFT);
                        if (column * image.getWidth() > width - 4) {
                            column = -1;
                            row++;
                        }
                        if (row * image.getHeight() > height - 4) {
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Repaints the four inner corner pixels in the border colour. With y 0, width 100 and height 40
     * they sit at x 2 and 97, y 2 and 37.
     */
    public static void drawCornerMarks(Graphics graphics, int x, int y, int border, int width, int height) {
        graphics.setColor(getResourceInt(124));
        graphics.drawLine(2, y + 2, 2, y + 2);
        graphics.drawLine(2, (y + height) - 4 + 1, 2, (y + height) - 4 + 1);
        graphics.drawLine((width + 0) - 4 + 1, y + 2, (width + 0) - 4 + 1, y + 2);
        graphics.drawLine((width + 0) - 4 + 1, (y + height) - 4 + 1, (width + 0) - 4 + 1, (y + height) - 4 + 1);
    }

    /**
     * Same frame as drawFrameBackground, but with the caller's colour and a given image; stretch
     * stretches the image to the inner area. When scaling, the inner width and height must be
     * positive, since createRGBImage rejects zero or negative sizes.
     */
    public static void drawImageFrame(Graphics graphics, int x, int y, int border, int width, int height, Image image, int colour, boolean stretch) {
        graphics.setClip(0, y, width, height);
        graphics.setColor(getResourceInt(124));
        graphics.fillRect(0, y, width, height);
        graphics.setClip(2, y + 2, width - 4, height - 4);
        graphics.setColor(colour);
        graphics.fillRect(2, y + 2, width - 4, height - 4);
        if (image != null) {
            if (stretch) {
                int innerHeight = height - 4;
                int innerWidth = width - 4;
                int sourceWidth = image.getWidth();
                int sourceHeight = image.getHeight();
                int[] sourcePixels = new int[(sourceWidth * sourceHeight)];
                image.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
                int[] scaledPixels = new int[(innerWidth * innerHeight)];
                // nearest-neighbour scaling to the inner area
                for (int row = 0; row < innerHeight; row++) {
                    // The source row is row * sourceHeight / innerHeight and the column column *
                    // sourceWidth / innerWidth.
                    // Stretching 4 columns to 8 repeats each one, reading columns 0,0,1,1,2,2,3,3.
                    int scaledRowStart = row * innerWidth;
                    int rowStart = ((row * sourceHeight) / innerHeight) * sourceWidth;
                    for (int column = 0; column < innerWidth; column++) {
                        scaledPixels[scaledRowStart + column] = sourcePixels[rowStart + ((column * sourceWidth) / innerWidth)];
                    }
                }
                graphics.drawImage(Image.createRGBImage(scaledPixels, innerWidth, innerHeight, false), 2 + (innerWidth / 2), y + 2 + (innerHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawImage(image, 2 + (image.getWidth() / 2), y + 2 + (image.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // Corner pixels are drawn last so they sit over the image.
        graphics.setColor(getResourceInt(124));
        graphics.drawLine(2, y + 2, 2, y + 2);
        graphics.drawLine(2, (y + height) - 4 + 1, 2, (y + height) - 4 + 1);
        graphics.drawLine((width + 0) - 4 + 1, y + 2, (width + 0) - 4 + 1, y + 2);
        graphics.drawLine((width + 0) - 4 + 1, (y + height) - 4 + 1, (width + 0) - 4 + 1, (y + height) - 4 + 1);
    }

    /**
     * The sheet holds 12x12 icons, four to a column: icon index is at column index / 4, row index %
     * 4, so 61 is at x 180, y 12. The anchor is always TOP|LEFT. A sheet that fails to load stays
     * null and is retried on the next call.
     */
    public static void drawIconFromSheet(Graphics graphics, int index, int x, int y, int anchor) {
        if (iconSheet == null) {
            iconSheet = loadImage(129);
        }
        graphics.drawRegion(iconSheet, (index / 4) * 12, (index % 4) * 12, 12, 12, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawStatusIcon(Graphics graphics, int x, int y) {
        drawIconFromSheet(graphics, 68, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawStatusIconAlt(Graphics graphics, int x, int y) {
        drawIconFromSheet(graphics, 69, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawToggleIcon(Graphics graphics, boolean highlighted, int x, int y) {
        // True selects the second icon of the pair.
        drawIconFromSheet(graphics, highlighted ? 61 : 60, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawToggleIconAlt(Graphics graphics, boolean highlighted, int x, int y) {
        drawIconFromSheet(graphics, highlighted ? 63 : 62, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Tiles step a fixed 6 pixels whatever the image size, and no clip is set. The final column
     * and row start past width and height, so the caller's clip decides what shows.
     */
    public static void drawTiledPattern(Graphics graphics, int x, int y, int width, int height) {
        Image image = loadImage(130);
        int row = 0;
        for (int column = 0; column < 100; column++) {
            graphics.drawImage(image, (column * 6) + x, (row * 6) + y, Graphics.TOP | Graphics.LEFT);
            if (column * 6 > width) {
                column = -1;
                row++;
            }
            if (row * 6 > height) {
                break;
            }
        }
    }

    /**
     * Clips to the panel and leaves that clip set. Tiling works as in drawFrameBackground, with up
     * to 1000 tiles per row.
     */
    public static void drawTiledPanel(Graphics graphics, int x, int y, int width, int height, int arrowPosition) {
        graphics.setClip(x, y, width, height);
        Image image = loadImage(133);
        int row = 0;
        for (int column = 0; column < 1000; column++) {
            graphics.drawImage(image, (column * image.getWidth()) + x, (row * image.getHeight()) + y, Graphics.TOP | Graphics.LEFT);
            if (column * image.getWidth() > width) {
                column = -1;
                row++;
            }
            if (row * image.getHeight() > height) {
                break;
            }
        }
        // arrowPosition 0 puts icon 70 at the top centre; 1 puts icon 71 with its bottom on the
        // panel's bottom edge (at y + height - 12); other values draw no icon. The icon's x,
        // x + width / 2 - 6, centres the 12-pixel icon: x 0 and width 100 give 44.
        if (arrowPosition == 0) {
            drawIconFromSheet(graphics, 70, ((x + (width / 2)) - 6) - 0, y, Graphics.TOP | Graphics.LEFT);
        } else if (arrowPosition == 1) {
            drawIconFromSheet(graphics, 71, ((x + (width / 2)) - 6) - 0, (y - 0) - (12 - height), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns count ARGB colours stepping from startColour towards endColour, each channel in fixed
     * point with 8 fraction bits. A start colour of -1 or a count of 0 returns null. A negative
     * count throws at the array allocation, before those checks.
     */
    public static final int[] interpolateColors(int startColour, int endColour, int count) {
        int[] colours = new int[count];
        if (startColour == -1) {
            return null;
        }
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            colours[0] = startColour;
            return colours;
        }
        int startAlpha = startColour >>> 24;
        int startRed = (startColour >>> 16) & 0xff;
        int startGreen = (startColour >>> 8) & 0xff;
        int startBlue = startColour & 0xff;
        int endAlpha = endColour >>> 24;
        int endRed = (endColour >>> 16) & 0xff;
        int endGreen = (endColour >>> 8) & 0xff;
        int endBlue = endColour & 0xff;
        // Steps truncate towards zero, so the last entry can fall short of endColour. Red 0 to 255
        // over 4 entries steps by 65280 / 3 = 21760 and gives 0, 85, 170, 255, but 0 to 10 over 4
        // ends at 9.
        int alphaStep = ((endAlpha - startAlpha) << 8) / (count - 1);
        int redStep = ((endRed - startRed) << 8) / (count - 1);
        int greenStep = ((endGreen - startGreen) << 8) / (count - 1);
        int blueStep = ((endBlue - startBlue) << 8) / (count - 1);
        int alpha = startAlpha << 8;
        int red = startRed << 8;
        int green = startGreen << 8;
        int blue = startBlue << 8;
        colours[0] = startColour;
        for (int index = 1; index < count; index++) {
            alpha += alphaStep;
            red += redStep;
            green += greenStep;
            blue += blueStep;
            // Each accumulator carries 8 extra bits, so alpha shifts 16 more into bits 24 to 31,
            // red 8 more, green stays and blue drops them. Truncated steps keep every accumulator
            // between its two end values, so the masks never take bits from another channel.
            colours[index] = (((alpha << 16) & -16777216) | ((red << 8) & 16711680) | ((green) & 65280)) | (blue >>> 8);
        }
        return colours;
    }

    /**
     * Rounds up for a positive divisor: 7, 2 gives 4 and 6, 2 gives 3. A zero divisor throws
     * ArithmeticException.
     */
    public static final int ceilDiv(int value, int divisor) {
        if (value % divisor > 0) {
            return (value / divisor) + 1;
        }
        return value / divisor;
    }

    /**
     * Arguments are edges, not sizes: left, right, top and bottom. The fill covers rows top + 1 to
     * bottom - 1, inside the bevel lines.
     */
    public static void drawBoxFill(Graphics graphics, int left, int right, int top, int bottom, int fillColour, int topLeftColour, int bottomRightColour) {
        graphics.setColor(fillColour);
        graphics.fillRect(left, top + 1, right - left, (bottom - top) - 1);
        drawBevelBox(graphics, left, right, top, bottom, topLeftColour, bottomRightColour);
    }

    /**
     * Lines stop one pixel short of each corner, leaving the corners undrawn. topLeftColour colours
     * the left and top edges, bottomRightColour the right and bottom.
     */
    public static void drawBevelBox(Graphics graphics, int left, int right, int top, int bottom, int topLeftColour, int bottomRightColour) {
        graphics.setColor(topLeftColour);
        graphics.drawLine(left, bottom - 1, left, top + 1);
        graphics.drawLine(left + 1, top, right - 1, top);
        graphics.setColor(bottomRightColour);
        graphics.drawLine(right, top + 1, right, bottom - 1);
        graphics.drawLine(right - 1, bottom, left + 1, bottom);
    }

    /**
     * Edges as in drawBevelBox. Draws two nested outlines inset 1 and 2 pixels in colour 51, then
     * redraws the outer top edge in colour 50.
     */
    public static void drawRectOutline(Graphics graphics, int left, int right, int top, int bottom) {
        graphics.setColor(getResourceInt(51));
        graphics.drawRect(left + 1, top + 1, (right - left) - 2, (bottom - top) - 2);
        graphics.drawRect(left + 2, top + 2, (right - left) - 4, (bottom - top) - 4);
        graphics.setColor(getResourceInt(50));
        graphics.drawLine(left + 1, top + 1, right - 1, top + 1);
    }

    /**
     * Detects the file connection API by its version property. Any exception counts as
     * unsupported.
     */
    public static boolean supportsFileConnection() {
        try {
            if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs the media API version property, and supports.video.capture equal to exactly "true",
     * case-sensitive.
     */
    public static boolean supportsVideoCapture() {
        String property;
        try {
            if (System.getProperty("microedition.media.version") == null) {
                return false;
            }
            if (System.getProperty("supports.video.capture") == null) {
                property = "";
            } else {
                property = System.getProperty("supports.video.capture");
            }
            if ("true".equals(property)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The next loadImage for each id decodes it again.
     */
    public static void clearImageCache() {
        iconSheet = null;
        frameImage = null;
        backgroundImage = null;
        logoImage = null;
        panelImage = null;
        patternImage = null;
        tileImage = null;
    }

    /**
     * Only ids 74, 126 and 130 to 133 are cached; others are decoded on every call. A missing
     * resource returns null. A decode failure also returns null, and because the cache test looks
     * for null, it is retried next time.
     */
    public static Image loadImage(int id) {
        if (MainCanvas.resourcePack.find((short) id) != null) {
            switch (id) {
                case 74:
                    if (logoImage != null) {
                        return logoImage;
                    }
                    break;
                case 126:
                    if (backgroundImage != null) {
                        return backgroundImage;
                    }
                    break;
                case 130:
                    if (patternImage != null) {
                        return patternImage;
                    }
                    break;
                case 131:
                    if (frameImage != null) {
                        return frameImage;
                    }
                    break;
                case 132:
                    if (panelImage != null) {
                        return panelImage;
                    }
                    break;
                case 133:
                    if (tileImage != null) {
                        return tileImage;
                    }
                    break;
                default:
                    break;
            }
            byte[] bytes = MainCanvas.resourcePack.getBytes((short) id);
            Image image = null;
            try {
                image = Image.createImage(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
            switch (id) {
                case 74:
                    logoImage = image;
                    break;
                case 126:
                    backgroundImage = image;
                    break;
                case 130:
                    patternImage = image;
                    break;
                case 131:
                    frameImage = image;
                    break;
                case 132:
                    panelImage = image;
                    break;
                case 133:
                    tileImage = image;
                    break;
            }
            return image;
        }
        return null;
    }

    /**
     * Null until a language table is loaded.
     */
    public static String getLocalizedString(int id) {
        if (MainCanvas.language != null) {
            return MainCanvas.language.getString((short) id);
        }
        return null;
    }

    /**
     * Restores the state the static initializer sets up.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.bl");
        lastWordIndex = -1;
        iconSheet = null;
        frameImage = null;
        backgroundImage = null;
        logoImage = null;
        panelImage = null;
        patternImage = null;
        tileImage = null;
    }

    /**
     * Clears cached images. lastWordIndex becomes 0 rather than the initial -1.
     */
    public static void staticSuperCleaningRoutine() {
        lastWordIndex = 0;
        iconSheet = null;
        frameImage = null;
        backgroundImage = null;
        logoImage = null;
        panelImage = null;
        patternImage = null;
        tileImage = null;
    }

    /**
     * Returns word number index, counting from 1, split only on the space character; consecutive
     * spaces yield empty words. Past the last word, or for index below 1, it returns null. For
     * index above 1 it resumes from lastWordIndex, so it is correct only if the previous call
     * fetched word index - 1 of the same string. For "ab cd ef", calls for 1, 2 and 3 return "ab",
     * "cd" and "ef".
     */
    public static String getWord(String text, int index, char separator, boolean flag) {
        int spaceIndex = -1;
        int wordNumber = 1;
        // later words continue from the position left by the previous call
        if (index > 1) {
            spaceIndex = lastWordIndex;
            wordNumber = index - 1;
        }
        while (true) {
            lastWordIndex = spaceIndex;
            int start = spaceIndex + 1;
            int nextSpace = text.indexOf(32, start);
            if (index == wordNumber) {
                if (nextSpace != -1) {
                    return text.substring(start, nextSpace);
                }
                return text.substring(start, text.length());
            } else if (nextSpace == -1) {
                return null;
            } else {
                wordNumber++;
                spaceIndex = nextSpace;
            }
        }
    }

    /**
     * Replaces every occurrence left to right without rescanning inserted text, so replacing "a"
     * with "aa" terminates. A null in any argument returns text unchanged.
     */
    public static String replaceAll(String text, String target, String replacement) {
        String result = "";
        if (text == null || target == null || replacement == null) {
            return text;
        }
        int position;
        while ((position = text.indexOf(target)) != -1) {
            String before = text.substring(0, position);
            text = text.substring(position + target.length());
            result = String.valueOf(result) + before + replacement;
        }
        return String.valueOf(result) + text;
    }

    /**
     * Counts double-quote characters; an empty string gives 0.
     */
    public static int countQuotes(String text) {
        int position;
        int count = 0;
        int start = 0;
        do {
            position = text.indexOf("\"", start);
            if (position != -1) {
                start = position + 1;
                count++;
            } else {
                return count;
            }
        } while (start != text.length());
        return count;
    }

    public static boolean isBlank(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean hasElements(Vector items) {
        return items != null && items.size() > 0;
    }

    /**
     * Splits text into lines no wider than maxWidth pixels in font, with the first line indent
     * pixels narrower. A character from breakChars ends a line after itself; an empty breakChars
     * breaks anywhere. Any exception ends wrapping and returns the lines so far.
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String breakChars, int indent) {
        Vector lines = new Vector();
        String rest = text;
        int previousLength = 1;
        try {
            while (!rest.equals("")) {
                // the first line leaves room for an indent
                int fitWidth = lines.size() == 0 ? maxWidth - indent : maxWidth;
                int end = rest.indexOf("\n");
                // A newline ends the line only if the text before it fits; otherwise the line is
                // wrapped by width. A newline at position 0 yields an empty line.
                if (end > 0 && font.stringWidth(rest.substring(0, end)) > fitWidth) {
                    end = -1;
                }
                if (end == -1) {
                    if (previousLength > rest.length() && font.stringWidth(rest) <= fitWidth) {
                        end = rest.length();
                    } else {
                        // start from the previous line's length, at most the rest, and step towards the longest fitting prefix
                        end = Math.min(previousLength, rest.length());
                        int step = 1;
                        // Step down when the starting prefix already overflows. The loop stops at
                        // the longest fitting prefix or at the end of the text.
                        if (font.stringWidth(rest.substring(0, end)) > fitWidth) {
                            step = -1;
                        }
                        if (end < rest.length() || step == -1) {
                            while ((font.stringWidth(rest.substring(0, end)) > fitWidth
                                    || font.stringWidth(rest.substring(0, end + 1)) <= fitWidth)
                                    && (end += step) != rest.length()) {
                            }
                        }
                    }
                    if (!breakChars.equals("")) {
                        // move the break back to the last delimiter character, if any
                        int widthEnd = end;
                        if (end < rest.length()) {
                            while (true) {
                                if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
                                    break;
                                }
                                end--;
                                // No delimiter in the line, so the width break stands.
                                if (end == 0) {
                                    end = widthEnd;
                                    break;
                                }
                            }
                        }
                    }
                }
                previousLength = end;
                lines.addElement(rest.substring(0, end));
                if (end == rest.length()) {
                    rest = "";
                } else {
                    rest = rest.substring(end);
                    // Drops the newline that ended the line so the next line doesn't start with
                    // it.
                    if (rest.substring(0, 1).equals("\n")) {
                        rest = rest.substring(1);
                    }
                }
            }
            return lines;
        } catch (Exception e) {
        }
        return lines;
    }

    /**
     * Named colours are case-insensitive and return 0xRRGGBB; null gives white, and gray or grey
     * gives 0x808080. Anything else is read as hex with an optional "#" and/or "0x" prefix. Text
     * that isn't hex throws NumberFormatException.
     */
    public static int parseColor(String value) {
        if (value == null) {
            return 16777215;
        }
        String lowerCase = value.toLowerCase();
        if (lowerCase.equals("black")) {
            return 0;
        }
        if (lowerCase.equals("blue")) {
            return 255;
        }
        if (lowerCase.equals("cyan")) {
            return 65535;
        }
        if (!lowerCase.equals("gray") && !lowerCase.equals("grey")) {
            if (lowerCase.equals("green")) {
                return 65280;
            }
            if (lowerCase.equals("magenta")) {
                return 16711935;
            }
            if (lowerCase.equals("red")) {
                return 16711680;
            }
            if (lowerCase.equals("white")) {
                return 16777215;
            }
            if (lowerCase.equals("yellow")) {
                return 16776960;
            }
            if (lowerCase.startsWith("#") && lowerCase.length() > 1) {
                lowerCase = lowerCase.substring(1);
            }
            if (lowerCase.startsWith("0x") && lowerCase.length() > 2) {
                lowerCase = lowerCase.substring(2);
            }
            return Integer.parseInt(lowerCase, 16);
        }
        return 8421504;
    }

    public static String resolveUrl(String url, String baseUrl) {
        if (url.startsWith("http")) {
            return url;
        }
        if (url.startsWith("/")) {
            return String.valueOf(baseUrl) + url.substring(1, url.length());
        }
        return String.valueOf(baseUrl) + url;
    }

    public static String parentUrl(String url) {
        String scheme;
        if (url == null) {
            return "";
        }
        boolean secure = false;
        if (url.startsWith("http://")) {
            scheme = "http://";
            url = url.substring("http://".length());
        } else if (url.startsWith("https://")) {
            scheme = "https://";
            url = url.substring("https://".length());
            secure = true;
        } else {
            scheme = null;
        }
        int length = url.length();
        if (length == 0) {
            return "";
        }
        int lastSlash = url.lastIndexOf(47);
        if (lastSlash != -1) {
            url = url.substring(0, lastSlash + 1);
        } else {
            url = String.valueOf(url) + "/";
        }
        if (secure) {
            return String.valueOf(scheme) + url;
        }
        return String.valueOf("http://") + url;
    }

    /**
     * A missing resource reads as 0.
     */
    public static int getResourceInt(int id) {
        if (MainCanvas.resourcePack.find((short) id) != null) {
            return MainCanvas.resourcePack.getInt((short) id);
        }
        return 0;
    }
}
