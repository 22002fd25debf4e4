package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import stubserver.Packet;
import unnamed.HistoryEntry;
import unnamed.ItemList2;
import unnamed.MenuList2;
import unnamed.ToggleSlot;

public class ConversationTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    private static ToggleSlot tab(ItemList2 tabs, int i) {
        return (ToggleSlot) tabs.items.elementAt(i);
    }

    /** The messages of a conversation, newest first. */
    static Vector messages(ToggleSlot tab) throws Exception {
        return (Vector) Phone.field(tab.data.view, "messages");
    }

    @Test
    public void messagesGoBothWaysAndAreRoutedToTabs() throws Exception {
        Phone.signIn("ann", "a1");
        Phone.until("ann's contacts", () -> MenuList2.size() == 9);
        Peer bob = new Peer("bob", "b2");
        ItemList2 tabs = (ItemList2) Phone.view("tabs");

        // Fire on bob opens his tab; fire there writes a message that reaches bob.
        while (MenuList2.getSelectedIndex() != 4) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        assertEquals(4, tabs.items.size());
        assertEquals(3, tab(tabs, 3).index);
        assertEquals(6, MainCanvas.screenState);
        Phone.key(Phone.FIRE);
        ((TextBox) Phone.waitFor(TextBox.class)).setString("hello bob");
        Phone.command("OK");
        Packet got = bob.await(40);
        assertEquals("hello bob", got.text(2));
        assertEquals("ann", got.text(95));

        // An answer while the tab is shown goes into it unflagged; once the user is on another tab
        // the next one flags it.
        bob.send(new Packet(20).put(94, 1).put(95, "ann").put(2, "hi ann"));
        Phone.until("answer routed", () -> messages(tab(tabs, 3)).size() == 2);
        assertFalse(tab(tabs, 3).isSelected());
        HistoryEntry answer = (HistoryEntry) messages(tab(tabs, 3)).elementAt(0);
        assertEquals("bob", answer.name);
        assertEquals("< 1 min ago:", answer.text);
        assertEquals(-1, tab(tabs, 3).data.view.selectedMessage);
        Phone.key(Phone.LEFT);
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghij";
        bob.send(new Packet(20).put(94, 1).put(95, "ann").put(2, "still there? " + word + " ok"));
        Phone.until("tab flagged", () -> tab(tabs, 3).isSelected());
        // A word wider than a line is cut over rows and loses no letters.
        StringBuffer shown = new StringBuffer();
        Vector lines = ((HistoryEntry) messages(tab(tabs, 3)).elementAt(0)).pending;
        for (int i = 1; i < lines.size(); i++) {
            shown.append(((unnamed.TextPiece) lines.elementAt(i)).text).append(' ');
        }
        assertEquals("stillthere?" + word + "ok", shown.toString().replace(" ", ""));
        assertEquals(4, tabs.items.size());
        Phone.key(Phone.RIGHT);
        assertFalse(tab(tabs, 3).isSelected());

        // bob's presence changes show in his conversation; closing the tab drops it.
        bob.send(new Packet(10).put(69, 4).put(2, ""));
        Phone.until("status line", () -> messages(tab(tabs, 3)).size() == 4);
        assertEquals("Info", ((HistoryEntry) messages(tab(tabs, 3)).elementAt(0)).name);
        Phone.menu("Close tab");
        assertEquals(3, tabs.items.size());
        assertEquals(10, MainCanvas.screenState);
        Phone.menu("Open chat");
        assertEquals(4, tabs.items.size());

        // A sender who is not a contact gets a new tab of its own.
        Peer eve = new Peer("eve", "e5");
        eve.send(new Packet(20).put(94, 1).put(95, "ann").put(2, "I am eve"));
        Phone.until("eve's tab", () -> tabs.items.size() == 5);
        assertEquals("eve", tab(tabs, 4).data.getText());

        // Over the maximum of tabs the strip says so once and takes no more.
        Vector items = tabs.items;
        while (items.size() <= ItemList2.maxItems) {
            tabs.addItem(6, null, false);
        }
        int full = items.size();
        tabs.addItem(6, null, false);
        assertTrue(Phone.waitFor(Alert.class) instanceof Alert);
        assertTrue(ItemList2.full);
        tabs.addItem(6, null, false);
        assertEquals(full, items.size());
        bob.close();
        eve.close();
    }
}
