/*
 * Checks the emoticon picker reached from a new message to bob: a chosen emoticon's text goes into
 * the message that bob receives, and after a restart with the server stopped the picker still
 * lists four entries with their images and labels. openPicker is the shared path to the picker in
 * both halves.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import unnamed.MenuList2;
import unnamed.ThumbnailGrid2;

public class EmoticonTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    /** Opens bob's chat from the contact list and the picker from a new message to him. */
    private static void openPicker() throws Exception {
        // Index 4 is bob's row under the Friends header; the first FIRE opens his tab, the second
        // the message box.
        Phone.until("ann's contacts", () -> MenuList2.size() == 9);
        while (MenuList2.getSelectedIndex() != 4) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor(TextBox.class);
        Phone.command("Emoticons");
        Phone.waitFor(MainCanvas.class);
        assertEquals(7, MainCanvas.screenState);
    }

    /**
     * An entry counts only once its image has loaded, not when its key alone is known.
     */
    private static boolean cached(String key) {
        return ThumbnailGrid2.get(key) != null && ThumbnailGrid2.get(key).image != null;
    }

    @Test
    public void pickedEmoticonGoesIntoTheMessageAndTheImagesStayCached() throws Exception {
        Phone.signIn("ann", "a1");
        Peer bob = new Peer("bob", "b2");
        openPicker();
        Phone.until("the emoticons", () -> ThumbnailGrid2.keys.size() == 4 && cached(":)") && cached(":("));
        // Down from the only row of emoticons stays on it.
        Phone.key(Phone.DOWN);
        // RIGHT moves from the first emoticon to ":(", which FIRE then puts into the message.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        TextBox message = (TextBox) Phone.waitFor(TextBox.class);
        assertEquals(":(", message.getString());
        Phone.command("OK");
        assertEquals(":(", bob.await(40).text(2));
        bob.close();

        // After a restart the picker shows the stored images while the server is away.
        Phone.stopServer();
        Phone.menu("Exit");
        Phone.restart();
        Phone.canvas();
        // Right after a restart no keys are loaded; opening the picker fills them from storage.
        assertTrue(ThumbnailGrid2.keys.isEmpty());
        openPicker();
        assertEquals(4, ThumbnailGrid2.keys.size());
        assertNotNull(ThumbnailGrid2.get(":)").image);
        assertEquals("Sad", ThumbnailGrid2.get(":(").label);
    }
}
