package app.game;

// Lets only beams of its own colour through along its axis
public final class Valve extends Tile {
    public Valve(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[2];
    }

    public final void onPipeArrived(Flyer p) {
        // Mod 4 accepts both ways along the axis, and +8 keeps the sum non-negative: rotation 2
        // with direction 6 passes. Only the low 24 bits of the colours are compared.
        if ((p.direction - this.rotation + 8) % 4 == 0 && (p.color & 0xFFFFFF) == (this.code & 0xFFFFFF)) {
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, p.direction);
        } else {
            p.blocked = true;
        }
    }
}
