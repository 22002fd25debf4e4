/*
 * Holds a named entry with a time stamp, a note, a count and child lists. The entries vector
 * starts empty and children starts as null.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class ListEntry
{
	public String name;
	public long stamp;
	public String note;
	public int count;
	public Vector children;
	public Vector entries = new Vector();
	
	static
	{
		CalraRel.classLoaded("fc");
	}
	
	public ListEntry(String n,int t, byte unreadMessages)
	{
		name = n;
		// Turns the constructor's seconds-ago value into a stored time through ChatLogView.
		stamp = ChatLogView.secondsAgoToMillis(t);
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("fc");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
