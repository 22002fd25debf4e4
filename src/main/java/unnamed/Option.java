/*
 * Holds a text and its enabled flag, both set by the constructor; the static hooks only repeat the
 * class-load call.
 */
package unnamed;

import calrarel.CalraRel;

final class Option
{
    public boolean enabled = false;
    public String text;     

    static
    {
        CalraRel.classLoaded("dm");
    }

    Option(String text, boolean enabled) 
    {
        this.text = text;
        this.enabled = enabled;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("dm");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
