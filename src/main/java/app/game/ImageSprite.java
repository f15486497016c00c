package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    public Image image;

    public void draw(Graphics g, int x, int y, int seq, int frame) {
        int[] parts = frames[seq][frame];
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for (int i = 0; i < parts.length; i++) {
            int p = parts[i];
            int left = x - (widths[p] >> 1);
            int top = y - (heights[p] >> 1);
            g.clipRect(left, top, widths[p], heights[p]);
            g.drawImage(image, left - xs[p], top - ys[p], Graphics.LEFT | Graphics.TOP);
            g.setClip(cx, cy, cw, ch);
        }
    }
}
