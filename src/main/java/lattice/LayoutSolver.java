/*
 * Drives a set of RotamerState pieces through an initial layout and then a bandit-style search
 * over rotamer choices. launch stores the config and the builder's pieces, and layout picks
 * starting rotamers and copies each position into center, which reset later restores. Each pass
 * seeds a free-vertex list with the first piece, and each placed piece extends that list through
 * collectPartners. updateNeighbours, countConverged, propagate and computeScore then work from
 * neighbour lists and each recorder's probabilities for the piece's current flag.
 */
package lattice;

import java.util.ArrayList;

import javax.vecmath.Point3d;

public abstract class LayoutSolver
{
	protected RotamerState[] pieces;
	protected LayoutConfig config;
	protected int turn = 0;
	protected int matches = 0;
	protected int mode = 1;
	protected String gameName;
	public double score;
	protected int turnLimit = 0;
	protected int stage = 1;

	/**
	 * pieceCount is taken from pieceArray, but pieces is then replaced by the builder's result.
	 * Every later loop indexes pieces up to pieceCount, so the builder must return at least that
	 * many elements. turnLimit is depth times turnFactor, e.g. depth 4 and factor 3 give 12.
	 */
	protected final void launch(RotamerState[] pieceArray, LayoutConfig cfg, String name, ChainBuilder builder, int turnFactor)
	{
		this.gameName = name;
		this.config = cfg;
		this.config.pieceCount = pieceArray.length;
		this.turnLimit = this.config.depth * turnFactor;
		this.pieces = pieceArray;
		this.pieces = builder.initializeElements(this.config);
		System.out.println("Launching game for " + this.gameName + ", game #:" + this.config.describe());

	}

	/**
	 * Level 1 picks rotamers inline with mode 1, and any other level goes through initLinks with
	 * mode 2. Both keep at most two of the first piece's differing members, the first and the last
	 * found. The copy into center must happen before any reset.
	 */
	protected final void layout()
	{
		this.turn = 0;
		this.mode = 1;
		if (this.config.level == 1)
		{
			ArrayList<Object> freeMembers = new ArrayList();
			freeMembers.add(this.pieces[0]);
			if (this.config.enabled == 1)
			{
				RotamerState comp1 = null;
				RotamerState comp2 = null;
				for (int i = 1; i < this.pieces.length; i++)
				{
					if ((this.pieces[i].vertexCount != this.pieces[0].vertexCount) &&
							(this.pieces[i].owner == this.pieces[0]))
					{
						if (comp1 == null) comp1 = this.pieces[i];
						else { comp2 = this.pieces[i];
						}
					}
				}
				if (comp1 != null) freeMembers.add(comp1);
				if (comp2 != null) { freeMembers.add(comp2);
				}
			}
			for (int i = 0; i < this.config.pieceCount; i++)
			{
				this.pieces[i].pickRotamer(this.pieces, this.turn, 1, freeMembers);
				freeMembers = this.pieces[i].collectPartners(freeMembers, 1);
			}
		}
		else
		{
			initLinks();
		}
		for (RotamerState piece : this.pieces)
			piece.center = new Point3d(piece.position.x, piece.position.y, piece.position.z);
	}

