package app.game;

// A beam along its axis holds the gate; it opens half a second later and lets the beam through
public final class Gate extends Tile {
    public Gate(Board board, int type, int rotation, int col, int row) {
        super(board, type, rotation, col, row);
        this.pipes = new Flyer[1];
    }

    public final void update(int dt) {
        if (this.pipe == null) {
            this.phase = 0;
        } else if (this.phase == 1 && this.pipe.state < 4) {
            this.timer += dt;
            if (this.timer >= 500) {
                this.phase = 2;
                Flyer.launch(this.board, this, this.pipe.color, this.pipe.direction);
            }
        }
    }

    public final void onPipeArrived(Flyer p) {
        if ((p.direction - this.rotation + 8) % 4 == 0) {
            this.pipe = p;
            this.timer = 0;
            this.phase = 1;
        } else {
            p.blocked = true;
        }
    }
}
