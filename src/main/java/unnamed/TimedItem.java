/*
 * Holds a name and a timestamp taken from ChatHistoryView.timestampSecondsAgo(daysPast) when
 * built; the constructor also creates entries, leaves items null and does not store type.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/*
 * Time stamped item
 */
public final class TimedItem 
{
    public String name;
    public String value;
    public long timestamp;
    public int count;
    public Vector items;

    static
    {
        CalraRel.classLoaded("do");
    }

    public TimedItem(String name, int daysPast, byte type)
    {
        this.entries = new Vector();
        this.name = name;
        this.timestamp = ChatHistoryView.timestampSecondsAgo(daysPast);
    }

    public Vector entries;    

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("do");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
