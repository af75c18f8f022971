/*
 * Plain data holder for one grid square; Scene creates all 81 of them.
 */
package unnamed;

/**
 * One square of the 9x9 grid: the digit shown (0 when empty), the digit that solves it, and
 * whether it was given by the puzzle.
 */
public final class Cell
{
	public byte value;
	public byte solution;
	public boolean fixed;
}
