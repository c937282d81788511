/*
 * Holds one media Player per sound resource, all in static state indexed the same way as the
 * fileNames and mimeTypes arrays given to init. init creates every player from a /music/ resource,
 * realizing MIDI players at once and setting them to loop forever. A track is queued with
 * setPendingMidi and started only by playPending while enabled is true; play then realizes and
 * starts the player and applies the stored volume chosen by MIME type. release empties everything,
 * and most methods need init to have run again afterwards.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
    public static final String WAV_TYPE = "audio/x-wav";
    public static final String MIDI_TYPE = "audio/midi";

    /**
     * A slot stays null when creation fails; play tries to create it again on demand.
     */
    private static Player[] players;

    private static String[] fileNames;
    private static String[] mimeTypes;

    /**
     * Index of the last MIDI player started, or -1 when none has been started.
     */
    public static byte currentMidi = -1;
    public static boolean enabled = false;
    private static byte pendingMidi = -1;
    /**
     * Passed to VolumeControl.setLevel, whose scale is 0 to 100.
     */
    private static byte midiVolume = 10;
    private static byte wavVolume = 10;
    /**
     * Limits the -18 recovery in play to one nested attempt.
     */
    private static boolean retrying = false;

    /**
     * count should match the lengths of both arrays, since every index up to count - 1 is read
     * from them.
     */
    public static void init(int count, String[] fileNames, String[] mimeTypes) {
        players = new Player[count];
        SoundManager.fileNames = fileNames;
        SoundManager.mimeTypes = mimeTypes;

        for (int i = 0; i < players.length; i++) {
            createPlayer(i);
        }
    }

    /**
     * Leaves players null. Among the later calls, only stopAll checks for that, so others need
     * init first.
     */
    public static void release() {
        for (int i = 0; i < players.length; i++) {
            stopPlayer(i);
            if (players[i] != null) {
                players[i].deallocate();
                players[i] = null;
            }
        }
        players = null;
        currentMidi = -1;
        pendingMidi = -1;
    }

    /**
     * Only records the index; nothing plays until playPending runs while enabled is true.
     */
    public static void setPendingMidi(int midi) {
        pendingMidi = (byte) midi;
    }

    /**
     * When disabled, the pending index is kept, so a later call after enabling still plays it;
     * after playing it is cleared, so a repeat call does nothing.
     */
    public static void playPending() {
        if (enabled && pendingMidi != -1) {
            play(pendingMidi);
            pendingMidi = -1;
        }
    }

    public static void stopAll() {
        if (players == null) return;
        for (int i = 0; i < players.length; i++) {
            stopPlayer(i);
        }
    }

    public static int getMidiVolume() {
        return midiVolume;
    }

    public static int getWavVolume() {
        return wavVolume;
    }

    /**
     * Applies at once to every existing MIDI player, whereas setWavVolume takes effect only at the
     * next play.
     */
    public static void setMidiVolume(byte volume) {
        midiVolume = volume;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                if (mimeTypes[i].toLowerCase().endsWith(MIDI_TYPE)) {
                    VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
                    if (vc != null) {
                        vc.setLevel(midiVolume);
                    }
                }
            }
        }
    }

    public static void setWavVolume(byte volume) {
        wavVolume = volume;
    }

    /**
     * Errors are printed, not thrown, so a stop failure never interrupts stopAll or release.
     */
    private static void stopPlayer(int index) {
        if (players[index] != null) {
            try {
                players[index].stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The MIME type is lowercased before the suffix test, so "AUDIO/MIDI" also counts as MIDI and
     * updates currentMidi.
     */
    private static void play(int index) {
        // Ensure player exists
        if (players[index] == null) {
            createPlayer(index);
        }
        Player player = players[index];

        if (player != null) {
            try {
                player.realize();
                player.start();

                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");

                if (mimeTypes[index].toLowerCase().endsWith(MIDI_TYPE)) {
                    currentMidi = (byte) index;
                    if (vc != null) {
                        vc.setLevel(midiVolume);
                    }
                } else if (mimeTypes[index].toLowerCase().endsWith(WAV_TYPE)) {
                    if (vc != null) {
                        vc.setLevel(wavVolume);
                    }
                }
            } catch (MediaException e) {
                System.out.println(new StringBuffer()
                        .append("PlaySound Err ")
                        .append(e)
                        .append(" FileName:")
                        .append(fileNames[index])
                        .append(" FileType:")
                        .append(mimeTypes[index])
                        .toString());

                // Only an exception whose text is exactly this string triggers recovery: the
                // player is closed, rebuilt from the resource and played once more, with retrying
                // preventing deeper recursion.
                if (e.toString().equals("javax.microedition.media.MediaException: -18") && !retrying) {
                    player.close();
                    players[index] = null;
                    createPlayer(index);
                    retrying = true;
                    play(index);
                    retrying = false;
                }
            }
        }
    }

    private static InputStream openStream(int index) {
        String path = new StringBuffer()
                .append("/music/")
                .append(fileNames[index])
                .toString();

        // Uses the String class for the lookup; the leading slash makes the path absolute in the
        // application's resources.
        return "".getClass().getResourceAsStream(path);
    }

    /**
     * On any exception, the slot keeps its previous value, which is null on first creation.
     */
    private static void createPlayer(int index) {
        InputStream is = openStream(index);

        try {
            players[index] = Manager.createPlayer(is, mimeTypes[index]);

            if (mimeTypes[index].toLowerCase().endsWith(MIDI_TYPE)) {
                // A loop count of -1 makes the player repeat indefinitely once started.
                players[index].setLoopCount(-1);
                players[index].realize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }
}
