/*
 * Plays a MIDI resource picked by track number through a MIDP Player, looping it mode times, and
 * keeps track, mode, volume and the stopped flag in fields whether or not the device can play.
 * play closes any earlier Player, then realizes a new one, sets its loop count and reapplies the
 * stored volume before starting it. Playback exceptions are swallowed, so callers see the same
 * state either way.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player: plays /system/sound/TRACK.mid, mode times (-1 for ever). A host that cannot
 * play keeps the state (track, mode, volume, stopped) all the same.
 */
public final class SoundPlayer {
    public int track = 0;
    public int mode = -1;
    private Player player;
    private int volume = 50;
    private boolean stopped;

    /**
     * The level is stored first so that play can reapply it; with no Player or no VolumeControl
     * the exception is swallowed and only the field changes.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        } catch (Exception e) {
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void play(int track, int mode) {
        // Closing the previous Player first keeps a single one alive; without this, two tracks
        // could sound at once.
        stop();
        this.track = track;
        this.mode = mode;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/system/sound/" + track + ".mid"), "audio/midi");
            player.realize();
            // MIDP treats -1 as looping for ever, and the count must be set before start.
            player.setLoopCount(mode);
            setVolume(volume);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Unlike stop, this keeps the Player, so a later setVolume still reaches it.
     */
    public void pause() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
