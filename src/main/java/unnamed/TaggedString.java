package unnamed;

import calrarel.CalraRel;

/**
 * A string paired with one public boolean flag; the constructor sets both fields.
 */
final class TaggedString {
    public String text;
    public boolean flag = false;

    static {
        CalraRel.classLoaded("go");
    }

    TaggedString(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("go");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
