/*
 * Runs the game loop on its own thread: each frame, about 40 ms long, it acts on Scene.nextState,
 * latches the keys gathered by the event callbacks, advances either the board or the menu, and
 * repaints. The constructor measures the screen and loads saved settings before language,
 * rendering and assets are set up, then counts the levels. While a board exists, play drives it
 * and handles a won level (Clock state 2) and Clock state 6; otherwise the menu runs. startLevel
 * parses /levels.txt and places each level's locked pieces. Key state passes between the event
 * thread and the loop under the canvas lock.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static Graphics graphics;
    public static Object midlet;
    public static int frameTime;
    // Key bits of this frame: 1 up, 2 down, 4 right, 8 left, 16 fire, 32 left soft, 128 right soft, 262144 clear
    public static int keys;
    public static int keyCode;
    public static int keyChar;
    // The code of a key that has no game action, else 0
    public static int action;
    public static int touchX = -200;
    public static int touchY = -200;
    public static int hoverSlot = -1;
    // The levels of /levels.txt
    public static int levels;

    /**
     * Bits OR'd in by keyPressed on the event thread since the last frame; step copies them into
     * keys and clears them under the same lock.
     */
    private static int pressed;

    public Menu menu;
    public Board board;
    private boolean running;

    public GameCanvas(GameMIDlet m) {
        midlet = m;
        setFullScreenMode(true);
        ByteUtil.screenWidth = getWidth();
        ByteUtil.screenHeight = getHeight();
        ByteUtil.midX = ByteUtil.screenWidth >> 1;
        ByteUtil.midY = ByteUtil.screenHeight >> 1;
        // Settings must load before Language.select, which takes the saved language.
        ByteUtil.load(m);
        Language.select(ByteUtil.language);
        RenderUtil.init(this);
        Assets.init();
        // The first number of the file is the level count.
        levels = readLevels()[0];
        openMenu();
    }

    public static boolean isHeld(int mask) {
        return (keys & mask) != 0;
    }

    public void start() {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public void stop() {
        running = false;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Measured between frame starts, so the sleep is included; the first frame gets about
            // 0.
            frameTime = (int) (now - last);
            last = now;
            step();
            repaint();
            serviceRepaints();
            try {
                // Keeps frames about 40 ms apart, with at least 5 ms of sleep: a 12 ms frame
                // sleeps 28.
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    // Act on the scene's next state, latch the keys pressed since the last frame, update the scene
    void step() {
        // State 3 builds a new board for Clock.level; state 4 ends the app and returns before any
        // keys are latched.
        if (Scene.nextState == 3) {
            Scene.nextState = 0;
            Sound.stop(0);
            board = new Board(this);
            startLevel();
        } else if (Scene.nextState == 4) {
            Scene.nextState = 0;
            ((GameMIDlet) midlet).destroyApp(true);
            ((GameMIDlet) midlet).notifyDestroyed();
            return;
        }
        synchronized (this) {
            keys = pressed;
            pressed = 0;
        }
        if (board != null) {
            play();
        } else {
            menu.update();
        }
    }

    // One frame of the game, and what follows a won level or a missed GO
    private void play() {
        // The right soft key ends the game, except in state 2, where it skips the wait after a
        // win.
        if (isHeld(128) && Clock.state != 2) {
            endGame();
            return;
        }
        board.update(frameTime);
        // A won level waits 6000 ms, or less if the right soft key is held.
        if (Clock.state == 2 && (Clock.elapsed > 6000 || isHeld(128))) {
            Clock.level++;
            // Career progress: finishing the level at index 3 makes Clock.level 4 and credits 4,
            // and with 10 levels levelCount becomes at least 5; purchased turns true once every
            // level is done.
            if (ByteUtil.career) {
                ByteUtil.credits = Clock.level;
                ByteUtil.levelCount = Math.max(ByteUtil.levelCount, Math.min(Clock.level + 1, levels));
                ByteUtil.purchased = Clock.level >= levels;
                ByteUtil.save();
            }
            if (Clock.level >= levels || isHeld(128)) {
                endGame();
            } else {
                board = new Board(this);
                startLevel();
            }
        } else if (Clock.state == 6 && Clock.elapsed > 1500) {
            // 1.5 s into state 6, tiles of type 1 are switched off, all beams are cleared and play
            // resumes in state 0.
            for (int r = 0; r < Board.rows; r++) {
                for (int c = 0; c < Board.cols; c++) {
                    if (board.cells[c][r].type == 1) {
                        board.cells[c][r].active = false;
                    }
                }
            }
            Flyer.clearAll();
            board.suspended = false;
            board.tray.inPalette = false;
            Clock.setState(0);
        }
    }

    private void endGame() {
        // Only asks saveScore, so the table stays unchanged; introState is 11 when the score would
        // enter it, else 0.
        Menu.introState = ByteUtil.saveScore("", new int[] {Clock.score}, true) ? 11 : 0;
        board = null;
        openMenu();
    }

    void openMenu() {
        Menu m = new Menu();
        m.enter();
        menu = m;
    }

    // The numbers of /levels.txt: the level count, then per level its goal, home x and y,
    // the tray counts of the 17 tile types, the piece count and per piece its code,
    // rotation code, column, row and colour
    static int[] readLevels() {
        String text = ByteUtil.readText("/levels.txt");
        // Numbers are separated by at least one character, so length / 2 + 1 slots always suffice.
        int[] numbers = new int[text.length() / 2 + 1];
        int n = 0;
        boolean comment = false;
        boolean inNumber = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '#' starts a comment up to the newline, so digits inside comments are skipped; "3 12
            // #x9\n7" yields 3, 12, 7.
            if (c == '#') {
                comment = true;
            } else if (c == '\n') {
                comment = false;
            }
            // Only digits count, so values are never negative; a number at the very end of the
            // text is still stored, because numbers[n] is written digit by digit.
            if (!comment && c >= '0' && c <= '9') {
                numbers[n] = (inNumber ? numbers[n] * 10 : 0) + c - '0';
                inNumber = true;
            } else if (inNumber) {
                inNumber = false;
                n++;
            }
        }
        return numbers;
    }

    // Load Clock.level's level into the board
    private void startLevel() {
        int[] data = readLevels();
        int p = 1;
        for (int level = 0; level < Clock.level; level++) {
            // Each level takes 21 numbers (goal, home column and row, 17 tray counts, piece count)
            // plus 5 per piece: a level with 2 pieces spans 31, so the next starts 31 further on.
            p += 21 + data[p + 20] * 5;
        }
        Board.goal = data[p];
        ByteUtil.homeCol = data[p + 1];
        ByteUtil.homeRow = data[p + 2];
        for (int type = 0; type < 17; type++) {
            board.tray.pieceCounts[type] = data[p + 3 + type];
        }
        int pieces = data[p + 20];
        p += 21;
        for (int i = 0; i < pieces; i++, p += 5) {
            Tile t = board.placeCell(Directions.TILE_TYPES[data[p]], Directions.ROTATION_MAP[data[p + 1]],
                    data[p + 2], data[p + 3]);
            t.code = Directions.COLORS[data[p + 4]];
            t.sprite = data[p + 4];
            t.locked = true;
        }
        Board.transitioning = false;
        Clock.playTime = 0;
        Clock.setState(0);
        // With menu null and board set, paint draws the board.
        menu = null;
    }

    protected void keyPressed(int code) {
        int bit = 0;
        int game = 0;
        try {
            // getGameAction may throw for an unknown code; game then stays 0.
            game = getGameAction(code);
        } catch (Exception e) {
        }
        // Soft and clear keys are matched by raw code before game actions.
        if (code == -6) {
            bit = 32;
        } else if (code == -7) {
            bit = 128;
        } else if (code == -8) {
            bit = 262144;
        } else if (game == UP) {
            bit = 1;
        } else if (game == DOWN) {
            bit = 2;
        } else if (game == RIGHT) {
            bit = 4;
        } else if (game == LEFT) {
            bit = 8;
        } else if (game == FIRE) {
            bit = 16;
        }
        synchronized (this) {
            pressed |= bit;
            keyCode = code;
            keyChar = code > 0 ? code : 0;
            action = game == 0 ? code : 0;
        }
    }

    protected void keyRepeated(int code) {
        // A held key repeats as fresh presses.
        keyPressed(code);
    }

    // Pressing on a tray piece takes it; dragging carries it; releasing drops it
    protected void pointerPressed(int x, int y) {
        if (board == null) {
            return;
        }
        Cursor tray = board.tray;
        for (int k = 0; k < tray.rowCount; k++) {
            // Slot k is centred 23 + 40k px across, less the tray scroll, and 19 px below startX;
            // a hit lands within 15 px each way.
            int cx = 3 + 20 + 40 * k - tray.scroll * 33;
            int cy = 3 + tray.startX + 16;
            if (Math.abs(x - cx) < 16 && Math.abs(y - cy) < 16) {
                tray.cursor = k;
                tray.inPalette = false;
                hoverSlot = tray.pieceTypes[k];
                // Starts the drag at once, so the carried piece shows under the pointer.
                pointerDragged(x, y);
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        if (hoverSlot != -1) {
            // Stored 3 px back, the same 3 px offset the tray hit test adds; only while a piece is
            // held.
            touchX = x - 3;
            touchY = y - 3;
        }
    }

    protected void pointerReleased(int x, int y) {
        pointerDragged(x, y);
        hoverSlot = -1;
    }

    protected void paint(Graphics g) {
        // Kept for ByteUtil.resetClip.
        graphics = g;
        if (board != null) {
            board.render(g);
        } else if (menu != null) {
            menu.draw(g);
        }
    }
}
