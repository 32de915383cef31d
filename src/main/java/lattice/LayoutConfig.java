/*
 * Holds the integer settings a LayoutSolver reads while placing pieces. depth sets its turnLimit,
 * level picks the layout pass, and enabled adds the first piece's differing members to the free
 * list. limit and penalty control the neighbour search, potential is passed to energy computation,
 * and range bounds the random rotamer index. The setters and clear methods each write one field,
 * and describe() yields the seed as the game number.
 */
package lattice;

public final class LayoutConfig
{
	public int pieceCount;
	public int size = 6;
	/**
	 * range is the modulus for rotamer indices in randomSearch, so with 12 the indices run 0 to
	 * 11.
	 */
	public int range = 12;
	public int maxIterations;
	public int rank;
	public int level;
	public int limit;
	public int variant;
	private int baseSeed = 0;
	public int potential;
	public int tolerance;
	public int penalty = 0; public int faces = 6;
	public int players = 2;
	public int mode;
	public int depth;
	public int enabled;
	public int quality = 1;
	public int bonus;
	public int seed;
	public int flag;

	public LayoutConfig()
	{
		this.penalty = 0;
		this.mode = 0;
		this.bonus = 0;
		this.seed = 0;
		this.flag = 0;
	}

	public final void clearFlag(int flag)
	{
		this.flag = 0;
	}

	public final String describe() {
		String result = "" + this.rank;
		result = result + this.variant;
		result = result + 0;
		result = result + this.level;
		result = result + this.mode;
		result = result + this.potential;
		result = result + this.enabled;
		result = result + this.maxIterations;
		result = result + this.tolerance;
		result = result + this.penalty;
		// only the seed is returned as the game number
		result = "" + this.seed;
		return result;
	}

	public final void setVariant(int variant)
	{
		this.variant = variant;
	}

	public final void setDepth(int depth) {
		this.depth = depth;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void resetMode(int flag)
	{
		this.mode = 0;
	}

	/**
	 * A limit of -1 makes updateNeighbours accept every piece regardless of distance.
	 */
	public final void clearLimit(int flag)
	{
		this.limit = -1;
	}

	public final void setPotential(int potential) {
		this.potential = potential;
	}

	public final void enable(int flag)
	{
		this.enabled = 1;
	}

	public final void setMaxIterations(int max)
	{
		this.maxIterations = max;
	}

	public final void clearPenalty(int flag)
	{
		this.penalty = 0;
	}

	public final void setTolerance(int tolerance)
	{
		this.tolerance = tolerance;
	}

	public final void clearBonus(int flag)
	{
		this.bonus = 0;
	}
}
