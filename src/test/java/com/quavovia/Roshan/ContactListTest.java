package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.ListElement;
import unnamed.MenuList2;

public class ContactListTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    /**
     * Matches a contact by label or a group header by its alternate text; returns null when no row
     * matches.
     */
    private static ListElement row(String label) {
        for (int i = 0; i < MenuList2.size(); i++) {
            if (label.equals(MenuList2.itemAt(i).label) || label.equals(MenuList2.itemAt(i).alternateText)) {
                return MenuList2.itemAt(i);
            }
        }
        return null;
    }

    /**
     * Skips indexes 0 to 2, the own, count and balance rows, and writes headers (kind 0) in
     * brackets, giving e.g. "[Friends] bob cid [Work] dee eve".
     */
    private static String order() {
        StringBuffer rows = new StringBuffer();
        for (int i = 3; i < MenuList2.size(); i++) {
            ListElement row = MenuList2.itemAt(i);
            rows.append(row.kind == 0 ? "[" + row.alternateText + "]" : row.label).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void listShowsGroupsAndPresenceFoldsGroupsAndComesBackFromTheStores() throws Exception {
        Phone.openServer();
        Peer bob = new Peer("bob", "b2");
        Phone.signIn("ann", "a1");
        // Nine rows are the three top rows, two group headers and four contacts.
        Phone.until("ann's contacts", () -> MenuList2.size() == 9);
        assertEquals("[Friends] bob cid [Work] dee eve", order());
        // cid has no client connected yet, and level 99 is what his row returns to once he
        // disconnects.
        assertEquals(99, row("cid").level);
        // bob is online, but his gateway 3 is down.
        Phone.until("gateway 3 down", () -> row("bob").color == 99);
        assertEquals(1, row("bob").level);
        assertEquals(1, row("bob").align);

        Peer cid = new Peer("cid", "c3");
        Phone.until("cid online", () -> row("cid").level == 1);
        cid.close();
        Phone.until("cid offline", () -> row("cid").level == 99);
        // The level of bob's row follows field 69 of a type-10 packet and its text follows field
        // 2.
        bob.send(new stubserver.Packet(10).put(69, 4).put(2, "at lunch"));
        Phone.until("bob away", () -> row("bob").level == 4 && "at lunch".equals(row("bob").text));

        // Down from the own row over the count and balance rows to the Friends header.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        // Index 3 is the Friends header; each FIRE on it flips its checked flag.
        assertEquals(3, MenuList2.getSelectedIndex());
        Phone.key(Phone.FIRE);
        assertTrue(row("Friends").checked);
        Phone.key(Phone.FIRE);
        assertFalse(row("Friends").checked);

        // On bob's row a status wider than its line scrolls.
        bob.send(new stubserver.Packet(10).put(69, 1).put(2, "a status far too long for the line it is shown on"));
        Phone.key(Phone.DOWN);
        assertEquals("bob", MenuList2.itemAt(MenuList2.getSelectedIndex()).label);
        // scrollPixel keeps growing only while the selected row's status is wider than its line.
        Phone.until("the status scrolls", () -> MenuList2.scrollPixel > 6);
        bob.close();

        // A contact's row updated while the last row is selected leaves the selection there.
        while (MenuList2.getSelectedIndex() != MenuList2.size() - 1) {
            Phone.key(Phone.DOWN);
        }
        cid = new Peer("cid", "c3");
        Phone.until("cid online again", () -> row("cid").level == 1);
        assertEquals("eve", MenuList2.itemAt(MenuList2.getSelectedIndex()).label);
        cid.close();

        // A later start shows the saved list before the server answers.
        Phone.stopServer();
        Phone.menu("Exit");
        Phone.restart();
        Phone.canvas();
        assertEquals("[Friends] bob cid [Work] dee eve", order());
    }
}
