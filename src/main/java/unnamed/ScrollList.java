/*
 * Keeps a vertical menu of MenuItem rows in a Vector and paints it as a box anchored to the bottom
 * of the screen, with a bold title bar over a scrolling window of rows. The add methods append or
 * insert an item, then grow contentWidth and contentHeight from text measured in Animator's fonts,
 * so the box only widens, up to three quarters of the screen. Navigation methods move
 * selectedIndex and slide the inclusive window topIndex..bottomIndex, which paint draws with
 * scroll arrows. Most mutators and paint lock on the items Vector; the sizing values are static,
 * shared by every instance and read from Animator when the class loads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.Animator;
import com.quavovia.Roshan.Draw;

import calrarel.CalraRel;

public final class ScrollList {

	/**
	 * Every getter casts its elements to MenuItem, and the Vector itself is the lock shared by the
	 * mutators and paint.
	 */
	public Vector items;

	public int selectedIndex = 0;
	/**
	 * First and last visible rows, both inclusive; updateWindow derives bottomIndex from topIndex
	 * and the row count.
	 */
	private int topIndex = 0;
	private int bottomIndex = 0;

	public int menuId;
	public String caption;

	private String title;




	/**
	 * Shared by all instances and set once at class load, so Animator's font and screen sizes must
	 * already be known by then.
	 */
	private static int titleHeight;
	private static int itemHeight;

	private static int padding;

	/**
	 * Only measureItem and setTitle change it, and they only raise it, never above maxWidth.
	 */
	private int contentWidth;
	/**
	 * Grows by itemHeight per added item until the list outgrows maxVisibleRows, then stays at
	 * listHeight.
	 */
	private int contentHeight;
	private int arrowHeight = 8;

	private static int maxWidth;
	private static int listHeight;
	private static int maxVisibleRows;

	public ScrollList( int menuId, String title )
	{

		this.menuId = menuId;

		setTitle( title );

		// Rewrites the shared listHeight to a whole number of rows, e.g. 12 rows of 20 px gives
		// 240, for every instance.
		listHeight = ( maxVisibleRows * itemHeight );

		items = new Vector();
	}

	public ScrollList( String caption, String title, String dummy )
	{

		this.caption = caption;
		setTitle( title );

		this.items = new Vector();
	}

	public void reset()
	{

		// Takes the items lock before this; the result is the first page with row 0 selected,
		// since target is 0 and topIndex was just zeroed.
		synchronized ( items )
		{
			topIndex = 0;

			// index of the item to select after the reset
			int target = 0;


			synchronized ( this )
			{

				// Taken only when bottomIndex is negative, which updateWindow produces for an
				// empty list.
				if ( target > bottomIndex )
				{
					topIndex = 0;
					bottomIndex = target;
				}
				else if ( target < topIndex )
				{
					topIndex = target;
					bottomIndex--;
				}

				selectedIndex = target;
			}

			updateWindow();
		}
	}

	public void addItem( int numerical_index, String text, byte type, String subtext, int id, boolean checked, String trailing )
	{
		synchronized( items )
		{
			items.addElement( new MenuItem( numerical_index, text, type, subtext, id, null, trailing, checked ) );


			// Runs after the add so the size check counts the new item; subtext fills the
			// timestamp slot, so it outranks trailing in the width.
			refreshLayout( numerical_index, text, subtext, checked, trailing );
		}
	}

	public void addFlaggedItem( int numerical_index, String text, byte type, String subtext, int id, boolean checked, String trailing, boolean flag )
	{
		synchronized( items )
		{
			// Builds the item from text, trailing and checked alone, with index -1 and type 1, so
			// no icon slot is measured.
			items.addElement( new MenuItem( -1, text, (byte) 1, null, -1, trailing, checked, true ) );

			refreshLayout( -1, text, null, checked, trailing );
		}
	}

	public void addTextItem( String text, String timestamp, boolean incoming )
	{
		synchronized( items )
		{
			items.addElement( new MenuItem( text, timestamp, incoming ) );


				refreshLayout( -1, text, null, false, null );
		}
	}

	public void addDivider( String text, String timestamp )
	{
		synchronized( items )
		{
			// A null text adds no row but marks the last item so paint draws a divider under it;
			// on an empty list Vector.lastElement throws NoSuchElementException.
			if ( text != null )
			{
				items.addElement( new MenuItem( text, timestamp, false ) );

				refreshLayout( -1, text, null, false, null );
			}
			else
			{
				( (MenuItem) items.lastElement() ).divider = true;
			}
		}
	}

	public void insertItem( int numerical_index,int position, String text, byte type, String subtext, String timestamp, boolean incoming, String trailing, boolean checked )
	{
		synchronized( items )
		{
			// position may range from 0 to the current size, else Vector throws
			// ArrayIndexOutOfBoundsException.
			items.insertElementAt( new MenuItem( -1, text, (byte) 1, "", -1, timestamp, false ), position );


			refreshLayout( -1, text, null, false, null );
		}
	}

	private void updateWindow()
	{
		// An empty list gives -1; a longer one keeps maxVisibleRows rows from topIndex, e.g. top 5
		// with 12 rows gives bottom 16.
		if ( items.size() <= maxVisibleRows )
			bottomIndex = ( items.size() - 1 );
		else
			bottomIndex = topIndex + maxVisibleRows - 1;
	}

	private void refreshLayout( int numerical_index, String text, String timestamp, boolean checked, String trailing )
	{
		measureItem( numerical_index, text, timestamp, checked, trailing );

		// With 12 visible rows the first 12 adds each add itemHeight; from the 13th on the height
		// is pinned at listHeight.
		if ( items.size() > maxVisibleRows )
			contentHeight = listHeight;
		else
			contentHeight += itemHeight;
	}

	private void measureItem( int numerical_index, String text, String timestamp, boolean checked, String trailing )
	{

		// Skipped once the box is at maxWidth, since the width can only grow.
		if ( contentWidth < maxWidth )
		{
			int curWidth;

			// A numerical_index other than -1 reserves the 12 px icon slot with padding each side,
			// e.g. text 50 px with padding 4 gives 4+12+4+50 = 70.
			if ( numerical_index != -1 )
				curWidth = ( padding + 12 + padding + Animator.plainFont.stringWidth( text ) );
			else
				curWidth = ( padding + Animator.plainFont.stringWidth( text ) );

			// Only one right-hand element counts, in order: timestamp, trailing, a 12 px box when
			// checked; with none, a closing padding turns 70 into 74.
			if ( timestamp != null )
				curWidth += ( Animator.plainFont.stringWidth( timestamp ) + ( padding * 2 ) );
			else if ( trailing != null )
				curWidth += ( Animator.plainFont.stringWidth( trailing ) + ( padding * 2 ) );
			else if ( checked )
				curWidth += ( 12 + ( padding * 2 ) );
			else
				curWidth += padding;

			if ( curWidth > maxWidth )
				contentWidth = maxWidth;
			else if ( curWidth > contentWidth )
				contentWidth = curWidth;
		}
	}

	public void setTitle( String text )
	{
		title = text;

		// Bold title plus padding on both sides, e.g. a 60 px title with padding 4 needs 68.
		int curWidth = padding + Animator.boldFont.stringWidth( title ) + padding;


		// From a constructor contentWidth is still 0, so the title sets the starting width.
		if ( contentWidth == maxWidth )
			return;
		else if ( curWidth > maxWidth )
			contentWidth = maxWidth;
		else if ( curWidth > contentWidth )
			contentWidth = curWidth;
	}

	public String getItemText( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).text;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isItemCheckable( int index )
	{
		// Paint draws type 2 rows in color 30 instead of the selection colors.
		if ( ( (MenuItem) ( items.elementAt( index ) ) ).type == 2 )
			return true;
		else
			return false;
	}

	public int getItemId( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).id;
	}

	private String getItemSubtext( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).subtext;
	}

	private boolean isItemMarked( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).marked;
	}

	public String getItemDetail( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).detail;
	}

	private int getItemIconIndex( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).iconIndex;
	}

	private String getItemTrailing( int index )
	{
		return ( (MenuItem) ( items.elementAt( index ) ) ).trailing;
	}

	public int getCount()
	{
		return items.size();
	}

	public void replaceItem( int index, int numerical_index, String text, byte type, String subtext, int id, String trailing, boolean checked )
	{
		synchronized( items )
		{
			// Type is forced to 1 and the row count is unchanged, so contentHeight stays while
			// width can only grow.
			items.setElementAt( new MenuItem( numerical_index, text, (byte) 1, null, id, null, checked ), index );


			measureItem( numerical_index, text, null, checked, null );
		}
	}

	public void moveDown()
	{
		synchronized( items )
		{
			if ( items.size() > 1 )
			{
				if ( selectedIndex == ( items.size() - 1 ) )
				{
					selectedIndex = 0;
					topIndex = 0;
					updateWindow();
				}
				else if ( selectedIndex < ( bottomIndex - 1 ) )
					selectedIndex++;
				else if ( selectedIndex == ( bottomIndex - 1 ) )
				{
					// At the second-to-last visible row the selection steps onto the last item if
					// the window already ends there; otherwise the window scrolls one row, e.g. 20
					// items, 12 rows, top 0, bottom 11, selected 10 becomes top 1, selected 11,
					// bottom 12.
					if ( bottomIndex == ( items.size() - 1 ) )
						selectedIndex++;
					else
					{
						topIndex++;

						selectedIndex++;

						bottomIndex++;
					}
				}
			}
		}
	}

	public void moveUp()
	{
		synchronized( items )
		{
			if ( items.size() > 1 )
			{
				if ( selectedIndex == 0 )
				{
					// Wraps from row 0 to the last page, e.g. 20 items and 12 rows gives bottom
					// 19, top 8.
					selectedIndex = ( bottomIndex = ( items.size() - 1 ) );

					if ( items.size() <= maxVisibleRows )
						topIndex = 0;
					else
						topIndex = ( bottomIndex - maxVisibleRows + 1 );
				}
				else if ( selectedIndex > ( topIndex + 1 ) )
					selectedIndex--;
				else if ( selectedIndex == ( topIndex + 1 ) )
				{
					// The selection stays one row below the top until topIndex reaches 0, then may
					// step onto row 0.
					if ( topIndex == 0 )
						selectedIndex--;
					else
					{

						topIndex--;

						selectedIndex--;


						bottomIndex--;
					}
				}
			}
		}
	}

	public void pageDown()
	{
		synchronized( items )
		{
			// Lists shorter than a page jump to the last item; exactly maxVisibleRows items take
			// the paging path.
			if ( items.size() < maxVisibleRows )
			{
				selectedIndex = ( items.size() - 1 );
			}
			else
			{
				// At the lower edge the window jumps past bottomIndex, e.g. 30 items, 12 rows,
				// bottom 11, selected 10 gives top 12, bottom 23, selected 22.
				if ( ( selectedIndex == ( bottomIndex - 1 ) ) || ( selectedIndex == ( items.size() - 1 ) ) || ( bottomIndex == ( items.size() - 1 ) ) )
				{
					topIndex = ( bottomIndex + 1 );

					updateWindow();

					selectedIndex = (bottomIndex - 1);

					// Past the end the last page is pinned: from bottom 23 the jump gives top 24,
					// then bottom 29, top 18, selected 29.
					if ( ( topIndex + maxVisibleRows ) > items.size() )
					{
						bottomIndex = ( items.size() - 1 );

						topIndex = ( bottomIndex - maxVisibleRows + 1 );

						selectedIndex = ( items.size() - 1 );
					}
				}
				else
				{
					// Otherwise the bottom row is selected and the window shifts one, e.g. top 0,
					// selected 3 becomes selected 11, top 1, bottom 12.
					selectedIndex = bottomIndex;

					topIndex++;

					updateWindow();
				}
			}
		}
	}

	public void pageUp()
	{
		synchronized( items )
		{
			if ( items.size() < maxVisibleRows )
			{
				selectedIndex = 0;
			}
			else
			{
				if ( ( selectedIndex == ( topIndex + 1 ) ) || ( selectedIndex == 0 ) || ( topIndex == 0 ) )
				{
					// The old top row becomes the new bottom row, e.g. top 18, selected 19, 12
					// rows gives bottom 18, top 7, selected 8.
					bottomIndex = topIndex;

					topIndex = ( bottomIndex - maxVisibleRows + 1 );

					selectedIndex = ( topIndex + 1 );

					// Running before row 0 pins the first page and selects row 0.
					if ( topIndex < 0 )
					{
						topIndex = 0;

						bottomIndex = ( maxVisibleRows - 1 );

						selectedIndex = 0;
					}
				}
				else
				{
					// E.g. top 18, selected 25 gives selected 18, top 17, bottom 28.
					selectedIndex = topIndex;

					topIndex--;

					updateWindow();
				}
			}
		}
	}

	public void paint( Graphics g, int xOffset, int yOffset )
	{
		synchronized( items )
		{
			//=========================
			//draw list border
			//=========================

			int tempX;

			int tempY;


			tempX = (xOffset);

			// Anchored to the screen bottom: screenHeight 320, contentHeight 240, titleHeight 20
			// puts the top at 58, leaving 2 px below.
			tempY = (Animator.screenHeight - contentHeight - titleHeight - 2);

			g.setClip( tempX - 1, tempY - 1, contentWidth + 2, contentHeight + titleHeight + 2 );

			g.setColor( Draw.getColor( 31 ) ); //list border top; color between title and itemlist
			//top border
			g.drawLine( tempX, tempY, tempX + contentWidth - 1, tempY );



			// One pixel wider each side; the narrower background fill leaves this color as a
			// one-pixel frame at top, bottom and sides.
			g.fillRect( tempX - 1, tempY + 1, contentWidth + 2, ( contentHeight + titleHeight ) - 2 );

			//bottom border
			g.drawLine( tempX, tempY + contentHeight + titleHeight - 1, tempX + contentWidth - 1, tempY + contentHeight + titleHeight - 1 );

			//baseline
			g.drawLine( tempX, tempY + titleHeight - 1, tempX + contentWidth - 1, tempY + titleHeight - 1 );


			//=========================
			//draw title background
			//=========================
			g.setColor( Draw.getColor( 21 ) ); //list background

			g.fillRect( tempX, tempY + 1, contentWidth, ( contentHeight + titleHeight ) - 2 );

			//========================
			//draw title's foreground
			//========================
			g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ) );

			g.setColor( Draw.getColor( 22 ) );

			// Truncated to the width inside the padding and centred vertically in the title bar.
			g.drawString( Animator.truncateText( title, contentWidth - ( 2 * padding ), g ), ( tempX + padding ), ( ( tempY + ( titleHeight / 2 ) ) - ( g.getFont().getHeight() / 2 ) ), Graphics.LEFT | Graphics.TOP );


			int xTrailer = 0;

			String temp;

			int txt_stringWidth;


			tempY += titleHeight;

			int iconOffset = 0;


			// An empty window, bottomIndex -1 with top 0, draws no rows.
			for ( int i = topIndex; i <= bottomIndex; i++ )
			{
				iconOffset = 0;

				g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );

				//============================
				//draw item background
				//============================
				if ( i == selectedIndex )
				{
					g.setColor( Draw.getColor( 24 ) );
				}
				else
				{
					g.setColor( Draw.getColor( 23 ) );
				}

				g.fillRect( tempX, tempY, contentWidth, itemHeight );


				//============================
				//draw item text
				//============================

				if ( getItemIconIndex( i ) != -1 )
				{
					Draw.drawIcon( g, getItemIconIndex( i ), ( tempX + padding ), ( tempY + ( itemHeight / 2 ) - 6 ), Graphics.LEFT | Graphics.TOP );

					iconOffset += ( padding + 12 );
				}

				iconOffset += padding;

				// Main text starts here; iconOffset keeps growing to count the right-hand element.
				xTrailer = (tempX + iconOffset);

				if ( getItemSubtext( i ) != null ) //subtext overrides trailing
				{
					txt_stringWidth = g.getFont().stringWidth( getItemSubtext( i ) );

					if ( i == selectedIndex )
						g.setColor( Draw.getColor( 25 ) );
					else
						g.setColor( Draw.getColor( 26 ) );

					if ( isItemCheckable( i ) )
					{
						g.setColor( Draw.getColor( 30 ) );
					}

					// Right-aligned flush to the box edge and drawn at the row top, not centred.
					g.drawString( getItemSubtext( i ), ( xOffset + contentWidth - txt_stringWidth ), tempY, Graphics.LEFT | Graphics.TOP );

					iconOffset += txt_stringWidth;
				}
				else if ( getItemTrailing( i ) != null ) //subtext overrides trailing
				{
					// Four extra pixels keep trailing text off the right edge.
					txt_stringWidth = g.getFont().stringWidth( getItemTrailing( i ) ) + 4;

					if ( i == selectedIndex )
						g.setColor( Draw.getColor( 29 ) );
					else
						g.setColor( Draw.getColor( 28 ) );

					g.drawString( getItemTrailing( i ), ( xOffset + contentWidth - txt_stringWidth ), tempY, Graphics.LEFT | Graphics.TOP );

					iconOffset += txt_stringWidth;
				}
				else if ( isItemMarked( i ) )
				{
					iconOffset += ( padding + 12 + padding );

					Draw.drawCheckbox( g, false, ( xOffset + contentWidth - padding - 12 ), ( tempY + ( itemHeight / 2 ) - 6 ) );
				}

				// Width left after icon, padding and right element, e.g. icon with padding 4 plus
				// trailing 30+4 gives 54, so a 180 px box leaves 126.
				temp = Animator.truncateText( getItemText( i ), contentWidth - iconOffset, g );

				// Checkable rows use color 30 whether selected or not.
				if ( isItemCheckable( i ) )
				{
					g.setColor( Draw.getColor( 30 ) );
				}
				else if ( i == selectedIndex )
					g.setColor( Draw.getColor( 25 ) );
				else
					g.setColor( Draw.getColor( 26 ) );

				g.drawString( temp, xTrailer, ( tempY + ( itemHeight / 2 ) - ( g.getFont().getHeight() / 2 ) ), Graphics.LEFT | Graphics.TOP );


				if ( ( (MenuItem) items.elementAt( i ) ).divider )
				{
					g.setColor( Draw.getColor( 32 ) );
					g.drawLine( xOffset, ( tempY + itemHeight - 1 ), xOffset + contentWidth - 1, ( tempY + itemHeight - 1 ) );
				}

				tempY += itemHeight;
			}
		}

		// Drawn after the lock is released, still within the list clip; the up arrow sits at the
		// top of the row area.
		if ( topIndex != 0 )
		{
			Draw.drawScrollArrow( g, xOffset, ( Animator.screenHeight - contentHeight - 2 ), contentWidth, arrowHeight, 0 );
		}

		if ( bottomIndex != items.size() - 1 )
		{

			Draw.drawScrollArrow( g, xOffset, ( ( ( Animator.screenHeight - arrowHeight ) - 2 ) ), contentWidth, arrowHeight, 1 );
		}


		//border
		g.setClip( 0, 0, Animator.screenWidth, Animator.screenHeight );
		g.setColor( Draw.getColor( 31 ) );
		// With the full-screen clip, redraws the bottom frame line at screenHeight minus 3.
		g.drawLine( xOffset, ( ( ( Animator.screenHeight - 2 ) - 1 ) ), xOffset + contentWidth - 1, ( ( ( Animator.screenHeight - 2 ) - 1 ) ) );
	}

	public boolean isCurrentMarked()
	{

		// Avoids reading an element from an empty Vector.
		if ( items.size() == 0 )
			return false;

		return isItemMarked( selectedIndex );
	}



    public static void staticClinitSuperClone()
    {
		CalraRel.classLoaded( "bt" );

		// E.g. fontHeight 14 gives 20 px rows, screenWidth 240 gives maxWidth 180, availableHeight
		// 300 gives listHeight 252 and 12 visible rows.
		titleHeight = Animator.fontHeight + 6;
		itemHeight = Animator.fontHeight + 6;

		padding = 4;

		maxWidth = ( ( Animator.screenWidth / 4 ) * 3 );
		listHeight = ( ( Animator.availableHeight / 16 ) * 14 );
		maxVisibleRows = ( listHeight / itemHeight );
    }

    public static void staticSuperCleaningRoutine()
    {
		// A list built after this has 0 visible rows until staticClinitSuperClone runs again.
		titleHeight = 0;
		itemHeight = 0;

		padding = 0;

		maxWidth = 0;
		listHeight = 0;
		maxVisibleRows = 0;
    }
    static
    {
    	staticClinitSuperClone();
    }
}
