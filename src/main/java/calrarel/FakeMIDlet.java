package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * Base class of the app's MIDlet. A start in a VM where an earlier MIDlet quit re-initialises the
 * classes that one loaded.
 */
public abstract class FakeMIDlet extends MIDlet {
    protected FakeMIDlet() {
        CalraRel.midletStarting();
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);
}
