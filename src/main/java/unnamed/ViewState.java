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
    
    int type;
    int left;
    int top;
    int right;
    int bottom;
    int formIndex;
    public Image image;
    public TextStyle text;
    public TextField textField;
    public GradientLabel button;
    public OptionMenu select;
    public TextArea textArea;
    public TaggedString checkbox;
}
