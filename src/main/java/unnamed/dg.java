/*
 * Holds the name, label, path and thumbnail image of one entry; the no-argument constructor leaves
 * all four null for later assignment.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class dg {

    public String name;
    public String label;
    public String path;
    public Image thumbnail;

    static {
        CalraRel.classLoaded("dg");
    }

    public dg() {
    }

    public dg(String name, String label, String path, Image thumbnail) {
        this.name = name;
        this.label = label;
        this.path = path;
        this.thumbnail = thumbnail;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
