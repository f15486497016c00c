/*
 * Holds one MMAPI Player for a MIDI resource read from "/name.mid" and prefetched on load; if
 * creation fails, the field keeps its previous value. play stops first, tries to set volume 15,
 * and sets loop count -1 (repeat indefinitely) when asked. stop and close do nothing without a
 * player, and close also releases it.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer extends Audio {
    private Player player;

    // Load MIDI player resource
    public final void load(String name) {
        InputStream is = this.getClass().getResourceAsStream("/" + name + ".mid");
        try {
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.prefetch();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Release MIDI player resources
    public final void close() {
        this.stop();
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    // Start playback, optionally looping forever
    public final void play(boolean loop) {
        this.stop();
        if (this.player == null) return;
        try {
            // Volume errors are caught separately so playback still starts.
            try {
                VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");
                if (vc != null) vc.setLevel(15);
            } catch (Throwable t) {
                System.out.println("AZA errore");
            }
            if (loop) this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception e) {
        }
    }

    // Stop playback
    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
            }
        }
    }
}
