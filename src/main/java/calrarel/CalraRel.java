package calrarel;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runtime of the class reset framework. Every class reports its code when it is loaded; when a
 * MIDlet starts again in the same VM after an earlier one quit, the loaded classes are cleaned and
 * re-initialised through ClassManager before the app runs. Record stores are reached through here
 * with the caller's code as the last argument.
 */
public final class CalraRel {
    public static final PrintStream out = System.out;

    /** Codes of the loaded classes, in load order. */
    private static final Vector loaded = new Vector();

    /** Set once a MIDlet has started in this VM. */
    private static boolean started = false;

    private CalraRel() {
    }

    public static void classLoaded(String code) {
        synchronized (loaded) {
            if (!loaded.contains(code)) {
                loaded.addElement(code);
            }
        }
    }

    /**
     * Called when a MIDlet starts. The first start has nothing to do. A later start in the same
     * VM follows the quit of the earlier MIDlet, whose classes still hold their statics: each
     * loaded class is cleaned, then all are initialised again, in load order.
     */
    static void midletStarting() {
        if (!started) {
            started = true;
            return;
        }
        String[] codes;
        synchronized (loaded) {
            codes = new String[loaded.size()];
            loaded.copyInto(codes);
        }
        for (int i = 0; i < codes.length; i++) {
            ClassManager.cleanClass(codes[i]);
        }
        for (int i = 0; i < codes.length; i++) {
            ClassManager.reinitClass(codes[i]);
        }
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary, String callerCode)
            throws RecordStoreException {
        return RecordStore.openRecordStore(name, createIfNecessary);
    }

    public static void deleteRecordStore(String name, String callerCode) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static String[] listRecordStores(String callerCode) {
        return RecordStore.listRecordStores();
    }

    /** Returns false, so the listener handles every command itself. */
    public static boolean previewCommandAction(CommandListener listener, Command command, Displayable displayable) {
        return false;
    }
}
