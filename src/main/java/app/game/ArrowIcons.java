package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrowIcons {
    public static Image arrows;

    // Draw left/right arrow icons at screen bottom
    public static final void drawArrows(Graphics g, int leftFrame, int rightFrame) {
        // A negative frame skips that arrow; the menu passes -1 to hide the left one.
        if (leftFrame >= 0)  drawIcon(g, leftFrame, 20, ByteUtil.screenHeight - 15 - 1);
        if (rightFrame >= 0) drawIcon(g, rightFrame, ByteUtil.screenWidth - 18 - 2, ByteUtil.screenHeight - 15 - 1);
    }

    // Draw a single 18x15 arrow icon frame
    public static final void drawIcon(Graphics g, int frame, int x, int y) {
        g.setClip(x, y, 18, 15);
        // The sheet has two 18x15 columns: bit 0 picks the column and the rest picks the row. For
        // example, frame 5 is column 1, row 2, so the image shifts by (-18, -30).
        g.drawImage(ArrowIcons.arrows, x - 18 * (frame & 1), y - 15 * (frame >> 1), 0);
    }
}
