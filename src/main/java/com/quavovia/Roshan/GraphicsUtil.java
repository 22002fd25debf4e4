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
    public static int getIconCode(int i) {
        switch (i) {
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
    public static String fillPlaceholder(String str, String str2) {
        if (str2 == null) {
            return str;
        }
        int indexOf2 = str.indexOf("%s");
        if (indexOf2 < 0) {
            return str;
        }
        return String.valueOf(str.substring(0, indexOf2)) + str2 + str.substring(indexOf2 + 2, str.length());
    }

    /**
     * Paints a 2-pixel border in colour 124 around an inner area in colour 123, then the optional
     * background image. The clip is left on the inner area, so callers that draw outside it must
     * reset the clip.
     */
    public static void drawFrameBackground(Graphics graphics, int i, int i2, int i3, int i4, int i5) {
        Image image = loadImage(126);
        graphics.setClip(0, i2, i4, i5);
        graphics.setColor(getResourceInt(124));
        graphics.fillRect(0, i2, i4, i5);
        graphics.setClip(2, i2 + 2, i4 - 4, i5 - 4);
        graphics.setColor(getResourceInt(123));
        graphics.fillRect(2, i2 + 2, i4 - 4, i5 - 4);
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
                        graphics.drawImage(image, 2 + (image.getWidth() / 2), i2 + 2 + (image.getHeight() / 2), getResourceInt(128));
                        return;
                    case 20:
                        graphics.drawImage(image, 2, i2 + 2, getResourceInt(128));
                        return;
                    case 24:
                        graphics.drawImage(image, (i4 + 0) - 2, i2 + 2, getResourceInt(128));
                        return;
                    case 36:
                        graphics.drawImage(image, 2, (i2 + i5) - 2, getResourceInt(128));
                        return;
                    case 40:
                        graphics.drawImage(image, (i4 + 0) - 2, (i2 + i5) - 2, getResourceInt(128));
                        return;
                    default:
                        return;
                }
            } else {
                try {
                    int i6 = 0;
                    // Resetting i7 to -1 starts a new row at column 0, so the 100 limit counts
                    // tiles per row, not in total. A row ends after the first tile whose offset
                    // passes the inner width: a 10-pixel tile in a 36-pixel area is drawn at
                    // offsets 0 to 40, and the clip trims the last one. Rows continue until the
                    // row offset passes the inner height.
                    for (int i7 = 0; i7 < 100; i7++) {
                        graphics.drawImage(image, 2 + (i7 * image.getWidth()), i2 + 2 + (i6 * image.getHeight()), 20);
                        if (i7 * image.getWidth() > i4 - 4) {
                            i7 = -1;
                            i6++;
                        }
                        if (i6 * image.getHeight() > i5 - 4) {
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
     * Repaints the four inner corner pixels in the border colour. With i2 0, i4 100 and i5 40 they
     * sit at x 2 and 97, y 2 and 37.
     */
    public static void drawCornerMarks(Graphics graphics, int i, int i2, int i3, int i4, int i5) {
        graphics.setColor(getResourceInt(124));
        graphics.drawLine(2, i2 + 2, 2, i2 + 2);
        graphics.drawLine(2, (i2 + i5) - 4 + 1, 2, (i2 + i5) - 4 + 1);
        graphics.drawLine((i4 + 0) - 4 + 1, i2 + 2, (i4 + 0) - 4 + 1, i2 + 2);
        graphics.drawLine((i4 + 0) - 4 + 1, (i2 + i5) - 4 + 1, (i4 + 0) - 4 + 1, (i2 + i5) - 4 + 1);
    }

    /**
     * Same frame as drawFrameBackground, but with caller colour i6 and a given image; z stretches
     * the image to the inner area. When scaling, the inner width and height must be positive,
     * since createRGBImage rejects zero or negative sizes.
     */
    public static void drawImageFrame(Graphics graphics, int i, int i2, int i3, int i4, int i5, Image image, int i6, boolean z) {
        graphics.setClip(0, i2, i4, i5);
        graphics.setColor(getResourceInt(124));
        graphics.fillRect(0, i2, i4, i5);
        graphics.setClip(2, i2 + 2, i4 - 4, i5 - 4);
        graphics.setColor(i6);
        graphics.fillRect(2, i2 + 2, i4 - 4, i5 - 4);
        if (image != null) {
            if (z) {
                int i10 = i5 - 4;
                int i11 = i4 - 4;
                int width = image.getWidth();
                int height = image.getHeight();
                int[] iArr = new int[(width * height)];
                image.getRGB(iArr, 0, width, 0, 0, width, height);
                int[] iArr2 = new int[(i11 * i10)];
                // nearest-neighbour scaling to the inner area
                for (int i12 = 0; i12 < i10; i12++) {
                    // The source row is i12 * height / i10 and the column i13 * width / i11.
                    // Stretching 4 columns to 8 repeats each one, reading columns 0,0,1,1,2,2,3,3.
                    int i14 = i12 * i11;
                    int rowStart = ((i12 * height) / i10) * width;
                    for (int i13 = 0; i13 < i11; i13++) {
                        iArr2[i14 + i13] = iArr[rowStart + ((i13 * width) / i11)];
                    }
                }
                graphics.drawImage(Image.createRGBImage(iArr2, i11, i10, false), 2 + (i11 / 2), i2 + 2 + (i10 / 2), 3);
            } else {
                graphics.drawImage(image, 2 + (image.getWidth() / 2), i2 + 2 + (image.getHeight() / 2), 3);
            }
        }
        // Corner pixels are drawn last so they sit over the image.
        graphics.setColor(getResourceInt(124));
        graphics.drawLine(2, i2 + 2, 2, i2 + 2);
        graphics.drawLine(2, (i2 + i5) - 4 + 1, 2, (i2 + i5) - 4 + 1);
        graphics.drawLine((i4 + 0) - 4 + 1, i2 + 2, (i4 + 0) - 4 + 1, i2 + 2);
        graphics.drawLine((i4 + 0) - 4 + 1, (i2 + i5) - 4 + 1, (i4 + 0) - 4 + 1, (i2 + i5) - 4 + 1);
    }

    /**
     * The sheet holds 12x12 icons, four to a column: icon i is at column i / 4, row i % 4, so 61
     * is at x 180, y 12. The anchor is always TOP|LEFT. A sheet that fails to load stays null and
     * is retried on the next call.
     */
    public static void drawIconFromSheet(Graphics graphics, int i, int i2, int i3, int i4) {
        if (iconSheet == null) {
            iconSheet = loadImage(129);
        }
        graphics.drawRegion(iconSheet, (i / 4) * 12, (i % 4) * 12, 12, 12, 0, i2, i3, 20);
    }

    public static void drawStatusIcon(Graphics graphics, int i, int i2) {
        drawIconFromSheet(graphics, 68, i, i2, 20);
    }

    public static void drawStatusIconAlt(Graphics graphics, int i, int i2) {
        drawIconFromSheet(graphics, 69, i, i2, 20);
    }

    public static void drawToggleIcon(Graphics graphics, boolean z, int i, int i2) {
        // True selects the second icon of the pair.
        drawIconFromSheet(graphics, z ? 61 : 60, i, i2, 20);
    }

    public static void drawToggleIconAlt(Graphics graphics, boolean z, int i, int i2) {
        drawIconFromSheet(graphics, z ? 63 : 62, i, i2, 20);
    }

    /**
     * Tiles step a fixed 6 pixels whatever the image size, and no clip is set. The final column
     * and row start past i3 and i4, so the caller's clip decides what shows.
     */
    public static void drawTiledPattern(Graphics graphics, int i, int i2, int i3, int i4) {
        Image image = loadImage(130);
        int i5 = 0;
        for (int i6 = 0; i6 < 100; i6++) {
            graphics.drawImage(image, (i6 * 6) + i, (i5 * 6) + i2, 20);
            if (i6 * 6 > i3) {
                i6 = -1;
                i5++;
            }
            if (i5 * 6 > i4) {
                break;
            }
        }
    }

    /**
     * Clips to the panel and leaves that clip set. Tiling works as in drawFrameBackground, with up
     * to 1000 tiles per row.
     */
    public static void drawTiledPanel(Graphics graphics, int i, int i2, int i3, int i4, int i5) {
        graphics.setClip(i, i2, i3, i4);
        Image image = loadImage(133);
        int i6 = 0;
        for (int i7 = 0; i7 < 1000; i7++) {
            graphics.drawImage(image, (i7 * image.getWidth()) + i, (i6 * image.getHeight()) + i2, 20);
            if (i7 * image.getWidth() > i3) {
                i7 = -1;
                i6++;
            }
            if (i6 * image.getHeight() > i4) {
                break;
            }
        }
        // i5 0 puts icon 70 at the top centre; 1 puts icon 71 with its bottom on the panel's
        // bottom edge (y = i2 + i4 - 12); other values draw no icon. x = i + i3 / 2 - 6 centres
        // the 12-pixel icon: i 0 and i3 100 give 44.
        if (i5 == 0) {
            drawIconFromSheet(graphics, 70, ((i + (i3 / 2)) - 6) - 0, i2, 20);
        } else if (i5 == 1) {
            drawIconFromSheet(graphics, 71, ((i + (i3 / 2)) - 6) - 0, (i2 - 0) - (12 - i4), 20);
        }
    }

    /**
     * Returns i3 ARGB colours stepping from i towards i2, each channel in fixed point with 8
     * fraction bits. A start colour of -1 or a count of 0 returns null. A negative count throws at
     * the array allocation, before those checks.
     */
    public static final int[] interpolateColors(int i, int i2, int i3) {
        int[] iArr = new int[i3];
        if (i == -1) {
            return null;
        }
        if (i3 == 0) {
            return null;
        }
        if (i3 == 1) {
            iArr[0] = i;
            return iArr;
        }
        int i4 = i >>> 24;
        int i5 = (i >>> 16) & 0xff;
        int i6 = (i >>> 8) & 0xff;
        int i7 = i & 0xff;
        int i8 = i2 >>> 24;
        int i9 = (i2 >>> 16) & 0xff;
        int i10 = (i2 >>> 8) & 0xff;
        int i11 = i2 & 0xff;
        // Steps truncate towards zero, so the last entry can fall short of i2. Red 0 to 255 over 4
        // entries steps by 65280 / 3 = 21760 and gives 0, 85, 170, 255, but 0 to 10 over 4 ends at
        // 9.
        int i12 = ((i8 - i4) << 8) / (i3 - 1);
        int i13 = ((i9 - i5) << 8) / (i3 - 1);
        int i14 = ((i10 - i6) << 8) / (i3 - 1);
        int i15 = ((i11 - i7) << 8) / (i3 - 1);
        int i16 = i4 << 8;
        int i17 = i5 << 8;
        int i18 = i6 << 8;
        int i19 = i7 << 8;
        iArr[0] = i;
        int i20 = i19;
        int i21 = i17;
        int i22 = i16;
        int i23 = i18;
        for (int i24 = 1; i24 < i3; i24++) {
            i22 += i12;
            i21 += i13;
            i23 += i14;
            i20 += i15;
            // Each accumulator carries 8 extra bits, so alpha shifts 16 more into bits 24 to 31,
            // red 8 more, green stays and blue drops them. Truncated steps keep every accumulator
            // between its two end values, so the masks never take bits from another channel.
            iArr[i24] = (((i22 << 16) & -16777216) | ((i21 << 8) & 16711680) | ((i23) & 65280)) | (i20 >>> 8);
        }
        return iArr;
    }

    /**
     * Rounds up for a positive divisor: 7, 2 gives 4 and 6, 2 gives 3. A zero divisor throws
     * ArithmeticException.
     */
    public static final int ceilDiv(int i, int i2) {
        if (i % i2 > 0) {
            return (i / i2) + 1;
        }
        return i / i2;
    }

    /**
     * Arguments are edges, not sizes: left i, right i2, top i3, bottom i4. The fill covers rows i3
     * + 1 to i4 - 1, inside the bevel lines.
     */
    public static void drawBoxFill(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        graphics.setColor(i5);
        graphics.fillRect(i, i3 + 1, i2 - i, (i4 - i3) - 1);
        drawBevelBox(graphics, i, i2, i3, i4, i6, i7);
    }

    /**
     * Lines stop one pixel short of each corner, leaving the corners undrawn. i5 colours the left
     * and top edges, i6 the right and bottom.
     */
    public static void drawBevelBox(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6) {
        graphics.setColor(i5);
        graphics.drawLine(i, i4 - 1, i, i3 + 1);
        graphics.drawLine(i + 1, i3, i2 - 1, i3);
        graphics.setColor(i6);
        graphics.drawLine(i2, i3 + 1, i2, i4 - 1);
        graphics.drawLine(i2 - 1, i4, i + 1, i4);
    }

    /**
     * Edges as in drawBevelBox. Draws two nested outlines inset 1 and 2 pixels in colour 51, then
     * redraws the outer top edge in colour 50.
     */
    public static void drawRectOutline(Graphics graphics, int i, int i2, int i3, int i4) {
        graphics.setColor(getResourceInt(51));
        graphics.drawRect(i + 1, i3 + 1, (i2 - i) - 2, (i4 - i3) - 2);
        graphics.drawRect(i + 2, i3 + 2, (i2 - i) - 4, (i4 - i3) - 4);
        graphics.setColor(getResourceInt(50));
        graphics.drawLine(i + 1, i3 + 1, i2 - 1, i3 + 1);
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
    public static Image loadImage(int i) {
        if (MainCanvas.resourcePack.find((short) i) != null) {
            switch (i) {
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
            byte[] bytes = MainCanvas.resourcePack.getBytes((short) i);
            Image image = null;
            try {
                image = Image.createImage(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
            switch (i) {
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
    public static String getLocalizedString(int i) {
        if (MainCanvas.language != null) {
            return MainCanvas.language.getString((short) i);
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
     * Returns the i-th word, counting from 1, split only on the space character; consecutive
     * spaces yield empty words. Past the last word, or for i below 1, it returns null. For i above
     * 1 it resumes from lastWordIndex, so it is correct only if the previous call fetched word i -
     * 1 of the same string. For "ab cd ef", calls for 1, 2 and 3 return "ab", "cd" and "ef".
     */
    public static String getWord(String str, int i, char c, boolean z) {
        int i2 = -1;
        int i3 = 1;
        // later words continue from the position left by the previous call
        if (i > 1) {
            i2 = lastWordIndex;
            i3 = i - 1;
        }
        while (true) {
            lastWordIndex = i2;
            int i4 = i2 + 1;
            int indexOf2 = str.indexOf(32, i4);
            if (i == i3) {
                if (indexOf2 != -1) {
                    return str.substring(i4, indexOf2);
                }
                return str.substring(i4, str.length());
            } else if (indexOf2 == -1) {
                return null;
            } else {
                i3++;
                i2 = indexOf2;
            }
        }
    }

    /**
     * Replaces every occurrence left to right without rescanning inserted text, so replacing "a"
     * with "aa" terminates. A null in any argument returns str unchanged.
     */
    public static String replaceAll(String str, String str2, String str3) {
        String str6 = str3;
        String str7 = str2;
        String str8 = str;
        String str9 = "";
        if (str8 == null || str7 == null || str6 == null) {
            return str8;
        }
        int indexOf;
        while ((indexOf = str8.indexOf(str7)) != -1) {
            String substring = str8.substring(0, indexOf);
            str8 = str8.substring(indexOf + str7.length());
            str9 = String.valueOf(str9) + substring + str6;
        }
        return String.valueOf(str9) + str8;
    }

    /**
     * Counts double-quote characters; an empty string gives 0.
     */
    public static int countQuotes(String str) {
        int indexOf;
        int i = 0;
        int i2 = 0;
        do {
            indexOf = str.indexOf("\"", i2);
            if (indexOf != -1) {
                i2 = indexOf + 1;
                i++;
            } else {
                return i;
            }
        } while (i2 != str.length());
        return i;
    }

    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean hasElements(Vector vector) {
        return vector != null && vector.size() > 0;
    }

    /**
     * Splits str into lines no wider than i pixels in font, with the first line i2 pixels
     * narrower. A character from str2 ends a line after itself; an empty str2 breaks anywhere. Any
     * exception ends wrapping and returns the lines so far.
     */
    public static Vector wrapText(String str, Font font, int i, String str2, int i2) {
        Font font2 = font;
        String str3 = str;
        Vector vector = new Vector();
        String str4 = str3;
        int i3 = 1;
        try {
            while (!str4.equals("")) {
                // the first line leaves room for an indent
                int i5 = vector.size() == 0 ? i - i2 : i;
                int indexOf = str4.indexOf("\n");
                // A newline ends the line only if the text before it fits; otherwise the line is
                // wrapped by width. A newline at position 0 yields an empty line.
                if (indexOf > 0 && font2.stringWidth(str4.substring(0, indexOf)) > i5) {
                    indexOf = -1;
                }
                if (indexOf == -1) {
                    if (i3 > str4.length() && font2.stringWidth(str4) <= i5) {
                        indexOf = str4.length();
                    } else {
                        // start from the previous line's length, at most the rest, and step towards the longest fitting prefix
                        indexOf = Math.min(i3, str4.length());
                        int i6 = 1;
                        // Step down when the starting prefix already overflows. The loop stops at
                        // the longest fitting prefix or at the end of the text.
                        if (font2.stringWidth(str4.substring(0, indexOf)) > i5) {
                            i6 = -1;
                        }
                        if (indexOf < str4.length() || i6 == -1) {
                            while ((font2.stringWidth(str4.substring(0, indexOf)) > i5
                                    || font2.stringWidth(str4.substring(0, indexOf + 1)) <= i5)
                                    && (indexOf += i6) != str4.length()) {
                            }
                        }
                    }
                    if (!str2.equals("")) {
                        // move the break back to the last delimiter character, if any
                        int i7 = indexOf;
                        if (indexOf < str4.length()) {
                            while (true) {
                                if (str2.indexOf(str4.substring(indexOf - 1, indexOf)) != -1) {
                                    break;
                                }
                                indexOf--;
                                // No delimiter in the line, so the width break stands.
                                if (indexOf == 0) {
                                    indexOf = i7;
                                    break;
                                }
                            }
                        }
                    }
                }
                i3 = indexOf;
                vector.addElement(str4.substring(0, indexOf));
                if (indexOf == str4.length()) {
                    str4 = "";
                } else {
                    str4 = str4.substring(indexOf);
                    // Drops the newline that ended the line so the next line doesn't start with
                    // it.
                    if (str4.substring(0, 1).equals("\n")) {
                        str4 = str4.substring(1);
                    }
                }
            }
            return vector;
        } catch (Exception e) {
        }
        return vector;
    }

    /**
     * Named colours are case-insensitive and return 0xRRGGBB; null gives white, and gray or grey
     * gives 0x808080. Anything else is read as hex with an optional "#" and/or "0x" prefix. Text
     * that isn't hex throws NumberFormatException.
     */
    public static int parseColor(String str) {
        if (str == null) {
            return 16777215;
        }
        String lowerCase = str.toLowerCase();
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

    public static String resolveUrl(String str, String str2) {
        if (str.startsWith("http")) {
            return str;
        }
        if (str.startsWith("/")) {
            return String.valueOf(str2) + str.substring(1, str.length());
        }
        return String.valueOf(str2) + str;
    }

    public static String parentUrl(String str) {
        String str2;
        if (str == null) {
            return "";
        }
        boolean z = false;
        if (str.startsWith("http://")) {
            str2 = "http://";
            str = str.substring("http://".length());
        } else if (str.startsWith("https://")) {
            str2 = "https://";
            str = str.substring("https://".length());
            z = true;
        } else {
            str2 = null;
        }
        int length = str.length();
        if (length == 0) {
            return "";
        }
        int lastIndexOf = str.lastIndexOf(47);
        if (lastIndexOf != -1) {
            str = str.substring(0, lastIndexOf + 1);
        } else {
            str = String.valueOf(str) + "/";
        }
        if (z) {
            return String.valueOf(str2) + str;
        }
        return String.valueOf("http://") + str;
    }

    /**
     * A missing resource reads as 0.
     */
    public static int getResourceInt(int i) {
        if (MainCanvas.resourcePack.find((short) i) != null) {
            return MainCanvas.resourcePack.getInt((short) i);
        }
        return 0;
    }
}
