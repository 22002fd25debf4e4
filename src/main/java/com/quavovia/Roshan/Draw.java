/*
 * Static drawing and utility helpers for a MIDP interface. The panel, frame, tile and icon
 * routines take their colours, images and layout choices from AppConfig.app_configuration by
 * numeric entry, through getConfigInt and loadImage. loadImage and drawIconFromSheet keep decoded
 * images in static fields until clearImageCache or one of the static reset routines drops them.
 * The panel and grid routines set the Graphics clip and leave it set when they return. The other
 * methods handle placeholders, tokenizing, replacement, text wrapping, colour names, URLs and
 * device capability checks; getNthToken keeps its position in a static field between calls, so the
 * order of its calls matters.
 */
package com.quavovia.Roshan;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public final class Draw
{
    /**
     * Calls CalraRel.classLoaded with this class's registered name when the class initializes;
     * staticClinitSuperClone repeats the same call.
     */
    static
    {
        CalraRel.classLoaded("com.quavovia.Roshan.n");
    }

    /**
     * Get the configured value for the given style index.
     */
    public static int getIconResId(int style)
    {
        // Styles 0 to 5 each map to their own configuration entry, and any other style falls
        // through to the entry used for style 2; an absent entry yields 0 through getConfigInt.
        switch (style)
        {
            case 0:
                return Draw.getConfigInt(114);

            case 1:
                return Draw.getConfigInt(117);

            case 2:
                return Draw.getConfigInt(118);

            case 3:
                return Draw.getConfigInt(115);

            case 4:
                return Draw.getConfigInt(116);

            case 5:
                return Draw.getConfigInt(119);
        }

        return Draw.getConfigInt(118);
    }

    /**
     * Replace %s in rawString with variant string.
     */
    public static String fillPlaceholder(String rawString, String variant)
    {
        // null cannot be filled into string.
        if (variant == null)
        {
            return rawString;
        }

        String string;
        int startPos;
        String firstPart, lastPart;
        
        // Check if %s exists
        if ((startPos = rawString.indexOf("%s", 0)) >= 0)
        {
            // Both halves leave out the two marker characters, and only the first marker is
            // replaced: "a%sb%s" with "X" gives "aXb%s".
            firstPart = rawString.substring(0, startPos); // Get first half
            lastPart = rawString.substring(startPos + 2, rawString.length()); // Get last half

            string = new StringBuffer(firstPart).append(variant).append(lastPart).toString();
        }
        else
        {
            string = rawString;
        }

        return string;
    }

    /**
     * Draw a background in the panel specified, with a 2px outline.
     * Pass in panel height and width as <i>actual</i> pixels, not coordinates. The panel starts at x = 0 and y = gapY;
     * gapX and outlineSize are not used.
     */
    public static void drawPanelBackground(Graphics g,
                                           int gapX,
                                           int gapY,
                                           int outlineSize,
                                           int panelWidth,
                                           int panelHeight)
    {
        // Comes from the image cache, so repeated panel draws decode it once until the cache is
        // cleared; it is null when entry 126 is absent or fails to decode, and then only the two
        // colour fills are drawn.
        Image bgImage = Draw.loadImage(126);
        // The whole panel is painted first in the entry-124 colour, and the inset fill below then
        // covers all but a 2 px frame of it.
        g.setClip(0, gapY, panelWidth, panelHeight);
        g.setColor(Draw.getConfigInt(124));
        g.fillRect(0, gapY, panelWidth, panelHeight);
        // The clip is left at this inner area when the method returns, so the caller's later
        // drawing is confined to it until the caller resets it.
        g.setClip(2,
             gapY + 2,
             panelWidth - 4,
             panelHeight - 4);
        g.setColor(Draw.getConfigInt(123));
        g.fillRect(2,
              gapY + 2,
              panelWidth - 4,
              panelHeight - 4);

        // Draw a background according to configuration
        if (bgImage != null)
        {
            // Entry 127 selects the mode: 0 draws one copy of the image placed by the anchor in
            // entry 128, and any other value tiles the image across the inner area.
            if (Draw.getConfigInt(127) == 0)
            {
                switch (Draw.getConfigInt(128))
                {
                    // Each anchor is paired with the matching inner corner, so the image sits
                    // flush inside the 2 px frame; an anchor value not listed here draws nothing.
                    case Graphics.TOP | Graphics.LEFT:
                        g.drawImage(bgImage, 2, gapY + 2, Draw.getConfigInt(128));
                        break;

                    case Graphics.HCENTER | Graphics.VCENTER:
                        // The centre point is offset by half the image size from the inner
                        // top-left, so the image's top-left corner lands on the inner top-left and
                        // not in the middle of the panel.
                        g.drawImage(bgImage, 2 + (bgImage.getWidth() / 2), gapY + 2 + (bgImage.getHeight() / 2), Draw.getConfigInt(128));
                        break;

                    case Graphics.TOP | Graphics.RIGHT:
                        g.drawImage(bgImage, panelWidth - 2, gapY + 2, Draw.getConfigInt(128));
                        break;

                    case Graphics.BOTTOM | Graphics.LEFT:
                        g.drawImage(bgImage, 2, gapY + panelHeight - 2, Draw.getConfigInt(128));
                        break;

                    case Graphics.BOTTOM | Graphics.RIGHT:
                        g.drawImage(bgImage, panelWidth - 2, gapY + panelHeight - 2, Draw.getConfigInt(128));
                        break;
                }
            }
            else
            {
                int tempY = 0;

                try
                {
                    // t is the column and tempY the row, and resetting t to -1 starts a new row,
                    // so the bound of 100 limits tiles per row rather than in total. With an inner
                    // width of 60 and a 16 px image, columns 0 to 4 are drawn, the last cut by the
                    // clip, before the row advances.
                    for (int t = 0; t < 100; t++)
                    {
                        g.drawImage(bgImage, 2 + (t * bgImage.getWidth()), gapY + 2 + (tempY * bgImage.getHeight()), Graphics.TOP | Graphics.LEFT);

                        // x-axis reached panel bounds: insert a new line and reset x-pos
                        if (t * bgImage.getWidth() > panelWidth - 4)
                        {
                            t = -1;
                            // The height test below runs right after the row advances, so a row
                            // whose top would lie beyond the inner height is never started.
                            tempY += 1;
                        }

                        // Exhausted vertical drawing: no need for further drawing
                        if (tempY * bgImage.getHeight() > panelHeight - 4)
                        {
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draw all the extra corner marks. Pass in region height (in actual pixels) and starting Y-position.
     * The region starts at x = 0; startPosX and outlineSize are not used.
     */
    public static void drawCornerMarks(Graphics g,
                                       int startPosX,
                                       int startPosY,
                                       int outlineSize,
                                       int regionWidth,
                                       int regionHeight)
    {
        // drawLine with equal end points sets one pixel. The four pixels are the corners of the
        // area inset by 2 px, the same inner area drawPanelBackground fills: x = regionWidth - 3
        // is its last column and startPosY + regionHeight - 3 is its last row.
        g.setColor(Draw.getConfigInt(124));
        g.drawLine(2, startPosY + 2, 2, startPosY + 2); // Top left

        g.drawLine(2, startPosY + regionHeight - 4 + 1, 2, startPosY + regionHeight - 4 + 1); // Bottom left
        g.drawLine(regionWidth - 4 + 1, startPosY + 2, regionWidth - 4 + 1, startPosY + 2); // Top right
        g.drawLine(regionWidth - 4 + 1, startPosY + regionHeight - 4 + 1, regionWidth - 4 + 1, startPosY + regionHeight - 4 + 1); // Bottom right
    }

    /**
     * Draw an image panel with a 2px outline.
     * Pass in panel height and width. The panel starts at x = 0 and y = gapY; gapX and outlineSize are not used.
     * Can specify to scale the image or not.
     */
    public static void drawImagePanel(Graphics g,
                                      int gapX,
                                      int gapY,
                                      int outlineSize,
                                      int panelWidth,
                                      int panelHeight,
                                      Image contentImage,
                                      int backgroundColor,
                                      boolean scaleImage)
    {
        // The frame and fill follow the same steps as drawPanelBackground, except that the fill
        // colour is passed in instead of read from configuration; the clip again stays at the
        // inner area afterwards.
        g.setClip(0, gapY, panelWidth, panelHeight);
        g.setColor(Draw.getConfigInt(124));
        g.fillRect(0, gapY, panelWidth, panelHeight);
        g.setClip(2,
                   gapY + 2,
                   panelWidth - 4,
                   panelHeight - 4);
        g.setColor(backgroundColor);
        g.fillRect(2,
                    gapY + 2,
                    panelWidth - 4,
                    panelHeight - 4);

        // Draw an image in the center
        if (contentImage != null)
        {
            if (scaleImage)
            {
                // width|height = target width|height.
                // length = width*height
                int height = panelHeight - 4;
                // The scaling target is the inner area, 4 px smaller than the panel on each axis.
                int width = panelWidth - 4;

                Image imgtemp = contentImage;
                int Oldwidth = contentImage.getWidth();
                int Newwidth = imgtemp.getWidth();
                int Newheight = imgtemp.getHeight();
                int length = Newwidth * Newheight;
                // temp holds every source pixel row by row, with the source width as the stride,
                // which is why source rows are multiplied by Oldwidth below.
                int[] temp = new int[length];

                // get the image into the array
                imgtemp.getRGB(temp, 0, Oldwidth, 0, 0, Newwidth, Newheight);

                int[] raw = new int[width * height];

                // nearest-neighbour sampling of every target pixel
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        // Each target pixel takes the source pixel at x * Newwidth / width and y *
                        // Newheight / height, both truncated; with a 40x20 source and a 20x10
                        // target, target (5, 3) reads source (10, 6).
                        raw[x + y * width] = temp[(y * Newheight / height) * Oldwidth + (x * Newwidth / width)];
                    }
                }

                Image scaledImage;
                // Because processAlpha is false, every scaled pixel is drawn opaque and any
                // transparency in the source is discarded.
                g.drawImage(scaledImage = Image.createRGBImage(raw, width, height, false),
                             2 + (width / 2),
                             gapY + 2 + (height / 2),
                             Graphics.HCENTER | Graphics.VCENTER);
            }
            else
            {
                // The centre point is set half the image size in from the inner top-left, so the
                // image's top-left corner sits on the inner top-left; any part that runs past the
                // inner area is clipped.
                g.drawImage(contentImage,
                             2 + (contentImage.getWidth() / 2),
                             gapY + 2 + (contentImage.getHeight() / 2),
                             Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // The corner pixels are drawn last so they sit on top of the content image, at the same
        // positions drawCornerMarks uses.
        g.setColor(Draw.getConfigInt(124));

        g.drawLine(2, gapY + 2, 2, gapY + 2); // Top left

        g.drawLine(2, gapY + panelHeight - 4 + 1, 2, gapY + panelHeight - 4 + 1); // Bottom left
        g.drawLine(panelWidth - 4 + 1, gapY + 2, panelWidth - 4 + 1, gapY + 2); // Top right
        g.drawLine(panelWidth - 4 + 1, gapY + panelHeight - 4 + 1, panelWidth - 4 + 1, gapY + panelHeight - 4 + 1); // Bottom right
    }

    // Icon sheet to use in drawIconFromSheet()
    private static Image iconSheet = null;

    /**
     * Icons are 12x12 px, four to a column of the sheet.
     * The anchor argument is not used; icons are always drawn top-left anchored.
     */
    public static void drawIconFromSheet(Graphics g, int imageID, int x, int y, int anchor)
    {
        // Load icon-sheet if not done yet.
        if (iconSheet == null)
        {
            // The sheet is not in loadImage's cache switch, so this field is its only cache and
            // clearImageCache resets it; if loading returns null, the field stays null and loading
            // is tried again on the next call.
            iconSheet = Draw.loadImage(129);
        }

        // Icons run down the columns of the sheet: the column is imageID / 4 and the row is
        // imageID % 4. Id 68 is column 17, row 0, so its region starts at (204, 0); id 69 is the
        // icon just below it at (204, 12).
        g.drawRegion(iconSheet,
                      (imageID / 4) * 12, // x
                      (imageID % 4) * 12, // y
                      12,                 // width
                      12,                 // height
                      Sprite.TRANS_NONE,  // Transformation
                      x,
                      y,
                      Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw an alert icon from the icon-sheet.
     */
    public static void drawAlertIcon(Graphics g, int x, int y)
    {
        Draw.drawIconFromSheet(g, 68, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw an info icon from the icon-sheet.
     */
    public static void drawInfoIcon(Graphics g, int x, int y)
    {
        Draw.drawIconFromSheet(g, 69, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw a toggle icon from the icon-sheet.
     */
    public static void drawToggleIcon(Graphics g, boolean isToggled, int x, int y)
    {
        // Ids 60 and 61 are rows 0 and 1 of column 15 on the sheet.
        Draw.drawIconFromSheet(g, (isToggled) ? 61 : 60, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw a check-box icon from the icon-sheet.
     */
    public static void drawCheckIcon(Graphics g, boolean isTicked, int x, int y)
    {
        // Ids 62 and 63 are rows 2 and 3 of the same column 15, below the toggle pair.
        Draw.drawIconFromSheet(g, (isTicked) ? 63 : 62, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw an overlay image.
     */
    public static void drawTiledOverlay(Graphics g, int originX, int originY, int panelWidth, int panelHeight)
    {
        // The tiling step is a fixed 6 px whatever the overlay's size, and no clip is set, so the
        // last column and row start just past the given width and height. With panelWidth 20,
        // columns t = 0 to 4 are drawn, because 4 * 6 = 24 is the first to exceed 20.
        Image overlayImage = Draw.loadImage(130);
        int tempY = 0;

        for (int t = 0; t < 100; t++)
        {
            // The pattern is tiled on a 6px grid.
            g.drawImage(overlayImage, originX + (t * 6), originY + (tempY * 6), Graphics.TOP | Graphics.LEFT);

            // x-axis reached panel bounds: insert a new line and reset x-pos
            if (t * 6 > panelWidth)
            {
                // Same row-restart scheme as the tiling in drawPanelBackground, so the bound of
                // 100 applies to each row.
                t = -1;
                tempY += 1;
            }

            // Exhausted vertical drawing: no need for further drawing
            if (tempY * 6 > panelHeight)
            {
                break;
            }
        }
    }

    /**
     * Draw an image as a grid background.
     */
    public static void drawGridBackground(Graphics g, int originX, int originY, int panelWidth, int panelHeight, int labelType)
    {
        // Clip and draw pattern.
        g.setClip(originX, originY, panelWidth, panelHeight);
        // The clip set just above trims the overhanging last column and row, and it is still in
        // force for the caller after return.
        Image gridImage = Draw.loadImage(133);

        int tempY = 0;

        // The tile size comes from the grid image itself. The bound of 1000 again applies per row,
        // because resetting t to -1 restarts the count on each row.
        for (int t = 0; t < 1000; t++)
        {
            g.drawImage(gridImage, originX + (t * gridImage.getWidth()), originY + (tempY * gridImage.getHeight()), Graphics.TOP | Graphics.LEFT);

            // x-axis reached panel bounds: insert a new line and reset x-pos
            if (t * gridImage.getWidth() > panelWidth)
            {
                t = -1;
                tempY += 1;
            }

            // Exhausted vertical drawing: no need for further drawing
            if (tempY * gridImage.getHeight() > panelHeight)
            {
                break;
            }
        }

        // Label icon, centred horizontally.
        if (labelType == 0)
        {
            // Subtracting half of the 12 px icon width from the panel midpoint centres the icon;
            // label type 0 puts icon 70 on the top edge.
            Draw.drawIconFromSheet(g, 70, originX + ((panelWidth / 2) - 6), originY, Graphics.TOP | Graphics.LEFT);
        }
        else if (labelType == 1)
        {
            // originY - (12 - panelHeight) equals originY + panelHeight - 12, so icon 71 rests on
            // the bottom edge; for a 40 px panel it is drawn 28 px below originY. A labelType
            // other than 0 or 1 draws no icon.
            Draw.drawIconFromSheet(g,
                                71,
                                originX + ((panelWidth / 2) - 6),
                                originY - (12 - panelHeight),
                                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Interpolate between a pair of colours into an int-array.
     *
     * @param headColour The start colour in 0xAARRGGBB format.
     * @param tailColour The end colour in 0xAARRGGBB format.
     * @param steps The number of colours to interpolate. 2 or greater.
     * @return The resulting array, <code>steps</code> elements long, with each element between head- and tail fully.
     */
    public static final int[] interpolateColors(int headColour, int tailColour, int steps)
    {
        int[] resultArray = new int[steps];

        // A head colour of -1 means no colour.
        if (headColour == -1)
        {
            // -1 is 0xFFFFFFFF, so an opaque white head colour also returns null.
            return null;
        }
        else if (steps == 0)
        {
            return null;
        }
        else if (steps == 1)
        {
            // With one step the head alone is returned and the tail is ignored, which also keeps
            // the divisions by steps - 1 below from dividing by zero.
            resultArray[0] = headColour;
            return resultArray;
        }

        // Extract and bitshift the RGB components of each colour.
        int headA = headColour >>> 24;
        // The unsigned shift used for alpha keeps it in the range 0 to 255 without a mask; the
        // other components need the 0xff mask.
        int headR = (headColour >>> 16) & 0xff;
        int headG = (headColour >>>  8) & 0xff;
        int headB =  headColour         & 0xff;

        int tailA = tailColour >>> 24;
        int tailR = (tailColour >>> 16) & 0xff;
        int tailG = (tailColour >>>  8) & 0xff;
        int tailB =  tailColour         & 0xff;

        // Calculate fixed-decimal deltas which must be added each step. I.e. the fixed-decimal distance between start and end, divided by the number of steps.
        int deltaA = ((tailA - headA) << 8) / (steps - 1);
        // Each difference is scaled by 256, giving 8 fractional bits, before dividing, so small
        // per-step changes survive integer division; the division truncates toward zero for
        // falling components as well as rising ones.
        int deltaR = ((tailR - headR) << 8) / (steps - 1);
        int deltaG = ((tailG - headG) << 8) / (steps - 1);
        int deltaB = ((tailB - headB) << 8) / (steps - 1);

        // Calculate fixed-decimal colour components ready for stepping.
        int currentA = headA << 8;
        int currentR = headR << 8;
        int currentG = headG << 8;
        int currentB = headB << 8;

        // Entry 0 is the exact head colour, and the loop fills entries 1 to steps - 1.
        resultArray[0] = headColour;

        for (int i=1; i<steps; i++)
        {
            currentA += deltaA;
            currentR += deltaR;
            currentG += deltaG;
            currentB += deltaB;

            // The shifts drop the 8 fractional bits as each component moves to its byte: alpha's
            // integer part sits in bits 8 to 15, so << 16 moves it to bits 24 to 31; red << 8
            // reaches 16 to 23; green is already at 8 to 15; blue >>> 8 lands at 0 to 7. From
            // 0xFF000000 to 0xFF0000FF in 3 steps, deltaB is (255 << 8) / 2 = 32640, so blue
            // becomes 127 and then 255, giving 0xFF000000, 0xFF00007F, 0xFF0000FF.
            int currentColour = (currentA << 16) & 0xff000000;
            currentColour |= (currentR << 8) & 0xff0000;
            currentColour |= currentG & 0xff00;
            currentColour |= currentB >>> 8;

            resultArray[i] = currentColour;
        }

        return resultArray;
    }

    /**
     * Integer ceiling function for division.
     *
     * @param x The dividend.
     * @param y The divisor.
     * @return x/y, plus 1 if x % y is positive.
     */
    public static final int ceilDiv(final int x, final int y)
    {
        // Java's % takes the sign of the dividend. x = 7, y = 2 leaves remainder 1 and gives 4,
        // while 8 and 2 give exactly 4. A negative x leaves a remainder of 0 or below and keeps
        // the truncated quotient, so -7 and 2 give -3. y = 0 throws ArithmeticException.
        if (x % y > 0)
        {
            return (x / y) + 1;
        }
        else
        {
            return  x / y;
        }
    }

    /**
     * Draw a filled rectangle with a single-pixel border.
     *
     * @param g Graphics object for drawing.
     * @param leftX The left-side X-coord of the rectangle.
     * @param rightX The right-side X-coord of the rectangle.
     * @param topY The top-side Y-coord of the rectangle.
     * @param bottomY The bottom-side Y-coord of the rectangle.
     * @param lightColour The fill colour shall be lightColour.
     * @param borderLight The left- and top-side border colour.
     * @param borderDark The right- and bottom-side border colour.
     */
    public static void fillBorderRect(Graphics g, int leftX, int rightX, int topY, int bottomY, int lightColour, int borderLight, int borderDark)
    {
        // Fill writing-box.
        g.setColor(lightColour);
        // The fill covers rows topY + 1 to bottomY - 1 and columns leftX to rightX - 1. It must
        // come before the border, because the light left edge is drawn over its first column.
        g.fillRect(leftX, topY + 1, rightX - leftX, bottomY - topY - 1);

        // Draw border with bevel.
        Draw.drawBevelBorder(g, leftX, rightX, topY, bottomY, borderLight, borderDark);
    }

    /**
     * Draw a single-pixel bevel border around the given corners.
     *
     * @param g Graphics object for drawing.
     * @param leftX The left-side X-coord of the border rectangle.
     * @param rightX The right-side X-coord of the border rectangle.
     * @param topY The top-side Y-coord of the border rectangle.
     * @param bottomY The bottom-side Y-coord of the border rectangle.
     * @param borderLight The left- and top-side bevel colour.
     * @param borderDark The right- and bottom-side bevel colour.
     */
    public static void drawBevelBorder(Graphics g, final int leftX, final int rightX, final int topY, final int bottomY, final int borderLight, final int borderDark)
    {
        // Left- and top sides in the light colour.
        g.setColor(borderLight);
        // Each edge stops one pixel short of the corners, so the four corner pixels are never
        // painted and show whatever lies beneath.
        g.drawLine(leftX, bottomY - 1, leftX, topY + 1);
        g.drawLine(leftX + 1, topY, rightX - 1, topY);

        // Right- and bottom sides in the dark colour.
        g.setColor(borderDark);
        g.drawLine(rightX, topY + 1, rightX, bottomY - 1);
        g.drawLine(rightX - 1, bottomY, leftX + 1, bottomY);

        return;
    }

    /**
     * Draw a 2-pixel thick outline rectangle
     * @param g Graphics to draw on
     * @param leftX The left-side X-coord of the border rectangle.
     * @param rightX The right-side X-coord of the border rectangle.
     * @param topY The top-side Y-coord of the border rectangle.
     * @param bottomY The bottom-side Y-coord of the border rectangle.
     */
    public static void drawOutlineRect(Graphics g, final int leftX, final int rightX, final int topY, final int bottomY)
    {
        // Draw outline
        g.setColor(Draw.getConfigInt(51));
        // drawRect covers width + 1 pixels, so these two rectangles span leftX + 1 to rightX - 1
        // and leftX + 2 to rightX - 2: a 2 px ring in the entry-51 colour, inset 1 px from the
        // given bounds.
        g.drawRect(leftX + 1, topY + 1, (rightX - leftX) - 2, (bottomY - topY) - 2);
        g.drawRect(leftX + 2, topY + 2, (rightX - leftX) - 4, (bottomY - topY) - 4);

        g.setColor(Draw.getConfigInt(50));
        // The top row of the outer ring is then drawn again in the entry-50 colour.
        g.drawLine(leftX + 1, topY + 1, rightX - 1, topY + 1);

        return;
    }

    /**
     * Check support for JSR 75 file connection.
     */
    public static boolean supportsFileConnection()
    {
        try
        {
            // Support is judged only by whether the property is present; any exception from
            // getProperty counts as unsupported.
            return (System.getProperty("microedition.io.file.FileConnection.version") != null ? true : false);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Check support for JSR 135 video recording.
     */
    public static boolean supportsVideoCapture()
    {
        try
        {
            // The media version property must exist and supports.video.capture must equal "true";
            // an absent capture property is compared as "" and so counts as false.
            return (System.getProperty("microedition.media.version") != null
                    && ("true".equals(System.getProperty("supports.video.capture") == null ? ""
                    : System.getProperty("supports.video.capture"))) ? true : false);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /* Start of string functions */
    /// Store the index where the previous token was found
    private static int tokenIndex = -1;

    /**
     * Get the nth space-separated token from the string. For nthToken > 1 the search continues from the index stored by the previous call.
     * If the string doesn't contain the token, <code>null</code> will be returned.
     * The separator and isUnicode arguments are not used.
     */
    public static String getNthToken(String inputString, int nthToken, char separator, boolean isUnicode)
    {
        // Search for previous token's index, or earliest occurrence if not found
        int tokenCount = 1;
        int prevIndex = -1;

        // For nthToken above 1, the search resumes at tokenIndex, the space before the token
        // returned by the previous call, with tokenCount one below the target, so calls must go 1,
        // 2, 3 and so on over the same string. For "ab cd ef": n = 1 returns "ab" and leaves
        // tokenIndex at -1, n = 2 returns "cd" and leaves 2, and n = 3 starts at 2, finds the
        // space at 5 and returns "ef".
        if (nthToken > 1)
        {
            prevIndex = tokenIndex;
            tokenCount = nthToken - 1;
        }

        int nextIndex = prevIndex;

        // The loop will terminate when there are no more tokens, or when <code>tokenCount</code> becomes the requested <code>nthToken</code>
        while (true)
        {
            // tokenIndex is updated before each search, so on return it holds the space in front
            // of the returned token, or -1 for the first token.
            tokenIndex = nextIndex; // Set global variable
            nextIndex = inputString.indexOf(' ', prevIndex + 1);

            if (nthToken == tokenCount) // Found the next token for the nth element
            {
                // The token runs from just after prevIndex to the next space or to the end of the
                // string; two adjacent spaces produce an empty token.
                return (inputString.substring((prevIndex + 1), (nextIndex != -1 ? nextIndex : inputString.length())));
            }
            else if (nextIndex == -1) // No further space found
            {
                return null;
            }

            prevIndex = nextIndex;
            tokenCount++;
        }
    }

    /**
     * Replace all occurrences of oldSubString in originalString with newSubString.
     */
    public static String replaceAll(String originalString, String oldSubString, String newSubString)
    {
        // An empty oldSubString returns the input unchanged, because indexOf("") always finds a
        // match and the loop below would never end.
        if (originalString == null || oldSubString == null || newSubString == null || oldSubString.length() == 0)
        {
            return originalString;
        }
        
        // Look for the substring starting from 0
        int index = originalString.indexOf(oldSubString);
        String replacedString = "";
        String before, after;

        // Each pass moves the text before the match, plus the replacement, into replacedString and
        // then continues on what follows, so matches never overlap and replacements are not
        // scanned again: "aaa" with "aa" replaced by "b" becomes "ba".
        while (index != -1)
        {
            before = originalString.substring(0, index);
            after = originalString.substring(index + oldSubString.length());
            replacedString = replacedString + before + newSubString;
            originalString = after;
            index = originalString.indexOf(oldSubString);
        }

        replacedString += originalString;
        return replacedString;
    }

    /**
     * Get the number of quotes in the string
     */
    public static int countQuotes(String inputString)
    {
        int index = 0;
        int numOfQuotes = 0;

        // Each match moves index past the quote. The length check only ends the loop early, since
        // indexOf from the end of the string would return -1 anyway.
        while ((index = inputString.indexOf("\"", index)) != -1)
        {
            numOfQuotes++;
            index += 1;

            if (index == inputString.length())
            {
                break;
            }
        }

        return numOfQuotes;
    }

    /**
     * Uses a null or zero-length string as the base case.
     */
    public static boolean isEmptyString(String fullString)
    {
        if (fullString == null || fullString.length() == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * True only for a non-null Vector holding at least one element.
     */
    public static boolean hasElements(Vector inputVector)
    {
        if (inputVector != null && inputVector.size() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Wrap a string to fit, preserving new lines in the string and observing the string break characters.
     *
     * @param firstWidthOffset The number of pixels the first line is indented.
     */
    public static Vector wrapText(String longString, Font font, int maximumTextWidth, String desiredBreakChars, int firstWidthOffset)
    {
        // Lines are cut one at a time from the front of remainingString, and only the first line
        // gets the narrower width maximumTextWidth - firstWidthOffset. Any exception, including a
        // null longString or desiredBreakChars, ends wrapping and returns the lines gathered so
        // far.
        Vector result = new Vector();
        String remainingString = longString;
        // breakpoint2 holds the previous line's length and is the starting guess for the next
        // line's width search, so lines of similar length need few steps.
        int breakpoint = 1;
        int breakpoint2 = 1;

        try
        {
            while (!remainingString.equals(""))
            {
                int maxWidth = (result.size() == 0) ? (maximumTextWidth - firstWidthOffset) : maximumTextWidth;

                // Search for newlines...
                breakpoint = remainingString.indexOf("\n");
                // A newline is used as the break only if the text before it fits; the test
                // measures all of the text up to the newline. A newline at
                // index 0 keeps breakpoint at 0 and emits an empty line.
                if (breakpoint > 0)
                {
                    if (font.stringWidth(remainingString.substring(0, breakpoint)) >= maxWidth)
                    {
                        breakpoint = -1;
                    }
                }

                // ...or just break it by the maximum characters
                if (breakpoint == -1)
                {
                    // If the previous line's length exceeds what is left and the remainder
                    // fits, the whole remainder becomes the line.
                    if (breakpoint2 > remainingString.length() && font.stringWidth(remainingString) <= maxWidth)
                    {
                        breakpoint = remainingString.length();
                    }
                    else
                    {
                        breakpoint = Math.min(breakpoint2, remainingString.length());
                        int direction = 1; // 1 = add, -1 = subtract
                        // breakpoint2 supposed to be the index of the character, so we have to start from breakpoint rather than breakpoint - 1
						
                        if (font.stringWidth(remainingString.substring(0, breakpoint)) > maxWidth)
                        {
                            direction = -1;
                        }

                        // If the final width of remainingString is still less than maxWidth, don't execute the loop.
                        // This prevents breakpoint from exceeding the range of the string.
                        if (breakpoint < remainingString.length() || direction == -1)
                        {
                            // The loop stops once the prefix up to breakpoint fits and one more
                            // character would not, stepping down from a guess that is too wide or
                            // up from one that fits. If 10 characters fit and 11 do not, a guess
                            // of 8 climbs to 10 and a guess of 13 falls to 10.
                            while ((font.stringWidth(remainingString.substring(0, breakpoint)) > maxWidth
                                    || font.stringWidth(remainingString.substring(0, breakpoint+1)) <= maxWidth))
                            {
                                breakpoint += direction;

                                // breakpoint cannot be the string length (at least not at the beginning of the loop) else it will go out of bounds
                                if (breakpoint == remainingString.length())
                                {
                                    break;
                                }
                            }
                        }
                    }

                    // If a list of break-characters are specified, break at the spaces instead of in the middle of the word
                    if (!desiredBreakChars.equals(""))
                    {
                        int oldBreakpoint = breakpoint;

                        // If the final width of remainingString is still less than maxWidth, don't execute the loop.
                        // This prevents breakpoint from exceeding the range of the string.
                        if (breakpoint < remainingString.length())
                        {
                            // Walks back until the character just before breakpoint is one of
                            // desiredBreakChars, so that character ends this line; if none is
                            // found before the start of the string, the width breakpoint is
                            // restored.
                            while (desiredBreakChars.indexOf(remainingString.substring(breakpoint - 1, breakpoint)) == -1)
                            {
                                breakpoint -= 1;

                                if (breakpoint == 0)
                                {
                                    breakpoint = oldBreakpoint;
                                    break;
                                }
                            }
                        }
                    }

                    // If no break character was found, the line is broken at the width breakpoint.
                }

                // Saved as the starting guess for the next line.
                breakpoint2 = breakpoint;
                result.addElement(remainingString.substring(0, breakpoint));
                if (breakpoint == remainingString.length())
                {
                    remainingString = "";
                }
                else
                {
                    remainingString = remainingString.substring(breakpoint);

                    // Remove newline
                    if (remainingString.substring(0, 1).equals("\n"))
                    {
                        // Only one newline is consumed here, so two newlines in a row produce an
                        // empty line on the next pass: "a\n\nb" wraps to "a", "", "b".
                        remainingString = remainingString.substring(1);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    /**
     * Interpret text for colours, e.g. "red", "green", "black". Default is white.
     */
    public static int parseColor(String colorString)
    {
        if (colorString == null)
        {
            return 0xFFFFFF;
        }

        // Names are matched without regard to case. Any other text is parsed as hex after one
        // leading "#" and then one "0x" are stripped, so "#ff0000", "0xff0000" and "ff0000" all
        // give 0xFF0000; an unknown name or a bad digit throws NumberFormatException.
        colorString = colorString.toLowerCase();
        if (colorString.equals("black"))
        {
            return 0x000000;
        }
        else if (colorString.equals("blue"))
        {
            return 0x0000FF;
        }
        else if (colorString.equals("cyan"))
        {
            return 0x00FFFF;
        }
        else if (colorString.equals("gray") || colorString.equals("grey"))
        {
            return 0x808080;
        }
        else if (colorString.equals("green"))
        {
            return 0x00FF00;
        }
        else if (colorString.equals("magenta"))
        {
            return 0xFF00FF;
        }
        else if (colorString.equals("red"))
        {
            return 0xFF0000;
        }
        else if (colorString.equals("white"))
        {
            return 0xFFFFFF;
        }
        else if (colorString.equals("yellow"))
        {
            return 0xFFFF00;
        }
        else if (colorString.startsWith("#") && colorString.length() > 1)
        {
            colorString = colorString.substring(1);
        }

        if (colorString.startsWith("0x") && colorString.length() > 2)
        {
            colorString = colorString.substring(2);
        }

        return Integer.parseInt(colorString, 16);
    }

    /**
     * Take a relative URL (/page, page2, page3) and return an absolute URL by prefixing appUrlBase.
     * appUrlBase should end with a forward-slash.
     */
    public static String resolveUrl(String relativeUrl, String appUrlBase)
    {
        // Any string starting with "http", https included, is returned unchanged.
        if (relativeUrl.startsWith("http"))
        {
            // Already absolute
            return relativeUrl;
        }

        if (relativeUrl.startsWith("/"))
        {
            // The leading slash is dropped because appUrlBase is expected to end with one, so a
            // base ending in app/ plus "/page" gives app/page, without a doubled slash.
            return appUrlBase + relativeUrl.substring(1, relativeUrl.length());
        }

        return appUrlBase + relativeUrl;
    }

    /**
     * Take a full file path and return the base URL
     */
    public static String baseUrlOf(String fileUrl)
    {
        if (fileUrl == null)
        {
            return "";
        }

        String relativeUrl = null;
        boolean secure = false;

        // Found an http or https prefix. Else, assume it is a relative URL.
        if (fileUrl.startsWith("http://"))
        {
            relativeUrl = fileUrl.substring(7);
        }
        else if (fileUrl.startsWith("https://"))
        {
            relativeUrl = fileUrl.substring(8);
            secure = true;
        }
        else
        {
            relativeUrl = fileUrl;
        }

        int argLength = relativeUrl.length();

        if (argLength == 0)
        {
            // Empty input, or input that is only a scheme, gives "".
            return "";
        }

        // Keep everything up to and including the last forward-slash
        int lastFileSeparator = relativeUrl.lastIndexOf('/');
        String base_url = null;

        // A forward-slash url
        if (lastFileSeparator != -1)
        {
            // For host/a/b.jpg the last slash is at index 6, so the base is host/a/. Input with no
            // slash, such as host, is treated as a domain root and becomes host/.
            base_url = relativeUrl.substring(0, lastFileSeparator + 1);
        }
        // The root of a domain
        else
        {
            base_url = relativeUrl + "/";
        }

        if (secure)
        {
            return "https://" + base_url;
        }

        return "http://" + base_url;
    }

    /**
     * Get integer value of a particular configuration.
     */
    public static int getConfigInt(int configId)
    {
        // An absent entry gives 0, so callers cannot tell it apart from a stored 0.
        return (AppConfig.app_configuration.getEntry((short) configId) != null ? AppConfig.app_configuration.getInt((short) configId) : 0);
    }

    /**
     * Clear all static image cache.
     */
    public static void clearImageCache()
    {
        // Only the references are dropped; the next loadImage or drawIconFromSheet decodes the
        // image again from configuration.
        iconSheet = null;
        thumbImage = null;
        panelBackgroundImage = null;
        frameImage = null;
        patternImage = null;
        overlayImage = null;
        gridImage = null;
    }

    private static Image overlayImage = null;
    private static Image frameImage = null;
    private static Image panelBackgroundImage = null;
    private static Image thumbImage = null;
    private static Image patternImage = null;
    private static Image gridImage = null;

    /**
     * Load the image with the given id from the configuration. Images that are reused are cached in static fields
     * until <code>Draw.clearImageCache()</code> is called.
     */
    public static Image loadImage(int imageId)
    {
        // An id with no configuration entry returns null and leaves the cache untouched.
        if (AppConfig.app_configuration.getEntry((short) imageId) != null)
        {
            // Return existing image from cache
            switch (imageId)
            {
                // Only these six ids are cached, each in its own field; any other id is decoded
                // again on every call.
                case 74:
                {
                    if (frameImage != null)
                    {
                        return frameImage;
                    }
                    break;
                }
                case 126:
                {
                    if (panelBackgroundImage != null)
                    {
                        return panelBackgroundImage;
                    }
                    break;
                }
                case 130:
                {
                    if (overlayImage != null)
                    {
                        return overlayImage;
                    }
                    break;
                }
                case 131:
                {
                    if (thumbImage != null)
                    {
                        return thumbImage;
                    }
                    break;
                }
                case 132:
                {
                    if (patternImage != null)
                    {
                        return patternImage;
                    }
                    break;
                }
                case 133:
                {
                    if (gridImage != null)
                    {
                        return gridImage;
                    }
                    break;
                }
            }

            // A decode failure, or null bytes, is swallowed and leaves cachedImage null.
            byte[] imgBytes = AppConfig.app_configuration.getBytes((short) imageId);
            Image cachedImage = null;

            try
            {
                cachedImage = Image.createImage(imgBytes, 0, imgBytes.length);
            }
            catch (Exception e)
            {
            }

            // A null result is stored too, but the lookup above returns only non-null fields, so a
            // failed image is tried again on the next call.
            switch (imageId)
            {
                case 74:
                {
                    frameImage = cachedImage;
                    break;
                }
                case 126:
                {
                    panelBackgroundImage = cachedImage;
                    break;
                }
                case 130:
                {
                    overlayImage = cachedImage;
                    break;
                }
                case 131:
                {
                    thumbImage = cachedImage;
                    break;
                }
                case 132:
                {
                    patternImage = cachedImage;
                    break;
                }
                case 133:
                {
                    gridImage = cachedImage;
                    break;
                }
            }

            return cachedImage;
        }

        return null;
    }

    /**
     * Retrieve String resources by ID.
     */
    public static String getStringResource(int id)
    {
        String rString = null;
        
        // Returns null while the string table is not loaded.
        if (AppConfig.app_strings != null)
        {
            rString = AppConfig.app_strings.getString((short) id);
        }

        return rString;
    }

    /**
     * Repeats the static initializer's registration and resets tokenIndex and every image field to
     * their declared starting values.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("com.quavovia.Roshan.n");
        tokenIndex = -1;
        iconSheet = null;
        thumbImage = null;
        panelBackgroundImage = null;
        frameImage = null;
        patternImage = null;
        overlayImage = null;
        gridImage = null;
    }

    /**
     * Drops every cached image as clearImageCache does, but sets tokenIndex to 0 instead of -1, so
     * a following getNthToken call with nthToken above 1 starts its search after index 0.
     */
    public static void staticSuperCleaningRoutine()
    {
        tokenIndex = 0;
        iconSheet = null;
        thumbImage = null;
        panelBackgroundImage = null;
        frameImage = null;
        patternImage = null;
        overlayImage = null;
        gridImage = null;
    }
}
