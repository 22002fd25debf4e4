/*
 * Builds and draws a pop-up list menu anchored to the bottom of the screen, with a bold header and
 * a scrolling window of rows. The add, insert and set methods put MenuItem3 rows into the items
 * Vector and grow contentWidth and contentHeight as they go. The navigation methods move
 * selectedIndex and the inclusive window topIndex..bottomIndex, and paint draws only the rows in
 * that window. Row height, padding and the size limits are static values computed from MainCanvas
 * metrics when the class loads, so every menu shares them. Row changes, navigation and row drawing
 * all lock on the items Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainCanvas;
import com.quavovia.Roshan.UiUtil;

import calrarel.CalraRel;

public final class ScrollMenu
{
	/**
	 * Holds the MenuItem3 rows and is also the lock taken by every method that changes rows or the
	 * selection window.
	 */
	public Vector items;
	
	/**
	 * selectedIndex, topIndex and bottomIndex are absolute row indices; topIndex..bottomIndex is
	 * the inclusive range that paint draws, and navigation keeps selectedIndex inside it.
	 */
	public int selectedIndex = 0;
	private int topIndex = 0;
	private int bottomIndex = 0;
	
    public int type;
        
	public String title;
	private String header;
	
	/**
	 * Static layout values shared by every instance; the static block and staticClinitSuperClone
	 * set them, and staticSuperCleaningRoutine zeroes them.
	 */
	private static int headerHeight;
	private static int itemHeight;
	private static int padding;
	
	private int contentWidth;
	private int contentHeight;
	
	private int arrowSize = 8;
	
	private static int maxWidth;
	private static int maxHeight;
	private static int maxVisibleItems;

	static
	{
		CalraRel.classLoaded("ev");
		headerHeight = MainCanvas.fontHeight + 6;
		itemHeight = MainCanvas.fontHeight + 6;
		padding = 4;
		// Integer division comes first: a 240-pixel screen width gives 240/4*3 = 180, and a
		// 288-pixel content area gives 288/16*14 = 252, so with 20-pixel rows there are 252/20 =
		// 12 visible rows.
		maxWidth = MainCanvas.screenWidth / 4 * 3;
		maxHeight = MainCanvas.contentAreaHeight / 16 * 14;
		maxVisibleItems = maxHeight / itemHeight;
	}

	public ScrollMenu(int type, String header)
	{
        this.type = type;
		setHeader(header);
		// Snaps the shared maxHeight down to whole rows, e.g. 12*20 = 240 instead of 252; this
		// changes it for every menu, and the other constructor does not do it.
		maxHeight = maxVisibleItems * itemHeight;
		items = new Vector();
	}
 
	public ScrollMenu(String title, String header, String text)
	{ 
		this.title = title;
		setHeader(header);
		items = new Vector();
	}
	
	public final void reset() 
	{
		synchronized (items) 
		{
			// Whatever the branches below do, updateBottomIndex runs last, so the window ends as
			// rows 0 to min(count, maxVisibleItems)-1 with the first row selected.
			topIndex = 0;
			if (0 > bottomIndex) 
			{
				topIndex = 0;
				bottomIndex = 0;
			}
			else if (0 < topIndex) 
			{
				topIndex = 0;
				bottomIndex--;
			}
			selectedIndex = 0;
			updateBottomIndex();
		}
	}

    public final void addItem(int iconId, String displayText, byte type, String rightText, int value, boolean hasCheckbox, String valueStr)
	{
        synchronized (items)
        {
			items.addElement(new MenuItem3(iconId, displayText, type, rightText, value, null, valueStr, hasCheckbox));
			updateSize(iconId, displayText, rightText, hasCheckbox, valueStr);
		}
    }
	
	public final void addDetailItem(int iconId, String displayText, byte type, String rightText, int value, boolean hasCheckbox, String detail, boolean extraFlag)
	{
		synchronized (items) 
		{
			items.addElement(new MenuItem3(-1, displayText, (byte) 1, null, -1, detail, hasCheckbox, true));
			updateSize(-1, displayText, null, hasCheckbox, detail);
		}
	}
	
	public final void addEntry(String text, String extra, boolean flag) 
	{
		synchronized (items) 
		{
			items.addElement(new MenuItem3(text, extra, flag));
			updateSize(-1, text, null, false, null);
		}
	}
	
	public final void addItemOrMark(String text, String extra)
	{
		synchronized (items)
		{
			// A null text adds no row and underlines the last row instead; on an empty list
			// lastElement throws NoSuchElementException.
			if(text != null) {
				items.addElement(new MenuItem3(text, extra, false));
				updateSize(-1, text, null, false, null);
			}
			else ((MenuItem3) items.lastElement()).underlined = true;			
		}
	}
	
	public final void insertItem(int iconId, int position, String displayText, byte type, String rightText, String detail, boolean hasCheckbox, String extraText, boolean extraFlag)
	{
		synchronized (items)
		{
			items.insertElementAt(new MenuItem3(-1, displayText, (byte) 1, "", -1, detail, false), position);
			updateSize(-1, displayText, null, false, null);
		}
	}
	
	private void updateBottomIndex()
	{		
		// With no items this gives -1, an empty window.
		if(items.size() <= maxVisibleItems) bottomIndex = items.size() - 1;
		else bottomIndex = topIndex + maxVisibleItems - 1;
	}
	
	private void updateSize(int iconId, String displayText, String rightText, boolean hasCheckbox, String valueStr)
	{
		updateWidth(iconId, displayText, rightText, hasCheckbox, valueStr);
		
		// Height grows by one row per item until the count passes maxVisibleItems, then stays at
		// maxHeight; with 12 visible rows of 20 pixels, the 12th item gives 240 and the 13th keeps
		// 240.
		if(items.size() > maxVisibleItems)
			contentHeight = maxHeight;
		else contentHeight += itemHeight;
	}
	
	private void updateWidth(int iconId, String displayText, String rightText, boolean hasCheckbox, String valueStr)
	{
		int itemWidth = 0;
		
		// Width only grows, and once it reaches maxWidth no further text is measured. With padding
		// 4, an icon row with a 100-pixel label and a checkbox needs 8 + 12 + 100 + 12 + 8 = 140
		// pixels; a wider row caps contentWidth at maxWidth.
		if(contentWidth < maxWidth)
		{
			if(iconId != -1)
				itemWidth += padding*2 + 12 + MainCanvas.smallFont.stringWidth(displayText);
			else itemWidth +=  padding + MainCanvas.smallFont.stringWidth(displayText);
			
			if(rightText != null)
				itemWidth += MainCanvas.smallFont.stringWidth(rightText) + padding*2;
			else if(valueStr != null)
				itemWidth += MainCanvas.smallFont.stringWidth(valueStr) + padding*2;
			else {
				if(hasCheckbox)
					itemWidth += 12 + padding*2;
				else itemWidth += padding;
			}
			
			if(itemWidth > maxWidth)
				contentWidth = maxWidth;
			else if(itemWidth > contentWidth)
				contentWidth = itemWidth;
		}
	}

	 public final void setHeader(String title)
     {
    	 this.header = title;
    	 // Measured in the bold font; like updateWidth, this can widen the menu but never narrow
    	 // it.
    	 int headerWidth = padding*2 + MainCanvas.boldFont.stringWidth(title);
    	 
    	 if(contentWidth == maxWidth)
			return;
		 else if(headerWidth > maxWidth)
	 		contentWidth = maxWidth;
		 else 
			if(headerWidth > contentWidth)
				contentWidth = headerWidth;
     }
	 
	 public final String getText(int index)
	 {
		 // Each accessor casts the row to MenuItem3 and throws ArrayIndexOutOfBoundsException for
		 // an index outside 0..getCount()-1.
		 return ((MenuItem3) items.elementAt(index)).text;
	 }
	 
	 public final String getHeader()
     {
        return header;
     }
	 
	 public final boolean isHighlighted(int index) 
	 {
		 // Type 2 marks a highlighted row, which paint colours with colour 30 ahead of the
		 // selection colour.
		 if(((MenuItem3)items.elementAt(index)).type == 2) return true;
		 else return false;
	 }
	 
	 public final int getItemValue(int index) 
	 {
		return ((MenuItem3) items.elementAt(index)).value;
	 }
	 
	 private String getRightText(int index)
	 {
		 return ((MenuItem3) items.elementAt(index)).rightText;
	 }
	 
	 private boolean hasCheckbox(int index)
	 {
		 return ((MenuItem3)items.elementAt(index)).checkbox;
	 }
	 
	 public final String getDetail(int index)
	 {
		 return ((MenuItem3) items.elementAt(index)).detail;
	 }
	 
	 private int getIconId(int index)
	 {
		 return ((MenuItem3) items.elementAt(index)).iconId;
	 }
	 
	 private String getTrailingText(int index)
	 {
		 return ((MenuItem3) items.elementAt(index)).trailingText;
	 }
	 
	 public final int getCount()
	 {
		 return items.size();
	 }
	 
	 public final void setItem(int index, int iconId, String text, byte type, String rightText, int value, String detail, boolean checkbox)
	 {
		 synchronized (items)
		 {
			 // The row count is unchanged, so only the width is rechecked.
			 items.setElementAt(new MenuItem3(iconId, text, (byte) 1, null, value, null, checkbox), index);
			 updateWidth(iconId, text, null, checkbox, null);
		 }
	 }
	 
	 public final void selectNext()
	 {
		 synchronized(items)
		 {
			 // Lists with fewer than two rows are left untouched. One row of look-ahead stays
			 // below the selection: when it reaches the row above bottomIndex and more rows
			 // follow, the window scrolls by one. With 20 rows and 12 visible, top 0, bottom 11
			 // and selected 10 become top 1, selected 11, bottom 12. From the last row it wraps to
			 // the first.
			 if(items.size() > 1)
			 {
				 if(selectedIndex == items.size() - 1)
				 {
					 topIndex = 0;
					 selectedIndex = 0;
					 updateBottomIndex();
				 }
				 else if(selectedIndex < bottomIndex - 1) selectedIndex++;
				 else if(selectedIndex == bottomIndex - 1)
				 {
					 if(bottomIndex == items.size() - 1)
						 selectedIndex++;
					 else {
						 topIndex++; selectedIndex++; bottomIndex++;
					 }
				 }
			 }
		 }
	 }
	 
	 public final void selectPrevious()
	 {
		 synchronized(items)
		 {
			 if(items.size() > 1)
			 {
				 // Mirrors selectNext with one row of look-ahead above the selection; from row 0
				 // it wraps to the last row and aligns the window to the end, e.g. 20 rows and 12
				 // visible give bottom 19, top 8.
				 if(selectedIndex == 0)
				 {
					 bottomIndex = items.size() - 1;
					 selectedIndex = bottomIndex;
					 
					 if(items.size() <= maxVisibleItems) topIndex = 0;
					 else topIndex = bottomIndex - maxVisibleItems + 1;
				 }
				 else if(selectedIndex > topIndex + 1) selectedIndex--;
				 else if(selectedIndex == topIndex + 1)
				 {
					 if(topIndex == 0) selectedIndex--;
					 else {
						 topIndex--; selectedIndex--; bottomIndex--;
					 }
				 }
			 }
		 }
	 }
	 
	 public final void pageDown()
	 {
		 synchronized(items)
		 {
			 // When every row fits, paging selects the last row.
			 if(items.size() < maxVisibleItems)
			 {
				 selectedIndex = items.size() - 1;
			 }
			 else {
				 // The next page starts just after bottomIndex; if it would run past the end it is
				 // pulled back to the final full window with the last row selected. With 20 rows,
				 // 12 visible, top 0, bottom 11, selected 10: top 12, bottom 23, selected 22, then
				 // 24 > 20 gives top 8, bottom 19, selected 19.
				 if (selectedIndex == bottomIndex - 1 || selectedIndex == items.size() - 1 || bottomIndex == items.size() - 1)
				 {
					 topIndex = bottomIndex + 1;
					 updateBottomIndex();
					 selectedIndex = bottomIndex - 1;
					 
					 if (topIndex + maxVisibleItems > items.size())
					 {
						 bottomIndex = items.size() - 1;
						 topIndex = bottomIndex - maxVisibleItems + 1;
						 selectedIndex = items.size() - 1;
					 }
				 }
				 else {
					 // The selection jumps to the bottom row and the window shifts down one, e.g.
					 // top 0, bottom 11, selected 3 become selected 11, top 1, bottom 12.
					 selectedIndex = bottomIndex;
					 topIndex++;
					 updateBottomIndex();
				 }
			 }
		 }
	 }
	 
	 public final void pageUp()
	 {
		 synchronized (items)
		 {
			 if(items.size() < maxVisibleItems)
				 selectedIndex = 0;
			 else {
				 // The previous page ends at the current topIndex; if it would start before row 0
				 // the window resets to the first rows with row 0 selected, e.g. top 8, bottom 19,
				 // selected 9 become bottom 8, top -3, then top 0, bottom 11, selected 0.
				 if(selectedIndex == topIndex + 1 || selectedIndex == 0 || topIndex == 0)
				 {
					 bottomIndex = topIndex;
					 topIndex = bottomIndex - maxVisibleItems + 1;
					 selectedIndex = topIndex + 1;
					 
					 if(topIndex < 0)
					 {
						 topIndex = 0;
						 bottomIndex = maxVisibleItems - 1;
						 selectedIndex = 0;
					 }
				 }
				 else {
					 // The selection moves to the top row and the window shifts up one.
					 selectedIndex = topIndex;
					 topIndex--;
					 updateBottomIndex();
				 }
			 }
		 }
	 }
	 
	public final void paint(Graphics g, int x, int y)
	{
		synchronized(items)
		{
			//draw menu box
			int menuX = x;
			// With a 320-pixel screen, 240-pixel content and a 20-pixel header, menuY is 320 - 240
			// - 20 - 2 = 58.
			int menuY = MainCanvas.screenHeight - contentHeight - headerHeight - 2;
			
			// The clip reaches one pixel past the box on each side so the frame fits.
			g.setClip(menuX - 1, menuY - 1, contentWidth + 2, contentHeight + headerHeight + 2);
			
			// The colour-31 rectangle is one pixel wider on each side than the colour-21 fill
			// drawn over it, and the top and bottom lines sit just outside that fill, leaving a
			// one-pixel frame.
			g.setColor(UiUtil.getColor(31));
			g.drawLine(menuX, menuY, menuX + contentWidth - 1, menuY);
			g.fillRect(menuX - 1, menuY + 1, contentWidth + 2, contentHeight + headerHeight - 2);
			g.drawLine(menuX, menuY + contentHeight + headerHeight - 1, menuX + contentWidth - 1, menuY + contentHeight + headerHeight - 1);
			g.drawLine(menuX, menuY + headerHeight - 1, menuX + contentWidth - 1, menuY + headerHeight - 1);
			g.setColor(UiUtil.getColor(21));
			g.fillRect(menuX, menuY + 1, contentWidth, contentHeight + headerHeight - 2);
			
			//draw menu title
			g.setFont(Font.getFont(64, 1, 8));
			g.setColor(UiUtil.getColor(22));
			g.drawString(MainCanvas.truncateText(header, contentWidth - (2*padding), g), menuX + padding, (menuY + headerHeight / 2) - (g.getFont().getHeight() / 2), 20);
			
			//draw items
			int iconOffset = 0;
			int itemY = menuY + headerHeight;
			
			// Rows are drawn itemHeight apart, starting just under the header.
			for (int row = topIndex; row <= bottomIndex; row++)
			{
				g.setFont(Font.getFont(64, 0, 8));
				if(row == selectedIndex)
					g.setColor(UiUtil.getColor(24));
				else g.setColor(UiUtil.getColor(23));
				g.fillRect(menuX, itemY, contentWidth, itemHeight);
				int iconId = getIconId(row);
				// Icons are 12 pixels wide and centred vertically; iconOffset shifts the label
				// right and is reset after each row.
				if(iconId != -1)
				{
					UiUtil.drawIcon(g, iconId, menuX + padding, itemY + itemHeight / 2 - 6, 20);
					iconOffset += 12 + padding;
				}
				
				int contentX = padding + iconOffset;
				int texX = menuX + contentX;
				
				// At most one right-hand element is drawn, in the order right text, trailing text,
				// checkbox, and contentX adds its width so the label is truncated to the space
				// left. With contentWidth 180, padding 4, no icon and a 40-pixel right text, 136
				// pixels remain.
				if(getRightText(row) != null)
				{
					int rightTextWidth = g.getFont().stringWidth(getRightText(row));
					
					// Colour 30 replaces the selected or normal colour for highlighted rows.
					if(row == selectedIndex)
						g.setColor(UiUtil.getColor(25));
					else {
						g.setColor(UiUtil.getColor(26));
					} if(isHighlighted(row)) 
						g.setColor(UiUtil.getColor(30));
					int rightTextX = x + contentWidth - rightTextWidth;
					g.drawString(getRightText(row), rightTextX, itemY, 20);
					contentX += rightTextWidth;
				}
				else if (getTrailingText(row) != null)
				{
					int trailingTextWidth = g.getFont().stringWidth(getTrailingText(row)) + 4;
					
					if(row == selectedIndex)
					    g.setColor(UiUtil.getColor(29));
					else g.setColor(UiUtil.getColor(28));
						      
					int trailingTextX = x + contentWidth - trailingTextWidth;
					g.drawString(getTrailingText(row), trailingTextX, itemY, 20);
					contentX += trailingTextWidth;
				}
				else if (hasCheckbox(row))
				{
					int checkboxWidth = 12 + padding*2;
					
					// Drawn unchecked, 12 pixels square, one padding in from the right edge.
					UiUtil.drawCheckbox(g, false, x + contentWidth - padding - 12, itemY + itemHeight / 2 - 6);
					contentX += checkboxWidth;
				}
				
				String text = MainCanvas.truncateText(getText(row), contentWidth - contentX, g);
				
				// For the label, highlight takes precedence over selection.
				if(isHighlighted(row)) g.setColor(UiUtil.getColor(30));
				else if(row == selectedIndex)
					g.setColor(UiUtil.getColor(25));
				else {
					g.setColor(UiUtil.getColor(26));
				}
				
				g.drawString(text, texX, itemY + itemHeight / 2 - g.getFont().getHeight() / 2, 20);
				
				// Rows flagged by addItemOrMark get a colour-32 line along their bottom edge.
				if(((MenuItem3)items.elementAt(row)).underlined) {
					g.setColor(UiUtil.getColor(32));
					g.drawLine(x, itemY + itemHeight - 1, x + contentWidth - 1, itemY + itemHeight - 1);
				}
				
				itemY += itemHeight;
				iconOffset = 0;
			}
		}
		
		//draw up/down arrows
		if(topIndex != 0)
			UiUtil.drawArrow(g, x, MainCanvas.screenHeight - contentHeight - 2, contentWidth, arrowSize, 0);
		// The down arrow shows when rows remain below the window; the up arrow above it shows when
		// the window does not start at row 0.
		if(bottomIndex != items.size() - 1)
			UiUtil.drawArrow(g, x, MainCanvas.screenHeight - arrowSize - 2, contentWidth, arrowSize, 1);
		
		// Restores a full-screen clip and draws a closing colour-31 line three pixels above the
		// screen bottom, across the menu width.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(UiUtil.getColor(31));
		g.drawLine(x, MainCanvas.screenHeight - 2 - 1, x + contentWidth - 1, MainCanvas.screenHeight - 2 - 1);
	}
	
	//Return whether or not the currently selected menu item has checkbox or not.
	 public final boolean hasSelectedCheckbox()
	 {
		 // An empty menu has no selected row to inspect.
		 if(items.size() == 0) return false;
		 else return hasCheckbox(selectedIndex);
	 }
	
	public static void staticClinitSuperClone()
	{
		// Recomputes the same values as the static block.
		CalraRel.classLoaded("ev");
		headerHeight = MainCanvas.fontHeight + 6;
		itemHeight = MainCanvas.fontHeight + 6;
		padding = 4;
		maxWidth = MainCanvas.screenWidth / 4 * 3;
		maxHeight = MainCanvas.contentAreaHeight / 16 * 14;
		maxVisibleItems = maxHeight / itemHeight;
	}
	
	public static void staticSuperCleaningRoutine()
	{
		// Zeroes every static layout value; staticClinitSuperClone restores them.
		headerHeight = 0;
		itemHeight = 0;
		padding = 0;
		maxWidth = 0;
		maxHeight = 0;
		maxVisibleItems = 0;
	}
}
