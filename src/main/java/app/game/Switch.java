package app.game;

// Switches beams from any side onto its rotation; a beam coming in through that side is stopped
public final class Switch extends Tile {
    public Switch(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[1];
    }

    public final void onPipeArrived(Flyer p) {
        if (p.direction != (this.rotation + 4) % 8) {
            this.pipe = p;
            Flyer.launch(this.board, this, p.color, this.rotation);
        } else {
            p.blocked = true;
        }
    }
}
