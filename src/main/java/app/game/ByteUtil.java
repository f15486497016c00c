/*
 * Holds the game's shared static state (screen metrics, saved settings, the high-score table and
 * JAD properties) with helpers for text resources, big-endian ints and persistence. load sets the
 * JAD values and default scores, then overwrites settings and scores from record 1 of the
 * "settings" record store when one exists. save writes the same fields in the same order, so the
 * two methods must change together. saveScore ranks a score and, unless only asked, inserts it and
 * saves. Errors while reading or writing are swallowed, and the current values stay.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ByteUtil {
    // Screen metrics, set by GameCanvas before Directions first loads
    public static int screenWidth, screenHeight, midX, midY;
    public static int left = 10, inset = 20, margin = 8, menuTop = 90;

    // Settings kept in the record store
    public static boolean musicOn = true, sfxOn = true;
    public static int language;
    public static int credits;
    public static int levelCount;
    public static boolean purchased;
    // A career game, whose progress is saved, as against a level chosen from the list
    public static boolean career;
    /**
     * Six rows of name and score text; saveScore parses the score column with Integer.parseInt, so
     * it must stay numeric.
     */
    public static String[][] highScores = new String[6][2];
    public static String playerName = "";
    public static int selected;

    // JAD properties
    public static int mode, splashMode, skipExit;
    public static String url, imageName;
    public static Image image;

    // Where the background collapses to when a level is won (pixels)
    public static int homeCol, homeRow;

    // A text resource of the game, read as UTF-8; empty when it is missing
    public static String readText(String name) {
        StringBuffer text = new StringBuffer();
        try {
            // A missing resource yields null, the reader constructor then throws, and the catch
            // leaves the text empty; an error part way through returns what was read so far.
            InputStream in = ByteUtil.class.getResourceAsStream(name);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                text.append((char) c);
            }
            reader.close();
        } catch (Exception e) {
        }
        return text.toString();
    }

    public static int readInt(byte[] data, int off) {
        // Big-endian: bytes 0x00 0x00 0x01 0x02 give 258; masking with 0xff keeps negative bytes
        // from sign-extending into the higher bytes.
        return (data[off] & 0xff) << 24 | (data[off + 1] & 0xff) << 16
                | (data[off + 2] & 0xff) << 8 | (data[off + 3] & 0xff);
    }

    public static void writeInt(byte[] data, int off, int v) {
        // The inverse of readInt; off + 3 must lie inside data.
        data[off] = (byte) (v >> 24);
        data[off + 1] = (byte) (v >> 16);
        data[off + 2] = (byte) (v >> 8);
        data[off + 3] = (byte) v;
    }

    // Full-screen clip, whatever the translation
    public static void resetClip() {
        // Clipping at minus the translation covers the whole screen even after Graphics.translate;
        // this uses the Graphics kept by GameCanvas.paint, so it needs a paint first.
        GameCanvas.graphics.setClip(-GameCanvas.graphics.getTranslateX(),
                -GameCanvas.graphics.getTranslateY(), screenWidth, screenHeight);
    }

    private static int property(MIDlet midlet, String name) {
        String v = midlet.getAppProperty(name);
        // A missing property gives 0; a non-numeric one throws NumberFormatException, and load's
        // callers of this sit outside its try.
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    // Read the JAD properties and the saved settings
    public static void load(MIDlet midlet) {
        mode = property(midlet, "mode");
        splashMode = property(midlet, "splashMode");
        skipExit = property(midlet, "skipExit");
        url = midlet.getAppProperty("url");
        imageName = midlet.getAppProperty("imageName");
        // Default table: six rows named BEAM scoring 600, 500, 400, 300, 200 and 100.
        for (int i = 0; i < 6; i++) {
            highScores[i][0] = "BEAM";
            highScores[i][1] = "" + (600 - i * 100);
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                // Fields are read in save's order; a record that ends early throws part way, so
                // fields already read keep their new values and the rest keep their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                musicOn = in.readBoolean();
                sfxOn = in.readBoolean();
                language = in.readInt();
                credits = in.readInt();
                levelCount = in.readInt();
                purchased = in.readBoolean();
                playerName = in.readUTF();
                selected = in.readInt();
                for (int i = 0; i < 6; i++) {
                    highScores[i][0] = in.readUTF();
                    highScores[i][1] = in.readUTF();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicOn);
            out.writeBoolean(sfxOn);
            out.writeInt(language);
            out.writeInt(credits);
            out.writeInt(levelCount);
            out.writeBoolean(purchased);
            out.writeUTF(playerName);
            out.writeInt(selected);
            for (int i = 0; i < 6; i++) {
                out.writeUTF(highScores[i][0]);
                out.writeUTF(highScores[i][1]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            // A new store's first record gets id 1, so once added it is replaced in place from
            // then on.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // True when scores[0] enters the table; unless only asked, it is entered and saved
    public static boolean saveScore(String name, int[] scores, boolean ask) {
        int place = 0;
        // place is the first row whose score is below scores[0], so a tie ranks below the existing
        // entry. With the default table, 450 passes 600 and 500 and stops at place 2.
        while (place < 6 && scores[0] <= Integer.parseInt(highScores[place][1])) {
            place++;
        }
        // When asked, this only reports whether the score would enter; the table is left as it is.
        if (place == 6 || ask) {
            return place < 6;
        }
        for (int i = 5; i > place; i--) {
            // Rows below place move down one, and the old last row drops out.
            highScores[i] = highScores[i - 1];
        }
        highScores[place] = new String[] {name, "" + scores[0]};
        playerName = name;
        save();
        return true;
    }
}
