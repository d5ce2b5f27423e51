/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (MMAPI, JSR-135). It must come
 * before the microemulator jar on the class path. MicroEmulator's own createPlayer(String)
 * answers null for every locator; here the camera locators capture://image and capture://video
 * get the camera stand-in device.Camera. Everything else is handed to MicroEmulator's own
 * players as before (MIDI, sampled audio, tones).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import device.Camera;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://image".equals(locator) || "capture://video".equals(locator)) {
            Player camera = new Camera();
            MIDletBridge.addMediaPlayer(camera);
            return camera;
        }
        // An unsupported locator or type gives null in this stub, unlike JSR-135, which throws
        // MediaException when no Player can be made.
        return null;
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
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
