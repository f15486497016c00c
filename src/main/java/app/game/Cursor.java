/*
 * Drives the piece-selection cursor, which steps through a scrolling list of piece types or sits
 * at a separate palette position, and hands each choice to the Board. render runs per frame: it
 * writes the cursor's pixel position into the board, then reads held keys. Those keys can start
 * placing or moving a piece, toggle type 1 tiles, jump to the top or bottom board row, or step
 * through the list. pieceTypes maps list rows to tile types, and pieceCounts, filled by
 * countPiece, is indexed by tile type.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Cursor
{
	/**
	 * Remaining pieces per tile type; the 18 slots cover the type codes 0 to 17 that Tile.create
	 * handles.
	 */
	int[] pieceCounts;
	int[] pieceTypes;
	/**
	 * scroll is the first list row shown, cursor the selected row and rowCount the number of rows;
	 * a negative cursor forces inPalette on in render.
	 */
	int scroll;
	int cursor;
	int rowCount;
	boolean inPalette;
	
	public int startX;
	final Board board;
	
	Cursor(final Board board)
	{
		this.board = board;
		
		this.pieceCounts = new int[18];
		this.pieceTypes = new int[18];
		
		this.inPalette = false;
		
		GameCanvas.keys = 0;
		
		this.startX = ByteUtil.screenHeight - 32 - 8;
	}
	
	public final void countPiece(final int t)
	{
		this.pieceCounts[t]++;
	}
	
	public final void render(final Graphics g)
	{
		int boardX, boardY;
		
		if (this.cursor < 0)
		{
			this.inPalette = true;
		}
		
		if (this.inPalette)
		{
			boardX = this.startX;
			boardY = 264;
		}
		else
		{
			boardX = this.startX;
			// Rows are 33 pixels tall; e.g. cursor 5 with scroll 2 gives y 99.
			boardY = this.cursor * 33 - this.scroll * 33;
		}
		
		this.board.cursorX = boardX;
		this.board.cursorY = boardY;
		
		g.setColor(0x00FF00);
		
		// Keys 16 or 32, or a placement already under way, act on the selection: from the list
		// they pick a board cell, from the palette they toggle every type 1 tile.
		if (GameCanvas.isHeld(16) || GameCanvas.isHeld(32) || this.board.placing)
		{
			if (!this.inPalette)
			{
				if (this.board.placing == true)
				{
					this.board.cursorCol = this.board.hoverCol;
					this.board.cursorRow = this.board.hoverRow;
				}
				else
				{
					this.board.cursorRow = Board.rows - 1;
					this.board.cursorCol = this.cursor - this.scroll;
				}
				
				// Cells are 33 pixels apart, with a 2 pixel x inset.
				this.board.cursorX = this.board.cursorCol * 33 + 2;
				this.board.cursorY = this.board.cursorRow * 33;
				
				// if the selected square is unitialized, then we're
				// placing a new piece, otherwise we're selecting the
				// existing piece for movement
				if (this.board.cells[this.board.cursorCol][this.board.cursorRow].state != 0)
				{
					// selecting
					this.board.placingPiece = false;
				}
				else
				{
					// placing new piece
					this.board.placingPiece = true;
				}
				
				// The held piece starts at rotation 0, and a new piece is placed with code
				// 0xFF0000. The type's count drops in both cases, and mode 3 hands control to the
				// board before the early return.
				this.board.heldType = this.pieceTypes[this.cursor];
				this.board.heldRot = 0;
				
				if (this.board.placingPiece == true)
				{
					this.board.placeCell(this.pieceTypes[this.cursor], 0, this.board.cursorCol, this.board.cursorRow).code = 0xFF0000;
				}
				
				this.pieceCounts[this.pieceTypes[this.cursor]]--;
				this.board.mode = 3;
				
				return;
			}
			
			for (int y = 0; y < Board.rows; ++y)
			{
				for (int x = 0; x < Board.cols; ++x)
				{
					if (this.board.cells[x][y].type == 1)
					{
						this.board.cells[x][y].active = !this.board.cells[x][y].active;
						
						if (this.board.cells[x][y].active == true)
						{
							// Switching a tile on starts a 2000 transition timer and suspends the
							// board. Switching it off while its flyer is live (state below 4)
							// retires that flyer, empties the slot and clears all flyers.
							Board.transitionTimer = 2000;
							Board.transitioning = true;
							this.board.suspended = true;
						}
						
						if (this.board.cells[x][y].active == false && this.board.cells[x][y].pipes[0] != null && this.board.cells[x][y].pipes[0].state < 4)
						{
							this.board.cells[x][y].pipes[0].state = 4;
							this.board.cells[x][y].pipes[0] = null;
							this.board.redraw = true;
							
							Flyer.clearAll();
						}
					}
				}
			}
		}
		
		// Keys 2 and 1 set board mode 0, leave the palette and jump the board cursor to the top or
		// bottom row of the selected column.
		if (GameCanvas.isHeld(2))
		{
			this.board.mode = 0;
			
			this.board.cursorRow = 0;
			this.board.cursorCol = this.cursor - this.scroll;
			if (this.board.cursorRow < 0)
			{
				this.board.cursorRow = 0;
			}
			this.board.cursorX = this.board.cursorCol * 33 + 2;
			this.board.cursorY = this.board.cursorRow * 33;
			
			this.inPalette = false;
			return;
		}
		
		if (GameCanvas.isHeld(1))
		{
			this.board.mode = 0;
			
			this.board.cursorRow = Board.rows - 1;
			this.board.cursorCol = this.cursor - this.scroll;
			// Keeps the row at 0 when Board.rows is 0.
			if (this.board.cursorRow < 0)
			{
				this.board.cursorRow = 0;
			}
			this.board.cursorX = this.board.cursorCol * 33 + 2;
			this.board.cursorY = this.board.cursorRow * 33;
			
			this.inPalette = false;
			return;
		}
		
		if (!this.inPalette)
		{
			if (GameCanvas.isHeld(8))
			{
				// Scrolls up only while the selection is in the top 4 visible rows and more than 7
				// rows lie past scroll. Past the top, allowEmpty enters the palette; otherwise the
				// cursor wraps to the last row with the last 8 rows shown.
				if (this.cursor - this.scroll <= 3 && this.rowCount - this.scroll > 7)
				{
					if (this.scroll > 0)
					{
						this.scroll--;
					}
				}
				
				this.cursor--;
				
				if (this.cursor < 0)
				{
					if (Board.allowEmpty)
					{
						this.inPalette = true;
						this.cursor = 0;
					}
					else
					{
						this.cursor = this.rowCount - 1;
						this.scroll = this.rowCount - 8;
					}
				}
			}
			
			if (GameCanvas.isHeld(4))
			{
				// Example: cursor 5, scroll 2, rowCount 12 gives 3 and 10, so scroll becomes 3 and
				// cursor 6, and the selection stays at visible row 3.
				if (this.cursor - this.scroll >= 3 && this.rowCount - this.scroll > 8)
				{
					this.scroll++;
				}
				
				this.cursor++;
				
				if (this.cursor >= this.rowCount)
				{
					if (Board.allowEmpty)
					{
						this.inPalette = true;
					}
					else
					{
						this.cursor = 0;
						this.scroll = 0;
					}
				}
			}
		}
		else if (this.cursor >= 0 && this.rowCount > 0)
		{
			// From the palette, key 8 enters the list at its last row and key 4 at its first.
			if (GameCanvas.isHeld(8))
			{
				this.cursor = this.rowCount - 1;
				this.scroll = this.rowCount - 8;
				
				this.inPalette = false;
			}
			else
			{
				if (GameCanvas.isHeld(4))
				{
					this.cursor = 0;
					this.scroll = 0;
					this.inPalette = false;
				}
			}
		}
		
		// Lists under 8 rows never scroll, and a cursor past the end returns to row 0.
		if (this.rowCount < 8)
		{
			this.scroll = 0;
		}
		if (this.cursor > this.rowCount - 1)
		{
			this.cursor = 0;
		}
	}
}
