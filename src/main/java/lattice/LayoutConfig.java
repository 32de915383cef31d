package lattice;

/**
 * range is the number of rotamers randomSearch cycles through and its modulus, so it must be
 * positive.
 */
public final class LayoutConfig
{
	public int pieceCount;
	public int size = 6;
	public int range = 12;
	public int maxIterations;
	public int rank;
	public int level;
	public int limit;
	public int variant;
	private int baseSeed = 0;
	public int width;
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

	/**
	 * The argument is ignored; these clear and reset methods always write their fixed value.
	 */
	public final void clearFlag(int flag)
	{
		this.flag = 0;
	}

	public final String describe() {
		String result = new StringBuilder(String.valueOf("")).append(this.rank).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.variant).toString();
		result = new StringBuilder(String.valueOf(result)).append(0).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.level).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.mode).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.width).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.enabled).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.maxIterations).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.tolerance).toString();
		result = new StringBuilder(String.valueOf(result)).append(this.penalty).toString();
		// Neither of these appends is assigned, so limit never reaches the result.
		if (this.limit == -1) new StringBuilder(String.valueOf(result)).append(0); else
			new StringBuilder(String.valueOf(result)).append(this.limit);
		// only the seed is returned as the game number
		result = new StringBuilder().append(this.seed).toString();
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

	public final void clearLimit(int flag)
	{
		// -1 makes updateNeighbours accept pieces at any distance.
		this.limit = -1;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void enable(int flag)
	{
		// When enabled is 1, the solver adds pieces owned by pieces[0] to the free list.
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
