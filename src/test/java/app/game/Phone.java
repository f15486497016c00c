package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

// Starts the MIDlet once in MicroEmulator, stops its loop and runs its frames one by one
final class Phone {
    /**
     * Non-character keys as negative codes; digit keys are passed as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;
    static GameCanvas canvas;
    static Image screen;
    static Graphics graphics;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            // The system class loader lets the tests read and set the same static fields the
            // MIDlet uses.
            Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclassloader", "system", "app.game.GameMIDlet"});
            // Waits at most 200 × 50 ms, 10 seconds, for the MIDlet to make its canvas current.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                if (GameCanvas.midlet != null) {
                    canvas = (GameCanvas) Display.getDisplay((MIDlet) GameCanvas.midlet).getCurrent();
                }
            }
            // The canvas's own loop is stopped so that only frame() advances the game; the pause
            // gives a running frame time to end.
            canvas.stop();
            Thread.sleep(200);
            graphics = (screen = Image.createImage(320, 240)).getGraphics();
        }
        return canvas;
    }

    // One frame a key pressed, or one frame with none
    static void frame(int... keyCodes) {
        for (int i = 0; i < Math.max(1, keyCodes.length); i++) {
            if (i < keyCodes.length) {
                canvas.keyPressed(keyCodes[i]);
            }
            // A fixed 40 ms per frame keeps timed results the same on every run.
            GameCanvas.frameTime = 40;
            canvas.step();
            canvas.paint(graphics);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    // The title menu on its main page
    static Menu menu() throws Exception {
        start();
        // introState chooses the page openMenu opens on; 0 is the main page.
        Menu.introState = 0;
        canvas.board = null;
        canvas.openMenu();
        return canvas.menu;
    }

    // A game at a level of /levels.txt
    static Board play(int level) throws Exception {
        start();
        Clock.level = level;
        // The next frame starts a game at Clock.level.
        Scene.nextState = 3;
        frame();
        return canvas.board;
    }
}
