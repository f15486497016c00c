package app.game;

// Carries beams straight over along its axis; it turns by two steps
public final class Bridge extends Tile {
    public Bridge(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[2];
    }

    public final void onPipeArrived(Flyer p) {
        if ((p.direction - this.rotation + 8) % 4 == 0) {
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, p.direction);
        } else {
            p.blocked = true;
        }
    }
}
