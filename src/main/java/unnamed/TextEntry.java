/*
 * Pairs an integer code with a label, leaving flags and size at zero for callers to fill; loading
 * reports "aj" to CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class TextEntry {
    public int code;
    public String label;
    public int flags;
    public int size;

    static {
        CalraRel.classLoaded("aj");
    }

    public TextEntry(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aj");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
