/*
 * Keeps the level's state code and timers as shared statics. Each frame, tick advances elapsed,
 * but it advances playTime only in state 0. setState resets elapsed and adds a time-based bonus on
 * first entering state 2. The draw methods render the state overlay and the menu backdrop.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

// The level's state and time: 0 playing, 2 won, 6 GO pressed and not every target lit, 7 time hidden
public final class Clock {
    public static int state;
    public static int delta;
    public static int elapsed;
    public static int playTime;
    public static int level;
    public static int score;

    public static void setState(int s) {
        if (s == 2 && state != 2) {
            // The bonus loses a point per 100 ms of play and never drops below 100. For example,
            // playTime 40000 gives 1000-400=600, and 95000 gives 100.
            score += Math.max(100, 1000 - playTime / 100);
        }
        state = s;
        elapsed = 0;
    }

    public static void tick(int d) {
        delta = d;
        elapsed += d;
        if (state == 0) {
            playTime += d;
        }
    }

    // The board's overlay for the state
    public static void drawClock(Graphics g) {
        String text = null;
        if (state == 2) {
            text = Language.get(70);
        } else if (state == 6) {
            text = Language.get(71);
        }
        if (text != null) {
            Text.setFont(0);
            Text.drawText(text, ByteUtil.midX, ByteUtil.midY - (Text.fontHeight(0) >> 1), 1);
        }
    }

    // The menu's backdrop
    public static void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ByteUtil.screenWidth, ByteUtil.screenHeight);
        if (Board.background != null) {
            g.drawImage(Board.background, 0, 0, 0);
        }
    }
}
