/*
 * Plays level 0 to a win by placing the missing corner and switching the inlet on, then checks how
 * career progress, credits, levelCount, the purchased flag and the high-score table change and are
 * written to the record store. The reload helper reads them back after setting sentinels.
 * NameField and ByteUtil.saveScore are also driven directly, for multi-tap name entry and for the
 * order of the table.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {
    @BeforeClass
    public static void phone() throws Exception {
        start();
    }

    private static Board winFirstLevel() throws Exception {
        Board b = play(0);
        // The corner at (5, 1) and the active inlet light level 0's target; the loop stops at the
        // won state 2 or after 100 frames.
        b.placeCell(2, 3, 5, 1);
        b.cells[0][1].active = true;
        for (int i = 0; i < 100 && Clock.state != 2; i++) {
            frame();
        }
        return b;
    }

    private static void solveFirstLevel() throws Exception {
        Board b = winFirstLevel();
        // Waits, up to 300 frames, until the game replaces this board with the next level or the
        // menu.
        for (int i = 0; i < 300 && canvas.board == b; i++) {
            frame();
        }
    }

    private static void reload() {
        // Both fields are set to -1 before loading, so the checks that follow can only pass on
        // values read from the store.
        ByteUtil.credits = -1;
        ByteUtil.levelCount = -1;
        ByteUtil.load((GameMIDlet) GameCanvas.midlet);
    }

    @Test
    public void aWonCareerLevelGoesOnToTheNextAndIsSaved() throws Exception {
        ByteUtil.career = true;
        ByteUtil.credits = 0;
        ByteUtil.levelCount = 0;
        Clock.score = 0;
        solveFirstLevel();
        // Winning level 0 in the career moves to level 1, whose inlet is at (0, 3), and saves one
        // credit and a levelCount of 2.
        assertEquals(1, Clock.level);
        assertEquals(1, canvas.board.cells[0][3].type);
        assertTrue(Clock.playTime < 100);
        assertTrue(Clock.score >= 100);
        reload();
        assertEquals(1, ByteUtil.credits);
        assertEquals(2, ByteUtil.levelCount);
    }

    @Test
    public void leavingDuringLevelCompleteStillCountsTheWonLevel() throws Exception {
        ByteUtil.career = true;
        ByteUtil.credits = 0;
        ByteUtil.purchased = false;
        winFirstLevel();
        // Leaving with the right soft key while the level-complete screen shows still stores the
        // credit for the won level.
        frame(SOFT_RIGHT);
        assertNull(canvas.board);
        assertEquals(34, Scene.items[1][1]);
        reload();
        assertEquals(1, ByteUtil.credits);
    }

    @Test
    public void aLevelPlayedFromTheListSavesNoProgress() throws Exception {
        // Outside the career the game still moves on a level, but the values saved just before are
        // the ones that load back.
        ByteUtil.career = false;
        ByteUtil.credits = 0;
        ByteUtil.levelCount = 1;
        ByteUtil.save();
        solveFirstLevel();
        assertEquals(1, Clock.level);
        reload();
        assertEquals(0, ByteUtil.credits);
        assertEquals(1, ByteUtil.levelCount);
    }

    @Test
    public void theLastLevelFinishesTheCareerAndEndsTheGame() throws Exception {
        ByteUtil.career = true;
        ByteUtil.purchased = false;
        Clock.score = 0;
        // Level 3 is the last of the four; a switch placed at (7, 5) with the inlet at (0, 5)
        // finishes it, so the game ends to the menu and the purchased flag is set and saved.
        Board b = play(3);
        b.placeCell(13, 6, 7, 5);
        b.cells[0][5].active = true;
        for (int i = 0; i < 300 && canvas.board != null; i++) {
            frame();
        }
        assertNull(canvas.board);
        assertTrue(ByteUtil.purchased);
        assertEquals(1073741824, Scene.items[1][1]);
        reload();
        assertTrue(ByteUtil.purchased);
    }

    @Test
    public void theRightSoftKeyLeavesAGameForTheMenu() throws Exception {
        Clock.score = 0;
        // With a score of 0 no record is offered, so the right soft key goes straight to the main
        // menu.
        play(1);
        frame(SOFT_RIGHT);
        assertNull(canvas.board);
        assertNotNull(canvas.menu);
        assertEquals(0, Scene.state);
    }

    @Test
    public void aNewRecordIsNamedOnTheKeypadAndEntersTheTable() throws Exception {
        ByteUtil.load((GameMIDlet) GameCanvas.midlet);
        play(1);
        Clock.score = 5000;
        frame(SOFT_RIGHT);
        assertEquals(11, Scene.state);
        // On the keypad, one press of 5 gives J and three presses of 6 give O; the A from 2 is
        // then removed by CLEAR, so FIRE saves "JO" with 5000 and shows the table (state 5).
        frame('5');
        frame('6', '6', '6');
        frame('2');
        frame(CLEAR);
        frame(FIRE);
        assertEquals(5, Scene.state);
        assertEquals("JO", ByteUtil.highScores[0][0]);
        assertEquals("5000", ByteUtil.highScores[0][1]);
        reload();
        assertEquals("JO", ByteUtil.highScores[0][0]);

        menu();
        // Two UP presses from the first item reach the page in state 6, whose text includes the
        // new name.
        frame(UP, UP, FIRE);
        assertEquals(6, Scene.state);
        assertTrue(Text.message.indexOf("JO") > 0);
    }

    @Test
    public void theTableStaysInOrderAndDropsItsSixthPlace() throws Exception {
        // The table is filled with scores 600 down to 100 for P0 to P5; 100 only ties sixth place
        // and is refused, while 101 is accepted by the check without changing the table.
        for (int i = 0; i < 6; i++) {
            ByteUtil.highScores[i] = new String[] {"P" + i, "" + (600 - i * 100)};
        }
        assertFalse(ByteUtil.saveScore("LOW", new int[] {100}, true));
        assertTrue(ByteUtil.saveScore("ASK", new int[] {101}, true));
        assertEquals("P5", ByteUtil.highScores[5][0]);
        // 350 goes between 400 and 300, and P5 drops off the six-row table.
        ByteUtil.saveScore("MID", new int[] {350}, false);
        String[] names = new String[6];
        for (int i = 0; i < 6; i++) {
            names[i] = ByteUtil.highScores[i][0];
        }
        assertArrayEquals(new String[] {"P0", "P1", "P2", "MID", "P3", "P4"}, names);
    }

    @Test
    public void multiTapLettersSettleAndTheClearKeyDeletes() {
        NameField field = new NameField();
        field.setText("");
        field.blink(1000);
        // Two presses of 2 before the blink time passes cycle to B and leave the letter pending
        // (state 0); a later blink at 2500 settles it (state 1).
        field.onKey('2', '2');
        field.onKey('2', '2');
        assertEquals("B", field.getText());
        assertEquals(0, field.state());
        field.blink(2500);
        assertEquals(1, field.state());
        field.onKey('2', '2');
        // The key 7 cycles through four letters, so five presses wrap back to P.
        field.onKey('7', '7');
        field.onKey('7', '7');
        field.onKey('7', '7');
        field.onKey('7', '7');
        field.onKey('7', '7');
        assertEquals("BAP", field.getText());
        field.backspace();
        assertEquals("BA", field.getText());
    }
}
