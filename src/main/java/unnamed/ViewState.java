/*
 * Holds one view's layout numbers (position, size, vertical scroll and margin) and references to
 * its icon and component objects; loading the class reports "bb" to CalraRel.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class ViewState {

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bb");
    }

    public static void staticSuperCleaningRoutine() {}

    static {
        CalraRel.classLoaded("bb");
    }
    
    int left;
    int top;
    int width;
    int height;
    int scrollY;
    int marginY;
    public Image icon;
    public GraphicsState panel;
    public ListState list;
    public Tab menu;
    public PickList input;
    public TextPanel toolbar;
    public Keyword status;
}
