/*
 * Base grid tile shared by all piece types: it holds position, rotation, the last arrived flyer
 * (pipe) and the outgoing flyer slots (pipes), and paints itself. create maps type codes 0 to 17
 * to subclasses, which override update and onPipeArrived to route flyers. draw shows a still or
 * animated sprite in state 1. In states 3 and 4 it eases a turn animation and then returns the
 * tile to state 1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class Tile implements Directions {
	public int type;
	public int rotation;
	public Flyer pipe;
	public Flyer[] pipes;
	public int col, row;
	public boolean fixed = false;
	public boolean unlinked = false;
	public int phase = 0;
	public int timer;
	public int turnCount;
	public Board board;    //the board containing this tile
	public boolean active = true;  // switched on and off by the player on type 1 tiles
	public boolean locked = false;
	public int sprite;
	public int code;
	
	/**
	 * Sums bits 1, 2 and 4 as 45, 90 and 180 degrees and ignores higher bits; e.g. 5 gives 225.
	 */
	public static int bitsToAngle(final int bits)
	{
		int angle = 0;
		if ((bits & 1) == 1) {
			angle += 45;
		}
		if ((bits & 2) == 2) {
			angle += 90;
		}
		if ((bits & 4) == 4) {
			angle += 180;
		}
		return angle;
	}
	
	public int state;
	
	private int spin = 0;
	
	public Tile()
	{
		this.state = 0;
	}
	
	public Tile(final Board board, final int type, final int rotation, final int col, final int row)
	{
		this.board = board;
		this.state = 1;
		this.type = type;
		this.col = col;
		this.row = row;
		this.rotation = rotation;
	}

	public void draw(final Graphics g)
	{
		if (this.state == 1)
		{
			// While a live flyer (state not 4) occupies the tile, frame variant rotation+8
			// replaces the clock-driven animation.
			if (pipe != null && pipe.state != 4)
			{
				Board.sprites[type].draw(g, col * 33 + 16, row * 33 + 16, rotation + 8, 0);
			}
			else
			{
				Board.sprites[type].draw(g, col * 33 + 16, row * 33 + 16, rotation, Board.sprites[type].frame(rotation, (int)(System.currentTimeMillis() & 0xFFFFFF)));
			}
		}
		
		// states 3 and 4 animate a turn towards the current rotation
		if (this.state == 3 || this.state == 4)
		{
			int angle;
			int original;
			// Angles carry 10 fractional bits. State 3 starts 45 degrees behind the target (90 for
			// type 4): rotation 2 draws 45 at spin 0 and nears 90 as spin reaches original. State
			// 4 starts the same amount ahead.
			if (this.state == 3)
			{
				if (this.type == 4)
				{
					original = 90 * 1024;
				}
				else
				{
					original = 45 * 1024;
				}
				angle = -original + (bitsToAngle(this.rotation) << 10);
			}
			else
			{
				if (this.type == 4)
				{
					original = -90 * 1024;
				}
				else
				{
					original = -45 * 1024;
				}
				angle = -original + (bitsToAngle(this.rotation) << 10);
			}
			
			// Each frame closes one eighth of the gap, scaled by Clock.delta/16, so the turn slows
			// as it nears the end.
			spin += (original - spin >> 3) * Clock.delta >> 4;
			
			ByteUtil.resetClip();
			
			// Types 7 and 8 add 180 degrees to the drawn angle, and types 6 and 11 add 90.
			if (this.type == 7 || this.type == 8)
			{
				Board.paintSprite(this.type, 0, (spin + angle >> 10) + 180, col * 33 + 16, row * 33 + 16);
			}
			else if (this.type == 6 || this.type == 11)
			{
				Board.paintSprite(this.type, 0, (spin + angle >> 10) + 90, col * 33 + 16, row * 33 + 16);
			}
			else
			{
				Board.paintSprite(this.type, 0, (spin + angle >> 10), col * 33 + 16, row * 33 + 16);
			}
			
			// The turn ends within 2 degrees (2048), and spin resets for the next turn.
			if (Math.abs(spin - original) < 2048)
			{
				this.state = 1;
				spin = 0;
			}
		}
	}

	public void update(final int dt)
	{
	}
	
	public void onPipeArrived(final Flyer p) {}
	
	public static final Tile create(final Board board, final int type, final int rot, final int col, final int row)
	{
		switch (type)
		{
		case 0:
			return new Blank(board, type, rot, col, row);
		case 1:
			return new Inlet(board, type, rot, col, row);
		case 2:
		case 3:
			return new Corner(board, type, rot, col, row);
		case 4:
			return new Bridge(board, type, rot, col, row);
		case 5:
			return new Cross(board, type, rot, col, row);
		case 6:
			return new Gate(board, type, rot, col, row);
		case 7:
		case 8:
			return new Mirror(board, type, rot, col, row);
		case 9:
		case 10:
			return new Splitter(board, type, rot, col, row);
		case 11:
			return new Valve(board, type, rot, col, row);
		case 12:
			return new Source(board, type, rot, col, row);
		case 13:
			return new Switch(board, type, rot, col, row);
		case 14:
			return new Lamp(board, type, rot, col, row);
		case 15:
		case 16:
			return new Straight(board, type, rot, col, row);
		case 17:
			// Type 17 gets a bare Tile with no board, already in state 1; any other unlisted type
			// returns null.
			final Tile t = new Tile();
			t.type = 17;
			t.unlinked = false;
			t.state = 1;
			return t;
		}
		return null;
	}
}
