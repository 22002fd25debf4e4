/*
 * Draws a labelled bar: a frame as wide as the label in the small proportional font plus ten
 * pixels, a colour gradient filled one pixel row at a time, an optional selection mark, and the
 * label at the top left. The key is kept but is not read while drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil2;

import calrarel.CalraRel;

/**
 * Named bar drawn with a gradient background
 */
public final class LabelBar
{
    String key;
    String label;

    static
    {
        CalraRel.classLoaded("dn");
    }

    public LabelBar(String key, String label)
    {
        this.key = key;
        this.label = label;
    }

    /**
     * This method draws the bar
     */
    public final void drawBar(Graphics g, int x, int y, int lineSize, 
                        int w, boolean selected)
    {                  
        // The bottom row h is w itself, used as an absolute coordinate rather than added to y.
        int h = w;
        int x2 = x + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(label) + 10;
        GraphicsUtil2.drawBarFrame(g, x, x2, y, w, 
                                GraphicsUtil2.color(52), 
                                GraphicsUtil2.color(53));

        // One colour per pixel row inside the frame: with y 10 and w 30, barNum is 19 and the loop
        // paints rows 11 to 29, so colorsIndex ends at 18.
        int barNum = h-y-1;
        int y1 = y+1;
        // draw gradient
        int[] barColors = GraphicsUtil2.gradient(
                                GraphicsUtil2.color(18),
                                GraphicsUtil2.color(19),
                                barNum);

        int colorsIndex = 0;                                
        for (int count = y1; count <= h-1; 
                                                count += 1)
        {
                g.setColor(Integer.parseInt(
                        barColors[colorsIndex]+""));
                g.drawLine(x+1, count, x2-1, count);
                colorsIndex += 1;
        }                          

        if (selected) 
        {
            // Drawing a selected bar also sets the renderer's shared status text.
            GraphicsUtil2.drawSelection(g, x, x2, y, h);
            HtmlRenderer.statusText = GraphicsUtil2.getText(129);
        }

        // draw the label left justified
        g.setColor(GraphicsUtil2.color(20));
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 
                       Font.STYLE_PLAIN, 
                       Font.SIZE_SMALL));
        g.drawString(label, x+6, y+1, Graphics.LEFT | Graphics.TOP);
   }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("dn");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
