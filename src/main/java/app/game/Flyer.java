package app.game;

import java.util.Vector;

// One beam segment leaving a tile in one of the eight directions; positions in 10-bit fixed pixels
public final class Flyer implements Directions {
    /**
     * Indexed by direction 0 to 7: 0 is +x and 2 is +y, turning clockwise on screen. Diagonals
     * step on both axes.
     */
    private static final int[] STEP_X = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] STEP_Y = {0, 1, 1, 1, 0, -1, -1, -1};
    // Head speed, fixed pixels per ms
    private static final int SPEED = 512;
    /**
     * The origin of a beam until it reaches a tile.
     */
    private static final Tile EDGE = new Tile();
    private static Vector flyers = new Vector();
    private static Board board;
    // Time to the next burst of sparks
    public static int delay;

    // Below 4 alive: 0 moving, 1 arrived at a tile, 2 left the board, 3 blocked; 4 gone, 5 cut
    public int state;
    public int color;
    public int angle;
    public int direction;
    // The beam this one continues
    public Flyer parent;
    // The tile it arrived at: its beams carry the sparks on
    public Tile origin = EDGE;
    public int x, y, targetX, targetY, limitX, limitY;
    public boolean blocked;
    private int col, row;

    public static void reset() {
        Board.resetFlyers();
        flyers.removeAllElements();
        RenderUtil.primitives.removeAllElements();
    }

    // Start a beam from a tile, in a free slot of its pipes
    public static void launch(Board b, Tile from, int color, int dir) {
        int slot = 0;
        // A slot is free when it is empty or its beam has ended (state 4 or more). With no free
        // slot, no beam starts.
        while (slot < from.pipes.length && from.pipes[slot] != null && from.pipes[slot].state < 4) {
            slot++;
        }
        if (slot == from.pipes.length) {
            return;
        }
        board = b;
        Flyer f = new Flyer();
        f.color = color;
        f.direction = dir;
        f.angle = ANGLES[dir];
        f.parent = from.pipe;
        // The cell centre, in 33-pixel cells. The shift applies to the whole sum: col 2 gives 82
        // px, or 83968.
        f.x = f.limitX = from.col * 33 + 16 << 10;
        f.y = f.limitY = from.row * 33 + 16 << 10;
        f.col = from.col;
        f.row = from.row;
        // Aims the head at the neighbouring cell rather than the starting one.
        f.step();
        from.pipes[slot] = f;
        flyers.addElement(f);
    }

    private void step() {
        col += STEP_X[direction];
        row += STEP_Y[direction];
        targetX = col * 33 + 16 << 10;
        targetY = row * 33 + 16 << 10;
    }

    // Move the beam heads, and draw the beams into RenderUtil.primitives
    public static void update(int delta) {
        RenderUtil.primitives.removeAllElements();
        for (int i = 0; i < flyers.size(); i++) {
            Flyer f = (Flyer) flyers.elementAt(i);
            if (f.state >= 4) {
                // Step back so the element that moved into slot i is not skipped.
                flyers.removeElementAt(i--);
                continue;
            }
            f.move(delta * SPEED);
            // A line from the start to the head, in whole pixels.
            RenderUtil.primitives.addElement(new int[] {f.x >> 10, f.y >> 10, f.limitX >> 10, f.limitY >> 10, f.color, 2});
        }
        delay -= delta;
        if (delay <= 0) {
            // A burst of sparks every 700 ms.
            delay = 700;
            pulse();
        }
    }

    private void move(int distance) {
        while (state == 0 && distance > 0) {
            // Both axes move by the same amount on a diagonal, so the larger gap is the distance
            // left.
            int left = Math.max(Math.abs(targetX - limitX), Math.abs(targetY - limitY));
            if (left > distance) {
                limitX += STEP_X[direction] * distance;
                limitY += STEP_Y[direction] * distance;
                return;
            }
            limitX = targetX;
            limitY = targetY;
            // What is left carries the head on through empty cells in the same frame.
            distance -= left;
            arrive();
        }
    }

    // The head reached the centre of a cell: an empty cell lets it through, a tile gets it
    private void arrive() {
        if (col < 0 || row < 0 || col >= Board.cols || row >= Board.rows) {
            state = 2;
            return;
        }
        Tile t = board.cells[col][row];
        // State 0 is an empty cell.
        if (t.state == 0) {
            step();
            return;
        }
        state = 1;
        t.onPipeArrived(this);
        // The tile's handler sets blocked to refuse the beam.
        if (blocked) {
            state = 3;
        } else {
            origin = t;
        }
    }

    // Sparks along every beam that an Inlet sends
    public static void pulse() {
        for (int i = 0; i < flyers.size(); i++) {
            Flyer f = (Flyer) flyers.elementAt(i);
            // Only beams with no parent that have reached a cell or the edge, and are still alive.
            if (f.parent == null && f.state > 0 && f.state < 4) {
                Board.spawnFlyer(f);
            }
        }
    }

    // End every beam
    public static void clearAll() {
        for (int i = 0; i < flyers.size(); i++) {
            ((Flyer) flyers.elementAt(i)).state = 4;
        }
        reset();
        // board is null until the first launch or prepareBoard.
        for (int c = 0; board != null && c < Board.cols; c++) {
            for (int r = 0; r < Board.rows; r++) {
                Tile t = board.cells[c][r];
                t.pipe = null;
                for (int i = 0; t.pipes != null && i < t.pipes.length; i++) {
                    t.pipes[i] = null;
                }
            }
        }
    }

    // Rebuild every beam from the active Inlets after the board changed
    public static void prepareBoard(Board b) {
        board = b;
        clearAll();
    }
}
