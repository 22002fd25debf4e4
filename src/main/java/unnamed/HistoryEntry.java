/*
 * Holds a named entry whose time is computed at construction from an offset by
 * MessageView.timestampSecondsAgo; each instance starts with its own empty pending Vector.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class HistoryEntry {
    public String name;
    public long time;
    public Vector items;
    public int count;
    public String text;
    public Vector pending = new Vector();

    static {
        CalraRel.classLoaded("gq");
    }

    public HistoryEntry(String str, int i, byte kind) {
        this.name = str;
        this.time = MessageView.timestampSecondsAgo(i);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gq");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
