/*
 * Each call to getDisplay builds a new wrapper around the Display that Display.getDisplay returns
 * for the given MIDlet, and setCurrent hands the screen on to that Display unchanged.
 */
package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** Wraps the MIDlet's Display, whose constructor is not public. */
public final class FakeDisplay {
    private final Display display;

    private FakeDisplay(Display display) {
        this.display = display;
    }

    public static FakeDisplay getDisplay(MIDlet midlet) {
        return new FakeDisplay(Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable displayable) {
        display.setCurrent(displayable);
    }
}
