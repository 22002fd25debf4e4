/*
 * Holds an index, an x,y position and a size; the constructor sets only the index and position, so
 * width and height start at 0.
 */
package unnamed;

import calrarel.CalraRel;

public final class cx {

    public int x;

    public int y;

    public int width;

    public int height;

    public int index = -1;

    static {
        CalraRel.classLoaded("cx");
    }

    cx(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cx");
    }

    public static void staticSuperCleaningRoutine() {}
}
