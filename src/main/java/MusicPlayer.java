/*
 * Plays one MIDI track at a time through the MIDP media API, shared as one instance from
 * getInstance. The current track, the volume and GameScreen.musicEnabled are static state. play
 * builds a new Player only when the requested track differs from currentTrack; otherwise it
 * resumes the existing one. Track -1 stops playback, and -99 picks a track from the canvas's
 * inCity flag.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
    GameCanvas canvas;
    static MusicPlayer instance;
    /**
     * -99 means nothing is loaded, so any real track causes a fresh load.
     */
    static byte currentTrack;
    static int volume
            ;
    Player player;
    VolumeControl volumeControl;

    public static MusicPlayer getInstance(GameCanvas canvas) {
        if (instance == null)
            instance = new MusicPlayer(canvas);
        return instance;
    }

    /**
     * Clamps to 0..100, so 150 becomes 100; the new level reaches the player on the next play
     * call.
     */
    public void setVolume(int volume) {
        MusicPlayer.volume = volume;
        if (MusicPlayer.volume < 0) {
            MusicPlayer.volume = 0;
        } else if (MusicPlayer.volume > 100) {
            MusicPlayer.volume = 100;
        }
    }

    public void play(byte track, int loops) {
        if (track == -99) {
            track = 0;
            if (!canvas.inCity)
                track = 1;
        }

        // Stops the player without closing it, so a later call with the same track resumes through
        // the same-track branch.
        if (track == -1) {
            if (player != null) {
                try {
                    if (GameScreen.musicEnabled) {
                        player.stop();
                        GameScreen.musicEnabled = false;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            if (!GameScreen.musicEnabled) {
                GameScreen.musicEnabled = true;
            }
            // The old player is closed first, so only one is open.
            if (currentTrack != track) {
                stop();
                currentTrack = track;

                String file = "";
                switch (track) {
                    case 0:
                        file = "/1.mid";
                        break;
                    case 1:
                        file = "/2.mid";
                        break;
                    case 2:
                        file = "/3.mid";
                        break;
                }
                InputStream in = null;
                try {
                    Object placeholder = null;

                    player = Manager
                            .createPlayer(in = canvas.midlet.getClass()
                                            .getResourceAsStream(file),
                                    "audio/midi");
                    // The player is realized and prefetched before its VolumeControl is requested
                    // and playback starts.
                    player.setLoopCount(loops);
                    player.realize();
                    player.prefetch();
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    volumeControl.setLevel(volume);
                    player.start();
                    in.close();
                } catch (Exception e) {
                    currentTrack = -99;//下次再放这首时重新载入
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e2) {
                    }
                }
            } else if (player != null) {
                // Same track: apply the current volume and resume.
                try {
                    volumeControl.setLevel(volume);
                    player.start();
                } catch (Exception e) {
                }
            }
        }
    }

    public MusicPlayer(GameCanvas canvas) {
        player = null;

        this.canvas = canvas;
    }

    /**
     * Drops the player, so the next play of any track must create a new one.
     */
    public void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }
    }

    static {
        // Starting values: no instance, no track loaded, volume 10 of 100.
        instance = null;
        currentTrack = -99;
        volume = 10;
    }
}
