/*
 * Runs one puzzle board: a grid of Tile cells, a springy World backdrop, spark Flyers that chain
 * from a tile to its pipes, a piece tray (Cursor), and the key and touch handling that moves
 * pieces between tray and grid. update advances Flyer and Clock, the backdrop physics, tiles in
 * state 1 and the end-of-round countdown, then calls Flyer.prepareBoard if redraw was set. render
 * draws the backdrop, sparks, trails, grid, sliding palette and clock, runs the win check, and
 * reads input according to mode, so input is handled once per drawn frame. Most fields are static
 * and so are shared by every Board.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board implements Directions {
	boolean placing = false;
	boolean started = false;

	public static World world;
	public static int cols = 6;
	public static int rows = 9;
	/**
	 * Indexed as cells[col][row]; the constructor fills every slot with an empty Tile, so lookups
	 * never see null and an empty cell is a Tile in state 0 rather than a missing object.
	 */
	public Tile[][] cells;
	public static Tile[] slots = new Tile[16];
	public static Tile[] spares = new Tile[16];
	public static Image[] icons = new Image[2];
	public static Sprite[] sprites;
	public static Sprite[] tileSprites = new Sprite[8];
	public static Sprite[] pieceSprites = new Sprite[8];
	public static Sprite arrowSprite;
	public static Sprite focusSprite;
	public static Sprite plainSprite;
	public static Image background;
	/**
	 * When false, three behaviours change together: placed type-1 tiles stay active, the tray
	 * cannot be opened with nothing in it, and the GO slot is not drawn.
	 */
	public static boolean allowEmpty = true;
	public Menu menu;
	public int cursorCol = 2;
	public int cursorRow = 2;
	public int cursorX;
	public int cursorY;
	public int heldType = 0;
	public int heldRot = 0;
	/**
	 * Input state for render: 0 moves the grid cursor, 1 rotates or lifts the piece under it, 2
	 * hands drawing to the tray, 3 carries the held piece across the grid.
	 */
	public int mode;
	/**
	 * Set by any layout change and consumed at the end of update, which calls Flyer.prepareBoard
	 * once and clears it.
	 */
	public boolean redraw = false;
	public boolean suspended = false;
	public static boolean transitioning = false;
	public static int transitionTimer = 0;
	public static int unusedCount;
	public static int goal;
	public static int filled;
	public Cursor tray;
	public static boolean debugFlag = false;
	/**
	 * heldType, heldRot and heldCode together describe the piece being moved; the code is copied
	 * onto every tile re-created from them.
	 */
	private int heldCode;
	/**
	 * True while the cell under the cursor holds a temporary preview of the held piece, which must
	 * be cleared before the cursor leaves it; false when the cursor sits on an occupied cell.
	 */
	boolean placingPiece;
	/**
	 * Grid cell picked by a touch, or -1 on an axis when none; a value on both axes makes mode 3
	 * drop the piece.
	 */
	int hoverCol = -1;
	int hoverRow = -1;
	/**
	 * Parallel ring buffer of 256 sparks: positions and per-frame steps in fixed point with 1024
	 * units per pixel, allocated on first use by spawnFlyer or render.
	 */
	private static int[] flyerX;
	private static int[] flyerY;
	private static int[] flyerDirX;
	private static int[] flyerDirY;
	private static Flyer[] flyers;
	/**
	 * Next ring slot to fill; it wraps to 0 after 255, so more than 256 sparks in flight overwrite
	 * the oldest.
	 */
	private static int nextSlot;
	/**
	 * Slide offsets for the palette and the clock, in the same 1024-per-pixel fixed point,
	 * starting at 50 pixels.
	 */
	private int scrollY = 50 * 1024;
	private int scrollX = 50 * 1024;
	private int frameCount = 0;

	public Board(GameCanvas canvas) {
		// The static defaults are overwritten here, so every board is 9 columns by 6 rows
		// regardless of the initializers above.
		cols = 9;
		rows = 6;
		tray = new Cursor(this);

		cells = new Tile[cols][rows];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				cells[j][i] = new Tile();
			}
		}

		world = new World();

		Assets.init();
		Flyer.reset();
	}

	public final Tile placeCell(int type, int rot, int col, int row) {
		// Only an empty cell is replaced; on an occupied cell the existing tile is returned
		// unchanged, so callers that then set code or state on the result change that tile.
		if (cells[col][row].state == 0) {
			cells[col][row] = Tile.create(this, type, rot, col, row);
			cells[col][row].rotation = rot;
			// With allowEmpty on, a new type-1 tile starts inactive; mode 1 activates it when the
			// player confirms.
			if (type == 1 && allowEmpty) {
				cells[col][row].active = false;
			}
		}

		return cells[col][row];
	}

	/**
	 * Sets every non-null pipe of an occupied cell to state 5, then marks the cell empty; the Tile
	 * object itself stays in the grid.
	 */
	private void clearCell(int col, int row) {
		if (cells[col][row].state != 0) {
			if (cells[col][row].pipes != null) {
				for (int i = 0; i < cells[col][row].pipes.length; i++) {
					if (cells[col][row].pipes[i] != null) {
						cells[col][row].pipes[i].state = 5;
					}
				}
			}
		}

		cells[col][row].state = 0;
	}

	public final void update(int delta) {
		Flyer.update(delta);

		Clock.tick(delta);
		// Four seconds into clock state 2 the backdrop stops relaxing and starts collapsing toward
		// the home cell (phase 1).
		if (world.phase == 0 && Clock.state == 2 && Clock.elapsed > 4000) {
			world.phase = 1;
			world.targetCol = ByteUtil.homeCol;
			world.targetRow = ByteUtil.homeRow;
		}
		switch (world.phase) {
		// Phase 0 treats each unsettled node as a damped spring: velocity plus the offset divided
		// by 2^World.shift is scaled by 987/1024 and subtracted from the offset; a combined value
		// of 1024 gives a step of 987 (1024 * 987 >> 10).
		case 0: {
			World w = world;
			for (int r = 0; r < World.rows; r++) {
				int[] rvx = w.momentumX[r];
				int[] rvy = w.momentumY[r];
				int[] rox = w.offX[r];
				int[] roy = w.offY[r];
				boolean[] rs = w.settled[r];
				for (int c = 0; c < World.cols; c++) {
					if (rs[c])
						continue;

					int ox = rox[c];
					int oy = roy[c];
					int vx = rvx[c];
					int vy = rvy[c];

					int avx = vx + (ox >> World.shift);
					int avy = vy + (oy >> World.shift);

					int dvx = (avx * 987) >> 10;
					int dvy = (avy * 987) >> 10;
					int our = ox - dvx;
					int ouy = oy - dvy;
					// Past the limit the offset is clamped, half the step is passed to the
					// neighbour on that side, and the step on that axis is cut to a quarter so the
					// node loses energy against the wall.
					if (Math.abs(our) > World.maxDx) {
						if (our < 0) {
							our = -World.maxDx;
							w.nudge(c - 1, r, dvx >> 1, dvy >> 1);
						} else {
							our = World.maxDx;
							w.nudge(c + 1, r, dvx >> 1, dvy >> 1);
						}
						dvx >>= 2;
					}
					if (Math.abs(ouy) > World.maxDy) {
						if (ouy < 0) {
							ouy = -World.maxDy;
							w.nudge(c, r - 1, dvx >> 1, dvy >> 1);
						} else {
							ouy = World.maxDy;
							w.nudge(c, r + 1, dvx >> 1, dvy >> 1);
						}
						dvy >>= 2;
					}

					// Once offset and step on both axes sum below settleLimit, the node is zeroed
					// and skipped on later ticks until something marks it unsettled again.
					if ((Math.abs(our) +
							Math.abs(ouy) +
							Math.abs(dvx) +
							Math.abs(dvy)) < World.settleLimit) {
						dvx = 0;
						dvy = 0;
						our = 0;
						ouy = 0;
						rs[c] = true;
					}

					rox[c] = our;
					roy[c] = ouy;
					rvx[c] = dvx;
					rvy[c] = dvy;
				}
			}
			break;
		}
		// Phase 1 pulls every node toward the target with a force that falls with distance, starts
		// from twice the base within 100 pixels (102400), and ramps linearly with world.tick over
		// 3000 ms (width * 2); at d 51200 the force is 12288 - 1755 = 10533, and at tick 1500 it
		// is scaled by 512 to give pull 5266.
		case 1: {
			int xx = world.targetCol;
			int yy = world.targetRow;
			int width = 1500;
			world.tick += Clock.delta;

			int ax = 0;
			int ay = 0;
			for (int r = 0; r < World.rows; r++) {
				for (int c = 0; c < World.cols; c++) {
					// ax is advanced before use, so column 0 sits one spacing right of the origin;
					// it is reset to 0 after each row while ay steps down.
					ax = ax + World.spacingX * 1024;
					int d = Mathx.distance(xx * 1024, yy * 1024,
							ax + world.offX[r][c],
							ay + world.offY[r][c]);
					// Clamping to one pixel keeps d >> 10 at least 1 for the divisions below.
					if (d < 1024)
						d = 1024;
					// sx and sy form a unit vector in 1024 fixed point from the target toward the
					// node, so subtracting sx * pull moves the node toward the target.
					int sx = -((xx << 10) - (ax + world.offX[r][c])) / (d >> 10);
					int sy = -((yy << 10) - (ay + world.offY[r][c])) / (d >> 10);

					int force;

					if (d > 102400) {
						force = 6144 - (d * 6144 / 358400);
					} else {
						force = (12288 - (d * 12288 / 358400));
					}
					force = force * ((world.tick * 1024 / (width * 2)));

					int pull = (force >> 10);
					d = Mathx.distance(xx * 1024,
							yy * 1024,
							ax + world.offX[r][c],
							ay + world.offY[r][c]);
					// Within 15 pixels the node snaps exactly onto the target instead of stepping
					// past it.
					if (Math.abs(d) < 15 * 1024) {
						world.offX[r][c] = (xx << 10) - ax;
						world.offY[r][c] = (yy << 10) - ay;
					} else {
						world.offX[r][c] = world.offX[r][c] - ((sx * pull) >> 10);
						world.offY[r][c] = world.offY[r][c] - ((sy * pull) >> 10);
					}
					world.settled[r][c] = false;
				}
				ax = 0;
				ay = ay + World.spacingY * 1024;
			}
			break;
		}
		default:
			break;
		}

		// Only tiles in state 1 are animated.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (cells[c][r].state == 1) {
					cells[c][r].update(delta);
				}
			}
		}

		// When the countdown runs out the round ends: a full board (filled equal to goal) moves
		// the clock to state 2, anything else to state 6; both call Flyer.prepareBoard and return
		// input to mode 0.
		if (transitioning) {
			if (transitionTimer > 0)
				transitionTimer -= delta;
			else {
				transitioning = false;
				transitionTimer = 0;
				if (filled == goal) {
					Flyer.prepareBoard(this);
					Flyer.delay = 0;
					Clock.setState(2);
					mode = 0;
				} else {
					Flyer.prepareBoard(this);
					Flyer.delay = 0;
					Clock.setState(6);
					mode = 0;
				}
			}
		}

		if (redraw) {
			Flyer.prepareBoard(this);
			redraw = false;
		}
	}

	/**
	 * Empties all 256 ring slots but leaves nextSlot where it is.
	 */
	public static final void resetFlyers() {
		if (flyers != null) {
			for (int i = 0; i < 256; i++) {
				flyers[i] = null;
			}
		}
	}

	/**
	 * Launches a spark for t in the next ring slot. Its speed comes from Mathx.randomRange(4, 8)
	 * in pixels per frame and is applied on each axis toward t's target, so a diagonal spark moves
	 * on both axes at once; an axis where t already matches its target gets no motion.
	 */
	public static final void spawnFlyer(Flyer t) {
		int speed = Mathx.randomRange(4, 8) << 10;

		if (flyerX == null) {
			flyerX = new int[256];
			flyerY = new int[256];
			flyerDirX = new int[256];
			flyerDirY = new int[256];
			flyers = new Flyer[256];
		}

		final int i = nextSlot;
		flyerX[i] = t.x;
		flyerY[i] = t.y;

		int offset_mag = Mathx.randomRange(-3, 3) << 10;
		int dx = 0;
		int dy = 0;

		if (speed < 0) {
			speed = -speed;
		}
		if (t.x < t.targetX) {
			dx = speed;
		} else if (t.x > t.targetX) {
			dx = -speed;
		}
		if (t.y < t.targetY) {
			dy = speed;
		} else if (t.y > t.targetY) {
			dy = -speed;
		}
		// A random jitter of up to 3 pixels is added across the direction of travel: along
		// ANGLES[t.direction] + 90 when diagonal, on the other axis when straight; the spark then
		// starts four steps ahead of t.
		if (dx != 0 && dy != 0) {
			flyerX[i] +=
					((Mathx.cosine(ANGLES[t.direction] + 90) * offset_mag) >> 10);
			flyerY[i] +=
					((Mathx.sine(ANGLES[t.direction] + 90) * offset_mag) >> 10);
		} else if (dx != 0) {
			flyerY[i] += offset_mag;
		} else if (dy != 0) {
			flyerX[i] += offset_mag;
		}
		flyerX[i] += dx << 2;
		flyerY[i] += dy << 2;
		flyerDirX[i] = dx;
		flyerDirY[i] = dy;

		flyers[i] = t;

		nextSlot++;
		if (nextSlot >= 256)
			nextSlot = 0;
	}

	// Traces a shimmering one-pixel outline around a cell, starting at (x, y).
	private static void drawSparkle(int x, int y, int colorA, int colorB, int style) {
		// Walks 132 pixels, 33 per side, outlining one 33-pixel cell right, down, left, up from
		// (x, y). The time seed plus 30 per pixel, masked to 0..1023, sets the blend weight
		// between colorA and colorB, so the shimmer moves as time passes; drawing goes to
		// GameCanvas.graphics.
		Graphics g = GameCanvas.graphics;
		int side = 0;
		int step = 0;
		int phase = (int) System.currentTimeMillis() << 1;
		for (int i = 0; i < 132; i++) {
			phase += 30;
			g.setColor(RenderUtil.blend(colorA, colorB, 1024 - (phase & 0x3ff)));
			g.fillRect(x, y, 1, 1);
			if (++step == 33) {
				step = 0;
				side++;
			}
			switch (side) {
			case 0:
				x++;
				break;
			case 1:
				y++;
				break;
			case 2:
				x--;
				break;
			case 3:
				y--;
				break;
			default:
				break;
			}
		}
	}

	public final void render(Graphics graphics) {
		frameCount++;

		// Deal with scroll.
		if (Clock.state == 2) {
			// In clock state 2 both offsets grow by one pixel plus a quarter each frame, capped at
			// twice the screen size (WIDTH << 11); otherwise they shrink by a quarter; from 50
			// pixels, growing gives 51200 + 1024 + 12800 = 65024 and shrinking gives 38400.
			scrollX = Math.min(scrollX + 1024 + (scrollX >> 2), WIDTH << 11);
			scrollY = Math.min(scrollY + 1024 + (scrollY >> 2), HEIGHT << 11);
		} else {
			scrollX -= scrollX >> 2;
			scrollY -= scrollY >> 2;
		}

		// Clear screen
		graphics.setClip(0, 0, WIDTH, HEIGHT);
		graphics.setColor(0);
		graphics.fillRect(0, 0, WIDTH, HEIGHT);
		// filled is zeroed each frame before the grid draws and is compared with goal near the end
		// of this method.
		filled = 0;

		Clock.drawClock(graphics);

		graphics.translate(3, 3);

		world.draw(graphics, false);
		world.draw(graphics, true);

		// Clip to the grid of 33-pixel cells so sparks and trails stay inside it.
		graphics.setClip(0, 0, cols * 33, rows * 33);

		if (flyerX == null) {
			flyerX = new int[256];
			flyerY = new int[256];
			flyerDirX = new int[256];
			flyerDirY = new int[256];
			flyers = new Flyer[256];
		}
		// Walks the ring backwards: each spark moves one step, is dropped once it passes its limit
		// on a moving axis, and relaunches from each of its origin tile's pipes whose state is
		// below 4. New sparks go to nextSlot and may replace entries not yet visited this frame.
		for (int i = 256; --i >= 0;) {
			Flyer t = flyers[i];
			if (t == null)
				continue;

			// Flyers in state 4 are discarded without drawing.
			if (t.state == 4) {
				flyers[i] = null;
				continue;
			}

			boolean remove = false;
			int dx = flyerDirX[i];
			int dy = flyerDirY[i];
			if (dx < 0) {
				flyerX[i] += dx;
				if (flyerX[i] < t.limitX)
					remove = true;
			} else if (dx > 0) {
				flyerX[i] += dx;
				if (flyerX[i] > t.limitX)
					remove = true;
			}
			if (dy < 0) {
				flyerY[i] += dy;
				if (flyerY[i] < t.limitY)
					remove = true;
			} else if (dy > 0) {
				flyerY[i] += dy;
				if (flyerY[i] > t.limitY)
					remove = true;
			}
			if (remove) {
				flyers[i] = null;
				if (t.origin.pipes != null) {
					// Sparks go on along the tile's beams
					int j = t.origin.pipes.length;
					while (--j >= 0) {
						if (t.origin.pipes[j] != null) {
							if (t.origin.pipes[j].state < 4) {
								spawnFlyer(t.origin.pipes[j]);
							}
						}
					}
				}
			} else {
				// Draw flyer
				graphics.setColor(0xFFFFFFFF);
				// A diagonal spark is drawn as a line reaching four steps back; a straight one as
				// a rect spanning two steps forward from its position.
				int x = (flyerX[i] >> 10);
				int y = (flyerY[i] >> 10);

				// Draw as a line
				if (dx != 0 && dy != 0) {
					// Diagonal
					graphics.drawLine(x - ((dx >> 10) << 2),
							y - ((dy >> 10) << 2),
							x,
							y);
				} else {
					if (dx != 0) {
						// Horizontal
						graphics.fillRect(Math.min(x, x + ((dx >> 10) << 1)), y, Math.abs((dx >> 10) << 1), 1);
					} else {
						// Vertical
						graphics.fillRect(x, Math.min(y, y + ((dy >> 10) << 1)), 1, Math.abs((dy >> 10) << 1));
					}
				}
			}
		}

		// Render trails
		for (int p = 0; p < RenderUtil.primitives.size(); p++) {
			// Each primitive is {x1, y1, x2, y2, color}; lines with equal y are thickened
			// vertically and all others horizontally, giving three-pixel trails.
			int[] l = (int[]) RenderUtil.primitives.elementAt(p);
			graphics.setColor(l[4]);
			graphics.drawLine(l[0], l[1], l[2], l[3]);

			if (l[1] == l[3]) {
				// Horizontal
				graphics.drawLine(l[0], l[1] - 1, l[2], l[3] - 1);
				graphics.drawLine(l[0], l[1] + 1, l[2], l[3] + 1);
			} else {
				// Vertical
				graphics.drawLine(l[0] - 1, l[1], l[2] - 1, l[3]);
				graphics.drawLine(l[0] + 1, l[1], l[2] + 1, l[3]);
			}
		}

		// Display pipe grid
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (cells[col][row].state != 0) {

					cells[col][row].draw(graphics);
				}
			}
		}

		// Draw palette
		graphics.translate(scrollX >> 10, 0);

		// Buttons start 20 pixels in, move left 33 pixels per tray.scroll step, and advance 40
		// pixels per listed piece.
		int pos = 20;
		pos -= tray.scroll * 33;

		// pieceTypes and rowCount are rebuilt every frame: entry n holds the type shown in the
		// n-th visible button, counting only types with a positive count, so tray.cursor indexes
		// visible buttons, not types.
		tray.rowCount = 0;
		tray.pieceTypes = new int[18];
		for (int i = 0; i < 17; i++) {
			if (tray.pieceCounts[i] > 0) {
				int btnx = pos;
				int btny = tray.startX + 16;
				int numx = btnx + 16 - 5;
				int numy = btny + 10;
				int rawBtnX = btnx;
				int rawBtnY = btny;
				int rawNumX = numx;
				int rawNumY = numy;

				if (GameCanvas.hoverSlot == i) {
					// Move item with mouse
					rawBtnX = GameCanvas.touchX;
					rawBtnY = GameCanvas.touchY;
				} else if (GameCanvas.hoverSlot == -1 && GameCanvas.touchX != -200 &&
						GameCanvas.touchY != -200) {

					// An unassigned touch (not -200) picks the grid cell under it; an empty cell
					// starts a placement in mode 2. The touch is then reset to -200 so it is used
					// once, and this runs only while some piece type has a count.
					hoverCol = GameCanvas.touchX / 33;
					hoverRow = GameCanvas.touchY / 33;

					if (hoverCol >= cols ||
							hoverCol < 0) {
						hoverCol = -1;
					}
					if (hoverRow >= rows) {
						hoverRow = -1;
					}

					if (hoverCol != -1 && hoverRow != -1 &&
							cells[hoverCol][hoverRow].state == 0) {
						placing = true;
						mode = 2;
					} else {
						placing = false;
					}
					GameCanvas.touchX = -200;
					GameCanvas.touchY = -200;
				} else if (GameCanvas.hoverSlot == -1 &&
						!placing) {
					hoverCol = -1;
					hoverRow = -1;
				}

				// Draw backdrop
				if (mode == 2 && !tray.inPalette) {
					// In tray mode with the cursor in the list, the button whose visible index
					// equals tray.cursor is highlighted.
					if (tray.cursor == tray.rowCount) {
						focusSprite.draw(graphics, rawBtnX, rawBtnY, i);
					} else if (GameCanvas.hoverSlot == i) {
						focusSprite.draw(graphics, rawBtnX, rawBtnY, i);
					} else {
						plainSprite.draw(graphics, rawBtnX, rawBtnY, i);
					}
				} else {
					if (GameCanvas.hoverSlot == i) {
						focusSprite.draw(graphics, rawBtnX, rawBtnY, i);
					} else {
						plainSprite.draw(graphics, rawBtnX, rawBtnY, i);
					}
				}
				Text.setFont(5);
				Text.drawText("" + tray.pieceCounts[i],
						rawNumX,
						rawNumY,
						16);
				pos += 40;
				tray.pieceTypes[tray.rowCount] = i;
				tray.rowCount++;
			}
		}

		// The GO slot
		if (allowEmpty) {
			// The GO slot is a 33-pixel box just below the grid at x 231, with sprite 17 centred
			// inside, shown in frame 1 while tray.inPalette is set.
			ByteUtil.resetClip();
			graphics.setColor(0x6600BB);

			graphics.drawRect(
					231,
					rows * 33,
					33,
					33);

			int x = 231;
			int top = rows * 33;

			x += (33 - sprites[17].heights[0]) >> 1;
			top += (33 - sprites[17].widths[0]) >> 1;

			sprites[17].draw(
					graphics,
					x,
					top,
					tray.inPalette ? 1 : 0);
		}
		graphics.translate(-scrollX >> 10, 0);

		ByteUtil.resetClip();

		// When filled equals goal during clock state 0 the round ends at once; in mode 3 the
		// preview tile under the cursor is committed to state 1 first.
		if (filled == goal && Clock.state == 0) {
			transitioning = false;
			Flyer.prepareBoard(this);
			Flyer.delay = 0;
			if (mode == 3) {
				cells[cursorCol][cursorRow].state = 1;
			}
			Clock.setState(2);
		}

		// Resets to absolute coordinates regardless of the shifts applied above.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

		// Clock
		graphics.translate(0, scrollY >> 10);

		ByteUtil.resetClip();
		// The clock slides with scrollY. Play time is in milliseconds: 125000 gives "02" and "05";
		// each part is padded only up to two digits.
		String minutes = "" + (Clock.playTime / 60000);
		String seconds = "" + ((Clock.playTime % 60000) / 1000);
		if (minutes.length() == 1)
			minutes = "0" + minutes;
		if (seconds.length() == 1)
			seconds = "0" + seconds;

		if (Clock.state != 7) {

			ByteUtil.resetClip();

			Text.setFont(2);

			graphics.fillRect(
					ByteUtil.screenWidth - Text.textWidth("00:00") - 5,
					ByteUtil.screenHeight - 16 - Text.fontHeight(2) - 8,
					100,
					Text.fontHeight(2) + 9);
			Text.drawText(minutes + ":" + seconds,
					ByteUtil.screenWidth - 16 - 8 - Text.textWidth(minutes + ":") - 1,
					ByteUtil.screenHeight - 5 - 16 - (Text.fontHeight(2) >> 1),
					Graphics.LEFT);
		}

		Text.setFont(0);
		graphics.translate(0, -scrollY >> 10);

		ByteUtil.resetClip();
		// Cursor overlays use the same 3-pixel board origin as the grid.
		graphics.translate(3, 3);

		// Draw state text
		if (!suspended) {
			switch (mode) {
				// Selecting
				case 0: {
					Graphics g = graphics;
					Board t = this;

					g.setColor(0xff00);
					drawSparkle(t.cursorX, t.cursorY, 768, 512, 1);

					// Fire keys (16 or 32) on an occupied, unlocked cell copy its rotation, type
					// and code into the held fields and begin mode 1; a type-1 tile is
					// deactivated, updated once and Flyer.pulse is called. Otherwise key 32 opens
					// the tray if it has pieces or allowEmpty is set, setting tray.inPalette when
					// the list is empty.
					if (GameCanvas.isHeld(16) ||
							GameCanvas.isHeld(32)) {
						if (t.cells[t.cursorCol][t.cursorRow].state != 0 &&
								!t.cells[t.cursorCol][t.cursorRow].locked) {
							// Move existing.
							t.heldRot = t.cells[t.cursorCol][t.cursorRow].rotation;
							t.heldType = t.cells[t.cursorCol][t.cursorRow].type;
							t.heldCode = t.cells[t.cursorCol][t.cursorRow].code;
							if (t.cells[t.cursorCol][t.cursorRow].type == 1) {
								t.cells[t.cursorCol][t.cursorRow].active = false;

								t.cells[t.cursorCol][t.cursorRow].update(0);

								Flyer.pulse();
							}
							t.mode = 1;
							break;
						}
						if (GameCanvas.isHeld(32) && (t.tray.rowCount > 0 || allowEmpty)) {
							// Palette
							t.mode = 2;
							if (t.tray.rowCount == 0 && allowEmpty) {
								t.tray.inPalette = true;
							}
							t.tray.cursor = 0;
							break;
						}
					}

					// Move the cursor.
					if (GameCanvas.isHeld(4)) {
						// Left and right wrap around the grid; up from row 0 or down from the last
						// row moves into the tray when it can open, otherwise wraps.
						t.cursorCol++;
						if (t.cursorCol >= cols) {
							t.cursorCol = 0;
						}
					}
					if (GameCanvas.isHeld(8)) {
						t.cursorCol--;
						if (t.cursorCol < 0) {
							t.cursorCol = cols - 1;
						}
					}
					if (GameCanvas.isHeld(1)) {
						t.cursorRow--;
						if (t.cursorRow < 0 && (t.tray.rowCount > 0 || allowEmpty)) {
							t.mode = 2;
							// The tray cursor takes the button under the current column, clamped
							// to the last visible one: column 3 with scroll 1 and 2 buttons gives
							// 4, clamped to 1.
							if (t.cursorCol + t.tray.scroll < t.tray.rowCount) {
								t.tray.cursor = t.cursorCol + t.tray.scroll;
							} else {
								t.tray.cursor = t.tray.rowCount - 1;
							}
							t.cursorRow = 0;
							break;
						}
						if (t.cursorRow < 0) {
							t.cursorRow = rows - 1;
						}
					}
					if (GameCanvas.isHeld(2)) {
						t.cursorRow++;
						if (t.cursorRow >= rows && (t.tray.rowCount > 0 || allowEmpty)) {
							t.mode = 2;
							if (t.cursorCol + t.tray.scroll < t.tray.rowCount) {
								t.tray.cursor = t.cursorCol + t.tray.scroll;
							} else {
								t.tray.cursor = t.tray.rowCount - 1;
							}
							// Leaving downward parks cursorRow one past the last row; leaving
							// upward parks it at 0.
							t.cursorRow = rows;
							break;
						}

						if (t.cursorRow >= rows) {
							t.cursorRow = 0;
						}
					}

					// The drawn cursor moves half the remaining distance each frame and snaps
					// within one pixel; going from 0 to 68 it visits 34, 51, 59, 63, 65, 66, 67,
					// 68.
					if (Math.abs(t.cursorX - ((t.cursorCol * 33) + 2)) > 1) {
						t.cursorX +=
								((t.cursorCol * 33) + 2 - t.cursorX) >> 1;
					} else {
						t.cursorX = ((t.cursorCol * 33) + 2);
					}
					if (Math.abs(t.cursorY - (t.cursorRow * 33)) > 1) {
						t.cursorY +=
								((t.cursorRow * 33) - t.cursorY) >> 1;
					} else {
						t.cursorY = ((t.cursorRow * 33));
					}

					break;
				}

				// Selected piece: rotate, lift or return it.
				case 1: {
					Graphics g = graphics;
					Board t = this;

					// Handle input
					if (GameCanvas.isHeld(8)) { // Left
						// Rotation runs over steps 0 to 7 and type 4 turns two at a time. Each
						// turn rebuilds the tile by clearing and re-creating it with the new
						// rotation and code, then marks it state 4 for left or 3 for right.
						if (t.heldType == 4) {
							t.heldRot -= 2;
						} else {
							t.heldRot--;
						}
						if (t.heldRot <= -1) {
							t.heldRot += 8;
						}
						t.clearCell(t.cursorCol, t.cursorRow);
						Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
						nt.code = t.heldCode;
						nt.state = 4;

						t.redraw = true;
						GameCanvas.keys = 0;
					}
					if (GameCanvas.isHeld(4)) { // Right
						if (t.heldType == 4) {
							t.heldRot += 2;
						} else {
							t.heldRot++;
						}
						if (t.heldRot >= 8) {
							t.heldRot -= 8;
						}
						t.clearCell(t.cursorCol, t.cursorRow);
						Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
						nt.code = t.heldCode;
						nt.state = 3;
						t.redraw = true;
						GameCanvas.keys = 0;
					}
					// Key 32 returns the piece to the tray count, empties the cell and opens the
					// tray; up does the same but returns to grid selection.
					if (GameCanvas.isHeld(32)) {
						t.tray.countPiece(t.cells[t.cursorCol][t.cursorRow].type);
						t.clearCell(t.cursorCol, t.cursorRow);
						t.redraw = true;
						t.mode = 2;
						GameCanvas.keys = 0;
					}
					if (GameCanvas.isHeld(1)) { // Up
						t.tray.countPiece(t.cells[t.cursorCol][t.cursorRow].type);
						t.clearCell(t.cursorCol, t.cursorRow);
						t.redraw = true;
						t.mode = 0;
						GameCanvas.keys = 0;
					}
					// Down starts carrying the piece; the tile left in the cell counts as the
					// preview, so placingPiece is set.
					if (GameCanvas.isHeld(2)) { // Down
						t.placingPiece = true;
						t.mode = 3; // Relocate
						GameCanvas.keys = 0;
					}
					if (GameCanvas.isHeld(16) || GameCanvas.isHeld(32)) {
						t.mode = 0;
						t.cells[t.cursorCol][t.cursorRow].active = true;
						GameCanvas.keys = 0;
					}

					// Draw arrows
					arrowSprite.draw(g, t.cursorX + 16 - 2, t.cursorY - 8, 0);
					arrowSprite.draw(g, t.cursorX - 8, t.cursorY + 16, 1);
					arrowSprite.draw(g, t.cursorX + 33, t.cursorY + 16, 2);
					arrowSprite.draw(g, t.cursorX + 16 - 2, t.cursorY + 33 + 8, 3);
					break;
				}
				case 2: {
					tray.render(graphics);
					break;
				}

				// Pipe is picked up and is being placed in world.
				case 3: {
					Graphics g = graphics;
					Board t = this;

					// Key 32 cancels the carry: the piece is refunded to the tray and any preview
					// removed.
					if (GameCanvas.isHeld(32)) {
						t.tray.countPiece(t.heldType);
						if (t.placingPiece)
							t.clearCell(t.cursorCol, t.cursorRow); // Clear temp piece.
						t.redraw = true;
						t.mode = 2;
						GameCanvas.keys = 0;
					}
					// Pushing past the top or bottom row also refunds the piece and returns to
					// selection.
					if ((GameCanvas.isHeld(2) && t.cursorRow >= rows - 1) || (GameCanvas.isHeld(1) && t.cursorRow <= 0)) {
						t.tray.countPiece(t.heldType);
						if (t.placingPiece)
							t.clearCell(t.cursorCol, t.cursorRow); // Clear temp piece.
						t.redraw = true;
						t.mode = 0;
						GameCanvas.keys = 0;
					}
					// Unlike mode 0, carrying does not wrap. Each step removes the old preview and
					// places a new one only on an empty cell; over an occupied cell placingPiece
					// turns false and a sprite preview is drawn further down.
					if (GameCanvas.isHeld(4)) { // Right
						if (t.cursorCol < cols - 1) {
							if (t.placingPiece) {
								t.clearCell(t.cursorCol, t.cursorRow);
							} // Clear temp piece.
							t.cursorCol++;
							t.redraw = true;
							if (t.cells[t.cursorCol][t.cursorRow].state == 0) {
								Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
								nt.code = t.heldCode;
								t.placingPiece = true;
							} else {
								t.placingPiece = false;
							}
							GameCanvas.keys = 0;
						}
					}
					if (GameCanvas.isHeld(8)) { // Left
						if (t.cursorCol > 0) {
							if (t.placingPiece) {
								t.clearCell(t.cursorCol, t.cursorRow);
							} // Clear temp piece.
							t.cursorCol--;
							t.redraw = true;
							if (t.cells[t.cursorCol][t.cursorRow].state == 0) {
								Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
								nt.code = t.heldCode;
								t.placingPiece = true;
							} else {
								t.placingPiece = false;
							}
							GameCanvas.keys = 0;
						}
					}
					if (GameCanvas.isHeld(1)) { // Up
						if (t.cursorRow > 0) {
							if (t.placingPiece) {
								t.clearCell(t.cursorCol, t.cursorRow);
							} // Clear temp piece.
							t.cursorRow--;
							t.redraw = true;
							if (t.cells[t.cursorCol][t.cursorRow].state == 0) {
								Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
								nt.code = t.heldCode;
								t.placingPiece = true;
							} else {
								t.placingPiece = false;
							}
							GameCanvas.keys = 0;
						}
					}
					if (GameCanvas.isHeld(2)) { // Down
						if (t.cursorRow < rows - 1) {
							if (t.placingPiece) {
								t.clearCell(t.cursorCol, t.cursorRow);
							} // Clear temp piece.
							t.cursorRow++;
							t.redraw = true;
							if (t.cells[t.cursorCol][t.cursorRow].state == 0) {
								Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
								nt.code = t.heldCode;
								t.placingPiece = true;
							} else {
								t.placingPiece = false;
							}
							GameCanvas.keys = 0;
						}
					}

					// Ease the cursor towards its cell
					boolean moving = true;
					// Same halving ease as mode 0 but snapping within two pixels; moving stays
					// true until both axes are within one pixel.
					if (Math.abs(t.cursorX - (t.cursorCol * 33 + 2)) > 2) {
						t.cursorX += (t.cursorCol * 33
								+ 2 - t.cursorX) >> 1;
					} else {
						t.cursorX = t.cursorCol * 33 + 2;
					}

					if (Math.abs(t.cursorY - t.cursorRow * 33) > 2) {
						t.cursorY += (t.cursorRow * 33 - t.cursorY) >> 1;
					} else {
						t.cursorY = (t.cursorRow * 33);
					}

					if (Math.abs(t.cursorX - (t.cursorCol * 33 + 2)) < 2 &&
							Math.abs(t.cursorY - (t.cursorRow * 33)) < 2) {
						moving = false;
					}

					// Draw icon
					if (moving) {
						// While the cursor slides, the held sprite follows it in frame heldRot + 8
						// and a preview tile is parked in state 2; once it stops, the preview
						// returns to state 1 and is drawn.
						sprites[t.heldType].draw(g,
								t.cursorX + 16,
								t.cursorY + 16,
								t.heldRot + 8,
								0);
						if (t.cells[t.cursorCol][t.cursorRow].state == 1 &&
								t.placingPiece) {
							t.cells[t.cursorCol][t.cursorRow].state = 2;
						}
					} else {
						if (t.cells[t.cursorCol][t.cursorRow].state == 2 &&
								t.placingPiece) {
							t.cells[t.cursorCol][t.cursorRow].state = 1;
							t.cells[t.cursorCol][t.cursorRow].draw(g);
						}
					}

					// Dropped by touch
					if ((t.hoverCol != -1 && t.hoverRow != -1)) {
						// A touch-picked cell drops the piece at the cursor position, kicks the
						// backdrop there and returns to selection.
						t.placing = false;
						world.kick(t.cursorCol, t.cursorRow, 10240);
						{
							Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
							nt.code = t.heldCode;
							t.cells[t.cursorCol][t.cursorRow].state = 1;
						}
						t.mode = 0;
						GameCanvas.keys = 0;
						t.redraw = true;

					}

					// When placing in grid
					if ((GameCanvas.isHeld(16) || GameCanvas.isHeld(32)) && t.placingPiece && !moving) {
						{
							// Fire commits the preview only after the cursor has stopped, kicks
							// the backdrop and goes to mode 1 so the piece can still be rotated or
							// lifted.
							world.kick(t.cursorCol, t.cursorRow, 10240);
							Tile nt = t.placeCell(t.heldType, t.heldRot, t.cursorCol, t.cursorRow);
							nt.code = t.heldCode;
							t.cells[t.cursorCol][t.cursorRow].state = 1;

						}
						t.mode = 1;
						GameCanvas.keys = 0;
					}
					// Over an occupied cell the held piece is drawn as a preview at that cell's
					// centre.
					if (!t.placingPiece && !moving) {
						// Draw preview
						sprites[t.heldType].draw(g,
								t.cursorCol * 33 + 16,
								t.cursorRow * 33 + 16,
								t.heldRot + 8,
								0);
					}

					drawSparkle(t.cursorX, t.cursorY, 650, 768, 1);
					break;
				}
				default:
					break;
			}
		}

		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
	}

	// Copies the first frame of a sprite and draws it rotated.
	public static void paintSprite(
			int number,
			int intValue,
			int angle,
			int centerX,
			int centerY) {
		// The first frame's index picks the source rectangle in the sprite sheet; its w * h pixels
		// are read with scanlength w and passed with the angle and centre to
		// RenderUtil.drawRotatedBitmap. The sprite must be an ImageSprite or the cast throws.
		int i = sprites[number].frames[0][0][0];
		int x = sprites[number].xs[i];
		int y = sprites[number].ys[i];
		int w = sprites[number].widths[i];
		int h = sprites[number].heights[i];
		int p[] = new int[w * h];
		Image img = ((ImageSprite) sprites[number]).image;

		img.getRGB(p, 0, w, x, y, w, h);
		RenderUtil.drawRotatedBitmap(p, w, h, angle, centerX, centerY);
	}
}
