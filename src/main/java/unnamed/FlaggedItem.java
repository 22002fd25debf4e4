/*
 * Pairs an int index and an ItemData with a selected flag whose getter and setter are synchronized
 * on the instance; the static hooks report the tag "di" to CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class FlaggedItem {
    public int index;
    public ItemData data;
    private boolean selected = false;

    static {
        CalraRel.classLoaded("di");
    }

    public FlaggedItem(int index, ItemData data) {
        this.index = index;
        this.data = data;
    }

    public final synchronized boolean isSelected() {
        return selected;
    }

    public final synchronized void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Repeats the static initializer's CalraRel call so it can run again after the class is
     * loaded.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("di");
    }

    public static void staticSuperCleaningRoutine() {}
}
