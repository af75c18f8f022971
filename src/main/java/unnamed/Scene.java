/*
 * Holds 81 cells in one array, row by row, created once and handed out by reference.
 */
package unnamed;

/**
 * The 9x9 grid of cells, stored row by row.
 */
public final class Scene
{
	private Cell[] cells = new Cell[81];

	public Scene()
	{
		for (int i = 0; i < 81; i++)
		{
			this.cells[i] = new Cell();
		}
	}

	public final Cell cellAt(int row, int col)
	{
		// No range check: (4, 5) is cell 41, and (0, 9) reads cell 9, which is row 1, column 0.
		return this.cells[row * 9 + col];
	}

	/**
	 * True when no cell is empty; whether the digits are right is Board.isCorrect's question.
	 */
	public final boolean isSolved()
	{
		for (int i = 0; i < 81; i++)
		{
			if (0 == this.cells[i].value)
			{
				return false;
			}
		}
		return true;
	}
}
