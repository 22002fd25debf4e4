/*
 * Drives an Animator from a timer thread: a single run keeps calling update(128) about every 500
 * ms until cancel clears running, and cancel then sends update(Integer.MAX_VALUE).
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class PeriodicTask extends TimerTask {
    private Animator animator;
    /**
     * Volatile so the looping run thread sees cancel's write; the loop still finishes its current
     * sleep before it stops.
     */
    private volatile boolean running = true;

    static {
        CalraRel.classLoaded("com.quavovia.Roshan.m");
    }

    public PeriodicTask(Animator animator) {
        this.animator = animator;
    }

    public final void run() {
        do {
            this.animator.update(128);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        } while (this.running);
    }

    public final boolean cancel() {
        super.cancel();
        this.running = false;
        this.animator.update(Integer.MAX_VALUE);
        return true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.quavovia.Roshan.m");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
