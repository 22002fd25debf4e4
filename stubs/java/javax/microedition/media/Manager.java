/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (see README), which answers every
 * locator with null. This one answers capture:// with a camera (CameraPlayer, whose snapshots are
 * pictures it draws), fetches http:// media and hands the bytes to MicroEmulator's own players,
 * and otherwise does what MicroEmulator's Manager does.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return "capture".equals(protocol) ? new String[] {"image/png", "image/jpeg"}
                : new String[] {"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        // contentType is ignored, and both protocols are always listed.
        return new String[] {"capture", "http"};
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://")) {
            return new CameraPlayer();
        }
        if (!locator.startsWith("http://")) {
            // An unsupported locator gives null here; JSR-135's createPlayer throws MediaException
            // instead.
            return null;
        }
        InputStream in = new java.net.URL(locator).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String name = locator.toLowerCase();
        String type = name.endsWith(".mid") ? "audio/midi" : name.endsWith(".mp3") ? "audio/mpeg" : "audio/x-wav";
        return createPlayer(new java.io.ByteArrayInputStream(bytes.toByteArray()), type);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // An unsupported type likewise gives null, where JSR-135 throws MediaException.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
