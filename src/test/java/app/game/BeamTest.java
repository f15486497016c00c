/*
 * Checks how beams travel across the board by stepping the emulated game one 40 ms frame at a time
 * through Phone and reading tile state, the Board and Clock statics, or screen pixels. The paths
 * helper builds a fresh board on the shared canvas. It puts an active inlet two cells behind a
 * tile under test and a lamp on every other neighbour, then runs the beam and reports which lamps
 * received a pipe as a bit mask. Every test shares one started MIDlet and the static fields of
 * Board and Clock, so each resets the goal and the clock state it depends on before stepping.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BeamTest {
    /**
     * Column and row steps for the eight directions; entry d+4 is always the reverse of entry d,
     * for example X[0] is 1 and X[4] is -1.
     */
    private static final int[] X = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] Y = {0, 1, 1, 1, 0, -1, -1, -1};
    // Read once the phone has started, as Directions copies the screen size when it loads
    private static int RED, GREEN;

    @BeforeClass
    public static void phone() throws Exception {
        start();
        RED = Directions.COLORS[0];
        GREEN = Directions.COLORS[1];
    }

    // A tile at (4, 2) reached by a beam moving in direction dir, a lamp on each other side:
    // bit e is set when a beam left the tile in direction e
    private static int paths(int type, int rot, int dir, int colour) {
        // The board must be assigned to the canvas, because only canvas.board is stepped and
        // painted by the frames below.
        Board b = new Board(canvas);
        canvas.board = b;
        // Keeps Board.filled below the goal so the 40 frames run without the level being won;
        // aWinIsJudged shows that reaching level 0's goal of 1 moves Clock.state to 2.
        Board.goal = 99;
        Clock.setState(0);
        // Two steps back along dir, so the beam crosses one empty cell and then enters the tile
        // moving in dir; for dir 0 the inlet sits at (2, 2) and the gap is (3, 2).
        Tile inlet = b.placeCell(1, dir, 4 - 2 * X[dir], 2 - 2 * Y[dir]);
        inlet.code = colour;
        inlet.active = true;
        // The tile is red, so a valve or target can be checked against a red or a green beam.
        b.placeCell(type, rot, 4, 2).code = RED;
        for (int e = 0; e < 8; e++) {
            // The side the beam arrives from, (dir + 4) % 8, gets no lamp; for dir 0 that is
            // direction 4, the gap cell at (3, 2).
            if (e != (dir + 4) % 8) {
                b.placeCell(14, 0, 4 + X[e], 2 + Y[e]);
            }
        }
        // Forty frames of 40 ms each give the beam time to cross the short path.
        frames(40);
        int mask = 0;
        for (int e = 0; e < 8; e++) {
            Tile lamp = b.cells[4 + X[e]][2 + Y[e]];
            // A lamp with a pipe is one the beam reached.
            if (e != (dir + 4) % 8 && lamp.pipe != null) {
                mask |= 1 << e;
            }
        }
        return mask;
    }

    @Test
    public void eachTileTypeSendsTheBeamOnOrStopsIt() throws Exception {
        // Each expected mask has one bit per exit direction; for example, a corner of type 2 at
        // rotation 3, entered moving in direction 0, leaves in direction 2 and gives mask 4.
        assertEquals("straight", 1 << 1, paths(15, 0, 1, RED));
        assertEquals("corner", 1 << 2, paths(2, 3, 0, RED));
        assertEquals("corner, other side", 1 << 4, paths(2, 3, 6, RED));
        assertEquals("corner refuses", 0, paths(2, 3, 2, RED));
        assertEquals("double corner", 1 << 2, paths(3, 1, 4, RED));
        assertEquals("double corner, second turn", 1 << 4, paths(3, 1, 2, RED));
        assertEquals("mirror", 1, paths(7, 0, 0, RED));
        assertEquals("mirror refuses", 0, paths(7, 0, 4, RED));
        assertEquals("blank", 0, paths(0, 0, 0, RED));
        assertEquals("target passes", 1, paths(12, 0, 0, RED));
        assertEquals("inlet stops", 0, paths(1, 0, 4, RED));
        assertEquals("bridge", 1 << 4, paths(4, 0, 4, RED));
        assertEquals("bridge refuses", 0, paths(4, 0, 2, RED));
        assertEquals("cross", 1 << 2, paths(5, 0, 2, RED));
        assertEquals("cross refuses", 0, paths(5, 0, 1, RED));
        assertEquals("gate", 1, paths(6, 0, 0, RED));
        assertEquals("gate refuses", 0, paths(6, 0, 2, RED));
        // The 45-degree splitter sends the beam out in directions 1 and 7, so the mask is 2 | 128
        // = 130.
        assertEquals("splitter 45", 1 << 1 | 1 << 7, paths(9, 0, 0, RED));
        assertEquals("splitter 90", 1 << 4 | 1, paths(10, 2, 2, RED));
        assertEquals("splitter refuses", 0, paths(10, 2, 4, RED));
        assertEquals("valve", 1, paths(11, 0, 0, RED));
        assertEquals("valve refuses a colour", 0, paths(11, 0, 0, GREEN));
        assertEquals("switch", 1 << 6, paths(13, 6, 0, RED));
        assertEquals("switch refuses", 0, paths(13, 6, 2, RED));
        assertEquals("lamp stops", 0, paths(14, 0, 0, RED));
        // After the last call the lamp under test holds a pipe itself, so a lamp takes the beam in
        // even though it sends nothing on.
        assertNotNull(canvas.board.cells[4][2].pipe);
    }

    @Test
    public void aTargetLightsOnlyForItsOwnColour() throws Exception {
        // Each call builds a new board; a green beam leaves the red target unlit, and a red one
        // lights exactly one.
        paths(12, 0, 0, GREEN);
        assertEquals(0, Board.filled);
        paths(12, 0, 0, RED);
        assertEquals(1, Board.filled);
    }

    @Test
    public void goSwitchesTheInletsOnAndOffAgain() throws Exception {
        // Mode 2 with the tray in its palette puts the cursor where FIRE starts the beams; the
        // first FIRE switches the inlet on and suspends editing, and the second switches it off
        // and clears its pipe.
        Board b = play(0);
        b.mode = 2;
        b.tray.inPalette = true;
        frame(FIRE);
        assertTrue(b.cells[0][1].active);
        assertTrue(b.suspended);
        frames(5);
        assertNotNull(b.cells[0][1].pipes[0]);
        b.suspended = false;
        frame(FIRE);
        assertFalse(b.cells[0][1].active);
        assertNull(b.cells[0][1].pipes[0]);
    }

    @Test
    public void aMissIsJudgedAndPlayGoesOnWithTheInletsOff() throws Exception {
        Board b = play(0);
        b.mode = 2;
        b.tray.inPalette = true;
        frame(FIRE);
        // Fifty-five frames after go, the beam has missed and the clock shows state 6; forty
        // frames later play resumes in state 0 with the inlet off.
        frames(55);
        assertEquals(6, Clock.state);
        frames(40);
        assertEquals(0, Clock.state);
        assertFalse(b.suspended);
        assertFalse(b.cells[0][1].active);
    }

    @Test
    public void aWinIsJudgedAndALiftedPieceCutsTheBeam() throws Exception {
        Board b = play(0);
        // A corner at (5, 1) completes level 0's path, so 20 frames after the inlet is switched on
        // the clock reaches the won state 2.
        b.placeCell(2, 3, 5, 1);
        b.cells[0][1].active = true;
        frames(20);
        assertEquals(2, Clock.state);

        b = play(0);
        b.placeCell(2, 3, 5, 1);
        b.cells[0][1].active = true;
        // With a goal of 2, one lit target no longer wins, so filled stays readable while FIRE
        // then UP lifts the corner off (5, 1) and the target goes dark.
        Board.goal = 2;
        frames(20);
        assertEquals(1, Board.filled);
        b.cursorCol = 5;
        b.cursorRow = 1;
        frame(FIRE, UP);
        frames(20);
        assertEquals(0, Board.filled);
        assertEquals(0, b.cells[5][1].state);
    }

    @Test
    public void sparksAreDrawnGoingEveryWay() throws Exception {
        // Sparks are tested in the four axis directions, each flyer starting at (150, 100) in
        // 10-bit fixed point with a target 33 pixels and a limit 200 pixels away.
        canvas.board = new Board(canvas);
        Clock.setState(0);
        for (int dir = 0; dir < 8; dir += 2) {
            Flyer.reset();
            Flyer f = new Flyer();
            f.x = 150 << 10;
            f.y = 100 << 10;
            f.targetX = f.x + X[dir] * (33 << 10);
            f.targetY = f.y + Y[dir] * (33 << 10);
            f.limitX = f.x + X[dir] * (200 << 10);
            f.limitY = f.y + Y[dir] * (200 << 10);
            Board.spawnFlyer(f);
            frame();
            int[] rgb = new int[320 * 240];
            screen.getRGB(rgb, 0, 320, 0, 0, 320, 240);
            // White pixels are counted in a 150 by 150 window around the start, wide enough to
            // hold a spark that has moved for one frame.
            int white = 0;
            for (int y = 30; y < 180; y++) {
                for (int x = 80; x < 230; x++) {
                    if (rgb[y * 320 + x] == 0xFFFFFFFF) {
                        white++;
                    }
                }
            }
            assertTrue("direction " + dir, white > 0);
        }
    }
}
