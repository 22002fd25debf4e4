package com.quavovia.Roshan;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Runs the MIDlet under MicroEmulator's Headless start in this VM and works its screens. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Phone() {
    }

    private static stubserver.StubServer server;

    /** Starts the MIDlet as run.sh does, on the stand-in phone with its camera and file system. */
    static void start() throws Exception {
        System.setProperty("microedition.media.version", "1.1");
        System.setProperty("supports.video.capture", "true");
        org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader",
                "system", "--propertiesjad", "app.jad", "com.quavovia.Roshan.LanguageMidlet"});
        waitFor(Displayable.class);
    }

    /** Starts the server stand-in (once per VM) and the MIDlet, and chooses the language. */
    static Form openSignIn() throws Exception {
        openServer();
        start();
        command("Select");
        return (Form) waitFor(Form.class);
    }

    static void openServer() throws Exception {
        if (server == null) {
            server = stubserver.StubServer.start("stubs/data", 5070, 5080);
        }
    }

    static void submit(String name, String password) throws Exception {
        Form form = (Form) waitFor(Form.class);
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(password);
        command("Sign in");
    }

    static MainCanvas signIn(String name, String password) throws Exception {
        openSignIn();
        submit(name, password);
        return (MainCanvas) waitFor(MainCanvas.class);
    }

    /** Opens the canvas's options menu and chooses the entry with this text. */
    static void menu(String entry) throws Exception {
        command("Options");
        unnamed.ScrollableMenu menu = (unnamed.ScrollableMenu) view("menu");
        for (int i = 0; i < menu.getItemCount() && !entry.equals(menu.getItemText(menu.selected)); i++) {
            key(DOWN);
        }
        if (!entry.equals(menu.getItemText(menu.selected))) {
            throw new AssertionError("no menu entry " + entry);
        }
        key(FIRE);
    }

    /**
     * Each peer writes to ann and gets a tab; then the user moves to the last tab, so that the
     * strip no longer starts at its first tab.
     */
    static unnamed.ItemList2 scrollTabs(Peer... peers) throws Exception {
        final unnamed.ItemList2 tabs = (unnamed.ItemList2) view("tabs");
        for (int i = 0; i < peers.length; i++) {
            final int count = tabs.items.size() + 1;
            peers[i].send(new stubserver.Packet(20).put(94, 1).put(95, "ann").put(2, "hi"));
            until("tab " + count, () -> tabs.items.size() == count);
        }
        for (int i = 0; i < tabs.items.size(); i++) {
            key(RIGHT);
        }
        if (((Integer) field(tabs, "firstVisible")).intValue() == 0) {
            throw new AssertionError("the strip shows all " + tabs.items.size() + " tabs");
        }
        return tabs;
    }

    /** The strip is back on its first tab and drawn from there. */
    static void assertFirstTab(unnamed.ItemList2 tabs) throws Exception {
        org.junit.Assert.assertEquals(10, MainCanvas.screenState);
        org.junit.Assert.assertEquals(0, field(tabs, "selectedIndex"));
        org.junit.Assert.assertEquals(0, field(tabs, "firstVisible"));
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
        }
        server = null;
    }

    /** A private field of the canvas (its views). */
    static Object view(String name) throws Exception {
        return field(current(), name);
    }

    /** A field of an object, private or not. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    /** Waits up to 10 s for a condition checked by the caller's test. */
    static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call().booleanValue()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Starts the MIDlet again in the same emulator, as its launcher does after a quit. */
    static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(Displayable.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Waits up to 10 s for the current screen to be of the given kind. */
    static Displayable waitFor(Class kind) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (kind.isInstance(d)) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind.getName() + " on screen, but " + current());
    }

    /**
     * Waits for the canvas; an alert over it (the server cannot be reached) is dismissed. Any
     * other screen fails.
     */
    static MainCanvas canvas() throws Exception {
        for (int i = 0; i < 100; i++) {
            if (current() instanceof javax.microedition.lcdui.Alert) {
                command("OK");
            }
            if (current() instanceof MainCanvas) {
                Thread.sleep(300);
                if (current() instanceof MainCanvas) {
                    return (MainCanvas) current();
                }
                i--;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no canvas on screen, but " + current());
    }

    static void key(int code) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(100);
    }

    /** Runs the current screen's command with this label, as its soft key would. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = new Vector((Vector) getCommands.invoke(d));
        if (d instanceof List) {
            commands.addElement(List.SELECT_COMMAND);
            java.lang.reflect.Field[] fields = List.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == Command.class) {
                    fields[i].setAccessible(true);
                    commands.addElement(fields[i].get(d));
                }
            }
        }
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c != null && label.equals(c.getLabel())) {
                display().commandAction(c, d);
                Thread.sleep(100);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }
}
