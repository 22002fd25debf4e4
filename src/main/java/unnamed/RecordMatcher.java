package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

import calrarel.CalraRel;

/**
 * Finds the stored record of a contact or group: every record starts with an int, the contact's
 * startIndex in store "31" and the group's endIndex in store "30". matchStart picks which one the
 * static fields are compared with.
 */
public final class RecordMatcher implements RecordFilter {
    public static boolean matchStart;
    public static int startIndex;
    public static int endIndex;

    static {
        CalraRel.classLoaded("RecordMatcher");
    }

    public boolean matches(byte[] record) {
        try {
            int first = new DataInputStream(new ByteArrayInputStream(record)).readInt();
            return matchStart ? first == startIndex : first == endIndex;
        } catch (Exception e) {
            return false;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("RecordMatcher");
    }

    public static void staticSuperCleaningRoutine() {
        matchStart = false;
        startIndex = 0;
        endIndex = 0;
    }
}
