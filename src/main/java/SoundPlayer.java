/*
 * Looping background music over MMAPI; without a sound device it stays silent.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Keeps at most one MIDI player: play(id) closes the current one through stop() before opening
 * /music<id>.mid, and a track that fails to load simply leaves nothing playing.
 */
public final class SoundPlayer {
    Player player;
    /**
     * Id of the looping track, or -1 when none; play returns early for this id so the same music
     * is not restarted.
     */
    int playing = -1;

    public void play(int id) {
        if (playing == id) {
            return;
        }
        // stop() also sets playing to -1, so a failed load below leaves it at -1.
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music" + id + ".mid"), "audio/midi");
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount(-1);
            player.start();
            playing = id;
        } catch (Exception ex) {
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            // close runs even when stop threw.
            player.close();
            player = null;
        }
        playing = -1;
    }
}
