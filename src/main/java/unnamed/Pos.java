/*
 * A row and column pair; Board.setSelectedDigit stores these in marks.
 */
package unnamed;

/**
 * A grid position, row first.
 */
public final class Pos
{
	public byte row;
	public byte col;

	public Pos(byte row, byte col)
	{
		this.row = row;
		this.col = col;
	}
}
