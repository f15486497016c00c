package app.game;

// Two crossing tracks: beams along either axis pass straight on
public final class Cross extends Tile {
    public Cross(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[2];
    }

    public final void onPipeArrived(Flyer p) {
        if ((p.direction - this.rotation + 8) % 2 == 0) {
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, p.direction);
        } else {
            p.blocked = true;
        }
    }
}
