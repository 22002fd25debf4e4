/*
 * Pairs an id with a text string; the constructor sets only these two, so start and end begin at 0
 * until they are assigned.
 */
package unnamed;

import calrarel.CalraRel;

public final class cy {

    public int id;

    public String text;

    public int start;

    public int end;

    static {
        CalraRel.classLoaded("cy");
    }

    public cy(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cy");
    }

    public static void staticSuperCleaningRoutine() {}
}
