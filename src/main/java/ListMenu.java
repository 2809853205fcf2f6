/*
 * ListMenu shows a grid of text cells, with optional icons and a title wrapped into lines above.
 * Construction lays out the grid, makes this menu the static focusedMenu and centers it
 * horizontally. paint draws the panel, the title and the rows from scrollOffset, and highlights
 * the selection only on the focused menu. handleKey moves selected through the grid and reports to
 * the static listener: event 0 with the index on confirm, and -1 or -2 when wrapAround stops the
 * selection at a left or right row edge. animate scrolls menus that have a background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenu {
	public int originX;
	public int originY;
	public int cellWidth;
	public int cellHeight;
	public int visibleRows;
	public int columns;
	public int selectableCount;
	public boolean hasBackground;
	public boolean enabled;
	public byte alignment;
        /**
         * Used in place of the computed size when useFixedWidth or useFixedHeight is set.
         */
        int fixedWidth;
	int fixedHeight;
	String title;
	public String[] labels;
	public String[] descriptions;
	public Image[] icons;
        public boolean showFrame;
	boolean showText;
	public boolean showCursor;
	boolean hideCells;
	boolean navigable;
	boolean useFixedWidth;
	boolean useFixedHeight;
	int shadowColor;
	boolean visible;
	boolean wrapAround;
	int scrollX;
        boolean closed;
	boolean pulse;
        boolean needsLayout;
        int scrollPixels;
	/**
	 * Starts at -1. wrapTitle sets it to 0, and the arrow keys move it.
	 */
	int selected;
	int scrollOffset;
	int itemCount;
	int totalRows;
	int animTick;
	int scrollTimer;
	/**
	 * When non-null, these per-row rectangles replace the computed grid positions for icon cells.
	 */
	int[] cellXs;
	int[] cellYs;
	int[] cellWidths;
	int[] cellHeights;
	public String[] wrappedLines;
	int lastKey;
	/**
	 * Shared by all menus. Only this menu's selection gets an outline.
	 */
	static ListMenu focusedMenu;
        /**
         * One listener receives the events of every menu.
         */
        public static MenuListener listener;
        int inset=2;
    	
	public int getWidth()
	{
		if(this.useFixedWidth)
		{
			return fixedWidth;
		}
		// Example: 3 columns of 35 give 35 * 3 + 8 = 113.
		return this.cellWidth * this.columns + 8;
	}

	public int getHeight()
	{
		if(this.useFixedHeight)
		{
			return fixedHeight;
		}
		int labelHeight = 0;
		if(this.wrappedLines != null)
		{
			labelHeight = this.wrappedLines.length * 14;
		}
		if(!this.showText)
		{
			// This also clears visibleRows, so later paints draw no rows.
			this.visibleRows = 0;
		}
		return this.cellHeight * this.visibleRows + labelHeight + 16;
	}

	private void setLayout(int count, int x, int y, int rows, int cols)
	{
		this.originX = x;
		this.originY = y;
		this.visibleRows = rows;
		this.columns = cols;
		this.cellWidth = 35;
		this.cellHeight = 19;
		this.selectableCount = count;
		// Rounds up. For example, 7 items in 3 columns give 2 rows, then 3. columns must not be 0.
		this.totalRows = count / this.columns;
		if((this.totalRows * this.columns) < count)
		{
			this.totalRows++;
		}
	}

	public ListMenu(String title, String[] labels, int x, int y, int rows, int cols, int cellWidth)
	{
                this.descriptions = null;
		this.icons = null;
		this.hideCells = true;
		this.enabled = true;
		this.showFrame = true;
		this.showText = true;
		this.showCursor = true;
		this.navigable = true;
		this.needsLayout = true;
		this.labels = labels;
		int count = this.labels == null ? 0 : this.labels.length;
		this.itemCount = count;
		this.selected = -1;
		this.scrollOffset = 0;
		this.shadowColor = 7500402;
		this.closed = false;
		this.pulse = false;
		this.wrapAround = false;
		this.setLayout(count, x, y, rows, cols);
		// Overrides the 35 that setLayout just set.
		this.cellWidth = cellWidth;
		this.title = title;
		// Construction focuses this menu and centers it using getWidth at this moment.
		this.focus();
	}

	public void centerHorizontally()
	{
		this.originX = (MainCanvas.screenWidth - this.getWidth()) / 2;
	}

	public void centerVertically()
	{
		this.originY = (MainCanvas.screenHeight - this.getHeight()) / 2;
	}

	public void wrapTitle()
	{
		// Resets to the first cell and the top of the list.
		this.scrollOffset = 0;
		this.selected = 0;
		if(this.title != null)
		{
			// Wraps to the panel width minus 16.
			this.wrappedLines = MainCanvas.wrapText(this.title, this.getWidth() - 16);
		}
	}

	protected final void fireCallback(int eventId, int param)
	{
		if(listener != null)
		{
			listener.onMenuEvent(this, eventId, param);
		}
	}

	public void focus()
	{
		focusedMenu = this;
		setVisible(true);
	}

	public void setVisible(boolean v)
	{
		// needsLayout is set in the constructor, so each call to setVisible centers the menu
		// again.
		if(this.needsLayout)
		{
			this.centerHorizontally();
		}
		this.visible = v;
	}

	public void paint(Graphics graphics)
	{
		if(!this.visible)
		{
			return;
		}
		// Grows by 70 per paint and wraps after 10000. The pulse color uses it modulo 255.
		this.animTick = this.animTick + 70;
		if(this.animTick > 10000)
		{
			this.animTick = 0;
		}
		int labelHeight = 0;
		if(this.wrappedLines != null)
		{
			// Title block height: 6 plus 19 per wrapped line.
			labelHeight = 6 + 19 * this.wrappedLines.length;
		}
		if(this.showFrame)
		{
			int bgHeight = 8;
			if(!this.showText)
			{
				this.visibleRows = 0;
			}
			if(this.visibleRows == 0 || this.columns == 0 || this.labels == null)
			{
				// A menu with no rows, columns or labels gets a shorter base.
				bgHeight = 6;
			}
			int relHeight = bgHeight + this.cellHeight * this.visibleRows + labelHeight + 6;
			int bgWidth = this.cellWidth * this.columns + 12;
			if(this.useFixedWidth)
			{
				bgWidth = this.fixedWidth;
			}
			if(this.useFixedHeight)
			{
				relHeight = this.fixedHeight;
			}
			// The panel starts 2 pixels above the origin.
			MainCanvas.drawPanel(graphics, this.originX, this.originY - 2, bgWidth, relHeight, false);
		}
		if(this.wrappedLines != null)
		{
			graphics.setColor(9836044);
			graphics.setFont(MainCanvas.menuFont);
			for(int lineIdx = 0; lineIdx < this.wrappedLines.length; lineIdx++)
			{
				graphics.drawString(this.wrappedLines[lineIdx], this.originX + 8, this.originY + lineIdx * 17 + 9, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(this.hasBackground)
		{
			// Clips cell drawing to the menu area until the clip is reset at the end of paint.
			graphics.setClip(this.originX, this.originY, this.getWidth() - 6, this.getHeight() - 6);
			graphics.setColor(11194288);
			graphics.fillRect(this.originX, this.originY, this.getWidth() - 6, this.getHeight() - 6);
		}
		int cellWidthAdj = 0;
		// Draws only the visibleRows rows from scrollOffset. The cell index is row * columns +
		// column, so row 2, column 1 in 3 columns gives 7.
		for(int rowIdx = this.scrollOffset; rowIdx < this.scrollOffset + this.visibleRows; rowIdx++)
		{
			for(int colIdx = 0; colIdx < this.columns; colIdx++)
			{
				int px = this.originX + this.cellWidth * colIdx;
				int py = this.originY + this.cellHeight * (rowIdx - this.scrollOffset);
				int cellIndex = rowIdx * this.columns + colIdx;
				if(this.icons != null && cellIndex < this.icons.length)
				{
					if(this.cellXs == null)
					{
						graphics.setColor(0);
						// Without per-row rectangles, each icon cell gets a filled box with its
						// icon centered vertically.
						graphics.fillRect(px + 5, py + labelHeight - this.scrollPixels + 5, this.cellWidth - inset, this.cellHeight-inset);
						if(this.icons[cellIndex] != null)
						{
							MainCanvas.drawImage(graphics, this.icons[cellIndex], px + 5, py + labelHeight - this.scrollPixels + 5 + (this.cellHeight - this.icons[cellIndex].getHeight() - 1) / 2);
						}
					}
					else
					{
						if(this.icons[cellIndex] != null && cellIndex < this.icons.length)
						{
							// The per-row arrays are indexed by row, not by cell.
							MainCanvas.drawImage(graphics, this.icons[cellIndex], this.cellXs[rowIdx] + ((this.cellWidths[rowIdx] - this.icons[cellIndex].getWidth() - 1) / 2) + 1, this.cellYs[rowIdx] + ((this.cellHeights[rowIdx] - this.icons[cellIndex].getHeight()) / 2) + 1);
						}
						if(this.selected == cellIndex && focusedMenu == this)
						{
							if(this.pulse)
							{
								graphics.setColor(this.animTick % 255, this.animTick % 255, 0);
								graphics.drawRoundRect(this.cellXs[rowIdx] - 1, this.cellYs[rowIdx] - 1, this.cellWidths[rowIdx] + 2, this.cellHeights[rowIdx] + 2, 3, 3);
							}
							else
							{
								graphics.setColor(16776960);
							}
							graphics.drawRoundRect(this.cellXs[rowIdx], this.cellYs[rowIdx], this.cellWidths[rowIdx], this.cellHeights[rowIdx], 3, 3);
						}
					}
				}
				if(this.showCursor && this.selected == cellIndex && focusedMenu == this)
				{
					graphics.setColor(255);
					graphics.drawRoundRect(px + 5 + 1, py + labelHeight - this.scrollPixels + 5, this.cellWidth + 1, this.cellHeight - 1, 3, 3);
				}
				if(this.showText && this.labels != null)
				{
					graphics.setColor(0);
					if(!this.enabled)
					{
						graphics.setColor(0);
					}
					// Cells past itemCount get a different text color.
					if(cellIndex > this.itemCount)
					{
						graphics.setColor(9175114);
					}
					if(this.alignment == 1 && cellIndex < this.labels.length)
					{
						// Alignment 1 centers a label across the full menu width. The value stays
						// in cellWidthAdj for later cells.
						cellWidthAdj = ((this.cellWidth * this.columns) - MainCanvas.stringWidth(this.labels[cellIndex], MainCanvas.menuFont)) / 2 - 5;
					}
					if(cellIndex < this.labels.length)
					{
						graphics.setFont(MainCanvas.menuFont);
						graphics.drawString(this.labels[cellIndex], px + 5 + 4 + cellWidthAdj, py + labelHeight - this.scrollPixels + 5 + 2, Graphics.LEFT | Graphics.TOP);
					}
				}
				if(this.selected == cellIndex && this.descriptions == MainCanvas.menuTabs)
				{
				}
			}
		}
		// A second pass after all cells, so the outline drawn here lies above them.
		for(int rowIdx = this.scrollOffset; rowIdx < this.scrollOffset + this.visibleRows; rowIdx++)
		{
			for(int colIdx = 0; colIdx < this.columns; colIdx++)
			{
				int px = this.originX + this.cellWidth * colIdx;
				int py = this.originY + this.cellHeight * (rowIdx - this.scrollOffset);
				int cellIndex = rowIdx * this.columns + colIdx;
				if((this.icons != null || this.hideCells) && !this.hideCells && cellIndex < this.icons.length && this.cellXs == null && this.selected == cellIndex && focusedMenu == this)
				{
					if(this.pulse)
					{
						graphics.setColor(this.animTick % 255, this.animTick % 255, 0);
					}
					else
					{
						graphics.setColor(16776960);
					}
					graphics.drawRoundRect(px + 5 - 1, py + labelHeight - this.scrollPixels + 5 - 1, this.cellWidth - 1, this.cellHeight, 3, 3);
				}
			}
		}
		// Restores a clip covering the screen except the bottom 6 pixels.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 6);
	}

	public int getSelectedIndex()
	{
		// Gives -1 when nothing is selectable or the selection is past selectableCount.
		if(this.selectableCount > 0 && this.selected < this.selectableCount)
		{
			return this.selected;
		}
		return -1;
	}

	public void handleKey(int key)
	{
		if(!this.enabled)
		{
			return;
		}
		// Confirm is reported before the navigable check, so a menu that can't be navigated still
		// fires event 0.
		if(MainCanvas.isConfirmKey(key) && (this.getSelectedIndex() >= 0 || this.getSelectedIndex() < this.selectableCount))
		{
			this.fireCallback(0, this.getSelectedIndex());
		}
		if(!this.navigable)
		{
			return;
		}
		boolean moved = false;
		switch(key)
		{
			// The negative key codes share each branch with the matching number key.
			case -4:
			case Canvas.KEY_NUM6:
				if(this.columns > 1)
				{
					moved = true;
					// Moves right up to the last grid cell, which may lie past selectableCount.
					// Past it, selection goes back to 0 unless wrapAround is set. With wrapAround,
					// entering the next row is undone and -2 fired. For example, in 3 columns, 2
					// goes to 3, and 3 % 3 == 0 sends it back to 2.
					if(this.selected < ((this.totalRows * this.columns) - 1))
					{
						this.selected++;
						if(this.wrapAround && this.selected % this.columns == 0)
						{
							this.selected--;
							fireCallback(-2, 0);
						}
					}
					else if(!this.wrapAround)
					{
						this.selected = 0;
						this.scrollOffset = 0;
					}
					else
					{
						if(this.wrapAround)
						{
							moved = false;
						}
					}
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if(this.columns > 1)
				{
					moved = true;
					// With wrapAround, cell 0 only fires -1. Without it, cell 0 jumps to the last
					// selectable cell and scrolls to the bottom.
					if(this.selected == 0 && this.wrapAround)
					{
						this.fireCallback(-1, 0);
					}
					if(this.selected >= 1)
					{
						this.selected--;
						if(this.wrapAround && this.selected % this.columns == (this.columns - 1))
						{
							this.selected++;
							this.fireCallback(-1, 0);
						}
					}
					else if(!this.wrapAround)
					{
						this.selected = this.selectableCount - 1;
						this.scrollOffset = Math.max(0, this.totalRows - this.visibleRows);
					}
					else
					{
						if(this.wrapAround)
						{
							moved = false;
						}
					}
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if(this.totalRows > 1)
				{
					moved = true;
					// Scrolls before moving when the selection is on the last visible row and more
					// rows lie below. For example, 5 rows with 3 visible and the selection on row
					// 2 give scrollOffset 1.
					if(this.totalRows - this.scrollOffset > this.visibleRows)
					{
						if(this.selected / this.columns - this.scrollOffset >= this.visibleRows - 1)
						{
							this.scrollOffset++;
						}
					}
					if(this.selected < ((this.totalRows - 1) * this.columns))
					{
						this.selected += this.columns;
					}
					else if(!this.wrapAround)
					{
						this.selected = 0;
						this.scrollOffset = 0;
					}
					else
					{
						if(this.wrapAround)
						{
							moved = false;
						}
					}
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if(this.totalRows > 1)
				{
					moved = true;
					// Scrolls up before moving when the selection is on the first visible row and
					// rows lie above.
					if(this.scrollOffset > 0)
					{
						if(this.selected / this.columns - this.scrollOffset <= 0)
						{
							this.scrollOffset--;
						}
					}
					if(this.selected >= this.columns)
					{
						this.selected -= this.columns;
					}
					else if(!this.wrapAround)
					{
						// Without wrapAround, the top row jumps to the last selectable cell and
						// scrolls to show the final rows.
						this.selected = this.selectableCount - 1;
						if(this.visibleRows > this.totalRows)
						{
							this.scrollOffset = 0;
						}
						else
						{
							this.scrollOffset = this.totalRows - this.visibleRows;
						}
					}
					else
					{
						if(this.wrapAround)
						{
							moved = false;
						}
					}
				}
		}
	}

	public void animate()
	{
		if(!this.hasBackground)
		{
			return;
		}
		// Creeps down one pixel per call. After cellHeight pixels it advances one row, and it
		// stops at totalRows - visibleRows.
		if(this.scrollOffset < (this.totalRows - this.visibleRows))
		{
			this.scrollPixels++;
			if(this.scrollPixels >= this.cellHeight)
			{
				this.scrollPixels = 0;
				this.scrollOffset++;
				this.scrollTimer = 0;
			}
		}
	}
}
