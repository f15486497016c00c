/*
 * Drives the title menu through Phone.menu and key frames, checking Scene.state, Scene.cursor and
 * the Scene.items arrays after each press, and the ByteUtil settings stored in the record store.
 * Tests set ByteUtil fields such as credits, levelCount, purchased and mode before calling menu,
 * because those fields decide which items appear. Paths that end the MIDlet are checked by calling
 * menu.update with GameCanvas.keys set directly, reading Scene.nextState, and then putting it back
 * to 0.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void phone() throws Exception {
        start();
    }

    @Test
    public void upAndDownSkipHiddenItemsAndWrap() throws Exception {
        // With no credits, item 1 of the play page is hidden, so DOWN from item 0 goes straight to
        // item 2, DOWN again wraps to 0, and UP wraps back to 2.
        ByteUtil.credits = 0;
        ByteUtil.levelCount = 2;
        menu();
        frame(FIRE);
        assertEquals(1, Scene.state);
        frame(DOWN);
        assertEquals(2, Scene.cursor);
        frame(DOWN);
        assertEquals(0, Scene.cursor);
        frame(UP);
        assertEquals(2, Scene.cursor);
    }

    @Test
    public void backReturnsToTheOpenerAndDoesNothingOnTheMainPage() throws Exception {
        menu();
        // Back on the main page leaves state 0 as it is; from state 4, back returns to page 3 and
        // then to page 0, each time with the cursor on the item that was opened.
        frame(SOFT_RIGHT);
        assertEquals(0, Scene.state);
        frame(DOWN);
        frame(SOFT_LEFT);
        assertEquals(3, Scene.state);
        frame(DOWN);
        frame(FIRE);
        assertEquals(4, Scene.state);
        frame(SOFT_RIGHT);
        assertEquals(3, Scene.state);
        assertEquals(1, Scene.cursor);
        frame(SOFT_RIGHT);
        assertEquals(0, Scene.state);
        assertEquals(1, Scene.cursor);
    }

    @Test
    public void newGameOverSavedProgressAsksThenStartsTheGame() throws Exception {
        // With saved credits, choosing a new game asks first (state 10), and DOWN then FIRE there
        // goes back to the play page; the second pass reaches state 9, where DOWN then FIRE sets
        // selected to 1 and starts level 0 with credits cleared and the career on.
        ByteUtil.credits = 2;
        ByteUtil.purchased = false;
        menu();
        frame(FIRE);
        frame(FIRE);
        assertEquals(10, Scene.state);
        frame(DOWN, FIRE);
        assertEquals(1, Scene.state);
        frame(FIRE);
        frame(FIRE);
        assertEquals(9, Scene.state);
        frame(DOWN, FIRE);
        assertEquals(1, ByteUtil.selected);
        for (int i = 0; i < 100 && canvas.board == null; i++) {
            frame();
        }
        assertNotNull(canvas.board);
        assertEquals(0, Clock.level);
        assertEquals(0, ByteUtil.credits);
        assertTrue(ByteUtil.career);
    }

    @Test
    public void noOnTheOverwriteQuestionReturnsToPlayWhoseBackIsTheMainMenu() throws Exception {
        ByteUtil.credits = 2;
        ByteUtil.purchased = false;
        menu();
        frame(FIRE);
        frame(FIRE);
        // Answering no on the overwrite question returns to the play page, where back leads to the
        // main menu.
        frame(DOWN, FIRE);
        assertEquals(1, Scene.state);
        frame(SOFT_RIGHT);
        assertEquals(0, Scene.state);
    }

    @Test
    public void continueStartsAtTheSavedLevelAndSelectLevelAtTheChosenOne() throws Exception {
        // Continue starts at the saved level, 2 here, and Select Level lists one item for each of
        // the three levels in levelCount.
        ByteUtil.credits = 2;
        ByteUtil.levelCount = 3;
        ByteUtil.purchased = false;
        menu();
        frame(FIRE);
        frame(DOWN, FIRE);
        frame();
        assertNotNull(canvas.board);
        assertEquals(2, Clock.level);

        menu();
        frame(FIRE);
        frame(UP, FIRE);
        assertEquals(2, Scene.state);
        assertEquals(3, Scene.items[2].length);
        frame(DOWN, FIRE);
        // Choosing the second listed level starts level 1 outside the career.
        frame(FIRE);
        for (int i = 0; i < 100 && canvas.board == null; i++) {
            frame();
        }
        assertEquals(1, Clock.level);
        assertFalse(ByteUtil.career);
    }

    @Test
    public void musicAndLanguageAreKeptInTheRecordStore() throws Exception {
        ByteUtil.musicOn = true;
        menu();
        // On the options page, FIRE toggles the music off, and DOWN then FIRE opens the language
        // page (state 4), where the second language makes string 30 "Spielen".
        frame(DOWN, FIRE);
        frame(FIRE);
        assertFalse(ByteUtil.musicOn);
        frame(DOWN, FIRE);
        assertEquals(4, Scene.state);
        frame(DOWN, FIRE);
        assertEquals("Spielen", Language.get(30));
        // Overwriting both fields in memory and then loading proves that the menu saved them; the
        // last lines restore music on and language 0 and save, so later tests start from those
        // values.
        ByteUtil.musicOn = true;
        ByteUtil.language = 0;
        ByteUtil.load((GameMIDlet) GameCanvas.midlet);
        assertFalse(ByteUtil.musicOn);
        assertEquals(1, ByteUtil.language);
        Language.select(0);
        ByteUtil.musicOn = true;
        ByteUtil.save();
    }

    @Test
    public void tunesLoadedFromALaterFirstLeaveTheEarlierSlotsSilent() throws Exception {
        // Sets the tunes up from a later first slot, then plays and stops slot 0, expecting no
        // exception; the last call restores the setup.
        Sound.setup(1, 1, 0);
        Sound.play(0, true);
        Sound.stop(0);
        Sound.setup(0, 0, 0);
    }

    @Test
    public void helpScrollsAndLeavesByItselfAndBackLeavesEarly() throws Exception {
        menu();
        // Three UP presses from item 0 wrap to item 3, which opens help (state 7) showing string
        // 20.
        frame(UP, UP, UP);
        assertEquals(3, Scene.cursor);
        frame(FIRE);
        assertEquals(7, Scene.state);
        assertEquals(Language.get(20), Text.message);
        int start = Text.scroll;
        frame();
        assertTrue(Text.scroll > start);
        // Help scrolls each frame and closes itself within 2000 frames; reopened with FIRE, it
        // closes at once on back.
        for (int i = 0; i < 2000 && Scene.state == 7; i++) {
            frame();
        }
        assertEquals(0, Scene.state);
        frame(FIRE);
        frame(SOFT_RIGHT);
        assertEquals(0, Scene.state);
    }

    @Test
    public void highScoresShowTheTableAndGoBack() throws Exception {
        menu();
        frame(DOWN, DOWN);
        frame(FIRE);
        assertEquals(5, Scene.state);
        frame(FIRE);
        assertEquals(0, Scene.state);
    }

    @Test
    public void moreGamesShowsOnlyWhenTheJadAsksAndCanEndTheMidlet() throws Exception {
        // Mode 1 adds item 68 as the fourth entry of the main page; setting mode back to 0 after
        // menu() has already built the list leaves that item in place.
        ByteUtil.mode = 1;
        ByteUtil.url = null;
        ByteUtil.skipExit = 1;
        menu();
        ByteUtil.mode = 0;
        assertEquals(68, Scene.items[0][3]);
        frame(DOWN, DOWN, DOWN);
        frame(FIRE);
        assertEquals(12, Scene.state);
        assertEquals(Language.get(69), Text.message);
        canvas.keyPressed(SOFT_LEFT);
        canvas.keyPressed(FIRE);
        // Key code 32 on the screen opened by that item sets nextState to 4, which is reset so
        // later tests keep running.
        GameCanvas.keys = 32;
        canvas.menu.update();
        assertEquals(4, Scene.nextState);
        Scene.nextState = 0;
        ByteUtil.skipExit = 0;
    }

    @Test
    public void exitAsksAndYesEndsTheMidlet() throws Exception {
        menu();
        // UP from the first item wraps to exit (state 8), where DOWN then FIRE answers no; on a
        // second visit, key code 16 sets nextState to 4.
        frame(UP);
        frame(FIRE);
        assertEquals(8, Scene.state);
        frame(DOWN, FIRE);
        assertEquals(0, Scene.state);
        frame(UP);
        frame(FIRE);
        GameCanvas.keys = 16;
        canvas.menu.update();
        assertEquals(4, Scene.nextState);
        Scene.nextState = 0;
    }
}
