package com.quavovia.Roshan;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * The session: the saved user details, loaded from the record store "user".
 */
public final class Resources {
    /** Saved user details: [0] user name, [1] password. */
    public static String[] entries;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.Resources");
        entries = new String[2];
    }

    public static void load() {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("user", false, "com.quavovia.Roshan.Resources");
            for (int i = 0; i < entries.length && i < store.getNumRecords(); i++) {
                entries[i] = new String(store.getRecord(i + 1), "UTF-8");
            }
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(store);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.Resources");
        entries = new String[2];
    }

    public static void staticSuperCleaningRoutine() {
        entries = null;
    }
}
