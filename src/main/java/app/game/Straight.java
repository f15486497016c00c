/*
 * Relays a flyer without turning it. The arriving flyer's angle is matched within 2 against
 * ANGLES, and a new flyer is launched from this tile in that same direction index. The arriving
 * flyer is kept as pipe.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Straight extends Tile
{
	public Straight(final Board board, final int type, final int rotation, final int col, final int row)
	{
		super(board, type, rotation, col, row);
		this.pipes = new Flyer[1];
	}
	
	public Straight() {}
	
	public final void onPipeArrived(final Flyer p)
	{
		// relaunch the arriving pipe along its own direction
		int dir = -1;
		if (Math.abs(ANGLES[5] - p.angle) < 2)
		{
			dir = 5;
		}
		if (Math.abs(ANGLES[3] - p.angle) < 2)
		{
			dir = 3;
		}
		if (Math.abs(ANGLES[7] - p.angle) < 2)
		{
			dir = 7;
		}
		if (Math.abs(ANGLES[1] - p.angle) < 2)
		{
			dir = 1;
		}
		if (Math.abs(ANGLES[2] - p.angle) < 2)
		{
			dir = 2;
		}
		if (Math.abs(ANGLES[0] - p.angle) < 2)
		{
			dir = 0;
		}
		if (Math.abs(ANGLES[6] - p.angle) < 2)
		{
			dir = 6;
		}
		if (Math.abs(ANGLES[4] - p.angle) < 2)
		{
			dir = 4;
		}
		
		if (dir != -1)
		{
			this.pipe = p;
			Flyer.launch(this.board, this, p.color, dir);
		}
	}
	
	/**
	 * Empty, so this class paints nothing for straight tiles.
	 */
	public final void draw(final Graphics g)
	{
	}
}
