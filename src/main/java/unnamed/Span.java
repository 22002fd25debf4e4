/*
 * Holds an index with an x and y position set by the package-private constructor; width and height
 * stay zero until other code assigns them.
 */
package unnamed;

import calrarel.CalraRel;

public final class Span {

    public int xPos;

    public int yPos;

    public int width;

    public int height;

    public int index = -1;

    static {
        CalraRel.classLoaded("el");
    }

    Span(int index_, int x_, int y_) {
        index = index_;
        xPos = x_;
        yPos = y_;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("el");
    }

    public static void staticSuperCleaningRoutine() {}

}
