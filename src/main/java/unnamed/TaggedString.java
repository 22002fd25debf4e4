/*
 * Pairs a text string with a checked flag; both fields are public and mutable.
 */
package unnamed;

import calrarel.CalraRel;

public final class TaggedString {
    public String text;
    public boolean checked = false;

    static {
        CalraRel.classLoaded("go");
    }

    public TaggedString(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("go");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
