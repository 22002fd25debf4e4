/*
 * Pairs an index with an ActionHandler and holds an on/off flag, default off. Its getter and
 * setter synchronize on the slot so threads see each other's writes; class loading passes "gk" to
 * CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

public final class ToggleSlot { 

    public int          index;
    public ActionHandler   data;
    private boolean     enabled = false;

    static {
        CalraRel.classLoaded("gk");
    }

    public ToggleSlot(int index, ActionHandler handler) {
        this.index = index;
        this.data = handler;
    }

    public final synchronized boolean isSelected() {
        return enabled;
    }

    public final synchronized void setSelected(boolean enabled) {
        this.enabled = enabled;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gk");
    }

    public static void staticSuperCleaningRoutine() {}

}
