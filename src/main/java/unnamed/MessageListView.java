/*
 * Lays out, draws and moves a selection through a vertical list of variable-height rows. The
 * layout state is topIndex and bottomIndex, the first and last rows drawn (the bottom one possibly
 * cut off), plus scrollOffset, the pixels of the top row pushed above the viewport.
 * computeBottomIndex fills the viewport downward from topIndex, and computeTopIndex fills it
 * upward from bottomIndex. Each navigation method fixes one end and calls the matching method, and
 * paint then draws rows topIndex through bottomIndex. Type 2 rows hold wrapped text, and
 * selectPrevious scrolls over them instead of selecting them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.UiUtil;
import calrarel.CalraRel;

// Referenced classes of package unnamed:
//            ListEntry

public final class MessageListView
{

    /**
     * Every construction rewrites the shared static widths, replacing the static initializer's
     * textWidth of width minus 4 with width minus 8. countWidth is what remains for a type 1 row's
     * text after subtracting 8, then 4 + 8, then the width of "(25/25)". On a 176-pixel screen
     * with a 40-pixel count text that is 168 - 8 - 12 - 40 = 108.
     */
    public MessageListView()
    {
        topIndex = -1;
        bottomIndex = -1;
        dirty = false;
        selectedIndex = -1;
        anchorIndex = -1;
        groupOpen = false;
        scrollOffset = 0;
        // rowHeight is static, so all instances share the value set by the latest constructor, and
        // every entry is 4 pixels taller than it.
        rowHeight = 6 + MainCanvas.lineSpacing;
        items = new Vector();
        textWidth = MainCanvas.width - 4 - 4;
        countTextWidth = MainCanvas.countFont.stringWidth("(25/25)");
        countWidth = textWidth - 8 - (4 + 8) - countTextWidth;
    }

    /**
     * Type 2 text is split by UiUtil.wrapText at the listed break characters, one type 2 entry per
     * line, while any other type becomes a single entry. All entries get height rowHeight + 4.
     * Layout is not recomputed here.
     */
    public final void addItem(int i, String s, String s1)
    {
        if(i == 2)
        {
            Vector vector = UiUtil.wrapText(s, font, textWidth, " ,.!?:;", 5);
            for(int j = 0; j < vector.size(); j++)
            {
                ListEntry listentry1 = new ListEntry(i, String.valueOf(vector.elementAt(j)), null);
                listentry1.height = rowHeight + 4;
                items.addElement(listentry1);
            }

            return;
        } else
        {
            ListEntry listentry = new ListEntry(i, s, s1);
            listentry.height = rowHeight + 4;
            items.addElement(listentry);
            return;
        }
    }

    /**
     * Adds row heights downward from topIndex, and the first row that brings the total to
     * viewportHeight or more becomes bottomIndex, so that row may be cut off. If the rows run out
     * first, the last row is used, and a topIndex past the end leaves bottomIndex unchanged.
     * scrollOffset is ignored. Example: viewport 100, rows 30 high, topIndex 2: totals run 30, 60,
     * 90, then row 5 reaches 120, so bottomIndex is 5.
     */
    public final void computeBottomIndex()
    {
        int i = 0;
        int j = topIndex;
label0:
        do
        {
label1:
            {
                if(j < items.size())
                {
                    if(((ListEntry)items.elementAt(j)).height + i >= MainCanvas.viewportHeight)
                    {
                        bottomIndex = j;
                        return;
                    }
                    i += ((ListEntry)items.elementAt(j)).height;
                    if(j != items.size() - 1)
                        break label1;
                    bottomIndex = j;
                }
                return;
            }
            j++;
        } while(true);
    }

    /**
     * Walks upward from bottomIndex the same way and also sets scrollOffset to the overflow plus
     * 4. Example: viewport 100, rows 30 high, bottomIndex 5: rows 5, 4 and 3 total 90, and row 2
     * reaches 120, giving topIndex 2 and scrollOffset 120 - 100 + 4 = 24. isVisible then finds 120
     * - 24 = 96 ≤ 100 for the bottom row. Reaching row 0 first gives offset 0, and a bottomIndex
     * of -1 changes nothing.
     */
    private void computeTopIndex()
    {
        int i = 0;
        int j = bottomIndex;
label0:
        do
        {
label1:
            {
                if(j >= 0)
                {
                    if(((ListEntry)items.elementAt(j)).height + i >= MainCanvas.viewportHeight)
                    {
                        scrollOffset = (((ListEntry)items.elementAt(j)).height + i) - MainCanvas.viewportHeight + 4;
                        topIndex = j;
                        return;
                    }
                    i += ((ListEntry)items.elementAt(j)).height;
                    if(j != 0)
                        break label1;
                    scrollOffset = 0;
                    topIndex = j;
                }
                return;
            }
            j--;
        } while(true);
    }

    /**
     * Tells whether a row is fully on screen. Rows strictly between topIndex and bottomIndex
     * count. The top row counts only when scrollOffset is 0, and the bottom row only when the
     * heights from topIndex through bottomIndex, minus scrollOffset, fit in viewportHeight. Rows
     * outside that range, -1 and rows of an empty list give false.
     */
    private boolean isVisible(int i)
    {
        if(items.size() > 0)
        {
            if(i == -1)
                return false;
            if(i > topIndex && i < bottomIndex)
                return true;
            if(i == topIndex && scrollOffset == 0)
                return true;
            if(i == bottomIndex)
            {
                int j = -scrollOffset;
                for(int k = topIndex; k <= bottomIndex; k++)
                    j += ((ListEntry)items.elementAt(k)).height;

                if(j > MainCanvas.viewportHeight)
                    return false;
                else
                    return true;
            }
        }
        return false;
    }

    public final ListEntry getItem(int i)
    {
        return (ListEntry)items.elementAt(i);
    }

    /**
     * Selects the first row not of type 2 without moving the view, and if every row is type 2 the
     * selection is unchanged.
     */
    public final void selectFirstEntry()
    {
        if(items.size() > 0)
        {
            for(int i = 0; i < items.size(); i++)
            {
                ListEntry listentry = (ListEntry)items.elementAt(i);
                if(listentry.type != 2)
                {
                    selectedIndex = i;
                    return;
                }
            }

        }
    }

    /**
     * Returns false for an empty list, or when the last row is selected and fully visible.
     */
    public final boolean selectNext()
    {
        if(items.size() > 0)
        {
            if(selectedIndex == -1)
            {
                // First press: the view starts at row 0, and row 0 is selected.
                scrollOffset = 0;
                topIndex = 0;
                selectedIndex = 0;
                computeBottomIndex();
                return true;
            }
            if(isVisible(selectedIndex))
            {
                if(groupOpen)
                {
                    // Moving down ends any header scroll that selectPrevious started.
                    groupOpen = false;
                    anchorIndex = -1;
                }
                if(selectedIndex == items.size() - 1)
                    return false;
                selectedIndex++;
                // A new row that is cut off or below the view becomes the bottom row, scrolling by
                // just enough.
                if(!isVisible(selectedIndex))
                {
                    bottomIndex = selectedIndex;
                    computeTopIndex();
                }
                return true;
            } else
            {
                // The selection had scrolled out of full view, so in the end it is placed at the
                // top with no offset and the page below it is filled.
                bottomIndex = selectedIndex;
                computeTopIndex();
                scrollOffset = 0;
                topIndex = selectedIndex;
                computeBottomIndex();
                return true;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Returns false for an empty list, no selection, row 0 selected, or a header scroll that has
     * reached row 0. When the row above is type 2, the selection stays and a header scroll begins,
     * and each later call moves anchorIndex up one row and makes it the top. Example: rows of
     * types [2, 2, 1] with row 2 selected: the first call anchors row 1, the second row 0, and the
     * third returns false.
     */
    public final boolean selectPrevious()
    {
        if(items.size() > 0 && selectedIndex != -1)
        {
            if(isVisible(selectedIndex))
            {
                if(selectedIndex > 0)
                {
                    if(groupOpen)
                    {
                        if(anchorIndex > 0)
                        {
                            anchorIndex--;
                            topIndex = anchorIndex;
                            scrollOffset = 0;
                            computeBottomIndex();
                            return true;
                        } else
                        {
                            return false;
                        }
                    }
                    if(getItem(selectedIndex - 1).type == 2)
                    {
                        groupOpen = true;
                        anchorIndex = selectedIndex - 1;
                        if(topIndex > anchorIndex)
                            topIndex = anchorIndex;
                        scrollOffset = 0;
                        computeBottomIndex();
                        return true;
                    } else
                    {
                        groupOpen = false;
                        anchorIndex = -1;
                        selectedIndex--;
                        if(!isVisible(selectedIndex))
                        {
                            topIndex = selectedIndex;
                            scrollOffset = 0;
                            computeBottomIndex();
                        }
                        return true;
                    }
                } else
                {
                    return false;
                }
            } else
            {
                // When the selection is not fully visible, this call only scrolls back so that it
                // is the bottom row.
                bottomIndex = selectedIndex;
                computeTopIndex();
                return true;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Works as page-down under the items lock, and lays out from row 0 first if no layout exists
     * yet. An unselected bottom row is selected and aligned to the viewport bottom. If the bottom
     * row is already selected, it becomes the top row instead, the next page is laid out, and that
     * page's bottom row is selected and aligned.
     */
    public final void updateSelection()
    {
        synchronized(items)
        {
            if(bottomIndex == -1)
            {
                if(items.size() == 0)
                    return;
                topIndex = 0;
                scrollOffset = 0;
                computeBottomIndex();
            }
            if(selectedIndex != bottomIndex)
            {
                selectedIndex = bottomIndex;
                computeTopIndex();
            } else
            {
                topIndex = bottomIndex;
                selectedIndex = bottomIndex;
                computeBottomIndex();
                selectedIndex = bottomIndex;
                computeTopIndex();
            }
        }
    }

    /**
     * Page up, under the same lock as paint. Row 0 is selected here only when it is the only row;
     * otherwise, whenever the top would be row 0, row 1 is chosen instead. Before the first layout it
     * does nothing. At the top, the offset is cleared and row 1 (or a sole row 0) selected. If
     * the top row is not selected, it becomes selected. Otherwise the top row is moved to the
     * bottom and the page above it is computed.
     */
    public final void resetScroll()
    {
        synchronized(items)
        {
            if(topIndex < 0)
                return;
            if(topIndex == 0)
            {
                scrollOffset = 0;
                if(selectedIndex == 1)
                    return;
                selectedIndex = items.size() > 1 ? 1 : 0;
            } else
            if(selectedIndex != topIndex)
            {
                scrollOffset = 0;
                if(topIndex != 0)
                    selectedIndex = topIndex;
                else
                    selectedIndex = 1;
                computeBottomIndex();
                return;
            } else
            {
                // Trace with viewport 100, rows 30 high and topIndex 5 selected: row 5 becomes the
                // bottom, and computeTopIndex gives topIndex 2 with scrollOffset 24. Row 2 is
                // selected, and the final computeBottomIndex gives 5 again, with the offset kept.
                scrollOffset = 0;
                selectedIndex = topIndex;
                bottomIndex = topIndex;
                computeTopIndex();
                if(topIndex != 0)
                    selectedIndex = topIndex;
                else
                    selectedIndex = 1;
            }
            computeBottomIndex();
        }
    }

    /**
     * Row y starts at topOffset + 2 minus scrollOffset and advances by each row's height. The
     * advance also happens for rows that draw nothing, meaning unknown types or type 3 with null
     * text. With no layout yet, no rows are drawn.
     */
    public final void paint(Graphics g)
    {
        synchronized(items)
        {
            UiUtil.fillArea(g, 0, MainCanvas.topOffset, 2, MainCanvas.width, MainCanvas.height - MainCanvas.topOffset);
            int i = (MainCanvas.topOffset + 2) - scrollOffset;
            if(items.size() > 0 && topIndex >= 0)
            {
                int j = topIndex;
                do
                {
                    if(j > bottomIndex)
                        break;
                    ListEntry listentry = (ListEntry)items.elementAt(j);
                    // Fonts are Font.getFont(FACE_PROPORTIONAL, style, SIZE_SMALL), with style 1
                    // (bold) for the selected row. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
                    switch(listentry.type)
                    {
                    default:
                        break;

                    case 2: // '\002'
                        g.setColor(UiUtil.getColor(100));
                        g.fillRect(0, i, MainCanvas.width, listentry.height);
                        g.setColor(UiUtil.getColor(101));
                        g.setFont(Font.getFont(64, 0, 8));
                        // Text is centred vertically: with y 20, height 24 and a 14-pixel font it
                        // is drawn at 20 + 12 - 7 - 1 = 24.
                        g.drawString(listentry.text, 4, (i + listentry.height / 2) - MainCanvas.getFontHeight(g) / 2 - 1, 20);
                        break;

                    case 1: // '\001'
                        if(j == selectedIndex)
                        {
                            g.setColor(UiUtil.getColor(106));
                            g.fillRect(0, i, MainCanvas.width, listentry.height);
                        }
                        UiUtil.drawIcon(g, 57, 4, (i + listentry.height / 2) - 6, 20);
                        if(j == selectedIndex)
                        {
                            g.setFont(Font.getFont(64, 1, 8));
                            g.setColor(UiUtil.getColor(104));
                        } else
                        {
                            g.setFont(Font.getFont(64, 0, 8));
                            g.setColor(UiUtil.getColor(103));
                        }
                        // fitText cuts the text to countWidth so that it stays clear of the
                        // right-aligned count.
                        g.drawString(MainCanvas.fitText(listentry.text, countWidth, g), 4 + 8 + 4 + 2, (i + listentry.height / 2) - MainCanvas.getFontHeight(g) / 2 - 1, 20);
                        g.setColor(UiUtil.getColor(105));
                        g.setFont(Font.getFont(64, 0, 8));
                        g.drawString(listentry.count, MainCanvas.width - 2 - 2, (i + listentry.height / 2) - MainCanvas.getFontHeight(g) / 2 - 1, 24);
                        g.setColor(UiUtil.getColor(125));
                        // Stroke style 1 is DOTTED, and it is reset to SOLID after the separator.
                        g.setStrokeStyle(1);
                        g.drawLine(2, i + 4 + rowHeight, 2 + MainCanvas.width, i + 4 + rowHeight);
                        g.setStrokeStyle(0);
                        break;

                    case 3: // '\003'
                        if(listentry.text != null)
                        {
                            if(j == selectedIndex)
                            {
                                g.setColor(UiUtil.getColor(106));
                                g.fillRect(0, i, MainCanvas.width, listentry.height);
                                g.setFont(Font.getFont(64, 1, 8));
                            } else
                            {
                                g.setFont(Font.getFont(64, 0, 8));
                            }
                            // Type 3 rows are matched by text against localized strings, and each
                            // known string gets its own icon and alignment. Text matching none of
                            // them draws only the highlight.
                            if(listentry.text.equals(UiUtil.getString(193)))
                            {
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(193), MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - rowHeight / 2, 24);
                                UiUtil.drawIcon(g, 48, MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(125));
                                g.setStrokeStyle(1);
                                g.drawLine(2, i + 4 + rowHeight, MainCanvas.width, i + 4 + rowHeight);
                                g.setStrokeStyle(0);
                            } else
                            if(listentry.text.equals(UiUtil.getString(259)))
                            {
                                UiUtil.drawIcon(g, 51, 4, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(259), 4 + 8 + 4 + 2, ((i + listentry.height / 2) - rowHeight / 2) - 1, 20);
                                g.setColor(UiUtil.getColor(125));
                                g.setStrokeStyle(1);
                                g.drawLine(2, i + 4 + rowHeight, MainCanvas.width, i + 4 + rowHeight);
                                g.setStrokeStyle(0);
                            } else
                            if(listentry.text.equals(UiUtil.getString(85)))
                            {
                                UiUtil.drawIcon(g, 50, 4, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(85), 4 + 8 + 4 + 2, ((i + listentry.height / 2) - rowHeight / 2) - 1, 20);
                            } else
                            if(listentry.text.equals(UiUtil.getString(205)))
                            {
                                UiUtil.drawIcon(g, 48, MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(205), MainCanvas.width - 2 - 4 - 12, ((i + listentry.height / 2) - rowHeight / 2) - 1, 24);
                            } else
                            if(listentry.text.equals(UiUtil.getString(229)))
                            {
                                UiUtil.drawIcon(g, 49, MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(229), MainCanvas.width - 2 - 4 - 12, ((i + listentry.height / 2) - rowHeight / 2) - 1, 24);
                            } else
                            if(listentry.text.equals(UiUtil.getString(304)))
                            {
                                g.setColor(UiUtil.getColor(102));
                                g.drawString(UiUtil.getString(304), MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - rowHeight / 2, 24);
                                UiUtil.drawIcon(g, 48, MainCanvas.width - 2 - 2 - 12, (i + listentry.height / 2) - 6, 20);
                                g.setColor(UiUtil.getColor(125));
                                g.setStrokeStyle(1);
                                g.drawLine(2, i + 4 + rowHeight, MainCanvas.width, i + 4 + rowHeight);
                                g.setStrokeStyle(0);
                            }
                        }
                        break;
                    }
                    i += listentry.height;
                    j++;
                } while(true);
                // The up arrow shows when anything lies above the viewport, including a cut-off
                // top row. The down arrow shows when rows follow bottomIndex or when the last row
                // is cut off.
                if(topIndex != 0 || topIndex == 0 && scrollOffset != 0)
                    UiUtil.drawUpArrow(g, MainCanvas.width - 2 - 12, MainCanvas.topOffset + 2);
                if(bottomIndex < items.size() - 1 || bottomIndex == items.size() - 1 && !isVisible(bottomIndex))
                    UiUtil.drawDownArrow(g, MainCanvas.width - 2 - 12, MainCanvas.height - 2 - 12);
            }
            UiUtil.clearArea(g, 0, MainCanvas.topOffset, 2, MainCanvas.width, MainCanvas.height - MainCanvas.topOffset);
        }
    }

    private static Font font;
    private static int textWidth;
    private static int countWidth;
    private static int countTextWidth;
    private static int rowHeight;
    /**
     * Rows in display order, and paint, updateSelection and resetScroll synchronize on this
     * vector.
     */
    public Vector items;
    public int topIndex;
    /**
     * Selected row, -1 when nothing is selected.
     */
    public int selectedIndex;
    public boolean dirty;
    /**
     * font is read from MainCanvas.screenGraphics when the class loads, so that must already
     * exist.
     */
    static 
    {
        CalraRel.classLoaded("fe");
        font = MainCanvas.screenGraphics.getFont();
        textWidth = MainCanvas.width - 4;
        countWidth = 0;
        countTextWidth = 0;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fe");
        font = MainCanvas.screenGraphics.getFont();
        textWidth = MainCanvas.width - 4;
        countWidth = 0;
        countTextWidth = 0;
    }

    /**
     * Last row drawn, possibly cut off, and -1 until the first layout.
     */
    private int bottomIndex;
    /**
     * Row that a header scroll has made topmost, -1 when there is none.
     */
    private int anchorIndex;
    /**
     * True while selectPrevious is scrolling through type 2 rows above the selection.
     */
    private boolean groupOpen;
    /**
     * Pixels of the top row hidden above the viewport.
     */
    private int scrollOffset;
    /**
     * After this, staticClinitSuperClone restores font and textWidth, and a constructor call
     * restores rowHeight and the other widths.
     */
    public static void staticSuperCleaningRoutine()
    {

        font = null;

        textWidth = 0;

        countWidth = 0;

        countTextWidth = 0;

        rowHeight = 0;
    }
}
