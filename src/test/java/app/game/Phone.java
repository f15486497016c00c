package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

// Starts the MIDlet once in MicroEmulator, stops its loop and runs its frames one by one
final class Phone {
    static GameCanvas canvas;
    static Graphics graphics;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "app.game.GameMIDlet"});
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                if (GameCanvas.midlet != null) {
                    canvas = (GameCanvas) Display.getDisplay((MIDlet) GameCanvas.midlet).getCurrent();
                }
            }
            canvas.stop();
            Thread.sleep(200);
            graphics = Image.createImage(320, 240).getGraphics();
        }
        return canvas;
    }

    // One frame: the keys pressed, the update, the drawing
    static void frame(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            canvas.keyPressed(keyCodes[i]);
        }
        GameCanvas.frameTime = 40;
        canvas.step();
        canvas.paint(graphics);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }
}
