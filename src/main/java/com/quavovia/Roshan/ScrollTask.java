package com.quavovia.Roshan;

import java.util.TimerTask;

import unnamed.MenuList2;

/**
 * Shows the contact list's selected row on two lines and, for a status text wider than its
 * line, scrolls that text: a scroll tick every 150 ms moves it 3 pixels until its end shows, and
 * after a second's pause it starts again from the left. It runs until the list stops scrolling.
 */
public final class ScrollTask extends TimerTask {
    private final MenuList2 list;
    private final MainCanvas canvas;
    private final boolean marquee;
    private volatile boolean running = true;

    public ScrollTask(MenuList2 list, MainCanvas canvas, boolean marquee) {
        this.list = list;
        this.canvas = canvas;
        this.marquee = marquee;
    }

    public void run() {
        canvas.requestRepaint(Integer.MAX_VALUE);
        try {
            while (marquee && running && list.isScrolling) {
                Thread.sleep(150);
                if (MenuList2.needsScroll) {
                    Thread.sleep(1000);
                    MenuList2.scrollPixel = 0;
                    MenuList2.needsScroll = false;
                    canvas.requestRepaint(Integer.MAX_VALUE);
                } else {
                    canvas.requestRepaint(MainCanvas.SCROLL_TICK);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    public boolean cancel() {
        running = false;
        return super.cancel();
    }
}
