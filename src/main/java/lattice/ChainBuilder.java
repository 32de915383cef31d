/*
 * Turns a dot-bracket pairing string and its base sequence into an array of RotamerState nodes,
 * one or more per stem or loop, linked into a tree by owner and partner references. buildStructure
 * repeatedly finds a bracket pair that encloses only unpaired positions, records that loop and the
 * run of stacked pairs around it, and marks those positions as used until none are left.
 * findContacts then joins neighbouring elements of different kinds and counts array slots in
 * _nb_links, allocateElements expands elements into those slots, and assignLinks wires owner and
 * partner references between slots. With a structure file path, readAtoms and writeOutput place
 * nodes at averaged residue coordinates; with an empty path, nodes get valences, may be re-rooted
 * at the most connected node, and are laid out by placeElements. loadCoordinates, setCoordinates
 * and initializeElements all read _nodes, so buildStructure must run first.
 */
package lattice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point3d;

public final class ChainBuilder {

	/**
	 * Slot array filled by allocateElements and possibly reordered by rotateToLargest; it stays
	 * null until buildStructure runs.
	 */
	private RotamerState[] _nodes;
	/**
	 * Indexed by the same 0-based positions as the pairing string; only A, C, G and U are counted
	 * by base, other letters are still recorded as positions but add to no count.
	 */
	private char[] _sequence;
	/**
	 * Dot-bracket string; its length minus one is treated as the last chain position in the
	 * chain-end checks.
	 */
	private String _paired_bases;
	/**
	 * Slot count for _nodes, summed by findContacts and consumed by allocateElements; a mismatch
	 * with the slots allocateElements actually fills shows up there as an index error.
	 */
	private int _nb_links;
	/**
	 * Working copy of the pairing string in which every position already given to an element is
	 * replaced by 'a'.
	 */
	private String _paired_bases_calc;
	private String _structure_path;
	/**
	 * Text built by writeOutput: a count line, then one line per written node made of a name and
	 * 1-based residue numbers, each field ending in ';'.
	 */
	private String _output;
	/**
	 * Supplies faces (stem block size is 2 * faces), players, quality, enabled, tolerance and size
	 * to the layout steps.
	 */
	private LayoutConfig _vars;

	/**
	 * Copies the upper-cased sequence one char at a time; buildStructure indexes _sequence with
	 * positions of paired_bases, so the sequence must be at least as long as the pairing string.
	 */
	public ChainBuilder(final String name, final String sequence, final String paired_bases, final LayoutConfig player_config) {
		final String uppercase = sequence.toUpperCase();

		_sequence = new char[uppercase.length()];
		for (int i = 0; i < _sequence.length; i++) {
			_sequence[i] = uppercase.charAt(i);
		}

		_paired_bases = paired_bases;
		_vars = player_config;
	}

