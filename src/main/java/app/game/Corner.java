/*
 * Routes flyers through corner tiles. onPipeArrived compares the arriving flyer's angle against
 * two ANGLES entries chosen by the tile's rotation. On a match within 2, it launches a new flyer
 * from this tile in the paired direction index. Type 3 tiles also run a second rotation table, so
 * they accept four entry angles and carry two flyer slots. A flyer whose angle matches nothing is
 * marked blocked, and update keeps the launched flyer's color in step with its parent.
 */
package app.game;

public final class Corner extends Tile
{
	public Corner(final Board board, final int type, final int rotation, final int col, final int row)
	{
		super(board, type, rotation, col, row);
		
		// Type 3 tiles are fixed and get a second slot for their extra path; every other corner
		// type has one slot.
		if (this.type == 3)
		{
			this.pipes = new Flyer[2];
			this.fixed = true;
		}
		else
		{
			this.pipes = new Flyer[1];
			this.fixed = false;
		}
	}
	
	public Corner() {}
	
	public final void update(final int dt)
	{
		if (this.type != 3 && this.pipes[0] != null)
		{
			// Recoloring waits until a flyer has arrived here, then copies the parent's color
			// whenever it differs, so a later change of that color reaches the launched flyer.
			if (this.pipe != null && this.pipes[0].color != this.pipes[0].parent.color)
			{
				this.pipes[0].color = this.pipes[0].parent.color;
			}
		}
	}
	
	public final void onPipeArrived(final Flyer p)
	{
		// turn pipes according to the rotation
		int dir = -1;
		
		// Within each case the second test wins if both match. Example: at rotation 0, a flyer
		// near ANGLES[5] leaves on direction 7 and one near ANGLES[3] leaves on direction 1.
		switch (this.rotation)
		{
		case 0:
			if (Math.abs(ANGLES[5] - p.angle) < 2)
			{
				dir = 7;
			}
			if (Math.abs(ANGLES[3] - p.angle) < 2)
			{
				dir = 1;
			}
			break;
			
		case 1:
			if (Math.abs(ANGLES[4] - p.angle) < 2)
			{
				dir = 2;
			}
			if (Math.abs(ANGLES[6] - p.angle) < 2)
			{
				dir = 0;
			}
			break;
			
		case 2:
			if (Math.abs(ANGLES[5] - p.angle) < 2)
			{
				dir = 3;
			}
			if (Math.abs(ANGLES[7] - p.angle) < 2)
			{
				dir = 1;
			}
			break;
			
		case 3:
			if (Math.abs(ANGLES[6] - p.angle) < 2)
			{
				dir = 4;
			}
			if (Math.abs(ANGLES[0] - p.angle) < 2)
			{
				dir = 2;
			}
			break;
			
		case 4:
			if (Math.abs(ANGLES[1] - p.angle) < 2)
			{
				dir = 3;
			}
			if (Math.abs(ANGLES[7] - p.angle) < 2)
			{
				dir = 5;
			}
			break;
			
		case 5:
			if (Math.abs(ANGLES[2] - p.angle) < 2)
			{
				dir = 4;
			}
			if (Math.abs(ANGLES[0] - p.angle) < 2)
			{
				dir = 6;
			}
			break;
			
		case 6:
			if (Math.abs(ANGLES[1] - p.angle) < 2)
			{
				dir = 7;
			}
			if (Math.abs(ANGLES[3] - p.angle) < 2)
			{
				dir = 5;
			}		
			break;
			
		case 7:
			if (Math.abs(ANGLES[2] - p.angle) < 2)
			{
				dir = 0;
			}
			if (Math.abs(ANGLES[4] - p.angle) < 2)
			{
				dir = 6;
			}
			break;
		default:
			break;
		}
		
		// This table changes dir only when it matches, so a type 3 tile at rotation 0 keeps the
		// two routes above and adds ANGLES[1] to direction 3 and ANGLES[7] to direction 5.
		if (this.type == 3)
		{
			switch (this.rotation)
			{
			case 0:
				if (Math.abs(ANGLES[1] - p.angle) < 2)
				{
					dir = 3;
				}
				if (Math.abs(ANGLES[7] - p.angle) < 2)
				{
					dir = 5;
				}
				break;
				
			case 1:
				if (Math.abs(ANGLES[2] - p.angle) < 2)
				{
					dir = 4;
				}
				if (Math.abs(ANGLES[0] - p.angle) < 2)
				{
					dir = 6;
				}
				break;
				
			case 2:
				if (Math.abs(ANGLES[1] - p.angle) < 2)
				{
					dir = 7;
				}
				if (Math.abs(ANGLES[3] - p.angle) < 2)
				{
					dir = 5;
				}
				break;
			case 3:
				if (Math.abs(ANGLES[2] - p.angle) < 2)
				{
					dir = 0;
				}
				if (Math.abs(ANGLES[4] - p.angle) < 2)
				{
					dir = 6;
				}
				break;
			case 4:
				if (Math.abs(ANGLES[5] - p.angle) < 2)
				{
					dir = 7;
				}
				if (Math.abs(ANGLES[3] - p.angle) < 2)
				{
					dir = 1;
				}
				break;
			case 5:
				if (Math.abs(ANGLES[4] - p.angle) < 2)
				{
					dir = 2;
				}
				if (Math.abs(ANGLES[6] - p.angle) < 2)
				{
					dir = 0;
				}
				break;	
			case 6:
				if (Math.abs(ANGLES[5] - p.angle) < 2)
				{
					dir = 3;
				}
				if (Math.abs(ANGLES[7] - p.angle) < 2)
				{
					dir = 1;
				}		
				break;
				
			case 7:
				if (Math.abs(ANGLES[6] - p.angle) < 2)
				{
					dir = 4;
				}
				if (Math.abs(ANGLES[0] - p.angle) < 2)
				{
					dir = 2;
				}
				break;
			default:
				break;
			}
		}
		
		// The arriving flyer is recorded as pipe before launching so update can test it; an
		// unmatched flyer is only marked blocked and nothing is launched.
		if (dir != -1)
		{
			this.unlinked = false;
			this.pipe = p;
			Flyer.launch(this.board, this, p.color, dir);
		}
		else
		{
			p.blocked = true;
		}
	}
}
