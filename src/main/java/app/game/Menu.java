/*
 * Runs the front-end menu scene. enter() fills per-page tables (titles, item labels, actions),
 * where the page index is the value of Scene.state, then starts sound 0 and sets the state to
 * introState. poll() turns held keys into return codes for the caller. select() applies the chosen
 * label. draw() animates a fixed-point background shape, the logo and one page view: name entry,
 * score table, scrolling text or splash, or the item list. Choosing an item with action 20 to 23
 * sets exitPhase, and draw then runs an exit animation that finally applies the pending choice and
 * sets nextState 3.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Menu extends Scene implements Directions {
    private static Sprite logoFace;
    private static Sprite logoText;
    private static int titleY;
    private static int listY;
    /**
     * Label 24 or 31 recorded by select; draw applies it only when the exit animation finishes.
     */
    private static int pending;
    /**
     * Set to 1 by select for actions 20 to 23; while 1, poll ignores list keys and draw stops
     * easing and retargeting the background.
     */
    private int exitPhase;
    /**
     * Milliseconds spent on the intro page; above 5000, draw leaves it for page 0.
     */
    private int idleTicks;
    /**
     * Milliseconds since poll last returned 3 or 4; drives the cursor line wipe from the centre
     * outward.
     */
    private int flash;
    /**
     * Advances by 2 each draw; taken mod 20 to give a four-step phase for the background lines.
     */
    private int frame;
    private NameField nameField = new NameField();

    // Show logo intro first when starting app fresh
    public static int introState;
    // Background rect - current interpolated position
    private int curLeft, curTop, curRight, curBottom;
    // Background rect - target position
    private int tgtLeft, tgtTop, tgtRight, tgtBottom;

    /**
     * Milliseconds accumulated for the logo face animation frame.
     */
    private int age;
    /**
     * Exit speed in 10-bit fixed point, grown every frame of the exit phase.
     */
    private int accel;
    /**
     * Logo y, eased toward 50 pixels by one eighth of the gap per frame.
     */
    private int logoY;
    /**
     * Split between the two logo text copies in 10-bit fixed point; kicked up at random and
     * decayed each frame.
     */
    private int bob;
    private int cursorSmooth;
    /**
     * Y of the selected list row, used to place the cursor glow line.
     */
    private int cursorTarget;
    /**
     * Offsets that slide the title, list and arrows during the exit animation.
     */
    private int offsetX;
    private int offsetY;

    static {
        // 14 is the intro page, so the first enter() shows the logo before the main menu.
        introState = 14;
    }

    // Initialize title and list positions
    public Menu() {
        this.exitPhase = 0;
        this.age = 0;
        this.accel = 0;
        this.logoY = ByteUtil.midY;
        this.bob = 0;
        // Title sits two font-1 spacings above the vertical centre, the list one font-0 spacing
        // below the title; drawList recomputes both every frame.
        titleY = ByteUtil.midY - (Text.spacing(1) << 1);
        listY = titleY + Text.spacing(0);
    }

    // Load sprites and set up menu items
    public final int enter() {
        // Logo face and text sprites are loaded by resource name each time the scene is entered.
        Menu.logoFace = Sprite.load("LOGF");
        Menu.logoText = Sprite.load("LOGT");

        // Thirteen pages, one per state value 0 to 12; titles rows have five slots but only [0]
        // (heading) and [1] (list subtitle) are read. items and actions are parallel arrays
        // indexed by cursor.
        Scene.titles = new int[13][5];
        Scene.items = new int[13][];
        Scene.actions = new int[13][];

        // PAGE 0 - Main menu
        Scene.titles[0][0] = 23;
        // In mode 1 the main menu gets an extra fourth item, label 68 with action 12.
        if (ByteUtil.mode == 1) {
            Scene.items[0] = new int[] {30, 39, 35, 68, 13, 6, 8};
            Scene.actions[0] = new int[] {1, 3, 5, 12, 7, 6, 8};
        } else {
            Scene.items[0] = new int[] {30, 39, 35, 13, 6, 8};
            Scene.actions[0] = new int[] {1, 3, 5, 7, 6, 8};
        }

        // PAGE 1
        Scene.titles[1][0] = 30;
        // An item with bit 1073741824 set is skipped by drawList, so the second item shows only
        // with credits and no purchase, and the third only when levels exist.
        Scene.items[1] = new int[] {24,
                ByteUtil.credits > 0 && !ByteUtil.purchased ? 34 : 1073741824,
                ByteUtil.levelCount > 0 ? 31 : 1073741824};
        Scene.actions[1] = new int[] {
                ByteUtil.credits != 0 && !ByteUtil.purchased ? 10 : 9,
                17, 2};

        // PAGE 9
        Scene.titles[9][0] = 12;
        Scene.items[9] = new int[] {26, 44};
        Scene.actions[9] = new int[] {20, 21};

        // PAGE 10
        Scene.titles[10][0] = 36;
        Scene.items[10] = new int[] {56, 25};
        Scene.actions[10] = new int[] {9, 1};

        // PAGE 2 - Level select
        Scene.titles[2][0] = 31;
        // One row per level; drawList replaces the label text with string 15 plus the 1-based
        // level number, and select copies the cursor into Clock.level.
        Scene.items[2] = new int[ByteUtil.levelCount];
        Scene.actions[2] = new int[ByteUtil.levelCount];
        for (int i = 0; i < ByteUtil.levelCount; i++) {
            Scene.items[2][i] = 13;
            Scene.actions[2][i] = 9;
        }

        // PAGE 3 - Options
        Scene.titles[3][0] = 39;
        Scene.items[3] = new int[] {43, 4};
        Scene.actions[3] = new int[] {13, 4};

        // PAGE 4 - Language
        Scene.titles[4][0] = 4;
        // Language rows all carry label 0; drawList shows Language.names instead, and select
        // recognises the page by its index, not its label.
        Scene.items[4] = new int[Language.count];
        Scene.actions[4] = new int[Language.count];
        for (int i = 0; i < Language.count; i++) {
            Scene.items[4][i] = 0;
            Scene.actions[4][i] = 0;
        }

        // PAGE 5/11 - High scores + new record
        Scene.titles[5][0] = Scene.titles[11][0] = 35;

        // PAGE 7 - Text page
        Scene.titles[7][0] = 13;
        Scene.items[7] = new int[] {13};
        Scene.actions[7] = new int[] {112};

        // PAGE 6 - Text page
        Scene.titles[6][0] = 6;
        Scene.items[6] = new int[] {6};
        Scene.actions[6] = new int[] {112};

        // PAGE 8
        Scene.titles[8][0] = 8;
        Scene.items[8] = new int[] {56, 25};
        Scene.actions[8] = new int[] {15, 0};

        // PAGE 12 - Text page or splash image
        Scene.titles[12][0] = 68;
        Scene.items[12] = new int[] {69};
        Scene.actions[12] = new int[] {112};

        // The name entry field starts empty on every entry.
        this.nameField.setText("");

        // Sound 0 is started with the looping flag on each entry.
        Sound.setup(0, 0, 0);
        Sound.play(0, true);

        // Clearing latched keys stops a key held during the scene switch from acting on the new
        // page.
        GameCanvas.keys = 0;
        Scene.state = introState;
        Scene.cursor = 0;

        return 0;
    }

    // Process menu input and navigation state
    public final int poll() {
        // Intro page: any key in the low 20-bit mask skips straight to page 0.
        if (Scene.state == 14) {
            if (GameCanvas.isHeld(1048575)) {
                GameCanvas.keys = 0;
                Scene.state = 0;
                Scene.cursor = 0;
            }
        } else if (Scene.state == 11) {
            return 0;
        } else if (Scene.state == 5) {
            if (GameCanvas.isHeld(32) || GameCanvas.isHeld(16) || GameCanvas.isHeld(128)) {
                GameCanvas.keys = 0;
                return 1;
            }
        } else if (Scene.state != 7 && Scene.state != 6 && Scene.state != 12) {
            if (this.exitPhase != 1) {
                if (GameCanvas.isHeld(128)) return 1;
                if (GameCanvas.isHeld(48)) return 2;
                if (GameCanvas.isHeld(1)) {
                    this.flash = 0;
                    return 4;
                }
                if (GameCanvas.isHeld(2)) {
                    this.flash = 0;
                    return 3;
                }
            }
        } else {
            if (GameCanvas.isHeld(128)) {
                ByteUtil.image = null;
                GameCanvas.keys = 0;
                return 1;
            }
            // On page 12 outside splash mode, key 32 asks the platform to open ByteUtil.url. Any
            // exception is swallowed so the page still closes. With skipExit 1 it returns 0 and
            // requests state 4 instead of returning 1.
            if (Scene.state == 12 && ByteUtil.splashMode != 1 && GameCanvas.isHeld(32)) {
                try {
                    if (ByteUtil.url != null) {
                        ((MIDlet) GameCanvas.midlet).platformRequest(ByteUtil.url);
                    }
                } catch (Throwable t) {}
                ByteUtil.image = null;
                if (ByteUtil.skipExit != 1) return 1;
                Scene.nextState = 4;
            }
        }
        return 0;
    }

    // Handle menu item selection and state transitions
    protected final boolean select(int page, int cursor, int label) {
        // Scroll is 10-bit fixed point starting at minus midY pixels; midY 160 gives -163840.
        // Labels 13, 6 and 69 each set up the message shown by the text pages.
        if (label == 13) {
            Text.scroll = -ByteUtil.midY << 10;
            Text.message = Language.get(20);
            Text.showing = false;
        } else if (label == 6) {
            Text.scroll = -ByteUtil.midY << 10;
            // The player name is wrapped between strings 65 and 66.
            Text.message = Language.get(65) + ByteUtil.playerName + " " + Language.get(66);
            Text.showing = false;
        } else if (label == 69) {
            Text.scroll = -ByteUtil.midY << 10;
            Text.message = Language.get(69);
            Text.showing = false;
        } else if (label == 43) {
            // The toggle is saved at once, and track 0 starts or stops to match it.
            ByteUtil.musicOn = !ByteUtil.musicOn;
            ByteUtil.save();
            if (ByteUtil.musicOn) Sound.play(0, true);
            else Sound.stop(0);
        } else if (label == 55) {
            ByteUtil.sfxOn = !ByteUtil.sfxOn;
            ByteUtil.save();
        } else if (page == 4) {
            Language.select(cursor);
            ByteUtil.save();
            navigate(1, Scene.state, Scene.cursor);
        } else if (label == 34) {
            // Continues a career from the credited level, capped at 29, by requesting state 3.
            ByteUtil.career = true;
            Clock.level = ByteUtil.credits;
            if (Clock.level > 29) Clock.level = 29;
            Scene.nextState = 3;
        } else if (label == 24) {
            pending = 24;
        } else if (label == 31) {
            pending = 31;
        }

        // On the level page the cursor is the level index: cursor 4 sets level 4, listed as number
        // 5.
        if (Scene.state == 2) {
            Clock.level = Scene.cursor;
        }

        if (Scene.actions[page][cursor] == 15) {
            Scene.nextState = 4;
        }
        // Actions 20 to 23 select 0 to 3 (action minus 20) and start the exit animation.
        if (Scene.actions[page][cursor] == 20 || Scene.actions[page][cursor] == 21 ||
            Scene.actions[page][cursor] == 22 || Scene.actions[page][cursor] == 23) {
            switch (Scene.actions[page][cursor]) {
                case 20: ByteUtil.selected = 0; break;
                case 21: ByteUtil.selected = 1; break;
                case 22: ByteUtil.selected = 2; break;
                case 23: ByteUtil.selected = 3; break;
            }
            this.exitPhase = 1;
        }
        // Keys are cleared so the confirming key does not repeat on the next page; the result is
        // always true.
        GameCanvas.keys = 0;
        return true;
    }

    // Render background, logo, list, and name entry
    public final void draw(Graphics g) {
        // The primitive list is rebuilt from scratch every frame.
        RenderUtil.primitives.removeAllElements();
        g.setClip(0, 0, ByteUtil.screenWidth, ByteUtil.screenHeight);
        g.setColor(0xff0000);

        // Init bg rect
        if (Scene.state == introState) {
            this.curLeft   = this.tgtLeft;
            this.curTop    = this.tgtTop;
            this.curRight  = this.tgtRight;
            this.curBottom = this.tgtBottom;
        }

        // Intro state: logo fills center
        if (Scene.state == 14) {
            // Values are pixels shifted left by 10; the shift binds after the subtraction, so midY
            // 160 gives 65 << 10 = 66560.
            this.tgtLeft   = ByteUtil.midY - 95 << 10;
            this.tgtTop    = ByteUtil.midY - 35 << 10;
            this.tgtRight  = ByteUtil.midY + 95 << 10;
            this.tgtBottom = ByteUtil.midY + 35 << 10;
        // Menu states
        } else if (this.exitPhase != 1) {
            this.tgtLeft   = ByteUtil.midY - 10 << 10;
            this.tgtTop    = ByteUtil.midY - 70 << 10;
            this.tgtRight  = ByteUtil.midY + 35 << 10;
            this.tgtBottom = ByteUtil.midY + 95 << 10;
        }

        // Exit phase: lines accelerate apart, title and arrows slide away
        if (this.exitPhase == 1) {
            // Speed grows by frameTime * 16 each frame, and every edge moves out by the whole
            // speed. At frameTime 50 the speed rises 800 per frame, so the 32000 test passes on
            // frame 41. The current shape is pinned to the target, so nothing eases.
            this.accel += GameCanvas.frameTime << 4;
            this.tgtLeft   -= this.accel;
            this.tgtTop    -= this.accel;
            this.tgtRight  += this.accel;
            this.tgtBottom += this.accel;

            this.offsetX += this.accel >> 6;
            this.logoY   -= this.accel >> 7;
            this.offsetY += this.accel >> 7;
            this.curLeft   = this.tgtLeft;
            this.curTop    = this.tgtTop;
            this.curRight  = this.tgtRight;
            this.curBottom = this.tgtBottom;

            // 24 starts a fresh career with zeroed credits, score, level and purchase flag; 31
            // plays with career off and score zeroed.
            if (this.accel > 32000) {
                if (pending == 24) {
                    ByteUtil.career    = true;
                    ByteUtil.credits   = 0;
                    Clock.score        = 0;
                    Clock.level        = 0;
                    ByteUtil.purchased = false;
                } else if (pending == 31) {
                    Clock.score        = 0;
                    ByteUtil.career    = false;
                }
                Scene.nextState = 3;
            }
        } else {
            // Each edge moves one eighth of the remaining gap; a gap of 8192 (8 px) moves 1024. A
            // positive gap under 8 units shifts to 0 and would stall, so the snap below closes
            // anything under 2048 (2 px).
            this.curLeft   += (this.tgtLeft   - this.curLeft)   >> 3;
            this.curTop    += (this.tgtTop    - this.curTop)    >> 3;
            this.curRight  += (this.tgtRight  - this.curRight)  >> 3;
            this.curBottom += (this.tgtBottom - this.curBottom) >> 3;
        }
        // Snap when within 2 pixels
        if (Math.abs(this.tgtLeft   - this.curLeft)   < 2048) this.curLeft   = this.tgtLeft;
        if (Math.abs(this.tgtTop    - this.curTop)    < 2048) this.curTop    = this.tgtTop;
        if (Math.abs(this.tgtRight  - this.curRight)  < 2048) this.curRight  = this.tgtRight;
        if (Math.abs(this.tgtBottom - this.curBottom) < 2048) this.curBottom = this.tgtBottom;

        // Hue runs from 1024 down to 1, stepping once every 2 ms; it is wrapped by the % 1024
        // below.
        int hue  = 1024 - ((int) System.currentTimeMillis() >> 1 & 1023);
        // spin takes even values 0 to 18, so sh cycles 0 to 3, stepping every few frames.
        int spin = (this.frame += 2) % 20;
        int sh = spin / 5;
        int s  = 0;

        Clock.drawBackground(g);
        Clock.tick(GameCanvas.frameTime);

        // Sixteen line sets, with s growing 64 each step, so spacing widens with distance. For i
        // 150, s is 1024 and depth is 150 + sh; for i 0, depth is 0.
        for (int i = 0; i < 160; i += 10) {
            s += 64;
            int depth = (i * s >> 10) + (sh * s >> 10);

            // Text pages pass 256 instead of 512 as the third hsvToRgb argument.
            if (Scene.state == 7 || Scene.state == 6 || Scene.state == 12) {
                RenderUtil.setColor(RenderUtil.hsvToRgb((hue + sh + i * 3) % 1024, 1024, 256));
            } else {
                RenderUtil.setColor(RenderUtil.hsvToRgb((hue + sh + i * 3) % 1024, 1024, 512));
            }

            // Each set is two segments meeting at midX: the upper pair uses curLeft at the screen
            // edges and curTop at the centre, the lower pair curRight and curBottom.
            RenderUtil.addSegment(1, (this.curLeft >> 10) - depth, ByteUtil.midX + 1, (this.curTop >> 10) - depth);
            RenderUtil.addSegment(ByteUtil.midX - 1, (this.curTop >> 10) - depth, ByteUtil.screenWidth - 1, (this.curLeft >> 10) - depth);
            RenderUtil.addSegment(1, (this.curRight >> 10) + depth, ByteUtil.midX + 1, (this.curBottom >> 10) + depth);
            RenderUtil.addSegment(ByteUtil.midX - 1, (this.curBottom >> 10) + depth, ByteUtil.screenWidth - 1, (this.curRight >> 10) + depth);
        }

        // Cursor hue moves 64 per row from a base of 512, wrapped to 10 bits; cursor 3 gives 704.
        int ch = (Scene.cursor << 6) + 512 & 1023;
        int cursorColor = RenderUtil.hsvToRgb(ch, 1024, 512) & 0xffffff;

        // Cursor line wipe on list pages
        if (Scene.state != 14 && Scene.state != 5 && Scene.state != 12 && Scene.state != 6
                && Scene.state != 7 && Scene.state != 11) {
            // Page 9 in exit phase drops every primitive, background lines included, before
            // drawAll.
            if (Scene.state == 9 && this.exitPhase == 1) {
                RenderUtil.primitives.removeAllElements();
            } else {
                // Until flash reaches midX, two segments of length flash grow out from the centre;
                // after that one full-width line is drawn.
                if (this.flash < ByteUtil.midX) {
                    RenderUtil.addGlowLine(ByteUtil.midX - this.flash, this.cursorTarget + (Text.lineHeight >> 1),
                            ByteUtil.midX, this.cursorTarget + (Text.lineHeight >> 1), -1, cursorColor);
                    RenderUtil.addGlowLine(ByteUtil.midX + this.flash, this.cursorTarget + (Text.lineHeight >> 1),
                            ByteUtil.midX, this.cursorTarget + (Text.lineHeight >> 1), -1, cursorColor);
                } else if (this.flash >= ByteUtil.midX) {
                    int alpha = 255 - (this.flash - ByteUtil.midX);
                    if (alpha > 255) alpha = 255;
                    if (alpha < 200) alpha = 200;
                    if (alpha > 0) {
                        RenderUtil.addGlowLine(0, this.cursorTarget + (Text.lineHeight >> 1),
                                ByteUtil.screenWidth, this.cursorTarget + (Text.lineHeight >> 1), -1, cursorColor);
                    }
                }
            }
            // The wipe advances one pixel per millisecond of frame time.
            this.flash += GameCanvas.frameTime;
        }

        ByteUtil.resetClip();
        RenderUtil.drawAll(g);

        // Intro shows only the logo face and leaves for page 0 on its own after 5000 ms.
        if (Scene.state == 14) {
            Menu.logoFace.draw(g, ByteUtil.midX, ByteUtil.midY, 0, 0);
            this.idleTicks += GameCanvas.frameTime;
            if (this.idleTicks > 5000) {
                GameCanvas.keys = 0;
                Scene.state = 0;
                Scene.cursor = 0;
            }
            return;
        }

        ByteUtil.resetClip();
        this.age += GameCanvas.frameTime;
        this.logoY += (50 - this.logoY) >> 3;

        // A new bob starts only after the previous one has decayed to 1024 (one pixel) or less;
        // 14000 splits the text copies by 13 pixels each way.
        if (Mathx.randomRange(0, 20) == 0 && this.bob <= 1024) {
            this.bob = Mathx.randomRange(5000, 14000);
        }
        this.bob -= this.bob >> 3;

        // Page 10 hides the logo.
        if (Scene.state != 10) {
            Menu.logoText.draw(g, ByteUtil.midX, this.logoY + (this.bob >> 10), 0);
            Menu.logoText.draw(g, ByteUtil.midX, this.logoY - (this.bob >> 10), 0);
            Menu.logoFace.draw(g, ByteUtil.midX, this.logoY, 1, Menu.logoFace.frame(1, this.age));
        }

        // Text pages move the title up; the score page pushes it off screen at -500.
        if (Scene.titles[Scene.state][0] != 0) {
            Text.setFont(0);
            int ty = titleY;
            if (Scene.state == 7 || Scene.state == 6 || Scene.state == 12) {
                ty -= ByteUtil.menuTop - Text.lineHeight - 30;
            } else if (Scene.state == 5) {
                ty = -500;
            }
            // Pages 10 and 2 draw the title as a wrapped block in font 1.
            if (Scene.state == 10 || Scene.state == 2) {
                Text.setFont(1);
                Text.drawBlock(Language.get(Scene.titles[Scene.state][0]), ByteUtil.inset, ty - 30,
                        ByteUtil.screenWidth - ByteUtil.midX, 100, 0, 1);
                Text.setFont(0);
            } else {
                Text.setAnchor(1);
                Text.drawText(Language.get(Scene.titles[Scene.state][0]), ByteUtil.midX + this.offsetX, ty, 1);
            }
            Text.setAnchor(0);
        }

        if (Scene.state == 11) {
            // Parsed as 32, or 16 with keyCode not 53 and action 0; either saves the score with
            // the typed name and switches to the score table.
            if (GameCanvas.isHeld(32) || GameCanvas.isHeld(16) && GameCanvas.keyCode != 53 && GameCanvas.action == 0) {
                int[] sc = {Clock.score};
                ByteUtil.saveScore(this.nameField.getText(), sc, false);
                Scene.state = 5;
            }
            // Each key is handled once, since keyCode is cleared afterwards. Action -8 is not
            // typed; it, masks 128 or 262144, or growing past 7 characters each remove one
            // character, which caps the name at 7.
            if (GameCanvas.keyCode != 0) {
                if (GameCanvas.action != -8) this.nameField.onKey(GameCanvas.keyCode, GameCanvas.keyChar);
                if (this.nameField.getText().length() > 7 || GameCanvas.isHeld(128) || GameCanvas.isHeld(262144) || GameCanvas.action == -8)
                    this.nameField.backspace();
                GameCanvas.keyCode = 0;
            }

            int th = Text.lineHeight;
            Text.setFont(0);
            // For th 16, dataY is menuTop + 8 + 3 + 16 + 3 - 12.
            int yy = ByteUtil.menuTop + (th >> 1) + 3;
            int dataY = yy + th + 3;
            dataY -= 12;

            String scoreText = Language.get(37) + ": " + Clock.score;
            Text.drawText(scoreText, ByteUtil.midX, dataY, 1);

            Text.setFont(1);
            yy = ByteUtil.midY;
            Text.drawBlock(Language.get(7), ByteUtil.left, yy + 50,
                    ByteUtil.midX + ByteUtil.inset, 200, 0, 1);

            int ny = yy + th + 5;
            ByteUtil.resetClip();
            g.setColor(0x002040);
            // The name box is nine character widths wide and centred on midX.
            g.fillRect(ByteUtil.midX - (Text.charWidth * 9 >> 1), ny, Text.charWidth * 9, th + 2);
            g.setColor(0x205075);
            g.drawRect(ByteUtil.midX - (Text.charWidth * 9 >> 1), ny, Text.charWidth * 9, th + 2);
            Text.drawText(this.nameField.getText(), ByteUtil.midX, ny + 2, 1);
            this.nameField.blink(System.currentTimeMillis());

            String nameStr = this.nameField.getText();
            int cursorX = ByteUtil.midX;
            // With state 1 or an empty name, the cursor sits at the end of the centred text;
            // otherwise it sits under the last character.
            if (this.nameField.state() == 1 || this.nameField.getText().length() == 0) {
                cursorX += Text.textWidth(nameStr) >> 1;
            } else {
                cursorX += (Text.textWidth(nameStr.substring(0, nameStr.length() - 1)) >> 1) - 2;
            }
            // The cursor shows for about 311 ms of every 512, and is hidden in state 1 once the
            // name holds 7 characters.
            if ((System.currentTimeMillis() & 511L) > 200L && (this.nameField.state() != 1 || nameStr.length() < 7)) {
                ByteUtil.resetClip();
                g.setColor(0xffffff);
                g.fillRect(cursorX, ny + Text.lineHeight, Text.charWidth, 2);
            }
            ArrowIcons.drawArrows(g, 5, 2);
        } else if (Scene.state == 5) {
            drawScores(g);
        } else if (Scene.state == 7 || Scene.state == 6 || Scene.state == 12) {
            int tl = ByteUtil.left;
            int tr = ByteUtil.screenWidth - ByteUtil.inset;
            if (Scene.state == 6) { tl = ByteUtil.inset + 20; tr = ByteUtil.screenWidth - (ByteUtil.inset << 1); }

            int tt = ByteUtil.menuTop + 10 + ByteUtil.margin;
            int th = ByteUtil.screenHeight - ByteUtil.midY - ByteUtil.margin;

            int mode;
            // Splash mode: black screen and an image loaded lazily, first by its name and then
            // with a leading slash. If both loads fail, the page navigates away. Mode -1
            // suppresses the left arrow.
            if (Scene.state == 12 && ByteUtil.splashMode == 1) {
                g.setClip(0, 0, ByteUtil.screenWidth, ByteUtil.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, ByteUtil.screenWidth, ByteUtil.screenHeight);
                Text.setFont(0);
                if (ByteUtil.image == null && ByteUtil.imageName != null) {
                    try {
                        ByteUtil.image = Image.createImage(ByteUtil.imageName);
                    } catch (Throwable t) {
                        try {
                            ByteUtil.image = Image.createImage("/" + ByteUtil.imageName);
                        } catch (Throwable t2) {}
                    }
                }
                if (ByteUtil.image != null) {
                    // The subtraction binds before the shift, so the image is centred.
                    int bx = ByteUtil.screenWidth - ByteUtil.image.getWidth() >> 1;
                    int by = ByteUtil.screenHeight - ByteUtil.image.getHeight() >> 1;
                    g.drawImage(ByteUtil.image, bx, by, 0);
                } else {
                    navigate(1, Scene.state, Scene.cursor);
                }
                mode = -1;
            } else {
                // Page 12 in text mode passes false to setScroll. When drawBlock returns true,
                // that page rewinds the scroll to loop, while pages 6 and 7 navigate away.
                if (Scene.state == 12 && ByteUtil.splashMode != 1) {
                    Text.setScroll(GameCanvas.frameTime, 10, false);
                } else {
                    Text.setScroll(GameCanvas.frameTime, 10, true);
                }
                g.setClip(tl, tt, tr, th);
                Text.setFont(1);
                if (Text.drawBlock(Text.message, tl, tt, tr, th, Text.scroll >> 10, 16)) {
                    if (Scene.state == 12 && ByteUtil.splashMode != 1) {
                        Text.scroll = -ByteUtil.midY << 10;
                    } else {
                        navigate(1, Scene.state, Scene.cursor);
                    }
                }
                Text.setFont(0);
                // Page 12 always uses left arrow frame 5; the other text pages use Text.iconIndex.
                mode = Scene.state == 12 ? 5 : Text.iconIndex;
            }
            ArrowIcons.drawArrows(g, mode, 4);
        } else {
            drawList(g);
        }
    }

    // Draw the current page's item list
    private void drawList(Graphics g) {
        titleY = ByteUtil.midY - (Text.spacing(1) << 1);
        listY = titleY + Text.spacing(0);
        Text.setFont(1);
        Text.setAnchor(2);
        if (Scene.titles[Scene.state][1] != 0) {
            String title = Language.get(Scene.titles[Scene.state][1]);
            Text.drawText(title, ByteUtil.midX + this.offsetX, listY, 1);
        }
        int h = Text.spacing(1);
        int y = listY + h;

        // Up to five rows are shown, ending at the cursor once it passes row 4. Cursor 7 with 10
        // items gives start 3; cursor + 5 is 12, so end is capped to 8.
        int start = Scene.cursor - 5 + 1;
        if (start < 0) start = 0;
        int end = Scene.cursor + 5;
        if (end - start > 5) end = start + 5;
        if (end > Scene.items[Scene.state].length) end = Scene.items[Scene.state].length;

        Text.setFont(1);
        int t = (int) System.currentTimeMillis() & 1048575;
        // Scroll arrows show in alternate half seconds: frame 7 below when rows remain after end,
        // frame 6 above when start is past 0. The clip is then reset because drawIcon narrows it.
        if (t % 1000 > 500) {
            if (end < Scene.items[Scene.state].length)
                ArrowIcons.drawIcon(g, 7, ByteUtil.midX - 9, y + Text.lineHeight * 5);
            if (start > 0) {
                ArrowIcons.drawIcon(g, 6, ByteUtil.midX - 9, y - 15 - 2);
            }
            g.setClip(0, 0, ByteUtil.screenWidth, ByteUtil.screenHeight);
        }

        for (int i = start; i < end; i++) {
            // Hidden items consume no row, so later items move up.
            if ((Scene.items[Scene.state][i] & 1073741824) != 0) continue;

            Text.setFont(1);
            if (Scene.cursor == i) {
                this.cursorTarget = y;
                this.cursorSmooth += ((this.cursorTarget - this.cursorSmooth) >> 1);
            }
            String txt;
            if (Scene.state == 2) {
                txt = Language.get(15) + " " + (i + 1);
            } else if (Scene.state == 4) {
                if (Language.names == null) Language.loadNames();
                txt = Language.names[i];
            } else if (Scene.items[Scene.state][i] == 43) {
                txt = Language.get(Scene.items[Scene.state][i]) + (ByteUtil.musicOn ? Language.get(41) : Language.get(40));
            } else if (Scene.items[Scene.state][i] == 55) {
                txt = Language.get(Scene.items[Scene.state][i]) + (ByteUtil.sfxOn ? Language.get(41) : Language.get(40));
            } else {
                txt = Language.get(Scene.items[Scene.state][i]);
            }
            Text.drawText(txt, ByteUtil.midX + this.offsetX, y, 1);
            y += Text.lineHeight;
        }

        Text.setAnchor(0);
        // Translating by offsetY slides the bottom arrows down during the exit; it is undone right
        // after.
        g.translate(0, this.offsetY);
        if (Scene.state == 0) {
            ArrowIcons.drawArrows(g, 5, 2);
        } else {
            ArrowIcons.drawArrows(g, 5, 4);
        }
        g.translate(0, -this.offsetY);
    }

    // Draw high score table
    private static void drawScores(Graphics g) {
        Text.setFont(1);
        // Rows start eight line heights down; highScores must hold at least six [name, score]
        // pairs, with names left-aligned and scores right-aligned.
        int y = Text.lineHeight << 3;
        int x1 = 16 + Text.charWidth;
        int x2 = ByteUtil.screenWidth - 16 - Text.charWidth;

        Text.setFont(1);
        for (int i = 0; i < 6; i++) {
            y += Text.lineHeight + 1;
            String nameStr = ByteUtil.highScores[i][0];
            Text.drawText(nameStr, x1, y, 0);
            String scoreStr = ByteUtil.highScores[i][1];
            Text.drawText(scoreStr, x2, y, 2);
        }
        ArrowIcons.drawArrows(g, 5, 4);
    }
}
