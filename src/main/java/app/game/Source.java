/*
 * Passes arriving flyers straight through, adds energy to the world when a flyer's color matches
 * the tile's code, and draws an animated sprite. update keeps the stream going: while the last
 * arrived flyer is live and the outgoing slot is empty or retired, it launches again in that
 * flyer's direction. ticks, advanced by update, picks the animation frame in draw.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Source extends Tile
{
	private int ticks = 0;
	private int pulse = 0;
	
	public Source(final Board board, final int type, final int rotation, final int col, final int row)
	{
		super(board, type, rotation, col, row);
		this.pipes = new Flyer[1];
	}
	
	public Source() {}
	
	public final void update(final int dt)
	{
		ticks += dt;
		pulse += dt;
		
		// Relaunching needs a live arrived flyer (state below 4) and an outgoing slot that is null
		// or at state 4 or above.
		if (this.pipe != null && this.pipe.state < 4 && (this.pipes[0] == null || this.pipes[0].state >= 4))
		{
			// relaunch along the direction of the pipe that arrived last
			int dir = -1;
			
			// Later tests override earlier ones, so an angle within 2 of two entries takes the
			// last match in the order 5, 3, 7, 1, 2, 0, 6, 4.
			if (Math.abs(ANGLES[5] - this.pipe.angle) < 2)
			{
				dir = 5;
			}
			
			if (Math.abs(ANGLES[3] - this.pipe.angle) < 2)
			{
				dir = 3;
			}
			
			if (Math.abs(ANGLES[7] - this.pipe.angle) < 2)
			{
				dir = 7;
			}
			
			if (Math.abs(ANGLES[1] - this.pipe.angle) < 2)
			{
				dir = 1;
			}
			
			if (Math.abs(ANGLES[2] - this.pipe.angle) < 2)
			{
				dir = 2;
			}
			
			if (Math.abs(ANGLES[0] - this.pipe.angle) < 2)
			{
				dir = 0;
			}
			
			if (Math.abs(ANGLES[6] - this.pipe.angle) < 2)
			{
				dir = 6;
			}
			
			if (Math.abs(ANGLES[4] - this.pipe.angle) < 2)
			{
				dir = 4;
			}
			
			if (dir != -1)
			{
				Flyer.launch(this.board, this, this.pipe.color, dir);
			}
		}
	}

	public final void onPipeArrived(final Flyer p)
	{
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
		
		// Only the low 24 bits are compared, so colors differing in higher bits still add 0x14000
		// energy at this cell.
		if ((this.pipe.color & 0xFFFFFF) == (this.code & 0xFFFFFF))
		{
			Board.world.addEnergy(this.col, this.row, 0x14000);
		}
	}

	public final void draw(final Graphics g)
	{
		Board.tileSprites[this.sprite].draw(g, col * 33 + 16, this.row * 33 + 16, 0, Board.tileSprites[this.sprite].frame(0, this.ticks));
		// Here the whole int must match; each qualifying draw adds one to Board.filled and
		// overlays frame 6.
		if (this.pipe != null && this.pipe.state != 0 && this.pipe.color == this.code)
		{
			Board.filled++;
			Board.tileSprites[this.sprite].draw(g, col * 33 + 16, this.row * 33 + 16, 6);
		}
	}
}
