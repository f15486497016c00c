package app.game;

// Lights while a beam reaches it, and stops the beam
public final class Lamp extends Tile {
    public Lamp(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[1];
    }

    public final void onPipeArrived(Flyer p) {
        this.pipe = p;
        p.blocked = true;
    }
}
