/*
 * Holds a label, a value and a selected flag, default false, as public fields; class loading and
 * staticClinitSuperClone each pass "gm" to CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

public final class LabelValue {

    public String   label;
    public String   value;
    public boolean  selected = false;

    static {
        CalraRel.classLoaded("gm");
    }

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("gm");
    }

    public static void staticSuperCleaningRoutine() {}

}
