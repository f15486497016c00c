/*
 * Draws one frame of a sprite as a list of parts cut from a single sheet image. Each part index p
 * picks a rectangle of widths[p] by heights[p] at xs[p],ys[p] on the sheet, centred on x,y. It is
 * cut out by clipping and then shifting the whole sheet.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    public Image image;

    // Each part clips to its own rectangle; the full-screen clip follows
    public void draw(Graphics g, int x, int y, int seq, int frame) {
        int[] parts = frames[seq][frame];
        for (int i = 0; i < parts.length; i++) {
            int p = parts[i];
            int left = x - (widths[p] >> 1);
            int top = y - (heights[p] >> 1);
            g.setClip(left, top, widths[p], heights[p]);
            g.drawImage(image, left - xs[p], top - ys[p], Graphics.LEFT | Graphics.TOP);
        }
        ByteUtil.resetClip();
    }
}
