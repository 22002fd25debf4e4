package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartChoosesLanguageThenLaterStartsGoStraightToTheCanvas() throws Exception {
        Phone.start();
        List list = (List) Phone.waitFor(List.class);
        assertEquals("Choose Language", list.getTitle());
        assertEquals("English", list.getString(0));

        // No user is saved yet, so the canvas asks for one first.
        Phone.command("Select");
        assertEquals("Sign in", Phone.waitFor(Form.class).getTitle());
        assertEquals("en", MainCanvas.loadSavedLanguageCode());
        assertNotNull(MainCanvas.language);

        // A saved code alone still shows the list; with a saved user the canvas comes first.
        Phone.command("Exit");
        Phone.restart();
        assertTrue(Phone.current() instanceof List);
        Resources.save("ann", "a1");
        Phone.command("Exit");
        Phone.restart();
        Phone.canvas();
        assertEquals("Contacts", GraphicsUtil.getLocalizedString(125));
        assertNotNull(MainCanvas.language);
    }
}
