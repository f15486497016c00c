package app.game;

// Sends a beam of its colour along its rotation while it is switched on
public final class Inlet extends Tile {
    public Inlet(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[1];
    }

    public final void update(int dt) {
        if (this.active && (this.pipes[0] == null || this.pipes[0].state >= 4)) {
            Flyer.launch(this.board, this, this.code, this.rotation);
        } else if (!this.active && this.pipes[0] != null) {
            this.pipes[0].state = 4;
            this.pipes[0] = null;
            this.board.redraw = true;
        }
    }

    public final void onPipeArrived(Flyer p) {
        p.blocked = true;
    }
}
