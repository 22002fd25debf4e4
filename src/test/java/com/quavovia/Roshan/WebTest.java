/*
 * Exercises the in-app browser. A link in a message from bob opens a page that leads, by link and
 * by the Pages menu, to a picture page and to a form page. The form's POST and GET submissions
 * come back on an Echo page whose text is checked. Back then walks the pages down to the first
 * tab. A second test checks how URLs resolve against a page's folder.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import stubserver.Packet;
import unnamed.PageView;

public class WebTest {
    @After
    public void stop() {
        Phone.stopServer();
    }

    /** The page's text, element after element. */
    private static String text() throws Exception {
        // Reads each element's text run by reflection and appends its text followed by '|'. For
        // example, runs "POST" and "nick = Zed" give "POST|nick = Zed|". Elements without a run
        // are skipped.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < PageView.elements.size(); i++) {
            Object run = Phone.field(PageView.elements.elementAt(i), "text");
            if (run != null) {
                text.append(Phone.field(run, "text")).append('|');
            }
        }
        return text.toString();
    }

    private static void open(final String title) throws Exception {
        // Both the title and canvas screen state 48 must hold before a page counts as open.
        Phone.until("page " + title, () -> title.equals(PageView.pageTitle) && MainCanvas.screenState == 48);
    }

    private static void focus(int link) throws Exception {
        // Steps DOWN or UP toward the wanted link index, at most 30 presses, then asserts it was
        // reached, so an unreachable link fails here instead of looping.
        for (int i = 0; i < 30 && PageView.selectedIndex != link; i++) {
            Phone.key(PageView.selectedIndex < link ? Phone.DOWN : Phone.UP);
        }
        assertEquals(link, PageView.selectedIndex);
    }

    private static void type(String text) throws Exception {
        // FIRE on the focused field opens a TextBox; its text is set directly, and OK must return
        // to the canvas before the next step.
        Phone.key(Phone.FIRE);
        ((TextBox) Phone.waitFor(TextBox.class)).setString(text);
        Phone.command("OK");
        Phone.waitFor(MainCanvas.class);
    }

    @Test
    public void pagesOpenFromAMessageFollowLinksGoBackAndSubmitForms() throws Exception {
        Phone.signIn("ann", "a1");
        Peer bob = new Peer("bob", "b2");
        // bob's type-20 packet carries ann's name in field 95 and the link markup in field 2.
        bob.send(new Packet(20).put(94, 1).put(95, "ann").put(2, "see <a href=\"http://localhost:5080/index.html\">this</a>"));
        Phone.until("bob's tab", () -> ((unnamed.ItemList2) Phone.view("tabs")).items.size() == 4);
        unnamed.ItemList2 tabs = Phone.scrollTabs(new Peer("cid", "c3"), new Peer("dee", "d4"), new Peer("eve", "e5"));
        // Three LEFT presses, then DOWN and FIRE, reach and open the link in bob's message, which
        // the Welcome wait confirms.
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.LEFT);
        }
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        open("Welcome");

        // The first link leads to a page with an image, which is fetched for it.
        focus(0);
        Phone.key(Phone.FIRE);
        open("Picture");
        // The picture counts as fetched once imageIndex has passed imageCount.
        Phone.until("the picture", () -> MainCanvas.imageIndex > MainCanvas.imageCount);
        Object image = null;
        for (int i = 0; i < PageView.elements.size(); i++) {
            // Keeps the first non-null image field found among the page's elements.
            image = image != null ? image : Phone.field(PageView.elements.elementAt(i), "image");
        }
        assertNotNull(image);
        Phone.command("Back");
        open("Welcome");

        // The page's own menu leads there too.
        Phone.menu("Pages");
        Phone.key(Phone.FIRE);
        open("Picture");
        Phone.command("Back");
        open("Welcome");

        focus(1);
        Phone.key(Phone.FIRE);
        open("Forms");
        focus(0);
        type("Zed");
        focus(1);
        type("pw 9");
        // Link 3 is a select: FIRE opens it, and after DOWN a second FIRE closes it; the echo then
        // expects colour = blue. Field 2 is never touched, yet news = on is expected.
        focus(3);
        Phone.key(Phone.FIRE);
        assertTrue(MainCanvas.selectOpen);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(!MainCanvas.selectOpen);
        focus(4);
        Phone.key(Phone.FIRE);
        open("Echo");
        String posted = text();
        // The whole echoed text is the assertion message, so a failure shows what came back.
        assertTrue(posted, posted.indexOf("POST") >= 0);
        assertTrue(posted, posted.indexOf("nick = Zed") >= 0);
        assertTrue(posted, posted.indexOf("secret = pw 9") >= 0);
        assertTrue(posted, posted.indexOf("news = on") >= 0);
        assertTrue(posted, posted.indexOf("colour = blue") >= 0);
        assertTrue(posted, posted.indexOf("form = signup") >= 0);

        Phone.command("Back");
        open("Forms");
        focus(5);
        type("cat & dog");
        focus(6);
        Phone.key(Phone.FIRE);
        open("Echo");
        String got = text();
        // The & inside the typed value must not split it: the echo shows q = cat & dog whole.
        assertTrue(got, got.indexOf("GET") >= 0 && got.indexOf("q = cat & dog") >= 0);

        // Back past the first page returns to the first tab, the strip drawn from there.
        Phone.command("Back");
        open("Forms");
        Phone.command("Back");
        open("Welcome");
        Phone.command("Back");
        Phone.assertFirstTab(tabs);
        bob.close();

        // A page's ticker stopped before the timer gets to run it still ends.
        PollingTask ticker = new PollingTask(Phone.canvas());
        ticker.cancel();
        Thread tick = new Thread(ticker);
        tick.start();
        // join waits at most 3000 ms; a ticker still running after cancel would remain alive and
        // fail the check.
        tick.join(3000);
        assertTrue(!tick.isAlive());
    }

    @Test
    public void linksResolveAgainstThePageFolder() {
        String base = GraphicsUtil.parentUrl("http://localhost:5080/a/page.html");
        assertEquals("http://localhost:5080/a/", base);
        assertEquals("http://localhost:5080/a/b.html", GraphicsUtil.resolveUrl("b.html", base));
        assertEquals("http://localhost:5080/a/echo", GraphicsUtil.resolveUrl("/echo", base));
        assertEquals("http://other/x", GraphicsUtil.resolveUrl("http://other/x", base));
        assertEquals("http://localhost:5080/", GraphicsUtil.parentUrl("localhost:5080/index.html"));
    }
}
