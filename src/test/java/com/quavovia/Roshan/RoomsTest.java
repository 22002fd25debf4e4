/*
 * Walks the room directory. After sign-in, RIGHT shows six rooms, and FIRE joins the first one and
 * adds its tab. A Peer for bob then joins the same room, sends a message and receives ann's reply.
 * Finally, two LEFT presses return to the directory, where the lobby count shows both members.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import stubserver.Packet;
import unnamed.ItemList2;
import unnamed.MessageListView2;
import unnamed.ToggleSlot;

public class RoomsTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    /**
     * Joins a row's text and detail with one space; the expected strings below, such as "Lobby
     * (0/10)", are compared against this joined form.
     */
    private static String row(int i) throws Exception {
        MessageListView2 rooms = (MessageListView2) Phone.view("rooms");
        return rooms.getItem(i).text + " " + rooms.getItem(i).detail;
    }

    @Test
    public void roomsAreListedJoinedAndShareMessages() throws Exception {
        Phone.signIn("ann", "a1");
        Phone.key(Phone.RIGHT);
        assertEquals(50, MainCanvas.screenState);
        Phone.until("the room list", () -> Phone.view("rooms") != null
                && ((MessageListView2) Phone.view("rooms")).items.size() == 6);
        assertEquals("Lobby (0/10)", row(0));
        assertEquals("Chess (0/2)", row(4));

        // Fire on the first room joins it and opens its tab.
        Phone.key(Phone.FIRE);
        ItemList2 tabs = (ItemList2) Phone.view("tabs");
        Phone.until("the room's tab", () -> tabs.items.size() == 4);
        // The new tab's index 5 and label Lobby tie it to the room that was joined.
        ToggleSlot room = (ToggleSlot) tabs.items.elementAt(3);
        assertEquals(5, room.index);
        assertEquals("Lobby", room.data.label);

        Peer bob = new Peer("bob", "b2");
        // bob sends a type-52 packet with field 98 set to 1 and waits for a type-53 answer before
        // posting his text in a type-54 packet for the same room.
        bob.send(new Packet(52).put(98, 1));
        bob.await(53);
        bob.send(new Packet(54).put(98, 1).put(2, "hello room"));
        Phone.until("bob's message", () -> ConversationTest.messages(room).size() == 1);

        Phone.key(Phone.FIRE);
        ((TextBox) Phone.waitFor(TextBox.class)).setString("hi bob");
        Phone.command("OK");
        Packet got = bob.await(41);
        // Other type-41 packets can arrive first, so they are skipped until one carries "hi bob"
        // in field 2; that one must name ann in field 4.
        while (!"hi bob".equals(got.text(2))) {
            got = bob.await(41);
        }
        assertEquals("ann", got.text(4));

        // Back on the directory (past the updates tab) the count has grown.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.until("two in the lobby", () -> row(0).equals("Lobby (2/10)"));
        bob.close();
    }
}
