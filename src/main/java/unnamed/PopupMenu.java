/*
 * Keeps a scrolling popup list of menu rows and draws it anchored to the bottom of the screen.
 * Each add, insert or replace call stores a MenuItem4 in items and updates contentWidth and
 * listHeight, so the box fits its widest row up to fixed limits. The navigation methods move
 * selected and keep it inside the visible window topIndex..bottomIndex, scrolling that window when
 * needed. paint then draws the header and only the rows in that window. The row heights and size
 * limits are static and depend on the screen metrics in MainCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.RenderUtil;

import calrarel.CalraRel;

public final class PopupMenu
{
	/**
	 * Row and size metrics shared by every menu; they are set by the static block or
	 * staticClinitSuperClone and zeroed by staticSuperCleaningRoutine.
	 */
	private static int headerHeight;
	private static int itemHeight;
	private static int padding;
	private static int maxWidth;
	private static int maxHeight;
	private static int visibleRows;
	
	private int contentWidth; //maximum width is static
	private int listHeight; //maximum height is static
	private int arrowSize =8;
	public int selected = 0;
	private int topIndex = 0;
	private int bottomIndex = 0;
	private String header;
	public Vector items; // <MenuItem4>
	static
	{
		CalraRel.classLoaded("f");
		headerHeight = MainCanvas.fontHeight + 6;
		itemHeight = MainCanvas.fontHeight + 6;
		padding = 4;
		// The division truncates first, so a 240 pixel wide screen gives (240/4)*3 = 180.
		maxWidth = (MainCanvas.screenWidth/4)*3;
		maxHeight = (MainCanvas.contentHeight/16)*14;
		// For example, a contentHeight of 300 gives maxHeight 18*14 = 252, and a fontHeight of 14
		// gives itemHeight 20 and visibleRows 12.
		visibleRows = maxHeight/itemHeight;
	}
	
	public int kind;
	
	public PopupMenu(int k,String head)
	{
		kind=k;
		setHeader(head);
		// Snaps maxHeight down to a whole number of rows, so with the example numbers 252 becomes
		// 12*20 = 240, and a full list never shows a partial row.
		maxHeight=visibleRows*itemHeight;
		items = new Vector();
	}
	
	public PopupMenu(String titleText,String headerText,String text)
	{
        title = titleText;
        setHeader(headerText);
        items = new Vector();
    }
	
	public String title;
	
	/**
	 * Puts the selection back on the first row and rebuilds the window from topIndex through
	 * updateWindow.
	 */
	public final void reset()
	{
		synchronized (items)
		{
			topIndex = 0;
			PopupMenu menu= this;
			synchronized (menu) 
			{
				if(0 > bottomIndex) 
				{
					menu.topIndex = 0;
					menu.bottomIndex = 0;
				}
				else if(0 < topIndex) 
				{
					menu.topIndex = 0;
					menu.bottomIndex--;
				}
				menu.selected = 0;
			}
			updateWindow();
		}
	}
	
	/**
	 * Appends a row and, while the vector is still locked, widens the box and grows its height to
	 * fit that row.
	 */
	public final void addItem(int icon,String label,byte type,String item,int flag,boolean hasArrow,String sideText)
	{
		synchronized (items)
        {
            items.addElement(new MenuItem4(icon, label, type, item, flag, null, sideText, hasArrow));
            updateLayout(icon, label,item,hasArrow,sideText);
        }
    }
	
	public final void addFlaggedItem(int icon, String label, byte type, String item, int flag,boolean hasArrow,String sideText, boolean loadingImage)
	{
		synchronized (items)
		{
			items.addElement(new MenuItem4(-1, label,(byte) 1, null, -1, sideText, hasArrow,true));
			updateLayout(-1, label,null,hasArrow,sideText);
		}
	}
	
	public final void addTextItem(String text, String subText, boolean isActive)
	{
		synchronized (items)
		{
			items.addElement(new MenuItem4(text, subText,isActive));
			updateLayout(-1, text,null,false,null);
		}
	}
	
	/**
	 * A non-null s appends a plain row and measures it. A null s marks the current last row with
	 * a separator instead, and on an empty menu lastElement throws NoSuchElementException.
	 */
	public final void addLine(String s,String t)
	{
		synchronized (items)
		{
			if (s != null)
			{
				items.addElement(new MenuItem4(s,t,false));
				updateLayout(-1, s,null,false,null);
			} else
			{
				// mark the last item with a separator line
				((MenuItem4)items.lastElement()).separator = true;
			}
		}
	}
	
	/**
	 * lbl is the index where the new row goes, so it must be between 0 and getCount(); a larger
	 * value makes insertElementAt throw.
	 */
	public final void insertItem(int icon,int lbl,String item,byte isi,String code,String side,boolean hasArrow,String sideText,boolean flag)
	{
		synchronized (items)
		{
			items.insertElementAt(new MenuItem4(-1,item,(byte) 1,"",-1,side,false),lbl);
			updateLayout(-1, item,null,false,null);
		}
	}
	
	/**
	 * Derives bottomIndex from topIndex. For example, with 20 rows, 12 visible rows and topIndex
	 * 3, bottomIndex becomes 14. If every row fits, the window ends at the last row, and an empty
	 * menu gives -1.
	 */
	private void updateWindow()
	{
		if(items.size() <= visibleRows)
			bottomIndex = items.size() -1;
		else
			bottomIndex = topIndex + visibleRows - 1;
	}
	
	private void updateLayout(int icon, String label,String item,boolean hasArrow,String sideText)
	{
		// update width if necessary, then grow the list height.
		measureItem(icon, label,item,hasArrow, sideText);
		// listHeight grows by one row per item until the count passes visibleRows, and after that
		// it stays at maxHeight so the list scrolls.
		if(items.size() > visibleRows)
			listHeight = PopupMenu.maxHeight;
		else
			listHeight += itemHeight;
	}
	
	/**
	 * Widens contentWidth only, never narrows it, and once contentWidth reaches maxWidth no more
	 * measuring is done. For example, with padding 4, an icon, a label 50 wide and side text 30
	 * wide: 8+12+50 = 70, plus 30+8 = 108.
	 */
	private void measureItem(int icon, String label,String item,boolean hasArrow,String sideText)
	{
		if (contentWidth < PopupMenu.maxWidth)
		{
			int newWidth = 0;
			if (icon != -1)
			{
				newWidth = 2*PopupMenu.padding + 12 + MainCanvas.plainFont.stringWidth(label);
			} else
			{
				newWidth = PopupMenu.padding + MainCanvas.plainFont.stringWidth(label);
			}
			
			if (item != null)
			{
				newWidth += MainCanvas.plainFont.stringWidth(item)+2*padding;
			}
			else
			{
				if (sideText != null)
				{
					newWidth += MainCanvas.plainFont.stringWidth(sideText)+2*padding;
				} 
				else if (hasArrow)
				{
					newWidth += 12 + 2*PopupMenu.padding;
				} else
				{
					newWidth += PopupMenu.padding;
				}
			}
			
			if (newWidth > PopupMenu.maxWidth)
			{
				contentWidth = PopupMenu.maxWidth;
			} else
			{
				if (newWidth > contentWidth)
				{
					contentWidth = newWidth;
				}
			}
		}
	}
	
	/**
	 * Fits the bold header text plus padding on both sides into contentWidth, capped at maxWidth.
	 */
	public final void setHeader(String text)
	{
		header = text;
		int newWidth = 2*PopupMenu.padding + MainCanvas.boldFont.stringWidth(text);
		if (contentWidth == PopupMenu.maxWidth)
		{
			return;
		}
		
		if (newWidth > PopupMenu.maxWidth)
		{
			contentWidth = PopupMenu.maxWidth;
			return;
		}
		
		if(newWidth > contentWidth)
		{
			contentWidth = newWidth;
		}
	}
	
	/**
	 * The row count does not change, so only the width is measured again and listHeight is left
	 * alone.
	 */
	public final void replaceItem(int index,int icon,String item,byte type,String code,int flag,String sideText,boolean isUrlSet) 
	{
	     synchronized (items)
	     {
	             items.setElementAt(new MenuItem4(icon, item, (byte) 1, null, flag, null, isUrlSet), index);
	             measureItem(icon, item, null, isUrlSet,null);
	     }}
	
	/**
	 * Moves the selection one row down and wraps from the last row to the first. The window
	 * scrolls one row whenever the selection would reach its last row, so one more row stays
	 * visible below the selection. For example, with top 0, bottom 11 and selected 10, the result
	 * is top 1, bottom 12 and selected 11.
	 */
	public final void moveDown()
	{	
		synchronized(items)
		{
		if(items.size() <= 1)
			return;

		if(selected == items.size()-1)
		{
			topIndex = 0;
			selected = 0;
			updateWindow();
		}
		else if (selected < bottomIndex-1)
		{
			selected++;
		}
		else if(selected == bottomIndex-1)
		{
			if(bottomIndex == items.size() - 1)
			{
				selected++;
			}		
			else
			{
				topIndex++;
				selected++;
				bottomIndex++;	
			}	
		}		
		}
	}
	
	public final void moveUp()
	{

		synchronized(items)
		{
		if(items.size() <= 1)
			return;
		
		
		// Wrapping to the last row shows the final page. For example, with 20 rows and 12 visible
		// rows, bottomIndex becomes 19 and topIndex becomes 8.
		if(selected == 0)
		{
			
			bottomIndex = items.size() - 1;
			selected = bottomIndex;
			PopupMenu menu= this;
			if (items.size() <= visibleRows)
            {
                menu.topIndex = 0;
            }
            else
            {
                menu.topIndex = menu.bottomIndex - visibleRows + 1;
            }
		}				
		
		else
		{
			
			// This mirrors moveDown: the window scrolls up once the selection would reach its
			// first row, unless it already starts at row 0.
			if(selected > topIndex + 1)
			{
				
				selected--;
			}		
			else
			{
				
				if(selected == topIndex +1)
				{
					
					
					if(topIndex == 0)
					{
							
							selected--;
					}		
					else
					{
						
						topIndex--;
						selected--;
						bottomIndex--;	
					}		
				}		
			}		
		}	
		}
	}
	
	public final void pageDown()
	{
		synchronized(items)
		{              
        // When every row fits there is nothing to page, so the selection jumps straight to the
        // last row.
        if(items.size() < visibleRows)
			selected = items.size() - 1;
		else
		{
			// At the bottom edge the next page starts after bottomIndex and is clamped to the end.
			// For example, with 30 rows, 12 visible rows, top 0, bottom 11 and selected 10, the
			// result is top 12, bottom 23 and selected 22. One more page gives top 24, which is
			// clamped to top 18, bottom 29 and selected 29.
			if((selected == bottomIndex - 1) || (selected == items.size()-1) || (bottomIndex == items.size()-1))
			{					
				topIndex = bottomIndex + 1;
				updateWindow();
				selected = bottomIndex - 1;
				if(topIndex + visibleRows > items.size())
				{					
					bottomIndex = items.size() - 1;
					topIndex = bottomIndex - visibleRows + 1;					
					selected = items.size() - 1;				
				}		
			}
			else
			{				
				selected = bottomIndex;	
				topIndex++;
				updateWindow();	
			}		
		}		
		}		
	}
	
	public final void pageUp()
	{
		synchronized(items)
		{
		if(items.size() < visibleRows)
			selected = 0;
		else
		{
			// At the top edge the new window ends at the old topIndex. For example, top 18 with
			// selected 19 gives top 7, bottom 18 and selected 8. Paging again would give a
			// negative top, so the window is clamped to rows 0 to 11 and the selection to 0.
			if((selected == topIndex + 1) || (selected == 0) || (topIndex == 0))
			{				
				
				
				bottomIndex = topIndex;
				topIndex = bottomIndex - visibleRows + 1;
				
				selected = topIndex + 1;
				
				if(topIndex < 0)
				{					
					topIndex = 0;
					bottomIndex = visibleRows - 1;
					selected = 0;										
				}		
			}		
			else
			{				
				selected = topIndex;
				topIndex--;
				updateWindow();
			}
						
		}		
		}
	}
	
	/**
	 * The y argument is replaced, so the box always ends 2 pixels above the bottom of the screen
	 * and grows upward with listHeight.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		synchronized (items)
		{
			y = MainCanvas.screenHeight - listHeight - headerHeight - 2;
			g.setClip(x-1, y-1, contentWidth+2, listHeight+headerHeight+2);
			// Header
			g.setColor(RenderUtil.getColor(31));
			g.drawLine(x, y, x + contentWidth-1, y);
			g.fillRect(x-1, y+1, contentWidth+2, listHeight+headerHeight-2);
			g.drawLine(x, y + listHeight + headerHeight-1, x + contentWidth-1, y + listHeight + headerHeight-1);
			g.drawLine(x, y + headerHeight-1, x + contentWidth-1, y + headerHeight-1);
			
			// label box
			g.setColor(RenderUtil.getColor(21));
			g.fillRect(x, y+1, contentWidth, listHeight+headerHeight-2);
			
			g.setFont(Font.getFont(64, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(RenderUtil.getColor(22));
			g.drawString(MainCanvas.truncate(header, contentWidth-2*padding, g), x+padding, y+headerHeight/2 - g.getFont().getHeight()/2, Graphics.LEFT|Graphics.TOP);
			
			// top2 is the y of the row being drawn, and left adds up the width used by the icon
			// and the right-hand content of that row.
			int top2 = y+headerHeight;
			int left = 0;
			
			for(int i=topIndex;i<=bottomIndex;i++)
			{
				g.setFont(Font.getFont(64, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				if(i == selected)
				{
					// selected
					g.setColor(RenderUtil.getColor(24));
				}		
				else
				// not selected
				g.setColor(RenderUtil.getColor(23));
				g.fillRect(x, top2, contentWidth, itemHeight);
				
				if(getIcon(i) != -1)
				{
					// draw icon
					RenderUtil.drawIcon(g, getIcon(i), x+padding, top2 + itemHeight/2 - 6, Graphics.LEFT|Graphics.TOP);
					left += (12+padding);
				}
				
				left += padding;
				// Taken before the right-hand content is added to left, so the label still starts
				// just after the icon.
				int textRegionLeft = x + left;
				
				// side text
				if(getLeftText(i) != null)
				{
					int textWidth = g.getFont().stringWidth(getLeftText(i));
					
					if(i == selected)
					{
						// selected
						g.setColor(RenderUtil.getColor(25));
					}		
					else
					{
						g.setColor(RenderUtil.getColor(26));
						// not selected
					}		
					
					if(isHighlighted(i)) 
					{
						g.setColor(RenderUtil.getColor(30));
					}		
					
					g.drawString(getLeftText(i), x + (contentWidth - textWidth), top2, Graphics.LEFT|Graphics.TOP);
					left += textWidth;
					
				}
				else if (getSideText(i) != null){
					int textWidth = g.getFont().stringWidth(getSideText(i)) +4;
					if(i == selected)
					{
						// selected
						g.setColor(RenderUtil.getColor(29)); //selected color
					}		
					else
					{
						g.setColor(RenderUtil.getColor(28)); //not selected color
					}		
					g.drawString(getSideText(i), x + (contentWidth - textWidth), top2, Graphics.LEFT|Graphics.TOP);
					left += textWidth;		
					
				}
				else
					if(hasArrow(i))
					{
						// draw arrow
						int width = 2*padding+12;							
						RenderUtil.drawArrow(g, false, x + (contentWidth-padding-12), (top2) + itemHeight/2 - 6);
						left += width;
					}		
				
				// The label is truncated to the width that is left over once the icon and the
				// right-hand content are placed.
				String label = MainCanvas.truncate(getText(i), contentWidth - left, g);
				// Rows of type 2 use the highlight color whether or not they are selected.
				if(isHighlighted(i))
				{
					g.setColor(RenderUtil.getColor(30));
				}		
				else 
					if(i == selected)
					{
						// selected
						g.setColor(RenderUtil.getColor(25));
					}		
					else
					{
						g.setColor(RenderUtil.getColor(26));
						// not selected
					}		
				
				g.drawString(label, textRegionLeft, top2 + itemHeight/2 - g.getFont().getHeight()/2, Graphics.LEFT|Graphics.TOP);
				
				if(((MenuItem4)items.elementAt(i)).separator)
				{
					g.setColor(RenderUtil.getColor(32));
					g.drawLine(x, top2 + itemHeight - 1, x + contentWidth-1, top2 + itemHeight - 1);
				}
				
				left = 0;
				top2 += itemHeight;
			}
		}
		// draw arrows
		
		if(topIndex != 0)
		{
			RenderUtil.drawScrollArrow(g, x, MainCanvas.screenHeight - listHeight - 2, contentWidth, arrowSize, 0);
		}		
		
		
		if(bottomIndex != items.size() - 1)
		{
			RenderUtil.drawScrollArrow(g, x, MainCanvas.screenHeight - arrowSize- 2, contentWidth, arrowSize, 1);
		}
		
		// Revert back the clipping region
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);	
		g.setColor(RenderUtil.getColor(31));
		g.drawLine(x, MainCanvas.screenHeight - 2-1, x + contentWidth-1, MainCanvas.screenHeight - 2-1);	
	}
	
	public final String getText(int index) {return ((MenuItem4)items.elementAt(index)).text;}
	
	public final String getHeader() {return header;}
	
	/**
	 * A row counts as highlighted only when its MenuItem4 type is 2.
	 */
	public final boolean isHighlighted(int index) {
		if(((MenuItem4)items.elementAt(index)).type == 2)
			return true;
		return false;
	}
	
	public final int getCode(int index) {return ((MenuItem4)items.elementAt(index)).code;}
	
	private String getLeftText(int index)
	{
		return ((MenuItem4)items.elementAt(index)).leftText;
        }
	
	private boolean hasArrow(int index)
	{
		return ((MenuItem4)items.elementAt(index)).hasArrow;
        }
	
	public final String getRightText(int index)
	{
		return ((MenuItem4)items.elementAt(index)).rightText;
        }
	
	private int getIcon(int index) {return ((MenuItem4)items.elementAt(index)).icon;}
	
	private String getSideText(int index) {return ((MenuItem4)items.elementAt(index)).sideText;}
	
	public final int getCount() {return items.size();}
	
	/**
	 * Returns false for an empty menu so that hasArrow is never called with an index that does not
	 * exist.
	 */
	public final boolean selectedHasArrow()
	{
		if(items.size() == 0)
			return false;
		return hasArrow(selected);
	}

	/**
	 * Runs the static block's setup again, so the metrics follow the current MainCanvas values.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("f");
		headerHeight = MainCanvas.fontHeight + 6;
		itemHeight = MainCanvas.fontHeight + 6;
		padding = 4;
		maxWidth = (MainCanvas.screenWidth/4)*3;
		maxHeight = (MainCanvas.contentHeight/16)*14;
		visibleRows = maxHeight/itemHeight;
	}

	/**
	 * After this call visibleRows and itemHeight are 0 until staticClinitSuperClone runs again.
	 */
	public static void staticSuperCleaningRoutine()
	{
		headerHeight = 0;
		itemHeight = 0;
		padding = 0;
		maxWidth = 0;
		maxHeight = 0;
		visibleRows = 0;
	}
}
