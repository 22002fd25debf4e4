/*
 * Pairs an index with an ItemHandler and an active flag, read and written only through methods
 * synchronized on the instance; loading the class reports it to CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class ActiveRef {

	public int index;
	public ItemHandler item;

	private boolean active = false;

	public ActiveRef( int index, ItemHandler item )
	{
		this.index = index;
		this.item = item;
	}

	public synchronized boolean getActive()
	{
		return active;
	}

	public synchronized void setActive( boolean active )
	{
		this.active = active;
	}


    public static void staticClinitSuperClone()
    {
		CalraRel.classLoaded( "bu" );
    }

    public static void staticSuperCleaningRoutine()
    {
    }
    static
    {
    	staticClinitSuperClone();
    }
}
