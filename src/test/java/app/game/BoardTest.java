/*
 * Covers level loading, cursor movement, carrying and turning pieces, pointer drag and drop, the
 * spring grid in World, the play clock and the glow from RenderUtil. Most tests begin with
 * play(level), which loads a level and steps one frame, and then send input through Phone.frame,
 * so key handling, updating and painting run in the same order as in the game loop. Board cells
 * are indexed [column][row], while the World arrays are indexed [row][column].
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    @BeforeClass
    public static void phone() throws Exception {
        start();
    }

    @Test
    public void aLevelLoadsItsPiecesTrayAndTargets() throws Exception {
        // Level 0 has a red inlet (type 1, rotation 0) at (0, 1), a target (type 12) at (5, 4) and
        // one type-2 piece in the tray, with a goal of 1; homeCol and the level count of 4 are
        // also expected after loading.
        Board b = play(0);
        assertEquals(1, b.cells[0][1].type);
        assertEquals(Directions.COLORS[0], b.cells[0][1].code);
        assertEquals(0, b.cells[0][1].rotation);
        assertEquals(12, b.cells[5][4].type);
        assertEquals(0, b.cells[3][3].state);
        assertEquals(1, b.tray.pieceCounts[2]);
        assertEquals(1, Board.goal);
        assertEquals(148, ByteUtil.homeCol);
        assertEquals(4, GameCanvas.levels);
    }

    @Test
    public void theCursorWrapsAndLeavesTheBoardForTheTray() throws Exception {
        Board b = play(0);
        // From column 0, LEFT wraps to column 8, so the board is nine columns wide; UP from row 0
        // enters the tray (mode 2), and UP from the tray returns to the bottom row, 5.
        b.cursorCol = 0;
        b.cursorRow = 0;
        frame(LEFT);
        assertEquals(8, b.cursorCol);
        frame(RIGHT);
        assertEquals(0, b.cursorCol);
        frame();
        assertEquals(0, b.cursorCol);
        frame(UP);
        assertEquals(2, b.mode);
        frame(UP);
        assertEquals(0, b.mode);
        assertEquals(5, b.cursorRow);
        frame(DOWN);
        assertEquals(2, b.mode);
    }

    @Test
    public void aPieceIsTakenCarriedSetDownTurnedAndReturned() throws Exception {
        Board b = play(0);
        // SOFT_LEFT jumps to the tray, and FIRE takes its only type-2 piece, so the count drops to
        // 0 and carrying mode 3 shows the piece at (0, 5).
        frame(SOFT_LEFT);
        assertEquals(2, b.mode);
        frame(FIRE);
        assertEquals(3, b.mode);
        assertEquals(0, b.tray.pieceCounts[2]);
        assertEquals(2, b.cells[0][5].type);
        // Moving the carried piece clears the cell it left, and setting it down with FIRE enters
        // turn mode 1 and kicks the spring grid, so a node in row 4 is no longer settled.
        frame(UP, RIGHT);
        frames(5);
        assertEquals(0, b.cells[0][5].state);
        assertEquals(2, b.cells[1][4].type);
        frame(FIRE);
        assertEquals(1, b.mode);
        assertFalse(Board.world.settled[4][0]);
        frame(RIGHT);
        assertEquals(1, b.cells[1][4].rotation);
        assertEquals(3, b.cells[1][4].state);
        // Rotation wraps modulo 8: from rotation 1, two LEFT presses give -1, which becomes 7.
        frame(LEFT, LEFT);
        assertEquals(7, b.cells[1][4].rotation);
        // UP in turn mode sends the piece back to the tray, emptying the cell and restoring the
        // count to 1.
        frame(UP);
        assertEquals(0, b.mode);
        assertEquals(0, b.cells[1][4].state);
        assertEquals(1, b.tray.pieceCounts[2]);
    }

    @Test
    public void aCarriedPieceShowsOnlyAPreviewOverATakenCellAndLeavingTheBoardReturnsIt() throws Exception {
        Board b = play(0);
        // Three UP presses carry the piece from row 5 to row 2; the next UP is over the inlet at
        // (0, 1), which keeps its type because only a preview is drawn there, and FIRE cannot set
        // the piece down.
        frame(SOFT_LEFT, FIRE, UP, UP, UP);
        frames(5);
        assertEquals(2, b.cursorRow);
        frame(UP);
        assertEquals(1, b.cells[0][1].type);
        assertFalse(b.placingPiece);
        frame(FIRE);
        assertEquals(3, b.mode);
        frame(UP);
        // Carrying the piece off the top of the board returns it to the tray, and the inlet
        // beneath is unchanged.
        assertEquals(2, b.cells[0][0].type);
        frame(UP);
        assertEquals(0, b.mode);
        assertEquals(1, b.tray.pieceCounts[2]);
        assertEquals(0, b.cells[0][0].state);
        assertEquals(1, b.cells[0][1].type);
    }

    @Test
    public void theLevelsOwnPiecesCannotBeLifted() throws Exception {
        // Level 1 places a type-7 piece at (2, 3) that FIRE cannot pick up, so no turn mode starts
        // and the tray gains nothing.
        Board b = play(1);
        frame(DOWN, FIRE);
        assertEquals(0, b.mode);
        frame(UP);
        assertEquals(7, b.cells[2][3].type);
        assertEquals(1, b.cells[2][3].state);
        assertEquals(0, b.tray.pieceCounts[7]);
    }

    @Test
    public void aBridgeTurnsByTwoSteps() throws Exception {
        Board b = play(0);
        // A bridge (type 4) turns in steps of two: RIGHT takes it from 0 to 2, and two LEFT
        // presses give 2 - 4 = -2, which wraps to 6.
        b.placeCell(4, 0, 2, 2);
        frame(FIRE);
        assertEquals(1, b.mode);
        frame(RIGHT);
        assertEquals(2, b.cells[2][2].rotation);
        frame(LEFT, LEFT);
        assertEquals(6, b.cells[2][2].rotation);
    }

    @Test
    public void aPieceDraggedFromTheTrayIsPlacedWhereItIsDropped() throws Exception {
        Board b = play(3);
        frame();
        // Cells are 33 pixels wide after a 3-pixel margin, so the release at (178, 79) falls in
        // column 5, row 2.
        int y = 3 + b.tray.startX + 16;
        canvas.pointerPressed(3 + 20 + 80, y);
        assertEquals(13, GameCanvas.hoverSlot);
        canvas.pointerDragged(100, 100);
        canvas.pointerReleased(3 + 5 * 33 + 10, 3 + 2 * 33 + 10);
        frames(3);
        assertEquals(13, b.cells[5][2].type);
        assertEquals(1, b.cells[5][2].state);
        assertEquals(0, b.tray.pieceCounts[13]);
        assertEquals(0, b.mode);

        // A piece dropped at y 300, below the 240-pixel screen, is not placed, so the type-8 count
        // stays at 1.
        canvas.pointerPressed(3 + 20, y);
        canvas.pointerReleased(3 + 20, 300);
        frames(3);
        assertEquals(1, b.tray.pieceCounts[8]);
    }

    @Test
    public void theGridSpringsBackAndSettlesAfterAKick() throws Exception {
        Board b = play(0);
        World w = Board.world;
        // One 40 ms update is enough to move node [2][2] off its rest position.
        w.kick(3, 2, 10240);
        b.update(40);
        assertTrue(w.offX[2][2] != 0 || w.offY[2][2] != 0);
        // After 500 more updates, 20 seconds of game time, every node must be settled and back at
        // a zero offset.
        for (int i = 0; i < 500; i++) {
            b.update(40);
        }
        for (int r = 0; r < World.rows; r++) {
            for (int c = 0; c < World.cols; c++) {
                assertTrue(w.settled[r][c]);
                assertEquals(0, w.offX[r][c]);
            }
        }
    }

    @Test
    public void theClockCountsOnlyWhilePlaying() throws Exception {
        play(0);
        int start = Clock.playTime;
        // Twenty-five frames of 40 ms add exactly 1000 to playTime, and in clock state 6 the time
        // stops advancing.
        frames(25);
        assertEquals(start + 1000, Clock.playTime);
        Clock.setState(6);
        frames(10);
        assertEquals(start + 1000, Clock.playTime);
    }

    @Test
    public void aGlowIsDrawnAroundItsPoint() throws Exception {
        // Over a black screen, a red glow drawn at (100, 100) must leave the centre pixel fully
        // red, and its right-hand neighbour may differ only in its red channel, because the mask
        // hides red and green and blue must stay zero.
        GameCanvas.graphics = graphics;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        RenderUtil.setColor(0xFF0000);
        RenderUtil.drawGlow(100, 100, 10);
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 2, 100, 100, 2, 1);
        assertEquals(0xFFFF0000, rgb[0]);
        assertEquals(0xFF000000, rgb[1] & 0xFF00FFFF);
    }
}
