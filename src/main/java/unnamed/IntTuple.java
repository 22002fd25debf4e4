/*
 * Holds an index with start and end values, plus public length and count fields that the
 * constructor leaves at zero; loading reports "ai" to CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class IntTuple {
    public int index = -1;
    public int start;
    public int end;

    public int length;
    public int count;

    static {
        CalraRel.classLoaded("ai");
    }

    IntTuple(int index, int start, int end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ai");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
