/*
 * Pairs an index with an Item2 and a selected flag that starts false; the flag's getter and setter
 * are synchronized on the instance, so reads see writes made from other threads.
 */
package unnamed;

import calrarel.CalraRel;

public final class SelectableItem 
{
	private boolean selected = false;
	
	public int index;
	public Item2 item;
	
	static
	{
		CalraRel.classLoaded("ew");
	}
	
	public SelectableItem(int index, Item2 item)
	{
		this.index = index;
		this.item = item;
	}
	
	public final synchronized boolean getSelected() 
	{
		return selected;
	}
	
	public final synchronized void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("ew");
	}
	
	public static void staticSuperCleaningRoutine() {}
}
