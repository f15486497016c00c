/*
 * Empty filler cell that stops any flyer entering it and draws an animated sprite, whose frame
 * comes from time accumulated in update.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Blank extends Tile {
    private int anim;

    // Construct empty filler tile
    public Blank(Board board, int type, int rot, int col, int row) {
        super(board, type, rot, col, row);
        this.pipes = new Flyer[1];
    }

    public Blank() {}

    public final void update(int dt) {
        this.anim += dt;
    }

    public final void onPipeArrived(Flyer p) {
        p.blocked = true;
    }

    public final void draw(Graphics g) {
        // The sprite is centred in a 33-pixel grid cell, so col 2 draws at x 82.
        Board.sprites[this.type].draw(g,
            this.col * 33 + 16, this.row * 33 + 16, this.type,
            Board.sprites[this.type].frame(0, this.anim));
    }
}
