/*
 * Calls the target's onTimeout when the timer runs it, then clears the reference, so any further
 * run does nothing; a null target at construction makes every run do nothing.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class ReleaseTask extends TimerTask {
    private TimeoutListener target;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.c");
    }

    public ReleaseTask(TimeoutListener target) {
        this.target = target;
    }

    public final void run() {
        if (this.target != null) {
            this.target.onTimeout();
        }
        this.target = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.c");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
