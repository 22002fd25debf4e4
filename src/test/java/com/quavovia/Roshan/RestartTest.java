/*
 * Checks that exiting and restarting inside the same emulator resets what the first run held in
 * memory: the canvas screen state, the thumbnail cache, the page history and the ItemList2.full
 * flag. The saved user in Resources survives and signs in again without a form.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.ItemList2;
import unnamed.MenuList2;
import unnamed.ThumbnailGrid2;
import unnamed.PageView;

public class RestartTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    @Test
    public void aSecondStartInTheSameEmulatorIsFreshButKeepsTheSavedRecords() throws Exception {
        Phone.signIn("ann", "a1");
        Phone.until("ann's contacts", () -> MenuList2.size() == 9);
        // Each of these three lines sets a piece of in-memory state that the restart must clear,
        // so the later checks fail if any of it survives.
        ThumbnailGrid2.storeImage("x", javax.microedition.lcdui.Image.createImage(2, 2));
        PageView.pushHistory("http://localhost:5080/index.html", "Welcome");
        ItemList2.full = true;
        Phone.key(Phone.RIGHT);
        assertEquals(50, MainCanvas.screenState);

        Phone.menu("Exit");
        Phone.restart();
        Phone.canvas();
        assertEquals(10, MainCanvas.screenState);
        assertTrue(ThumbnailGrid2.cache.isEmpty());
        assertEquals(0, PageView.history.size());
        assertFalse(ItemList2.full);
        assertEquals("ann", Resources.entries[0]);
        Phone.until("signed in again", () -> MainCanvas.presence == 1);
        assertEquals(9, MenuList2.size());
    }
}
