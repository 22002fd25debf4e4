/*
 * Pairs an integer id with a text; offset and length are public fields left at zero by the
 * constructor for other code to fill.
 */
package unnamed;

import calrarel.CalraRel;

public final class LabeledValue {

    public int id;

    public String text;

    public int offset;

    public int length;

    static {
        CalraRel.classLoaded("em");
    }

    public LabeledValue(int id_, String text_) {
        id = id_;
        text = text_;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("em");
    }

    public static void staticSuperCleaningRoutine() {}

}
