package app.game;

import javax.microedition.lcdui.Graphics;

// Frames of an image: frames[seq][frame][part] index the parts' rectangles xs, ys, widths, heights
public abstract class Sprite {
    public int[][][] frames;
    public int[] xs;
    public int[] ys;
    public int[] widths;
    public int[] heights;

    // /sprites.txt gives each sprite's name and frame size; the image holds a row of frames per sequence
    public static Sprite load(String name) {
        ImageSprite sprite = new ImageSprite();
        sprite.image = RenderUtil.loadImage(name, 0);
        int w = sprite.image.getWidth();
        int h = sprite.image.getHeight();
        String all = ByteUtil.readText("/sprites.txt");
        // A line reads "name width height". With no such line, the whole image is a single frame.
        int at = all.indexOf(name + " ");
        if (at >= 0) {
            int space = all.indexOf(' ', at + name.length() + 1);
            w = Integer.parseInt(all.substring(at + name.length() + 1, space));
            // trim drops a '\r' before the newline.
            h = Integer.parseInt(all.substring(space + 1, all.indexOf('\n', space)).trim());
        }
        // A 96x64 image with 32x32 frames gives 2 sequences of 3 frames.
        int seqs = sprite.image.getHeight() / h;
        int count = sprite.image.getWidth() / w;
        sprite.frames = new int[seqs][count][1];
        sprite.xs = new int[seqs * count];
        sprite.ys = new int[seqs * count];
        sprite.widths = new int[seqs * count];
        sprite.heights = new int[seqs * count];
        for (int s = 0; s < seqs; s++) {
            for (int f = 0; f < count; f++) {
                int part = s * count + f;
                sprite.frames[s][f][0] = part;
                sprite.xs[part] = f * w;
                sprite.ys[part] = s * h;
                sprite.widths[part] = w;
                sprite.heights[part] = h;
            }
        }
        return sprite;
    }

    // The frame of a sequence shown at time (ms)
    public int frame(int seq, int time) {
        // 100 ms per frame, looping: at 750 ms with 3 frames, frame 1.
        return (time / 100) % frames[seq].length;
    }

    public void draw(Graphics g, int x, int y, int seq) {
        draw(g, x, y, seq, 0);
    }

    // Draws a frame centred on x, y
    public abstract void draw(Graphics g, int x, int y, int seq, int frame);
}
