/*
 * Submits three refused sign-ins (wrong password, empty name, unknown name). Each must show an
 * Alert with text and leave no saved user. The right password then reaches the canvas with
 * presence 1 and balance 12.50 and saves both name and password.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

public class SignInTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    @Test
    public void refusalsAlertAndSaveNothingThenTheRightPasswordSignsIn() throws Exception {
        Phone.openSignIn();
        String[][] refused = {{"ann", "wrong"}, {"", "a1"}, {"zed", "a1"}};
        for (int i = 0; i < refused.length; i++) {
            Phone.submit(refused[i][0], refused[i][1]);
            Alert alert = (Alert) Phone.waitFor(Alert.class);
            assertTrue(alert.getString().length() > 0);
            Phone.command("OK");
            Phone.waitFor(Form.class);
            // Clearing entries before load makes the assertion read what is stored, not what is
            // still in memory.
            Resources.entries = new String[2];
            Resources.load();
            assertNull(Resources.entries[0]);
        }

        Phone.submit("ann", "a1");
        Phone.waitFor(MainCanvas.class);
        assertEquals(1, MainCanvas.presence);
        assertEquals("12.50", MainCanvas.balance);
        Resources.entries = new String[2];
        Resources.load();
        assertEquals("ann", Resources.entries[0]);
        assertEquals("a1", Resources.entries[1]);
    }
}
