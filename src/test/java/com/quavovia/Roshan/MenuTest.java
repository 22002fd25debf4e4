/*
 * Checks that choosing a presence and a status message in the options menu sends packets bob
 * receives and updates MainCanvas, and that Back closes the menu without choosing an entry.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import stubserver.Packet;

public class MenuTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    @Test
    public void presenceAndStatusSetInTheMenuReachContacts() throws Exception {
        Phone.signIn("ann", "a1");
        Peer bob = new Peer("bob", "b2");
        Phone.menu("Away");
        Packet presence = bob.await(32);
        assertEquals(1, presence.num(53));
        assertEquals(3, presence.num(58));
        assertEquals(3, MainCanvas.presence);

        Phone.menu("Status message");
        ((TextBox) Phone.waitFor(TextBox.class)).setString("out for lunch");
        Phone.command("OK");
        // Takes and drops the first type-33 packet; the assertion below reads the next one.
        bob.await(33);
        assertEquals("out for lunch", bob.await(33).text(2));
        assertEquals("out for lunch", MainCanvas.statusMessage);

        // Back closes the menu without choosing.
        Phone.command("Options");
        Phone.command("Back");
        assertNull(Phone.view("menu"));
        bob.close();
    }
}
