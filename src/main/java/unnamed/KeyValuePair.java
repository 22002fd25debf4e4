/*
 * Holds a mutable string key and value plus an enabled flag that starts false; the static
 * initializer and staticClinitSuperClone both report the tag "dk" to CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class KeyValuePair {
    public String key;
    public String value;
    public boolean enabled = false;

    static {
        CalraRel.classLoaded("dk");
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dk");
    }

    public static void staticSuperCleaningRoutine() {}
}
