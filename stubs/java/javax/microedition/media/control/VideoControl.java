/*
 * Stand-in for the JSR-135 VideoControl interface, which MicroEmulator does not serve (see README):
 * the members the camera view calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
    void setDisplaySize(int width, int height) throws MediaException;

    byte[] getSnapshot(String imageType) throws MediaException;
}
