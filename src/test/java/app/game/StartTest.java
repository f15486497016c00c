/*
 * Starts the emulated MIDlet through Phone.start and checks that the intro state set in
 * Menu.introState opens first, and that FIRE then leads to a main page of six items titled
 * "BEAMS".
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsIntoTheTitleMenu() throws Exception {
        GameCanvas canvas = Phone.start();
        assertNotNull(canvas.menu);
        Menu.introState = 14;
        canvas.openMenu();
        assertEquals(14, Scene.state);
        Phone.frame(Phone.FIRE);
        assertEquals(0, Scene.state);
        assertArrayEquals(new int[] {30, 39, 35, 13, 6, 8}, Scene.items[0]);
        assertEquals("BEAMS", Language.get(Scene.titles[0][0]));
    }
}