	/**
	 * Runs the whole build on the stored pairing string and returns the same array it keeps in
	 * _nodes. A non-empty path selects the file-driven placement; an empty path selects the
	 * synthetic layout.
	 */
	public final RotamerState[] buildStructure(final String path_to_file) {
		// An empty path leaves any earlier _structure_path in place; readAtoms is then not called.
		if (!path_to_file.equals("")) {
			_structure_path = path_to_file;
		}

		// values and _paired_bases_calc start equal but diverge: used positions become '.' in
		// values and 'a' in the calc copy. In values, a pair whose inside has been fully used now
		// looks like a new "(...)" for pattern p, while the calc copy tells which of those dots
		// are still unassigned.
		String values=this._paired_bases;
		this._paired_bases_calc=this._paired_bases;
		// findContacts only adds to this counter, so it must start at zero for each build.
		this._nb_links=0;

		// Matches '(' then one or more '.' then ')'; the "()" fallback handles a pair with nothing
		// between its brackets, e.g. the inner pair of "(())" at positions 1 and 2.
		final Pattern p = Pattern.compile("\\(\\.+\\)");
		Matcher rotor = p.matcher(this._paired_bases_calc);
		ArrayList conenctions = new ArrayList();

		boolean found_stem = rotor.find();

		if (!found_stem) {
			rotor = Pattern.compile("\\(\\)").matcher(values);
			found_stem = rotor.find();
		}

		// Each pass consumes one loop and the stem closing it, marking the used positions
		int current_level = 0;
		// Example "((.((...)).))": pass one takes loop 5-7 and stem 3,4,8,9, stopping at the '.'
		// at 2; values then reads "((.........))", so pass two takes loop 2,10 and stem 0,1,11,12,
		// after which the calc copy is all 'a' and the loop ends.
		while (found_stem) {
			int loop_A = 0;
			int loop_U = 0;
			int loop_C = 0;
			int loop_G = 0;
			final ArrayList helix_composition_index = new ArrayList();

			// idx is the first position after '('. A match at position 0 comes from a tail pattern
			// over the whole string, so scanning starts at 0 and a leading unpaired position is
			// counted too; e.g. "..aaa" gives idx 1, reset to 0, so positions 0 and 1 are
			// collected.
			int idx = rotor.start() + 1;

			if (idx == 1) {
				idx = 0;
			}

			final int endIdx = rotor.end();

			for (int i = idx; i < endIdx; i++) {
				// Only positions still '.' in the calc copy count; positions already used are also
				// '.' in values but are 'a' here and are skipped.
				if (this._paired_bases_calc.charAt(i) == '.') {

					switch (this._sequence[i]) {
					case 'A':
						loop_A++;
						break;
					case 'C':
						loop_C++;
						break;
					case 'G':
						loop_G++;
						break;
					case 'U':
						loop_U++;
						break;
					}

					helix_composition_index.add(Integer.valueOf(i));
					// Both working strings are rebuilt for each position so they stay in step with
					// each other.
					char[] paired_chars = this._paired_bases_calc.toCharArray();
					char[] calc_chars = values.toCharArray();

					calc_chars[i] = '.';
					paired_chars[i] = 'a';

					this._paired_bases_calc = new String(paired_chars);
					values = new String(calc_chars);
				}
			}

			final int totalA = loop_A + loop_C + loop_G + loop_U;

			// A match with no unassigned dot inside, such as "()", adds no loop element; the final
			// argument is 1 for loop elements and 0 for stem elements.
			if (loop_A + loop_C + loop_G + loop_U > 0) {
				conenctions.add(new RotamerState(helix_composition_index, loop_A, loop_C,
				                                loop_G, loop_U, totalA, current_level, 1));
			}

			// Each pass uses two consecutive level values, the even one for its loop and the odd
			// one for its stem, even when one of them is not added.
			current_level++;
			int correctStart;
			int correctEnd;

			// Both branches leave correctStart at rotor.start(), the '(' of the match or position
			// 0 for a tail match, and correctEnd at the last matched character.
			if (rotor.start() == 0) {
				correctStart = idx;
				correctEnd = endIdx - 1;
			} else {
				correctStart = idx - 1;
				correctEnd = endIdx - 1;
			}

			int cA = 0;
			int cU = 0;
			int cC = 0;
			int cG = 0;

			final ArrayList stack_connections = new ArrayList();

			// Grows the stem outward while both sides are still unused brackets in the calc copy.
			// An unpaired base or bulge on either side stops it, so the outer part of an
			// interrupted stem becomes its own element in a later pass. For a tail match the start
			// character is '.' or 'a', so no stem is recorded.
			while ((this._paired_bases_calc.charAt(correctStart) == '(') && (this._paired_bases_calc.charAt(correctEnd) == ')')) {
				switch (this._sequence[correctStart]) {
				case 'A':
					cA++;
					break;
				case 'C':
					cC++;
					break;
				case 'G':
					cG++;
					break;
				case 'U':
					cU++;
					break;
				}

				stack_connections.add(Integer.valueOf(correctStart));

				switch (this._sequence[correctEnd]) {
				case 'A':
					cA++;
					break;
				case 'C':
					cC++;
					break;
				case 'G':
					cG++;
					break;
				case 'U':
					cU++;
					break;
				}

				stack_connections.add(Integer.valueOf(correctEnd));

				char[] paired_chars = this._paired_bases_calc.toCharArray();
				char[] calc_chars = values.toCharArray();

				paired_chars[correctStart] = 'a';
				paired_chars[correctEnd] = 'a';
				this._paired_bases_calc = new String(paired_chars);

				calc_chars[correctStart] = '.';
				calc_chars[correctEnd] = '.';
				values = new String(calc_chars);

				correctStart--;
				correctEnd++;
				// Stops before correctStart or correctEnd leaves the string.
				if ((correctEnd == this._paired_bases_calc.length()) || (correctStart < 0)) {
					break;
				}

			}

			final int totalB = cA + cC + cG + cU;
			if (cA + cC + cG + cU > 0) {
				conenctions.add(new RotamerState(stack_connections, cA, cC,
				                                cG, cU, totalB, current_level, 0));
			}

			// A new hairpin-like pair is looked for in values first; the patterns after it run on
			// the calc copy and match only when no brackets are left unused there.
			current_level++;
			rotor = p.matcher(values);
			found_stem = rotor.find();
			if (!found_stem) {
				rotor = Pattern.compile("\\(\\)").matcher(values);
				found_stem = rotor.find();
			}

			// Each tail pattern starts at position 0, so the next pass collects every remaining
			// '.' of the calc copy, including dots between used runs, into a single loop element.
			if (!found_stem) {
				rotor = Pattern.compile("^\\.+a+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
			}

			if (!found_stem) {
				rotor = Pattern.compile("^a\\.+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
			}

			if (!found_stem) {
				rotor = Pattern.compile("^\\.+(a+\\.*)+\\.+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
			}

			if (!found_stem) {
				// Every position is used, so the walk stops without another pass.
				rotor = Pattern.compile("^a+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
				if (found_stem) {
					break;
				}
			}

			if (!found_stem) {
				rotor = Pattern.compile("^(a\\.*)+\\.+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
			}

			if (!found_stem) {
				rotor = Pattern.compile("^\\.+(a\\.*)+$").matcher(this._paired_bases_calc);
				found_stem = rotor.find();
			}
		}

		// findContacts must run first because it sets bonds, vertexCount and _nb_links;
		// allocateElements sizes _nodes from _nb_links, and assignLinks needs the filled slots.
		final ArrayList sorted_conenctions=this.findContacts(conenctions);
		this.allocateElements(this._nb_links, sorted_conenctions);
		this.assignLinks();

		if (!path_to_file.equals("")) {
			// readAtoms fills each node's edges from the file, and writeOutput then reads those
			// edges to set positions, so the two must run in this order.
			this.readAtoms();
			this.writeOutput();
		}
		// Valences and re-rooting are applied only to the synthetic layout, and only when quality
		// is not -1.
		if ((this._vars.quality != -1) && (path_to_file.equals(""))) {
			this.assignGroups(this._vars.quality);

			if (this._vars.enabled == 1) {
				this.rotateToLargest();
			}

		}

		for (int i = 0; i < this._nodes.length; i++) {
			switch (this._nodes[i].vertexCount) {
			case 0:
				if (this._nodes[i].level <= 10) {
					this._nodes[i].spacing = (2.64D * this._nodes[i].level - 2.62D);
				}

				if (this._nodes[i].level > 10) {
					if (this._nodes[i].partner != null) {
						if (this._nodes[i].partner.vertexCount == 0) {
							this._nodes[i].spacing = 23.78D;
						} else {
							this._nodes[i].spacing = (2.64D * (this._nodes[i].level - 10) - 2.62D);
						}

					} else {
						this._nodes[i].spacing = (2.64D * this._nodes[i].level - 2.62D);
					}

				}

				break;
			case 1:
				this._nodes[i].spacing = (1.31D * this._nodes[i].level - 0.79D);
				break;
			case 2:
				this._nodes[i].spacing = (1.31D * this._nodes[i].level - 0.79D);
				break;
			case 3:
				this._nodes[i].spacing = 5.6D;
				break;
			default:
				break;
			}

			this._nodes[i].spacing = 5.6D;
		}

		// bondLength is half of each spacing added together, e.g. 5.6 / 2 + 5.6 / 2 = 5.6; nodes
		// without a partner keep their previous bondLength.
		for (int i = 0; i < this._nodes.length; i++) {
			if (this._nodes[i].partner != null) {
				this._nodes[i].bondLength = (this._nodes[i].spacing / 2.0D + this._nodes[i].partner.spacing / 2.0D);
			}
		}

		// Synthetic positions are built from owner positions starting at slot 0 at the origin.
		if (path_to_file.equals("")) {
			for (int i = 0; i < this._nodes.length; i++) {
				this.placeElements();
			}
		}

		System.out.println("Nbr player : " + this._nodes.length);

		return this._nodes;
	}

	/**
	 * Builds each element's bonds to neighbouring elements of the other kind, using vertexCount (0
	 * for stems) to tell the kinds apart, adds extra bonds around stems that touch other stems
	 * directly, detects one four-way junction, and adds each element's slot count to _nb_links.
	 * Returns the list, with the junction inserted when one is found.
	 */
	private ArrayList findContacts(ArrayList conenctions) {
		final ArrayList possibleLinks = new ArrayList();
		RotamerState junction = null;
		for (RotamerState s : (ArrayList<RotamerState>) conenctions) {
			// alternatives refers to the same list as neighbors, so sorting neighbors anywhere
			// later also reorders alternatives.
			Collections.sort(s.neighbors);
			s.alternatives = s.neighbors;
		}

		for (RotamerState rotor : (ArrayList<RotamerState>) conenctions) {
			final ArrayList bonds = new ArrayList();
			final int[] rings = new int[rotor.alternatives.size()];

			for (int i = 0; i < rings.length; i++) {

				rings[i] = ((Integer) rotor.alternatives.get(i)).intValue();
			}

			for (int stem = 0; stem < rings.length; stem++) {
				RotamerState previous = null;

				// Position 0 has no predecessor to look up.
				if (rings[stem] > 0) {
					previous = findElementAt(rings[stem] - 1, conenctions);
				}

				// A neighbour is bonded only once, and only when it is of the other kind, so two
				// stems meeting directly get no bond here.
				if ((previous != null) && (previous != rotor) && (!bonds.contains(previous))
				    && (previous.vertexCount != rotor.vertexCount)) {
					bonds.add(previous);
				}

				RotamerState next = null;
				// The last position has no successor to look up.
				if (rings[stem] < this._paired_bases_calc.length() - 1) {
					next = findElementAt(rings[stem] + 1, conenctions);
				}

				if (next != null) {
					if ((next != rotor) && (!bonds.contains(next))
							&& (next.vertexCount != rotor.vertexCount)) {
						bonds.add(next);
					}

					// Three elements following each other and leading back to this one close a four-way junction
					if ((junction == null)
							&& (rotor.neighbors.contains(Integer.valueOf(0)))
							&& (next != rotor)
							&& (!bonds.contains(next))
							&& (next.vertexCount == rotor.vertexCount)) {
						// s2 is the same element as next. s3, s4 and s5 are found by stepping past
						// each element's highest position; when the fourth step lands back in
						// rotor, four same-kind elements close a cycle. Only the first cycle is
						// kept, since junction must still be null, and rotor must hold position 0.
						RotamerState s2 = findElementAt(rings[stem] + 1, conenctions);
						RotamerState s3 = findElementAt(((Integer) s2.alternatives.get(s2.alternatives.size() - 1)).intValue() + 1, conenctions);

						if ((s3 != rotor) && (!bonds.contains(s3))
								&& (s3.vertexCount == rotor.vertexCount)) {
							RotamerState s4 = findElementAt(((Integer) s3.alternatives.get(s3.alternatives.size() - 1)).intValue() + 1, conenctions);

							if ((s4 != rotor) && (!bonds.contains(s4))
									&& (s4.vertexCount == rotor.vertexCount)) {
								RotamerState s5 = findElementAt(((Integer) s4.alternatives.get(s4.alternatives.size() - 1)).intValue() + 1, conenctions);

								if (s5 == rotor) {
									// Eight positions: rotor's position, the lowest and highest of
									// s2, s3 and s4, and the position just after s4, where s4
									// meets rotor again.
									ArrayList junctionPositions = new ArrayList();

									junctionPositions.add(Integer.valueOf(rings[stem]));
									junctionPositions.add((Integer) s2.neighbors.get(0));
									junctionPositions.add((Integer) s2.neighbors.get(s2.neighbors.size() - 1));
									junctionPositions.add((Integer) s3.neighbors.get(0));
									junctionPositions.add((Integer) s3.neighbors.get(s3.neighbors.size() - 1));
									junctionPositions.add((Integer) s4.neighbors.get(0));
									junctionPositions.add((Integer) s4.neighbors.get(s4.neighbors.size() - 1));
									junctionPositions.add(Integer.valueOf(((Integer) s4.alternatives.get(s4.alternatives.size() - 1)).intValue() + 1));

									junction = new RotamerState(junctionPositions,0, 0, 0, 0, 0, rotor.index, 1);
									// The junction bonds to all four elements. s2, s3 and s4
									// receive it in their own bonds so the merge near the end of
									// this loop picks it up when they are processed; rotor gets it
									// through its local bonds list.
									junction.bonds = new ArrayList();
									junction.bonds.add(rotor);
									junction.bonds.add(s2);
									junction.bonds.add(s3);
									junction.bonds.add(s4);
									bonds.add(junction);

									if (s2.bonds == null) {
										s2.bonds = new ArrayList();
									}

									s2.bonds.add(junction);

									if (s3.bonds == null) {
										s3.bonds = new ArrayList();
									}

									s3.bonds.add(junction);

									if (s4.bonds == null) {
										s4.bonds = new ArrayList();
									}

									s4.bonds.add(junction);
								}
							}
						}
					}
				}

				RotamerState following;
				// Applies to a stem when the current position is its lowest, and the elements just
				// before that position and just after its highest position are both stems, so
				// there is no loop on either side.
				if ((rings[stem] == ((Integer) rotor.alternatives.get(0)).intValue())
						&& ((following = findElementAt(((Integer) rotor.alternatives.get(rotor.alternatives.size() - 1)).intValue() + 1, conenctions)) != null)
						&& (previous != null) && (previous.vertexCount == following.vertexCount)
						&& (previous.vertexCount == rotor.vertexCount) && (rotor.vertexCount == 0)
						&& (previous != following) && (previous != rotor) && (rotor != following)) {
					// outer is the element just before previous's lowest position; if it is a
					// loop, rotor is added to its bonds so rotor is tied to that loop as well.
					RotamerState outer = findElementAt(((Integer) previous.neighbors.get(0)).intValue() - 1, conenctions);

					if (outer.vertexCount != rotor.vertexCount) {
						if (outer.bonds == null) {
							outer.bonds = new ArrayList();
						}

						if ((outer.vertexCount != rotor.vertexCount)
								&& (!outer.bonds.contains(rotor))) {
							outer.bonds.add(rotor);
							bonds.add(outer);
						}

					} else {
						// When the element before previous is also a stem, the element before
						// previous's highest position is tried instead.
						RotamerState outerEnd = findElementAt(((Integer) previous.neighbors.get(previous.neighbors.size() - 1)).intValue() - 1, conenctions);

						if (outerEnd.vertexCount != rotor.vertexCount) {
							if (outerEnd.bonds == null) {
								outerEnd.bonds = new ArrayList();
							}

							if ((outerEnd.vertexCount != rotor.vertexCount)
									&& (!outerEnd.bonds.contains(rotor))) {
								outerEnd.bonds.add(rotor);
								bonds.add(outerEnd);
							}

						}

					}

				}

				// For a stem with sorted positions, index size/2 - 1 is the last position of its
				// 5' strand and size/2 the first of its 3' strand. For [3,4,8,9] that gives 4 and
				// 8, so innerRight is the element at 5 and innerLeft the element at 7, the
				// elements just inside the innermost pair.
				if ((rotor.alternatives.size() > 1)
						&& ((rings[stem] == ((Integer) rotor.alternatives.get(rotor.alternatives.size() / 2 - 1)).intValue()))) {
					RotamerState innerLeft = findElementAt(((Integer) rotor.alternatives.get(rotor.alternatives.size() / 2)).intValue() - 1, conenctions);
					RotamerState innerRight = findElementAt(((Integer) rotor.alternatives.get(rotor.alternatives.size() / 2 - 1)).intValue() + 1, conenctions);

					if ((innerRight != null) && (innerLeft != null) && (innerLeft.vertexCount == innerRight.vertexCount)
							&& (innerLeft.vertexCount == rotor.vertexCount)
							&& (rotor.vertexCount == 0) && (innerLeft != innerRight) && (innerLeft != rotor)
							&& (rotor != innerRight)) {
						RotamerState outer = findElementAt(((Integer) innerLeft.neighbors.get(0)).intValue() - 1, conenctions);
						// secondSet is true when outer had no bonds list yet; its own pass later
						// merges rotor and counts it, so no recount is done now.
						boolean secondSet = false;

						if (outer.vertexCount != rotor.vertexCount) {
							if (outer.bonds == null) {
								outer.bonds = new ArrayList();
								secondSet = true;
							}

							if ((outer.vertexCount != rotor.vertexCount) && (!outer.bonds.contains(rotor))) {
								outer.bonds.add(rotor);
								bonds.add(outer);

								// outer has already been counted, so its old slot contribution is
								// removed and the new one added. Example: two bonds counted as 1
								// slot; with rotor added there are three, so -1 then +3 -1 leaves
								// a contribution of 2.
								if (!secondSet) {
									outer.bonds = this.sortElements(outer.bonds, conenctions);

									if (outer.vertexCount == 3) {
										this._nb_links -= 2;
									}

									if (outer.vertexCount == 2) {
										this._nb_links -= 1;
									}

									outer.vertexCount = outer.bonds.size();
									this._nb_links += outer.vertexCount;

									if (outer.vertexCount == 3) {
										this._nb_links -= 1;
									}

									if (outer.vertexCount == 2) {
										this._nb_links -= 1;
									}

								}

							}

						} else {
							RotamerState outerEnd = findElementAt(((Integer) innerLeft.neighbors.get(innerLeft.neighbors.size() - 1)).intValue() - 1, conenctions);

							if (outerEnd.vertexCount != rotor.vertexCount) {
								if (outerEnd.bonds == null) {
									outerEnd.bonds = new ArrayList();
									secondSet = true;
								}

								if ((outerEnd.vertexCount != rotor.vertexCount)
										&& (!outerEnd.bonds.contains(rotor))) {
									outerEnd.bonds.add(rotor);
									bonds.add(outerEnd);

									if (!secondSet) {
										outerEnd.bonds = this.sortElements(outerEnd.bonds, conenctions);

										if (outerEnd.vertexCount == 3) {
											this._nb_links -= 2;
										}

										if (outerEnd.vertexCount == 2) {
											this._nb_links -= 1;
										}

										outerEnd.vertexCount = outerEnd.bonds.size();
										this._nb_links += outerEnd.vertexCount;

										if (outerEnd.vertexCount == 3) {
											this._nb_links -= 1;
										}

										if (outerEnd.vertexCount == 2) {
											this._nb_links -= 1;
										}

									}

								}

							}

						}

					}

				}

			}

			// Bonds that other elements attached to this one earlier are merged into the local
			// list before sorting.
			if (rotor.bonds != null) {
				for (RotamerState tf : (ArrayList<RotamerState>) rotor.bonds) {
					bonds.add(tf);
				}

			}

			rotor.bonds = this.sortElements(bonds, conenctions);

			// For a loop, slots follow the bond count: 1 bond gives 1, 2 give 1, 3 give 2, and 4
			// or more give one each. A loop with more than one bond that touches the first or last
			// chain position gets one more slot and one more vertexCount; e.g. 2 bonds at position
			// 0 become vertexCount 3 and add 2 slots.
			if (rotor.vertexCount != 0) {
				rotor.vertexCount = bonds.size();
				this._nb_links += rotor.vertexCount;
				if (rotor.vertexCount == 3) {
					this._nb_links -= 1;
				}

				if (rotor.vertexCount == 2) {
					this._nb_links -= 1;
				}

				if ((rotor.vertexCount > 1)
						&& (((((Integer) rotor.neighbors.get(0)).intValue() == 0) ||
								((Integer) rotor.neighbors.get(rotor.neighbors.size() - 1))
								.intValue() == this._paired_bases.length() - 1))) {
					this._nb_links += 1;
					rotor.vertexCount += 1;
				}

			} else if (rotor.vertexCount == 0) {
				// A stem takes level / (2 * faces) + 1 slots; level 13 with faces 3 gives 13 / 6 =
				// 2, so 3 slots.
				final int nb_blocks = rotor.level / (2 * _vars.faces);
				this._nb_links += nb_blocks + 1;
			}

			rotor.bonds = this.sortElements(bonds, conenctions);
		}

		// The junction takes four slots and is placed just before the element whose index matches
		// its own.
		if (junction != null) {
			junction.vertexCount = 4;
			this._nb_links += 4;
			conenctions = insertElement(conenctions, junction);
		}

		// Needs final bonds and vertexCount values, so it runs after every element has been
		// processed.
		this.computeDistances(conenctions);
		return conenctions;
	}

	/**
	 * Returns a new list with sg placed before each element whose index equals sg.index; if no
	 * index matches, sg is not added at all.
	 */
	private static ArrayList insertElement(final ArrayList conenctions, final RotamerState sg) {
		final ArrayList cc = new ArrayList();
		for (RotamerState temp : (ArrayList<RotamerState>) conenctions) {
			if (temp.index == sg.index) {
				cc.add(sg);
			}

			cc.add(temp);
		}

		return cc;
	}

	/**
	 * Returns the same number of elements, ordered by lowest position. Each is looked up again
	 * with findElementAt, so the result holds entries from conenctions, which can differ from the
	 * objects passed in bonds.
	 */
	private ArrayList sortElements(final ArrayList bonds, final ArrayList conenctions) {
		final ArrayList toReturn = new ArrayList();
		final ArrayList firstIndices = new ArrayList();
		final int size = bonds.size();

		for (RotamerState stgEl : (ArrayList<RotamerState>) bonds) {
			Collections.sort(stgEl.neighbors);
			firstIndices.add((Integer) stgEl.neighbors.get(0));
		}

		Collections.sort(firstIndices);

		for (int i = 0; i < size; i++) {
			toReturn.add(findElementAt(((Integer) firstIndices.get(i)).intValue(), conenctions));
		}

		return toReturn;
	}

	/**
	 * Pairs the i-th entry from the front with the i-th from the back; [1,2,3,8,9,10] gives
	 * [1,10,2,9,3,8], so each stem pair comes out adjacent. An odd middle entry is dropped.
	 */
	private static ArrayList interleaveIndices(final ArrayList indices) {
		final ArrayList interleaved = new ArrayList();

		for (int i = 0; i < indices.size() / 2; i++) {
			interleaved.add((Integer)indices.get(i));
			interleaved.add((Integer)indices.get(indices.size() - 1 - i));
		}

		return interleaved;
	}

	/**
	 * For each element with more than one bond, walks its bonds in order and records in path the
	 * count of positions strictly between consecutive ones, the last gap closing back to bonds[0];
	 * it then derives rank from those gaps. Example: stem [1,2,3,20,21,22] with children
	 * [6,7,10,11] and [14,15,17,18] gives path [2,2,1] and rank 2.
	 */
	private void computeDistances(final ArrayList conenctions) {
		for (RotamerState element : (ArrayList<RotamerState>) conenctions) {
			if (element.vertexCount > 1) {
				final int[] distances = new int[element.vertexCount];
				RotamerState first = (RotamerState) element.bonds.get(0);
				RotamerState second;
				// Stands for the chain ends, holding position 0 and one past the element's last
				// position; it is used when vertexCount is larger than the bond count because of
				// the chain-end extra.
				final RotamerState virtualLinker = new RotamerState(-1);
				virtualLinker.neighbors = new ArrayList();
				virtualLinker.neighbors.add(Integer.valueOf(0));
				virtualLinker.neighbors.add(Integer.valueOf(((Integer) element.neighbors.get(element.neighbors.size() - 1))
						.intValue() + 1));

				if (element.bonds.size() == element.vertexCount) {
					second = (RotamerState) element.bonds.get(1);
				} else {
					second = virtualLinker;
				}

				ArrayList bondNeighbors1 = interleaveIndices(first.neighbors);
				ArrayList bondNeighbors2 = interleaveIndices(second.neighbors);

				int it1 = 1;
				// Index size - 2 of the interleaved first bond is the innermost 5'-strand position
				// of a stem, e.g. 3 in [1,22,2,21,3,20].
				int i1 = bondNeighbors1.size() - 2;
				int i2 = 0;
				for (int j = 0; j < element.vertexCount; j++) {
					int distance;

					// The absolute difference minus one counts the positions strictly between; 3
					// and 6 give 2.
					if (((Integer)bondNeighbors1.get(i1)).intValue() > ((Integer)bondNeighbors2.get(i2)).intValue()) {
						distance = ((Integer)bondNeighbors1.get(i1)).intValue() - ((Integer)bondNeighbors2.get(i2)).intValue() - 1;
					} else {
						distance = ((Integer)bondNeighbors2.get(i2)).intValue() - ((Integer)bondNeighbors1.get(i1)).intValue() - 1;
					}

					distances[j] = distance;

					bondNeighbors1 = interleaveIndices(second.neighbors);
					i1 = 1;

					// After the last bond, or on the final gap, the walk compares against bonds[0]
					// at its last interleaved index, the innermost 3'-strand position (20 in the
					// example).
					if ((it1 == element.bonds.size() - 1)
							|| (j >= element.vertexCount - 2)) {
						second = (RotamerState) element.bonds.get(0);
						bondNeighbors2 = interleaveIndices(second.neighbors);
						i2 = bondNeighbors2.size() - 1;
					} else {
						it1++;
						second = (RotamerState) element.bonds.get(it1);
						bondNeighbors2 = interleaveIndices(second.neighbors);
						i2 = 0;
					}
				}

				element.path = distances;

				// A two-way element gets rank 0 when its shorter gap is below players, otherwise
				// 1.
				if (element.path.length == 2) {
					final int min = Math.min(element.path[0], element.path[1]);

					if (min < this._vars.players) {
						element.rank = 0;
					} else {
						element.rank = 1;
					}
				} else if (element.path.length == 3) {
					final int min = Math.min(Math.min(element.path[0], element.path[1]), element.path[2]);

					if (element.path[0] == min) {
						element.rank = 0;
					} else if (element.path[1] == min) {
						element.rank = 1;
					} else if (element.path[2] == min) {
						element.rank = 2;
					}
				}
			}
		}

	}

	/**
	 * Fills slots by walking conenctions from its end, so the element found last in buildStructure
	 * takes slot 0. A stem spans level / (2 * faces) + 1 slots, its copies ranked 1; a three-way
	 * loop spans two; a loop with four or more bonds spans vertexCount slots sharing one members
	 * array.
	 */
	private void allocateElements(final int nbElements, final ArrayList conenctions) {
		this._nodes = new RotamerState[nbElements];

		int i = conenctions.size() - 1;

		for (int j = 0; j < this._nodes.length; j++) {
			RotamerState el = (RotamerState) conenctions.get(i);

			i--;

			final int blockSize = 2 * _vars.faces;

			if (el.vertexCount == 1) {
				this._nodes[j] = el;
				this._nodes[j].index = j;
			} else {
				if (el.vertexCount == 0) {
					this._nodes[j] = el;
					this._nodes[j].index = j;
					this._nodes[j].rank = 0;

					// Example: level 13 and faces 3 give 13 / 6 = 2, so slots j+1 and j+2 hold
					// copies and j then skips past them.
					for (int k = 1; k < this._nodes[j].level / blockSize + 1; k++) {
						this._nodes[j + k] = new RotamerState(j + k);
						this._nodes[j + k].copyFrom(this._nodes[j]);
						this._nodes[j + k].rank = 1;
					}

					j += this._nodes[j].level / blockSize;
				} else if (el.vertexCount == 2) {
					this._nodes[j] = el;
					this._nodes[j].index = j;
				} else if (el.vertexCount == 3) {
					this._nodes[j] = el;
					this._nodes[j].index = j;
					this._nodes[(j + 1)] = new RotamerState(j + 1);
					this._nodes[(j + 1)].copyFrom(this._nodes[j]);

					// The group array has room for three, but only the two slots of the three-way
					// loop are stored in it.
					final RotamerState[] grp = new RotamerState[3];
					grp[0] = this._nodes[j];
					grp[1] = this._nodes[(j + 1)];

					this._nodes[(j + 1)].setMembers(grp);
					this._nodes[j].setMembers(grp);
					j++;
				} else if (el.vertexCount >= 4) {
					this._nodes[j] = el;
					this._nodes[j].index = j;

					for (int k = 1; k < el.vertexCount; k++) {
						this._nodes[(j + k)] = new RotamerState(j + k);
						this._nodes[(j + k)].copyFrom(this._nodes[j]);
					}

					final RotamerState[] grp = new RotamerState[el.vertexCount];
					for (int k = 0; k < el.vertexCount; k++) {
						grp[k] = this._nodes[(j + k)];
					}

					for (int k = 0; k < el.vertexCount; k++) {
						this._nodes[(j + k)].setMembers(grp);
					}

					j += el.vertexCount - 1;
				}
			}
		}
	}

	/**
	 * Links slots into a tree: owner points toward the parent and partner toward the child. When a
	 * loop hangs below a stem that spans several blocks, it links to the stem's last block (the
	 * stem's slot plus its block count); a child stem is reached through its first block, the
	 * element in bonds.
	 */
	private void assignLinks() {
		for (int i = 0; i < this._nodes.length; i++) {
			if (this._nodes[i].vertexCount == 0) {
				// Consecutive blocks of one stem form a chain, each block owning the next; i then
				// skips the copies. A single-block stem gets no links here.
				final int nb_blocks = this._nodes[i].level / (2 * _vars.faces);
				if (nb_blocks > 0) {
					for (int k = 0; k < nb_blocks; k++) {
						this._nodes[(i + k)].partner = this._nodes[(i + k + 1)];
						this._nodes[(i + k + 1)].owner = this._nodes[(i + k)];
					}
					i += nb_blocks;
				}
			}
			else if (this._nodes[i].vertexCount == 1) {
				// A one-bond loop in slot 0 becomes the root and points down to its only bond.
				if (i == 0) {
					this._nodes[i].partner = (RotamerState) this._nodes[i].bonds.get(0);
					((RotamerState) this._nodes[i].bonds.get(0)).owner = this._nodes[i];
				} else if ((((RotamerState) this._nodes[i].bonds.get(0)).vertexCount == 0) &&
						(((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces) <= 0)) {
					this._nodes[i].owner = (RotamerState) this._nodes[i].bonds.get(0);
					((RotamerState) this._nodes[i].bonds.get(0)).partner = this._nodes[i];
				} else {
					final int idx1 = indexOf(this._nodes, (RotamerState) this._nodes[i].bonds.get(0)) + ((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces);
					this._nodes[i].owner = this._nodes[idx1];
					this._nodes[idx1].partner = this._nodes[i];
				}
			} else if (this._nodes[i].vertexCount == 2) {
				if ((((RotamerState) this._nodes[i].bonds.get(0)).vertexCount == 0) &&
						(((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces) <= 0)) {
					this._nodes[i].owner = (RotamerState) this._nodes[i].bonds.get(0);
					((RotamerState) this._nodes[i].bonds.get(0)).partner = this._nodes[i];
				} else {
					final int idx1 = indexOf(this._nodes, (RotamerState) this._nodes[i].bonds.get(0)) + ((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces);
					this._nodes[i].owner = this._nodes[idx1];
					this._nodes[idx1].partner = this._nodes[i];
				}
				this._nodes[i].partner = (RotamerState) this._nodes[i].bonds.get(1);
				((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[i];
			} else if (this._nodes[i].vertexCount == 3) {
				RotamerState partner;
				// A three-way loop at a chain end has no owner: its first slot leads to its
				// second, which parents bonds[0] and bonds[1].
				if (((Integer) this._nodes[i].neighbors.get(0)).intValue() == 0 ||
						((Integer) this._nodes[i].neighbors.get(this._nodes[i].neighbors.size() - 1)).intValue() == this._paired_bases.length() - 1) {
					this._nodes[i].owner = null;
					this._nodes[i].partner = this._nodes[i + 1];
					this._nodes[i + 1].owner = this._nodes[i];
					this._nodes[i + 1].partner = (RotamerState) this._nodes[i].bonds.get(0);
					((RotamerState) this._nodes[i].bonds.get(0)).owner = this._nodes[i + 1];
					((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[i + 1];
				} else {
					if ((((RotamerState) this._nodes[i].bonds.get(0)).vertexCount == 0) &&
							(((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces) <= 0)) {
						partner = (RotamerState) this._nodes[i].bonds.get(0);
					} else {
						// get the actual one
						final int idx1 = indexOf(this._nodes, (RotamerState) this._nodes[i].bonds.get(0)) + ((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces);
						partner = this._nodes[idx1];
					}

					// rank, set from the gaps in computeDistances, decides which child bond hangs
					// from the first slot and which from the second.
					if (this._nodes[i].rank == 0) {
						partner.partner = this._nodes[i];
						this._nodes[i].owner = partner;
						this._nodes[i].partner = this._nodes[(i + 1)];
						((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[i];
						this._nodes[(i + 1)].owner = this._nodes[i];
						this._nodes[(i + 1)].partner = (RotamerState) this._nodes[i].bonds.get(2);
						((RotamerState) this._nodes[i].bonds.get(2)).owner = this._nodes[(i + 1)];
					} else if (this._nodes[i].rank == 1) {
						partner.partner = this._nodes[i];
						this._nodes[i].owner = partner;
						this._nodes[i].partner = this._nodes[(i + 1)];
						((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[(i + 1)];
						this._nodes[(i + 1)].owner = this._nodes[i];
						this._nodes[(i + 1)].partner = (RotamerState) this._nodes[i].bonds.get(1);
						((RotamerState) this._nodes[i].bonds.get(2)).owner = this._nodes[(i + 1)];
					} else {
						partner.partner = this._nodes[i];
						this._nodes[i].owner = partner;
						this._nodes[i].partner = this._nodes[(i + 1)];
						((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[(i + 1)];
						this._nodes[(i + 1)].owner = this._nodes[i];
						this._nodes[(i + 1)].partner = (RotamerState) this._nodes[i].bonds.get(1);
						((RotamerState) this._nodes[i].bonds.get(2)).owner = this._nodes[i];
					}
				}
				i++;
			} else if (this._nodes[i].vertexCount == 4) {
				if (((Integer) this._nodes[i].neighbors.get(0)).intValue() == 0) {
					this._nodes[i].owner = null;
				} else {
					if ((((RotamerState) this._nodes[i].bonds.get(0)).vertexCount == 0) &&
							(((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces) <= 0)) {
						this._nodes[i].owner = (RotamerState) this._nodes[i].bonds.get(0);
						((RotamerState) this._nodes[i].bonds.get(0)).partner = this._nodes[i];
					} else {
						// get the actual one
						final int idx1 = indexOf(this._nodes, (RotamerState) this._nodes[i].bonds.get(0)) + ((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces);
						this._nodes[i].owner = this._nodes[idx1];
						this._nodes[idx1].partner = this._nodes[i];
					}
				}
				// Only the group's first slot wires the loop: the second slot shares the first's
				// owner and leads to bonds[3], while the third and fourth take bonds[1] and
				// bonds[2].
				if (this._nodes[i].members[0] == this._nodes[i]) {
					((RotamerState) this._nodes[i].bonds.get(3)).owner = this._nodes[(i + 1)];

					this._nodes[i].partner = this._nodes[i + 2];
					this._nodes[(i + 1)].owner = this._nodes[i].owner;
					this._nodes[(i + 1)].partner = (RotamerState) this._nodes[i].bonds.get(3);

					this._nodes[(i + 2)].owner = this._nodes[i];
					this._nodes[(i + 2)].partner = (RotamerState) this._nodes[i].bonds.get(1);
					((RotamerState) this._nodes[i].bonds.get(1)).owner = this._nodes[(i + 2)];
					this._nodes[(i + 3)].owner = this._nodes[i];
					this._nodes[(i + 3)].partner = (RotamerState) this._nodes[i].bonds.get(2);
					((RotamerState) this._nodes[i].bonds.get(2)).owner = this._nodes[(i + 3)];
					i += this._nodes[i].vertexCount - 1;
				}
			} else if ((this._nodes[i].vertexCount >= 5) && (this._nodes[i].members[0] == this._nodes[i])) {
				int offset = 0;
				RotamerState partner;
				// When the loop holds position 0 there is no parent bond, so offset shifts the
				// indexing and slot k takes bonds[k - 1].
				if (((Integer) this._nodes[i].neighbors.get(0)).intValue() == 0) {
					this._nodes[i].owner = null;
					offset = 1;
				} else {
					if ((((RotamerState) this._nodes[i].bonds.get(0)).vertexCount == 0) &&
							(((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces) <= 0)) {
						partner = (RotamerState) this._nodes[i].bonds.get(0);
						this._nodes[i].owner = partner;
						((RotamerState) this._nodes[i].bonds.get(0)).partner = this._nodes[i];
					} else {
						final int idx1 = indexOf(this._nodes, (RotamerState) this._nodes[i].bonds.get(0)) + ((RotamerState) this._nodes[i].bonds.get(0)).level / (2 * _vars.faces);
						this._nodes[i].owner = this._nodes[idx1];
						this._nodes[idx1].partner = this._nodes[i];
					}
				}
				this._nodes[i].partner = this._nodes[(i + 1)];
				for (int k = 1; k < this._nodes[i].vertexCount; k++) {
					this._nodes[(i + k)].partner = (RotamerState) this._nodes[i].bonds.get(k - offset);
					((RotamerState) this._nodes[i].bonds.get(k - offset)).owner = this._nodes[(i + k)];

					// Each later slot is owned by the neighbouring slot on its shorter-gap side:
					// path [2,5,...] gives slot i+1 the owner i, while a falling gap makes the
					// next slot the owner, wrapping to i at the group's end.
					if (this._nodes[i].path[(k - 1)] <= this._nodes[i].path[k]) {
						this._nodes[(i + k)].owner = this._nodes[(i + k - 1)];
					} else {
						int idx2 = i + k + 1;

						if (i + k + 1 == i + this._nodes[i].vertexCount) {
							idx2 = i;
						}

						this._nodes[(i + k)].owner = this._nodes[idx2];
					}
				}

				i += this._nodes[i].vertexCount - 1;
			}
		}
	}

	/**
	 * Sets rank for stem slots and valence for every slot. The valence rules read _vars.quality
	 * rather than the parameter.
	 */
	private void assignGroups(final int group_valence_mode) {
		for (int i = 0; i < this._nodes.length; i++) {
			if (this._nodes[i].vertexCount == 0) {
				this._nodes[i].rank = 0;
				// With tolerance 0, a stem block owned by another stem block, i.e. a follow-on
				// block, gets rank 1.
				if ((this._nodes[i].owner != null) && (_vars.tolerance == 0) &&
						(this._nodes[i].owner.vertexCount == 0)) {
					this._nodes[i].rank = 1;
				}
			}

			this._nodes[i].valence = 2;

			// The first slot of a three-way loop whose partner is its own second slot gets valence
			// 1.
			if ((this._nodes[i].vertexCount == 3) && (this._nodes[i].partner.vertexCount == 3)) {
				this._nodes[i].valence = 1;
			} else if (this._vars.quality == 1) {
				// With quality 1, stems and two-way loops whose level is below size get valence 1,
				// as do follow-on stem blocks with level from 11 to 14.
				if (this._nodes[i].vertexCount == 0) {
					if (this._nodes[i].level < this._vars.size) {
						this._nodes[i].valence = 1;
					}

					if ((this._nodes[i].owner != null) && (this._nodes[i].level > 10) &&
							(this._nodes[i].owner.vertexCount == 0) &&
							(this._nodes[i].level < 15)) {
						this._nodes[i].valence = 1;
					}
				} else if (this._nodes[i].vertexCount == 2) {
					if (this._nodes[i].level < this._vars.size) {
						this._nodes[i].valence = 1;
					}
				}
			}

		}
	}

	/**
	 * Re-roots the array at the first slot with the largest vertexCount above 1, or keeps slot 0
	 * if none exceeds 1. The new order is that slot, the slots after it in order, then the slots
	 * before it in reverse; type records the new index. Example: five slots with the largest at 2
	 * become [2,3,4,1,0].
	 */
	private void rotateToLargest() {
		int max_connections_ind = 0;
		int max_conenctions_value = 1;

		for (int i = 0; i < this._nodes.length; i++) {
			if (this._nodes[i].vertexCount > max_conenctions_value) {
				max_conenctions_value = this._nodes[i].vertexCount;
				max_connections_ind = i;
			}
		}

		RotamerState[] tmpNodes = new RotamerState[this._nodes.length];

		tmpNodes[0] = this._nodes[max_connections_ind];
		this._nodes[max_connections_ind].type = 0;

		int j = 1;

		RotamerState n = null;
		if (max_connections_ind + j >= this._nodes.length)
			n = null;
		else {
			n = this._nodes[(max_connections_ind + j)];
		}
		while (n != null) {
			tmpNodes[j] = n;
			n.type = j;
			j++;
			if (max_connections_ind + j >= this._nodes.length)
				n = null;
			else {
				n = this._nodes[(max_connections_ind + j)];
			}
		}

		int j2 = max_connections_ind - 1;

		while (j2 >= 0) {
			n = this._nodes[j2];

			// Slots before the new root now hang below it, so their owner and partner are swapped,
			// and each takes its old owner's valence.
			final RotamerState oldOwner = n.owner;
			final RotamerState oldPartner = n.partner;

			n.partner = oldOwner;
			n.owner = oldPartner;

			if (oldOwner != null) {
				n.valence = oldOwner.valence;
			}

			tmpNodes[j] = n;
			this._nodes[j2].type = j;
			j2--;
			j++;
		}

		this._nodes = tmpNodes;
	}

	/**
	 * Reads fixed-column PDB-style records, averages the atom coordinates of each residue into one
	 * Atom numbered 0, 1, 2… in file order regardless of the file's residue numbers, then gives
	 * each node the Atoms at its positions.
	 */
	private void readAtoms() {
		ArrayList residue_atoms = new ArrayList();
		ArrayList residue_centroids = new ArrayList();

		try {
			File file = new File(this._structure_path);
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			try (br) {
				String line;
				// Skips header lines until the first record starting with "ATOM" or "HETA".
				for (line = br.readLine(); (!line.subSequence(0, 4).toString().equals("ATOM")) &&
						(!line.subSequence(0, 4).toString().equals("HETA")); line = br.readLine()) {
				}

				int previous_residue_number = 0;
				while ((line.subSequence(0, 4).toString().equals("ATOM")) ||
						(line.subSequence(0, 4).toString().equals("HETA"))) {
					// Index 19, the right-most column of the residue-name field in the PDB layout,
					// is passed as the Atom's character; the residue number and coordinates are
					// trimmed so their padding does not matter.
					final String chain = line.subSequence(19, 20).toString();
					final String residue_number = line.subSequence(22, 28).toString().trim();
					final String x = line.subSequence(29, 38).toString().trim();
					final String y = line.subSequence(38, 46).toString().trim();
					final String z = line.subSequence(46, 54).toString().trim();
					final Point3d pos = new Point3d(Double.parseDouble(x), Double.parseDouble(y), Double.parseDouble(z));

					residue_centroids.add(pos);
					line = br.readLine();

					// A "TER" or "END" line closes the last residue and stops reading, so only the
					// first chain block is read.
					if ((line.subSequence(0, 3).equals("TER")) || (line.subSequence(0, 3).equals("END"))) {
						final Point3d mean_position = ChainBuilder.centroid(residue_centroids);
						residue_atoms.add(new Atom(chain.charAt(0), previous_residue_number,
								mean_position));
						break;
					} else if (!residue_number.equals(line.subSequence(22, 28).toString().trim())) {
						final Point3d mean_position = ChainBuilder.centroid(residue_centroids);
						residue_atoms.add(new Atom(chain.charAt(0), previous_residue_number,
								mean_position));
						previous_residue_number++;
						residue_centroids = new ArrayList();
					}
				}
			} catch (IOException e) {
				System.out.println("Error : " + e.getMessage());
				throw new UncheckedIOException(e);
			}
		} catch (FileNotFoundException e) {
			System.out.println("File  " + this._structure_path + " is not found");
			throw new UncheckedIOException(e);
		}

		for (int i_tmp = 0; i_tmp < this._nodes.length; i_tmp++) {
			this._nodes[i_tmp].edges = new ArrayList();
			for (final Integer integer : (ArrayList<Integer>) this._nodes[i_tmp].neighbors) {
				int i = integer.intValue();
				// Positions beyond the residues read are skipped; a node holding an Atom marked
				// 'X' gets scale 0.
				if (i < residue_atoms.size()){
					this._nodes[i_tmp].edges.add((Atom)residue_atoms.get(i));
					if (((Atom) residue_atoms.get(i)).symbol == 'X') {
						this._nodes[i_tmp].scale = 0;
					}
				}
			}
		}
	}

	/**
	 * Arithmetic mean of the points; an empty list gives NaN in each coordinate, since 0.0 / 0 is
	 * NaN.
	 */
	private static Point3d centroid(final ArrayList atoms) {
		double mean_x = 0.0D;
		double mean_y = 0.0D;
		double mean_z = 0.0D;

		for (int i = 0; i < atoms.size(); i++) {
			mean_x += ((Point3d)atoms.get(i)).x;
			mean_y += ((Point3d)atoms.get(i)).y;
			mean_z += ((Point3d)atoms.get(i)).z;
		}

		mean_x /= atoms.size();
		mean_y /= atoms.size();
		mean_z /= atoms.size();

		return new Point3d(mean_x, mean_y, mean_z);
	}

	/**
	 * Same mean as centroid, taken over the Atoms' positions.
	 */
	private static Point3d residueCentroid(final ArrayList surrounding_residues) {
		ArrayList locations = new ArrayList();
		final Iterator it = surrounding_residues.iterator();

		while (it.hasNext()) {
			Atom tmp = (Atom) it.next();
			locations.add(tmp.position);
		}

		double mean_x = 0.0D;
		double mean_y = 0.0D;
		double mean_z = 0.0D;

		for (int i = 0; i < locations.size(); i++) {
			mean_x += ((Point3d)locations.get(i)).x;
			mean_y += ((Point3d)locations.get(i)).y;
			mean_z += ((Point3d)locations.get(i)).z;
		}

		mean_x /= locations.size();
		mean_y /= locations.size();
		mean_z /= locations.size();

		return new Point3d(mean_x, mean_y, mean_z);
	}

	/**
	 * Sets each slot's position from the residue Atoms it covers and appends a line naming the
	 * slot and its 1-based residue numbers. Slots of loops with four or more bonds get positions
	 * but no line.
	 */
	private void writeOutput() {
		this._output = "";

		this._output = (this._output + this._nodes.length + ";\n");

		for (int i = 0; i < this._nodes.length; i++) {
			if (this._nodes[i].vertexCount == 0) {
				final int nb_blocks = this._nodes[i].level / (2 * _vars.faces);
				if (nb_blocks <= 0) {
					this._nodes[i].setPosition(residueCentroid(this._nodes[i].edges));
					String name_for_unit = "";
					if (this._nodes[i].vertexCount == 0) {
						name_for_unit = name_for_unit + "H";
					} else {
						name_for_unit = name_for_unit + "J";
					}
					name_for_unit = name_for_unit + this._nodes[i].index;

					this._output = (this._output + name_for_unit + ";");

					for (final Atom atom : (ArrayList<Atom>) this._nodes[i].edges) {
						this._output = (this._output + (atom.number + 1) + ";");
					}

					this._output = (this._output + "\n");
				} else {
					// A multi-block stem is split from its outer end inward: each block but the
					// last takes faces - 1 pairs, matching edges k and size - 1 - k. Example: 12
					// edges, faces 3, three blocks take 0,11,1,10, then 2,9,3,8, then the middle 4
					// to 7.
					ArrayList setAtoms = new ArrayList();
					ArrayList setAtoms_int = new ArrayList();
					int lastIdx = 0;
					int firstIdx = this._nodes[i].edges.size() - 1;
					final int blockCount = this._nodes[i].level / (2 * _vars.faces) + 1;

					for (int h = 0; h < blockCount - 1; h++) {
						int k = lastIdx;
						for (k = lastIdx; k < lastIdx + _vars.faces - 1; k++) {
							setAtoms.add((Atom)this._nodes[i].edges.get(k));
							setAtoms_int.add(Integer.valueOf(((Atom)this._nodes[i].edges.get(k)).number));
							setAtoms.add((Atom)this._nodes[i].edges.get(firstIdx - k));
							setAtoms_int.add(Integer.valueOf(((Atom)this._nodes[i].edges.get(firstIdx - k)).number));
						}

						this._nodes[(i + h)].setPosition(residueCentroid(setAtoms));

						Collections.sort(setAtoms_int);
						lastIdx = k;
						String name_for_unit = "";
						if (this._nodes[(i + h)].vertexCount == 0) {
							name_for_unit = name_for_unit + "H";
						} else {
							name_for_unit = name_for_unit + "J";
						}
						name_for_unit = name_for_unit + this._nodes[(i + h)].index;
						this._output = (this._output + name_for_unit + ";");
						for (final Integer integer : (ArrayList<Integer>) setAtoms_int) {
							this._output = (this._output + (integer.intValue() + 1) + ";");
						}
						this._output = (this._output + "\n");
						setAtoms = new ArrayList();
						setAtoms_int = new ArrayList();
					}

					for (int k = lastIdx; k <= firstIdx - lastIdx; k++) {
						setAtoms.add((Atom)this._nodes[i].edges.get(k));
					}

					String name_for_unit = "";
					if (this._nodes[(i + blockCount - 1)].vertexCount == 0) {
						name_for_unit = name_for_unit + "H";
					} else {
						name_for_unit = name_for_unit + "J";
					}
					name_for_unit = name_for_unit + this._nodes[(i + blockCount - 1)].index;
					this._output = (this._output + name_for_unit + ";");
					for (final Atom atom : (ArrayList<Atom>) setAtoms) {
						this._output = (this._output + (atom.number + 1) + ";");
					}
					this._output = (this._output + "\n");
					this._nodes[(i + blockCount - 1)].setPosition(residueCentroid(setAtoms));

					i += blockCount - 1;
				}
			} else if ((this._nodes[i].vertexCount == 1) || (this._nodes[i].vertexCount == 2)) {
				this._nodes[i].setPosition(residueCentroid(this._nodes[i].edges));
				String name_for_unit = "";
				if (this._nodes[i].vertexCount == 0) {
					name_for_unit = name_for_unit + "H";
				} else {
					name_for_unit = name_for_unit + "J";
				}
				name_for_unit = name_for_unit + this._nodes[i].index;

				this._output = (this._output + name_for_unit + ";");

				for (final Atom atom : (ArrayList<Atom>) this._nodes[i].edges) {
					this._output = (this._output + (atom.number + 1) + ";");
				}

				this._output = (this._output + "\n");
			}

			// A three-way loop's two slots take the loop's own centroid and the centroid of the
			// four junction Atoms from sortedMembers. rank decides which slot takes which; at a
			// chain end rank is set to 4 first, so sortedMembers uses its last case.
			if (this._nodes[i].vertexCount == 3) {
				final Point3d tempRes = residueCentroid(this._nodes[i].edges);
				if ((((Integer) this._nodes[i].neighbors.get(0)).intValue() != 0) &&
						(((Integer) this._nodes[i].neighbors.get(this._nodes[i].neighbors.size() - 1)).intValue() != this._paired_bases.length() - 1)) {
					if ((this._nodes[i].rank != 0) && (this._nodes[i].rank != 2)) {
						this._nodes[i].setPosition(tempRes);

						String name_for_unit = "";
						if (this._nodes[i].vertexCount == 0) {
							name_for_unit = name_for_unit + "H";
						} else {
							name_for_unit = name_for_unit + "J";
						}
						name_for_unit = name_for_unit + this._nodes[i].index;

						this._output = (this._output + name_for_unit + ";");
						for (final Atom atom : (ArrayList<Atom>) this._nodes[i].edges) {
							this._output = (this._output + (atom.number + 1) + ";");
						}
						this._output = (this._output + "\n");

						ArrayList bonded_res = sortedMembers(this._nodes[i]);
						this._nodes[(i + 1)].setPosition(residueCentroid(bonded_res));

						String name_for_unit2 = "";
						if (this._nodes[(i + 1)].vertexCount == 0) {
							name_for_unit2 = name_for_unit2 + "H";
						} else {
							name_for_unit2 = name_for_unit2 + "J";
						}
						name_for_unit2 = name_for_unit2 + this._nodes[(i + 1)].index;

						this._output = (this._output + name_for_unit2 + ";");
						for (final Atom atom : (ArrayList<Atom>) bonded_res) {
							this._output = (this._output + (atom.number + 1) + ";");
						}
						this._output = (this._output + "\n");
					} else {
						ArrayList bonded_res = sortedMembers(this._nodes[i]);

						this._nodes[i].setPosition(residueCentroid(bonded_res));

						String name_for_unit2 = "";
						if (this._nodes[i].vertexCount == 0) {
							name_for_unit2 += "H";
						} else {
							name_for_unit2 += "J";
						}

						name_for_unit2 += this._nodes[i].index;
						this._output = (this._output + name_for_unit2 + ";");

						for (final Atom atom : (ArrayList<Atom>) bonded_res) {
							this._output = (this._output + (atom.number + 1) + ";");
						}

						this._output = (this._output + "\n");
						this._nodes[(i + 1)].setPosition(tempRes);

						String name_for_unit = "";
						if (this._nodes[(i + 1)].vertexCount == 0) {
							name_for_unit = name_for_unit + "H";
						} else {
							name_for_unit = name_for_unit + "J";
						}

						name_for_unit += this._nodes[(i + 1)].index;

						this._output = (this._output + name_for_unit + ";");
						for (final Atom atom : (ArrayList<Atom>) this._nodes[i].edges) {
							this._output = (this._output + (atom.number + 1) + ";");
						}

						this._output = (this._output + "\n");
					}
				} else {
					this._nodes[i].rank = 4;

					this._nodes[i].setPosition(tempRes);

					String name_for_unit = "";
					if (this._nodes[i].vertexCount == 0) {
						name_for_unit = name_for_unit + "H";
					} else {
						name_for_unit = name_for_unit + "J";
					}
					name_for_unit = name_for_unit + this._nodes[i].index;

					this._output = (this._output + name_for_unit + ";");
					for (final Atom atom : (ArrayList<Atom>) this._nodes[i].edges) {
						this._output = (this._output + (atom.number + 1) + ";");
					}
					this._output = (this._output + "\n");

					ArrayList bonded_res = sortedMembers(this._nodes[i]);
					this._nodes[(i + 1)].setPosition(residueCentroid(bonded_res));

					String name_for_unit2 = "";
					if (this._nodes[(i + 1)].vertexCount == 0) {
						name_for_unit2 = name_for_unit2 + "H";
					} else {
						name_for_unit2 = name_for_unit2 + "J";
					}
					name_for_unit2 = name_for_unit2 + this._nodes[(i + 1)].index;

					this._output = (this._output + name_for_unit2 + ";");
					for (final Atom atom : (ArrayList<Atom>) bonded_res) {
						this._output = (this._output + (atom.number + 1) + ";");
					}
					this._output = (this._output + "\n");
				}

				i++;
			} else if (this._nodes[i].vertexCount >= 4) {
				final Point3d tempRes = residueCentroid(this._nodes[i].edges);

				ArrayList bonded_res = new ArrayList();
				int shift = 0;
				for (int k = 0; k < this._nodes[i].vertexCount; k++) {
					ArrayList centroid_atoms = new ArrayList();
					if ((k == 0) && (((Integer) this._nodes[i].neighbors.get(0)).intValue() == 0)) {
						centroid_atoms.add((Atom)this._nodes[i].edges.get(0));
						centroid_atoms.add((Atom)this._nodes[i].edges.get(this._nodes[i].edges.size() - 1));
						shift = 1;
					} else if (k == 0) {
						centroid_atoms.add((Atom)((RotamerState) this._nodes[i].bonds.get(k)).edges.get(((RotamerState) this._nodes[i].bonds.get(k)).edges.size() / 2));
						centroid_atoms.add((Atom)((RotamerState) this._nodes[i].bonds.get(k)).edges.get(((RotamerState) this._nodes[i].bonds.get(k)).edges.size() / 2 - 1));
					} else {
						centroid_atoms.add((Atom)((RotamerState) this._nodes[i].bonds.get(k - shift)).edges.get(0));
						centroid_atoms.add((Atom)((RotamerState) this._nodes[i].bonds.get(k - shift)).edges.get(((RotamerState) this._nodes[i].bonds.get(k - shift)).edges.size() - 1));
					}

					Point3d centroid = residueCentroid(centroid_atoms);

					ArrayList arr = new ArrayList();
					arr.add(centroid);
					arr.add(tempRes);
					centroid = centroid(arr);

					this._nodes[(i + k)].setPosition(centroid);
				}

				i += this._nodes[i].vertexCount - 1;
			}
		}
	}

	/**
	 * Picks four Atoms at the junction point chosen by rank: the middle two Atoms of one stem, its
	 * innermost pair, and the first and last Atoms of another, its outermost pair.
	 */
	private static ArrayList sortedMembers(final RotamerState sg) {
		ArrayList bonded_res = new ArrayList();
		if (sg.rank == 0) {
			bonded_res.add(sg.owner.edges.get((sg.owner.edges.size() / 2 )));
			bonded_res.add(sg.owner.edges.get((sg.owner.edges.size() / 2 - 1)));
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get(((RotamerState)sg.bonds.get(1)).edges.size() - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get(0));
		} else if (sg.rank == 2) {
			bonded_res.add(sg.owner.edges.get((sg.owner.edges.size() / 2)));
			bonded_res.add(sg.owner.edges.get((sg.owner.edges.size() / 2 - 1)));
			bonded_res.add(((RotamerState)sg.bonds.get(2)).edges.get(((RotamerState)sg.bonds.get(2)).edges.size() - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(2)).edges.get(0));
		} else if (sg.rank == 1) {
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get((((RotamerState)sg.bonds.get(1))).edges.size() / 2));
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get((((RotamerState)sg.bonds.get(1))).edges.size() / 2 - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(2)).edges.get((((RotamerState)sg.bonds.get(2))).edges.size() - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(2)).edges.get(0));
		} else {
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get((((RotamerState)sg.bonds.get(1))).edges.size() / 2));
			bonded_res.add(((RotamerState)sg.bonds.get(1)).edges.get((((RotamerState)sg.bonds.get(1))).edges.size() / 2 - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(0)).edges.get((((RotamerState)sg.bonds.get(0))).edges.size() - 1));
			bonded_res.add(((RotamerState)sg.bonds.get(0)).edges.get(0));
		}
		return bonded_res;
	}

	/**
	 * Places slot 0 at the origin and every other slot relative to its owner's position.
	 */
	private void placeElements() {
		Point3d cursor = new Point3d(0.0D, 0.0D, 0.0D);
		int sign = 1;
		this._nodes[0].setPosition(cursor.x, cursor.y, cursor.z);
		this._nodes[0].center = new Point3d(0.0D, 0.0D, 0.0D);

		RotamerState r_tmp1 = null;
		RotamerState r_tmp2 = null;

		// When enabled, the first two other-kind slots owned by slot 0 are set at plus and minus
		// bondLength on the x axis; further matches overwrite r_tmp2.
		if (this._vars.enabled == 1) {
			for (int j = 1; j < this._nodes.length; j++) {
				if (this._nodes[j].vertexCount != this._nodes[0].vertexCount) {
					if (this._nodes[j].owner == this._nodes[0]) {
						if (r_tmp1 == null) {
							r_tmp1 = this._nodes[j];
						} else {
							r_tmp2 = this._nodes[j];
						}
					}
				}
			}
			if ((r_tmp1 != null) && (r_tmp2 != null)) {
				r_tmp1.lastIndex = 0;
				r_tmp1.setPosition(this._nodes[0].bondLength, 0.0D, 0.0D);
				r_tmp1.center = new Point3d(this._nodes[0].bondLength, 0.0D, 0.0D);

				r_tmp2.lastIndex = 1;
				r_tmp2.setPosition(-this._nodes[0].bondLength, 0.0D, 0.0D);
				r_tmp2.center = new Point3d(-this._nodes[0].bondLength, 0.0D, 0.0D);
			} else {
				// When slot 0 is a three-way loop with only one such child, children of slot 1 are
				// searched instead; r_tmp1 is already set there, so new matches only fill r_tmp2.
				if ((r_tmp1 != null) && (r_tmp2 == null) &&
						(this._nodes[0].vertexCount == 3)) {
					for (int j = 1; j < this._nodes.length; j++) {
						if (this._nodes[j].vertexCount != this._nodes[1].vertexCount) {
							if (this._nodes[j].owner == this._nodes[1]) {
								if (r_tmp1 == null) {
									r_tmp1 = this._nodes[j];
								} else {
									r_tmp2 = this._nodes[j];
								}
							}
						}
					}
					if ((r_tmp1 != null) && (r_tmp2 != null)) {
						r_tmp1.lastIndex = 0;
						r_tmp1.setPosition(this._nodes[1].bondLength, 0.0D, 0.0D);
						r_tmp1.center = new Point3d(this._nodes[1].bondLength, 0.0D, 0.0D);

						r_tmp2.lastIndex = 1;
						r_tmp2.setPosition(-this._nodes[1].bondLength, 0.0D, 0.0D);
						r_tmp2.center = new Point3d(-this._nodes[1].bondLength, 0.0D, 0.0D);
					}
				}
			}
		}

		for (int i = 1; i < this._nodes.length; i++) {
			if ((this._nodes[i] != r_tmp1) && (this._nodes[i] != r_tmp2)) {
				final float shift_x = 1.0F;

				cursor.x = this._nodes[i].owner.position.x;
				cursor.y = this._nodes[i].owner.position.y;
				cursor.z = this._nodes[i].owner.position.z;

				// sign flips each time a slot is owned by the third member of a four-way group,
				// and it stays flipped for the slots after it.
				if ((this._nodes[i].owner.vertexCount == 4) &&
						(this._nodes[i].owner == this._nodes[i].owner.members[2])) {
					sign = -sign;
				}

				if ((this._nodes[i].vertexCount == 0) || (this._nodes[i].vertexCount == 1) ||
						(this._nodes[i].vertexCount == 2)) {
					cursor.x += sign * shift_x;
					this._nodes[i].setPosition(cursor.x, cursor.y, cursor.z);
					this._nodes[i].center = new Point3d(cursor.x, cursor.y, cursor.z);
				} else if (this._nodes[i].vertexCount == 3) {
					if (this._nodes[i].members[0] == this._nodes[i]) {
						cursor.x += shift_x;

						this._nodes[i].setPosition(cursor.x, cursor.y, cursor.z);
						this._nodes[i].center = new Point3d(cursor.x, cursor.y, cursor.z);
					} else if (this._nodes[i].members[1] == this._nodes[i]) {
						cursor.x = this._nodes[i].members[0].position.x;
						cursor.y = (this._nodes[i].members[0].position.y + shift_x);
						cursor.z = this._nodes[i].members[0].position.z;

						this._nodes[i].center = new Point3d(cursor.x, cursor.y, cursor.z);
						this._nodes[i].setPosition(this._nodes[i].members[0].neighborAt(2, this._nodes[i].members[0].position));
					}
				}
				else if (this._nodes[i].vertexCount == 4) {

					if (this._nodes[i].members[0] == this._nodes[i]) {
						// A four-way group's first slot resets x to plus or minus 1 regardless of
						// its owner's x, and it also places the next slot at the same point.
						cursor.x = (0.0D + shift_x * sign);
						this._nodes[i].setPosition(cursor.x, cursor.y, cursor.z);
						this._nodes[i].center = new Point3d(cursor.x, cursor.y, cursor.z);
						this._nodes[(i + 1)].setPosition(cursor.x, cursor.y, cursor.z);
						this._nodes[(i + 1)].center = new Point3d(cursor.x, cursor.y, cursor.z);
					}
					else if (this._nodes[i].members[1] != this._nodes[i]) {
						if (this._nodes[i].members[2] == this._nodes[i]) {
							cursor.x = (this._nodes[i].members[1].position.x + shift_x);
							cursor.y = this._nodes[i].members[1].position.y;
							cursor.z = this._nodes[i].members[1].position.z;

							this._nodes[i].setPosition(cursor.x, cursor.y, cursor.z);
							this._nodes[i].center = new Point3d(cursor.x, cursor.y, cursor.z);
							this._nodes[(i + 1)].setPosition(cursor.x, cursor.y, cursor.z);
							this._nodes[(i + 1)].center = new Point3d(cursor.x, cursor.y, cursor.z);
						}
					}
				}
			}
		}
	}

	/**
	 * Searches by identity; a missing element also yields 0, the same as slot 0.
	 */
	private static int indexOf(final RotamerState[] arr, final RotamerState searched) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == searched) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the last element in the list that holds position i, or null when none does; pos is
	 * unboxed, so the comparison is numeric.
	 */
	private static RotamerState findElementAt(final int i, final ArrayList conenctions) {
		RotamerState ring_at_position = null;
		for (RotamerState ring : (ArrayList<RotamerState>) conenctions) {
			for (Iterator it_pos = ring.neighbors.iterator(); it_pos.hasNext(); ) {
				final Integer pos = (Integer) it_pos.next();
				if (pos == i)
					ring_at_position = ring;
			}
		}
		return ring_at_position;
	}

	/**
	 * Reads a file whose first line begins with a point count and whose later lines hold x, y and
	 * z in fields 1 to 3 after a leading field, then assigns points to slots in order. Lines of
	 * one character or less are skipped.
	 */
	public final RotamerState[] loadCoordinates(final String path) {
		Point3d[] points = new Point3d[0];
		int idx = 0;
		try (final BufferedReader reader = new BufferedReader(new FileReader(path))) {
			int countdown = 0;
			while (reader.ready()) {
				if (countdown == 0) {
					// The first line starts with the number of points
					points = new Point3d[Integer.valueOf(reader.readLine().split(";")[0])];
				} else {
					String head = reader.readLine();
					String[] tokens;
					if (head.length() > 1) {
						tokens = head.split(";");

						points[idx] = new Point3d(Double.valueOf(tokens[1]),
								Double.valueOf(tokens[2]),
								Double.valueOf(tokens[3]));
						idx++;
					}
				}
				countdown++;
			}

			for (int k = 0; k < this._nodes.length; k++) {
				this._nodes[k].setPosition(points[k]);
			}
		} catch (NullPointerException localNullPointerException) {
			System.out.println("Error : NullPointerException");
		} catch (IOException localIOException) {
			System.out.println("IO error : " + path);
		}

		return this._nodes;
	}

	/**
	 * coordinates must have at least as many entries as _nodes.
	 */
	public final RotamerState[] setCoordinates(final Point3d[] coordinates) {
		for (int k = 0; k < this._nodes.length; k++) {
			this._nodes[k].setPosition(coordinates[k]);
		}

		return this._nodes;
	}

	/**
	 * Sets per-slot search state: with flag 0 every slot gets cfg.range; otherwise slots without
	 * an owner or without a partner get 1, stems and rank-0 two-way loops get 5, and other loops
	 * get 11. The policy is created with that value.
	 */
	public final RotamerState[] initializeElements(final LayoutConfig cfg) {
		for (int i = 0; i < this._nodes.length; i++) {
			this._nodes[i].config = cfg;

			if (cfg.flag == 0)
				this._nodes[i].sequence = cfg.range;
			else if (this._nodes[i].owner == null)
				this._nodes[i].sequence = 1;
			else if (this._nodes[i].partner == null)
				this._nodes[i].sequence = 1;
			else if ((this._nodes[i].vertexCount != 0) &&
					((this._nodes[i].vertexCount != 2) || (this._nodes[i].rank != 0))) {
				this._nodes[i].sequence = 11;
			} else {
				this._nodes[i].sequence = 5;
			}

			this._nodes[i].recorder = new BanditPolicy(cfg.variant, this._nodes[i].sequence);
			this._nodes[i].recorder.initialize();
			// Twelve labels "0" to "11" are appended whatever value sequence has.
			this._nodes[i].trail.add("0");
			this._nodes[i].trail.add("1");
			this._nodes[i].trail.add("2");
			this._nodes[i].trail.add("3");
			this._nodes[i].trail.add("4");
			this._nodes[i].trail.add("5");
			this._nodes[i].trail.add("6");
			this._nodes[i].trail.add("7");
			this._nodes[i].trail.add("8");
			this._nodes[i].trail.add("9");
			this._nodes[i].trail.add("10");
			this._nodes[i].trail.add("11");

			this._nodes[i].faces = new ArrayList();

			this._nodes[i].flag = 0;

			this._nodes[i].history = new ArrayList();

			this._nodes[i].value = 0.0D;
			this._nodes[i].minValue = 0.0D;
			this._nodes[i].maxValue = 0.0D;
		}

		return this._nodes;
	}
}
