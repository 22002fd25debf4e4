/*
 * Draws and navigates a pop-up list of NameValue entries for a form select field. A window of at
 * most HtmlView.linesPerPage rows, firstVisible to lastVisible, follows the cursor. moveDown and
 * moveUp wrap from one end to the other. defaultIndex marks the chosen entry, which HttpRequest
 * submits under label, and resetCursor returns the cursor to it. entries starts null and must be
 * set before the other methods run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.UiUtil;
import calrarel.CalraRel;

final class ScrollList2
{

    ScrollList2(String s, int i, int j, int k, int l, Vector vector, int i1)
    {
        defaultIndex = 0;
        cursor = 0;
        firstVisible = 0;
        lastVisible = 0;
        label = s;
        startY = j;
        defaultIndex = 0;
        entries = null;
        width = l;
        tag = i1;
    }

    /**
     * The list is right-aligned 4 pixels from the screen edge. If all entries together are shorter
     * than the screen, it starts at startY moved up by whole rows until its end falls below height
     * + topOffset - lineHeight; otherwise it is centred on one page. Example: startY 150, 5 rows
     * of 20, height 200, topOffset 20: ends of 250, 230 and 210 fail, so it moves up 3 rows to y
     * 90.
     */
    public final void paint(Graphics g)
    {
        int i = HtmlView.linesPerPage * HtmlView.lineHeight;
        int j = MainCanvas.width - width - 4;
        int k = MainCanvas.width - width - 4;
        int l = 0;
        if(entries.size() * HtmlView.lineHeight < MainCanvas.height)
        {
            for(l = 0; (startY + entries.size() * HtmlView.lineHeight) - l * HtmlView.lineHeight >= (MainCanvas.height + MainCanvas.topOffset) - HtmlView.lineHeight; l++);
            l = startY - l * HtmlView.lineHeight;
        } else
        {
            l = MainCanvas.height / 2 - i / 2 + 2;
        }
        int i1 = l;
        int j1 = l;
        int k1 = firstVisible;
        do
        {
            if(k1 > lastVisible)
                break;
            if(k1 == cursor)
                g.setColor(UiUtil.getColor(55));
            else
                g.setColor(UiUtil.getColor(54));
            g.fillRect(j, l, width, HtmlView.lineHeight);
            if(k1 == cursor)
                g.setColor(UiUtil.getColor(56));
            else
                g.setColor(UiUtil.getColor(57));
            g.setFont(Font.getFont(64, 0, 8));
            g.drawString(MainCanvas.fitText(((NameValue)entries.elementAt(k1)).name, width - 4 - HtmlView.lineHeight, g), j + 4 + 12, l, 20);
            // The default entry gets icon 1, centred in a lineHeight-wide square at the row's
            // left.
            if(k1 == defaultIndex)
                UiUtil.drawIcon(g, 1, j + HtmlView.lineHeight / 2 - 6, l + (HtmlView.lineHeight - 12) / 2, 20);
            l += HtmlView.lineHeight;
            k1++;
        } while(true);
        CalraRel.out.println((new StringBuffer("firstVisible = ")).append(firstVisible).append(" lastVisible = ").append(lastVisible).toString());
        if(firstVisible != 0)
            UiUtil.drawUpArrow(g, MainCanvas.width - 2 - 13, j1);
        // The down arrow sits 11 pixels above the bottom of the last drawn row.
        if(lastVisible != entries.size() - 1)
            UiUtil.drawDownArrow(g, MainCanvas.width - 2 - 13, l - 11);
        g.setColor(UiUtil.getColor(58));
        g.drawRect(k, i1, width, (lastVisible - firstVisible + 1) * HtmlView.lineHeight);
    }

    /**
     * At the window's last row, the window scrolls down one row, or wraps to the top when that row
     * is the last entry. Otherwise only the cursor moves.
     */
    public final void moveDown()
    {
        if(cursor == lastVisible)
        {
            if(lastVisible == entries.size() - 1)
            {
                firstVisible = 0;
                cursor = 0;
                updateLastVisible();
            } else
            {
                cursor++;
                lastVisible++;
                updateFirstVisible();
            }
        } else
        {
            cursor++;
        }
    }

    /**
     * At the first visible row, the window scrolls up one row, or wraps to the last entry and
     * shows the final page.
     */
    public final void moveUp()
    {
        if(cursor == firstVisible)
        {
            if(firstVisible == 0)
            {
                cursor = entries.size() - 1;
                lastVisible = entries.size() - 1;
                updateFirstVisible();
            } else
            {
                cursor--;
                firstVisible--;
                updateLastVisible();
            }
        } else
        {
            cursor--;
        }
    }

    /**
     * With 4 lines per page, defaultIndex 2 shows rows 0 to 3, while defaultIndex 6 shows rows 3
     * to 6 with the cursor at the bottom.
     */
    public final void resetCursor()
    {
        cursor = defaultIndex;
        if(cursor < HtmlView.linesPerPage)
        {
            firstVisible = 0;
            updateLastVisible();
        } else
        {
            lastVisible = cursor;
            updateFirstVisible();
        }
    }

    /**
     * Computes max(0, lastVisible - linesPerPage + 1).
     */
    private void updateFirstVisible()
    {
        if(lastVisible - (HtmlView.linesPerPage - 1) <= 0)
            firstVisible = 0;
        else
            firstVisible = lastVisible - (HtmlView.linesPerPage - 1);
    }

    /**
     * Computes min(size - 1, firstVisible + linesPerPage - 1), so an empty list gives -1 and paint
     * draws no rows.
     */
    private void updateLastVisible()
    {
        if(firstVisible + (HtmlView.linesPerPage - 1) >= entries.size() - 1)
            lastVisible = entries.size() - 1;
        else
            lastVisible = firstVisible + (HtmlView.linesPerPage - 1);
    }

    String label;
    int startY;
    Vector entries;
    int defaultIndex;
    int tag;
    int cursor;
    int width;
    private int firstVisible;
    private int lastVisible;

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fi");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

    static 
    {
        CalraRel.classLoaded("fi");
    }
}
