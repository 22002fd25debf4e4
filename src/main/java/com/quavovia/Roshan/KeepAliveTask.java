/*
 * Feeds a MainCanvas3 event 128 every half second from a single long run call on the timer thread,
 * not from repeated scheduling. The timer's thread therefore stays occupied until cancel clears
 * running and queues Integer.MAX_VALUE as a last event.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

/*
 * Timer task that repeatedly sends an event to the canvas every half second until cancelled.
 */
public final class KeepAliveTask extends TimerTask
{
    private volatile boolean running = true;
    private MainCanvas3 target;

    static
    {
        CalraRel.classLoaded("com.quavovia.Roshan.u");
    }

    public KeepAliveTask(final MainCanvas3 handle)
    {
        this.target = handle;
    }

    // Entry for the timer thread.
    public final void run()
    {
        // Loop until the task is cancelled.
        do
        {
            this.target.queueEvent(128);

            try
            {
                // Wait half a second between events.
                Thread.sleep(500L);
            }
            catch (Exception e)
            {
            }

        } while (this.running);
    }

    // Stop the loop and send the final event.
    public final boolean cancel()
    {
        // The loop sees running only after its current sleep, so it can take up to 500 ms to stop,
        // and one more event 128 may follow the Integer.MAX_VALUE queued here.
        this.running = false;
        this.target.queueEvent(Integer.MAX_VALUE);

        return true;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("com.quavovia.Roshan.u");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