	private void initLinks()
	{
		ArrayList<Object> freeMembers = new ArrayList();
		freeMembers.add(this.pieces[0]);
		if (this.config.enabled == 1)
		{
			RotamerState comp1 = null;
			RotamerState comp2 = null;
			for (int i = 1; i < this.pieces.length; i++)
			{
				if ((this.pieces[i].vertexCount != this.pieces[0].vertexCount) &&
						(this.pieces[i].owner == this.pieces[0]))
				{
					if (comp1 == null) comp1 = this.pieces[i];
					else comp2 = this.pieces[i];
				}
			}
			if (comp1 != null) freeMembers.add(comp1);
			if (comp2 != null) freeMembers.add(comp2);
		}
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].pickRotamer(this.pieces, this.turn, 2, freeMembers);
			freeMembers = this.pieces[i].collectPartners(freeMembers, 1);
		}
	}

	/**
	 * Clears every piece's value, but restores position from center and flag from state only when
	 * config.mode is 1 or full is 1, so reset(0) with mode 0 keeps the current placement.
	 */
	protected final void reset(int full)
	{
		this.matches = 0;
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].value = 0.0D;
			if ((this.config.mode == 1) || (full == 1))
			{
				this.pieces[i].setPosition(this.pieces[i].center.x, this.pieces[i].center.y, this.pieces[i].center.z);

				this.pieces[i].flag = this.pieces[i].state;
			}
		}
	}

	protected final void updateNeighbours(int allow)
	{
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			RotamerState rotamer = this.pieces[i];
			rotamer.neighbors = new ArrayList();
			int limit = this.config.limit;
			ArrayList<RotamerState> candidates = new ArrayList();
			int supervise = this.config.penalty;
			ArrayList<RotamerState> verified = new ArrayList();
			boolean ok = true;
			for (RotamerState test : this.pieces)
			{
				// A candidate must lie within config.limit, or limit must be -1. It also must not
				// be the piece itself, its partner, its owner, one of its members, or a piece it
				// owns.
				if (((RotamerState.distance(rotamer.position, test.position) <= limit) || (limit == -1)) && (test != rotamer.partner) && (test != rotamer.owner) && (rotamer != test) && (!rotamer.containsMember(test)) && (test.owner != rotamer))
					candidates.add(test);
			}
			if (supervise == 1)
			{
				// drop candidates that lie in line behind another piece
				for (RotamerState possible : candidates)
				{
					for (int j = 0; j < this.pieces.length; j++)
					{
						RotamerState check;
						// check lies on the segment between rotamer and possible when the direct
						// distance equals the sum through check within 0.01. For example, rotamer
						// at x 0, check at x 1 and possible at x 2 give 2 against 1 + 1, so
						// possible is dropped.
						if (((check = this.pieces[j]) != rotamer) && (check != possible) && (Math.abs(RotamerState.distance(possible.position, rotamer.position)
								- (RotamerState.distance(rotamer.position, check.position) + RotamerState.distance(possible.position, check.position))) < 0.01D)) { ok = false;
						}
					}
					if (ok) verified.add(possible);
					ok = true;
				}
				rotamer.neighbors = verified;
			}
			else
			{
				rotamer.neighbors = candidates;
			}

			this.pieces[i].computeEnergy(this.pieces, this.config.potential);
		}
		// With maxIterations 3 or 4, pieces with vertexCount 0 compute their energy a second time,
		// after every neighbour list in the loop above has been rebuilt.
		if ((this.config.maxIterations == 3) || (this.config.maxIterations == 4)) {
			for (int i = 0; i < this.config.pieceCount; i++) {
				if (this.pieces[i].vertexCount == 0)
					this.pieces[i].computeEnergy(this.pieces, this.config.potential);
			}
		}
	}

	/**
	 * Feeds each recorder the piece's minValue, current flag, the alternates count, and its max
	 * and min values, and zeroes matches first.
	 */
	protected final void propagate(int alternates)
	{
		this.matches = 0;
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].recorder.updateReward(this.pieces[i].minValue, this.pieces[i].flag, alternates, this.pieces[i].maxValue, this.pieces[i].minValue);
		}
	}

	protected final void countConverged(int flag, int cycles)
	{
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].recordValue(cycles);
			// matches is not cleared here, so it relies on an earlier reset or propagate to zero
			// it, as initialState does through reset(0).
			if (this.pieces[i].recorder.probabilities[this.pieces[i].flag] > 0.92D)
			{
				this.matches += 1;
			}
		}
	}

	protected final void initialState()
	{
		reset(0);
		ArrayList<Object> freeVertices = new ArrayList();
		freeVertices.add(this.pieces[0]);
		// Unlike layout, this collects every differing member of the first piece, not at most two.
		if (this.config.enabled == 1)
		{
			RotamerState comp1 = null;
			for (int i = 1; i < this.pieces.length; i++)
			{
				if ((this.pieces[i].vertexCount != this.pieces[0].vertexCount) &&
						(this.pieces[i].owner == this.pieces[0]))
				{
					if (comp1 == null) {
						comp1 = this.pieces[i];
						freeVertices.add(comp1);
					}
					else {
						freeVertices.add(this.pieces[i]);
					}
				}
			}
		}
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].history = new ArrayList();
			this.pieces[i].markInfeasible(freeVertices);
			// A policy choice is made only when markInfeasible left fewer history entries than
			// sequence. policyType 1 or 2 takes the most-pulled arm, 3 takes the top probability,
			// and any other type takes the maximum probability.
			if (this.pieces[i].history.size() < this.pieces[i].sequence) {
				if ((this.pieces[i].recorder.policyType == 1) || (this.pieces[i].recorder.policyType == 2))
				{
					this.pieces[i].flag = this.pieces[i].recorder.selectMostPulled(this.pieces[i].history);
				}
				else if (this.pieces[i].recorder.policyType == 3)
				{
					this.pieces[i].flag = this.pieces[i].recorder.selectTopProbability(this.pieces[i].history);
				}
				else
				{
					this.pieces[i].flag = this.pieces[i].recorder.selectMaxProbability(this.pieces[i].history);
				}
				this.pieces[i].mark = this.pieces[i].permutations[0][this.pieces[i].flag];
			}
			freeVertices = this.pieces[i].collectPartners(freeVertices, 0);
		}
		updateNeighbours(-1);
		this.turn = this.stage;
		countConverged(-1, this.turn);
	}

	/**
	 * Sums each piece's probability for its current flag over the whole array, not just
	 * pieceCount; for example, 0.5, 0.9 and 1.0 give 2.4.
	 */
	public final double computeScore() {
		double result = 0.0D;
		for (RotamerState p : this.pieces) {
			result += p.recorder.probabilities[p.flag];
		}
		return result;
	}

	/**
	 * Gives every piece a fresh BanditPolicy and finds the first piece's differing members once,
	 * then runs placement passes from random starting indices.
	 */
	protected final void randomSearch()
	{
		int pending = 1;
		int budget = 5000;
		for (int i = 0; i < this.config.pieceCount; i++)
		{
			this.pieces[i].value = 0.0D;
			this.pieces[i].recorder = new BanditPolicy(this.config.variant, this.pieces[i].sequence);
			this.pieces[i].recorder.initialize();
			this.pieces[i].recorder.reset();
		}
		RotamerState mid = null;
		RotamerState peak = null;
		if (this.config.enabled == 1)
		{
			for (int k = 1; k < this.pieces.length; k++)
			{
				if ((this.pieces[k].vertexCount != this.pieces[0].vertexCount) &&
						(this.pieces[k].owner == this.pieces[0]))
				{
					// mid keeps the first matching member and peak the last, so any members in
					// between are skipped.
					if (mid == null) mid = this.pieces[k];
					else peak = this.pieces[k];
				}
			}
		}
		// repeat until every piece has tried each rotamer at least twice
		while (pending > 0)
		{
			reset(0);
			// Math.round of a value in [0, range] can give range itself, which the modulus below
			// turns into 0.
			int cur = (int)Math.round(Math.random() * this.config.range);

			ArrayList<Object> freeVertices = new ArrayList();
			freeVertices.add(this.pieces[0]);
			if (this.config.enabled == 1) {
				if (mid != null) freeVertices.add(mid);
				if (peak != null) { freeVertices.add(peak);
				}
			}
			int i = 0;
			while (i < this.config.pieceCount) {
				cur %= this.config.range;

				// the pass is abandoned once 13 rotamers in a row are rejected
				int limit = 1;
				while (true) {
					boolean on = true;
					check:
					{
						if (!this.pieces[i].isFeasible(cur, freeVertices)) {
							on = false;
						}
						else if (this.pieces[i].owner != null) {
							// The required direction is the owner's flag, or its mark when
							// config.flag is 1. When the owner has three vertices, this is
							// redirected to the grand-owner or to the opposite direction.
							int constrain = this.pieces[i].owner.flag;
							if (this.pieces[i].config.flag == 1)
							{
								constrain = this.pieces[i].owner.mark;
							}
							if (this.pieces[i].owner.vertexCount == 3)
							{
								// An owner that is its own first member passes the constraint on
								// to its own owner. A rank 1 owner that is its own second member
								// reverses its direction, unless this piece is its partner.
								if (this.pieces[i].owner.members[0] == this.pieces[i].owner) {
									constrain = this.pieces[i].owner.owner.flag;
									if (this.pieces[i].config.flag == 1)
										constrain = this.pieces[i].owner.owner.mark;
								}
								else if ((this.pieces[i].owner.rank == 1) &&
										(this.pieces[i].owner.members[1] == this.pieces[i].owner) &&
										(this.pieces[i].owner.partner != this.pieces[i])) {
									constrain = RotamerState.opposite(this.pieces[i].owner.flag);
									if (this.pieces[i].config.flag == 1) {
										constrain = RotamerState.opposite(this.pieces[i].owner.mark);
									}
								}
							}
							if (this.pieces[i].vertexCount == 0)
							{
								if (this.pieces[i].rank == 1)
								{
									// A rank 1 piece with no vertices accepts any direction within
									// 65 degrees of the constraint, while other zero-vertex pieces
									// need the exact index.
									if (this.pieces[i].angleAt(this.pieces[i].position, this.pieces[i].neighborAt(constrain, this.pieces[i].position), this.pieces[i].neighborAt(cur, this.pieces[i].position)) > 65.0D)
									{
										on = false;
										break check;
									}
								}
								else if (cur != constrain)
								{
									on = false;
									break check;
								}
							}
							if ((this.pieces[i].vertexCount == 2) && (this.pieces[i].rank == 0) && (this.pieces[i].angleAt(this.pieces[i].position, this.pieces[i].neighborAt(constrain, this.pieces[i].position), this.pieces[i].neighborAt(cur, this.pieces[i].position)) > 65.0D))
								on = false;
						}
					}
					// A rejection steps to the next index with wrap-around, so with range 12, cur
					// 11 moves to 0. limit counts tries, so the 13th rejection makes it 14 and
					// ends the loop.
					if (!on) {
						cur++;
						cur %= this.config.range;
						limit++; if (limit != 14) {
							continue;
						}
					}
					break;
				}
				// An accepted index fixes the piece's flag and adds its partners to the free list
				// before a new random start is drawn. On failure, the rest of the pass is skipped.
				if (limit != 14) {
					this.pieces[i].flag = cur;
					freeVertices = this.pieces[i].collectPartners(freeVertices, 0);

					cur = (int)Math.round(Math.random() * this.config.range);
					i++;
				}
				else {
					break;
				}
			}
			updateNeighbours(-1);
			pending = 0;
			// pending counts the pieces that have any arm pulled fewer than two times, and the
			// break counts each piece at most once.
			for (i = 0; i < this.config.pieceCount; i++) {
				this.pieces[i].recordValue(1);
				for (int arm = 0; arm < this.config.range; arm++) {
					if (this.pieces[i].recorder.pullCounts[arm] >= 2) {
						continue;
					}
					pending++;
					break;
				}

			}

			// When enabled is 1 and the first piece has three vertices, up to five lagging pieces
			// still end the loop, since pending must stay above zero to continue.
			if ((this.config.enabled == 1) &&
					(this.pieces[0].vertexCount == 3)) {
				pending -= 5;
			}
			// Running out of budget forces pending to 0, ending the loop after 5000 passes.
			budget--; if (budget == 0)
				pending = 0;
		}
	}
}
