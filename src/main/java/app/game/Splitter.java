package app.game;

// Splits a beam coming along its rotation in two: 45 degrees to each side (type 9) or 90 (type 10)
public final class Splitter extends Tile {
    public Splitter(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[2];
    }

    public final void onPipeArrived(Flyer p) {
        if (p.direction == this.rotation) {
            int turn = this.type == 9 ? 1 : 2;
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, (this.rotation + turn) % 8);
            Flyer.launch(this.board, this, p.color, (this.rotation - turn + 8) % 8);
        } else {
            p.blocked = true;
        }
    }
}
