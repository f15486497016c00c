/*
 * Tile with one pipe slot that passes a flyer only when its angle matches the direction of the
 * tile's rotation, then launches a new flyer of the same color from this tile.
 */
package app.game;

public final class Mirror extends Tile {

    // Construct mirror cell
    public Mirror(Board board, int type, int rot, int col, int row) {
        super(board, type, rot, col, row);
        this.pipes = new Flyer[1];
    }

    public Mirror() {}

    public final void onPipeArrived(Flyer p) {
        // out ends up equal to rotation when the angle is within 2 of ANGLES[rotation]: rotation 2
        // with angle 90 gives out 2, angle 45 blocks. Rotations outside 0 to 7 always block.
        int out = -1;
        switch (this.rotation) {
            case 0: if (Math.abs(Directions.ANGLES[0] - p.angle) < 2) out = 0; break;
            case 1: if (Math.abs(Directions.ANGLES[1] - p.angle) < 2) out = 1; break;
            case 2: if (Math.abs(Directions.ANGLES[2] - p.angle) < 2) out = 2; break;
            case 3: if (Math.abs(Directions.ANGLES[3] - p.angle) < 2) out = 3; break;
            case 4: if (Math.abs(Directions.ANGLES[4] - p.angle) < 2) out = 4; break;
            case 5: if (Math.abs(Directions.ANGLES[5] - p.angle) < 2) out = 5; break;
            case 6: if (Math.abs(Directions.ANGLES[6] - p.angle) < 2) out = 6; break;
            case 7: if (Math.abs(Directions.ANGLES[7] - p.angle) < 2) out = 7; break;
        }
        if (out != -1) {
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, out);
        } else {
            p.blocked = true;
        }
    }
}
