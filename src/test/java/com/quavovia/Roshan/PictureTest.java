/*
 * Drives the emulated phone through choosing the own picture, once from files and once from the
 * camera. In the first test, a file of 160000 zero bytes is refused before a copied picture is
 * picked from the emulator's file system. Each test signs in as ann and keeps a Peer for bob
 * connected. Each checks that bob receives a type-34 packet and that the bytes served at /pic/ann
 * equal the chosen picture exactly.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import stubserver.Packet;
import unnamed.FileBrowser3;
import unnamed.FileEntry;

/** The own picture, from the phone's files or from the camera, reaches the contacts. */
public class PictureTest {
    @After
    public void stop() {
        // JUnit runs this after every test, including one that failed, so a server left by one
        // test does not reach the next.
        Phone.stopServer();
    }

    /** Moves to the entry with this name and opens it. */
    private static void open(final String name) throws Exception {
        // Polls until the browser's private entries list holds an entry with exactly this name,
        // because a folder that was just opened may not be listed yet.
        final FileBrowser3 files = (FileBrowser3) Phone.view("files");
        Phone.until("entry " + name, () -> {
            Vector entries = (Vector) Phone.field(files, "entries");
            for (int i = 0; i < entries.size(); i++) {
                if (name.equals(((FileEntry) entries.elementAt(i)).name)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        });
        // Presses DOWN until the entry at the selected index has the wanted name, at most
        // entries.size() times, so a name that cannot be selected cannot press forever; names
        // match exactly, so folders are passed with their trailing slash.
        Vector entries = (Vector) Phone.field(files, "entries");
        for (int i = 0; i < entries.size() && !name.equals(((FileEntry) entries.elementAt(((Integer) Phone.field(files, "selected")).intValue())).name); i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    @Test
    public void aPictureFromTheFilesBecomesTheOwnPictureAndATooLargeOneIsRefused() throws Exception {
        // The folder sits under the emulator's file system in the user's home, which is why the
        // test opens c/ and then roshantest/ to reach it.
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/roshantest");
        folder.mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite a house.png left by an earlier run.
        Files.copy(new File("stubs/www/pic.png").toPath(), new File(folder, "house.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Only the size of this file varies from the picture; its content is all zero bytes.
        FileOutputStream big = new FileOutputStream(new File(folder, "big.png"));
        big.write(new byte[160000]);
        big.close();

        Phone.signIn("ann", "a1");
        Peer bob = new Peer("bob", "b2");
        // scrollTabs gets three more peers besides bob, and the tab list it returns is checked
        // later by assertFirstTab.
        unnamed.ItemList2 tabs = Phone.scrollTabs(bob, new Peer("cid", "c3"), new Peer("dee", "d4"), new Peer("eve", "e5"));
        Phone.menu("Picture");
        // The Picture menu must put the canvas in screen state 20 before the browser is used.
        assertEquals(20, MainCanvas.screenState);
        open("c/");
        open("roshantest/");
        open("big.png");
        FileBrowser3 files = (FileBrowser3) Phone.view("files");
        // The refusal is recognized by the browser's message matching localized string 121, and
        // the refused file must leave no image data behind.
        Phone.until("refusal", () -> files.message != null && files.message.equals(GraphicsUtil.getLocalizedString(121)));
        assertNull(files.imageData);
        // RIGHT and Back leave the refusal so that house.png can then be opened from the same
        // folder.
        Phone.key(Phone.RIGHT);
        Phone.command("Back");
        open("house.png");
        // FIRE is pressed only once preview data exists, so the confirmation acts on the loaded
        // picture.
        Phone.until("preview", () -> files.imageData != null);
        Phone.key(Phone.FIRE);

        // bob must receive a type-34 packet whose field 53 holds 1.
        Packet picture = bob.await(34);
        assertEquals(1, picture.num(53));
        Phone.assertFirstTab(tabs);
        // After bob's packet, the canvas names ann as the display picture and holds a cached image
        // under ann's key.
        assertEquals("ann", MainCanvas.displayPicture);
        assertNotNull(MainCanvas.cachedImage(MainCanvas.imageKey("ann"), true));
        byte[] served = new java.net.URL("http://localhost:5080/pic/ann").openStream().readAllBytes();
        // Byte equality with the copied file shows that the picture is served as it was read, not
        // re-encoded.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(folder, "house.png").toPath()), served));
        // Opened again, the browser starts on the first of the roots.
        Phone.menu("Picture");
        open("c/");
        bob.close();
    }

    @Test
    public void theCameraSnapshotBecomesTheOwnPicture() throws Exception {
        Phone.signIn("ann", "a1");
        Peer bob = new Peer("bob", "b2");
        Phone.menu("Camera");
        Phone.waitFor(javax.microedition.lcdui.Form.class);
        Phone.command("Capture");
        final unnamed.CameraView camera = (unnamed.CameraView) Phone.view("camera");
        // Waits until the camera view reaches state 2 and the canvas is current again before FIRE
        // confirms the snapshot.
        Phone.until("snapshot", () -> camera.state == 2 && Phone.current() instanceof MainCanvas);
        Phone.key(Phone.FIRE);
        assertEquals(1, bob.await(34).num(53));
        byte[] served = new java.net.URL("http://localhost:5080/pic/ann").openStream().readAllBytes();
        // The snapshot carries the time it was drawn, so only this run's own snapshot bytes can
        // match what is served.
        assertTrue(java.util.Arrays.equals(camera.snapshot, served));
        bob.close();
    }
}
