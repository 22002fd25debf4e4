/*
 * Connects a java.util.Timer to a TokenSplitter: when the timer runs this task, run calls the
 * splitter's onTimerExpired and then clears the reference, so a second run does nothing and the
 * task no longer holds the splitter.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

/*
 * Timer task that notifies its callback once when it runs, then drops the reference.
 */
public final class ReleaseTask2 extends TimerTask
{
    private TokenSplitter callback;

    static
    {
        CalraRel.classLoaded("com.quavovia.Roshan.r");
    }

    public ReleaseTask2(final TokenSplitter handle)
    {
        this.callback = handle;
    }

    // Entry for the timer thread.
    public final void run()
    {
        if (this.callback != null)
        {
            this.callback.onTimerExpired();
        }

        // The callback is only notified once.
        this.callback = null;
        return;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("com.quavovia.Roshan.r");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
