package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BeamTest {
    @Test
    public void debugGate() throws Exception {
        GameCanvas canvas = Phone.start(); System.out.println("SCREEN " + ByteUtil.screenWidth + "x" + ByteUtil.screenHeight);
        Clock.level = 3;
        Scene.nextState = 3;
        Phone.frame();
        Board b = canvas.board;
        int[] keys = {-6, -4, -4, -5, -4, -4, -4, -4, -4, -5, -3, -3, -5, -1, -6, -4, -4, -5};
        for (int k : keys) { Phone.frame(k); Phone.frames(10); }
        System.out.println("switch " + b.cells[7][5].type + " rot " + b.cells[7][5].rotation + " st " + b.cells[7][5].state + " mode " + b.mode);
        for (int i = 0; i < 40; i++) {
            Phone.frame();
            Tile g = b.cells[2][5];
            System.out.println(i + " gate phase " + g.phase + " timer " + g.timer + " pipe " + (g.pipe == null ? "-" : "" + g.pipe.state) + " state " + g.state + " clock " + Clock.state + " filled " + Board.filled);
        }
    }
}
