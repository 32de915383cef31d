/*
 * Chooses a direction index for a lattice site that has a partner, then places that partner one or
 * two lattice steps away in the chosen direction. For a three-member group it also places one
 * bonded site. The pick methods first rebuild history as a list of excluded indices stored as
 * decimal strings. markInfeasible or markDeadEnds fills it, and both call chooseDefaultIndex,
 * which can add angle-based exclusions or replace history outright. sampleIndex then draws from
 * the bandit policy while skipping those strings and stores the result in flag, which
 * collectPartners and assignIndex read later to lay out positions.
 */
package lattice;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

/**
 * Representation of a rotamer state for a fixed vertex.
 */

public final class RotamerState extends LatticeSite implements Cloneable {

    public ArrayList alternatives;

    /**
     * Constructs a vertex representing a rotamer state.
     */
    public RotamerState(ArrayList positions, int countA, int countC, int countG, int countU, int total, int layer, int vertexCount) {
        super('a', countA, countC, countG, countU, total, layer);

        // The list is kept by reference, and level is fixed at its size now, so later changes to
        // the list do not update level.
        neighbors = positions;
        level = neighbors.size();
        this.vertexCount = vertexCount;
    }

    public RotamerState(int index) {
        super(index);
    }

    public RotamerState() {
        super();
    }

    /**
     * bonds and neighbors are object references and end up shared with src. position, owner,
     * partner, flag and history are not copied at all.
     */
    public final void copyFrom(RotamerState src) {
        countA = src.countA;
        countC = src.countC;
        countU = src.countU;
        countG = src.countG;
        level = src.level;
        kind = src.kind;
        vertexCount = src.vertexCount;
        bonds = src.bonds;
        layer = src.layer;
        path = src.path;
        rank = src.rank;
        neighbors = src.neighbors;
        scale = src.scale;
    }

    public final int pickRotamer(RotamerState[] vertices, int round, int trace, ArrayList omittedRotamers) {

        int tempState;
        // history is rebuilt on each pick, so exclusions never carry over between calls;
        // markInfeasible only appends to it.
        history = new ArrayList();
        markInfeasible(omittedRotamers);

        // A pick is made only while fewer strings are excluded than there are choices. Otherwise
        // -1 is returned and flag keeps its old value.
        if (history.size() < sequence) {
            tempState = sampleIndex(round);
            // A positive trace also commits the pick to state; flag is set in both cases.
            if (trace > 0)
                state = tempState;
            flag = tempState;
            return flag;

        }

        return -1;
    }

    public final int pickRotamerSimple(RotamerState[] vertices, int round, int trace) {
        int tempState;
        history = new ArrayList();
        // Unlike markInfeasible, this lays out every site for each candidate index and checks
        // every site's clearance, not only the new target.
        markDeadEnds(vertices);

        if (history.size() < sequence) {
            tempState = sampleIndex(round);
            flag = tempState;
            return flag;
        }
        return -1;
    }

    private int sampleIndex(int round) {
        int result = 0;
        // With no partner there is nothing to orient, so the result and flag are both 0. A
        // policyType outside 0 to 4 also yields 0.
        if (partner == null)
            flag = 0;
        else {
            BanditPolicy policy = recorder;
            ArrayList excluded = history;
            int choice = 0;
            if (policy.policyType == 0) {
                // roulette-wheel pick over the arm probabilities, skipping excluded arms
                double roll = Math.random();
                // Example: probabilities {0.2, 0.5, 0.3}, roll 0.6, excluded {"1"}. Arm 0 fails
                // 0.6 <= 0.2, so cumulative becomes 0.7. Arm 1 passes but is excluded, so
                // cumulative becomes 1.0. Arm 2 is picked. An excluded arm's share therefore falls
                // to the next arm instead of being redrawn.
                double cumulative = policy.probabilities[0];
                int arm = 0;
                while (true) {
                    int picked;
                    // This branch is reached when the roll exceeds the summed probabilities or
                    // every arm it reached was excluded. If every arm is excluded the fallback is
                    // 0.
                    if (arm >= policy.armCount) {
                        // nothing drawn: fall back to the first arm that is not excluded
                        int probe = 0;
                        while (true) {
                            if (probe >= policy.armCount) {
                                picked = 0;
                                break;
                            }
                            if (!excluded.contains(String.valueOf(probe))) {
                                picked = probe;
                                break;
                            }
                            probe++;
                        }
                    } else {
                        if (!(roll <= cumulative) || excluded.contains(String.valueOf(arm))) {
                            // This guard keeps cumulative from reading past the last probability
                            // before arm reaches armCount.
                            if (arm != policy.armCount - 1) {
                                cumulative += policy.probabilities[arm + 1];
                            }
                            arm++;
                            continue;
                        }
                        picked = arm;
                    }
                    choice = picked;
                    break;
                }
            } else if (policy.policyType == 1 || policy.policyType == 2) {
                // Types 1 and 2 share selectUcb, which is the only selector given round.
                choice = policy.selectUcb(excluded, round);
            } else if (policy.policyType == 3) {
                choice = policy.sampleArm(excluded);
            } else if (policy.policyType == 4) {
                choice = policy.selectRandom(excluded);
            }
            result = choice;
            flag = result;
        }
        return result;
    }

    private boolean isClear(Point3d candidate, ArrayList sites) {
        // The -1 here is the argument in the position where isClearExcluding passes the index of
        // the site it skips.
        if (findNear(sites, candidate, -1) != null) {
            return false;
        }
        for (Object element : sites) {
            RotamerState site;
            // && binds tighter than ||, so site != this guards only the second isBetween test. The
            // first test, candidate lying on another site's bond, applies to every site with an
            // owner.
            if ((site = (RotamerState) element).owner != null
                    && (isBetween(candidate, site.position, site.owner.position)
                    || isBetween(site.position, position, candidate)
                    && site != this)) {

                return false;
            }
            // This checks the new bond from this site to candidate against each other bond,
            // skipping bonds that touch this site.
            if (site.owner != null
                    && site != this
                    && site.owner != this
                    && segmentsIntersect(candidate, position, site.position, site.owner.position)) {
                return false;
            }
        }


        return true;
    }

    private boolean isClearExcluding(Point3d candidate, ArrayList<RotamerState> sites,
                                      RotamerState excluded) {

        // markDeadEnds passes excluded.position as candidate, so this checks a placed site against
        // every other site rather than a new point.
        if (findNear(sites, candidate, excluded.index) != null) {
            return false;
        }
        for (RotamerState site : sites) {
            if (site.owner != null && site != excluded && site.owner != excluded) {
                if (isBetween(candidate, site.position, site.owner.position)) {
                    return false;
                }
            }
            // This checks the excluded site's own bond against every other bond, skipping pairs
            // that share a site, since those meet at an endpoint anyway.
            if (site.owner != null
                    && excluded.owner != null
                    && site.owner != excluded
                    && site != excluded
                    && excluded.owner != site
                    && excluded.owner != site.owner
                    && segmentsIntersect(excluded.position, excluded.owner.position, site.position, site.owner.position)) {
                return false;
            }


        }
        return true;
    }


    public final void markInfeasible(ArrayList placed) {
        // This must run before the loop, because it may replace history with a copy of trail or
        // add angle exclusions that the loop then extends.
        int defaultIndex = chooseDefaultIndex();
        for (int i = 0; i < sequence; i++) {
            if (!history.contains(String.valueOf(i)) && !isFeasible(i, placed)) {
                history.add(String.valueOf(i));
            }
        }

        // For a site with vertexCount 0 and rank 0 whose default survived, every other index is
        // excluded so the pick is forced. With sequence 4 and default 2, "0", "1" and "3" are
        // added.
        if (vertexCount == 0 && rank == 0
                && !history.contains(String.valueOf(defaultIndex))
        ) {
            if (defaultIndex != -1)
                for (int i = 0; i < sequence; i++) {
                    if (defaultIndex != i && !history.contains(String.valueOf(i))) {
                        history.add(String.valueOf(i));
                    }
                }
        }

    }

    private void markDeadEnds(RotamerState[] vertices) {
        history = new ArrayList();
        ArrayList sites = new ArrayList(Arrays.asList(vertices));

        // This runs after the reset, so its angle exclusions, or its trail copy when config.depth
        // is 1, are kept and extended below.
        int defaultIndex = chooseDefaultIndex();
        for (int i = 0; i < sequence; i++) {

            if (!history.contains(String.valueOf(i))) {
                // assignIndex moves partner sites inside vertices in place. After the loop,
                // positions and flag reflect the last index tried, not the one later picked.
                vertices = assignIndex(i, vertices);
                sites = new ArrayList(Arrays.asList(vertices));
                boolean clear = true;
                for (Object element : sites) {
                    if ((!isClearExcluding(((RotamerState) element).position, sites, (RotamerState) element))) {
                        clear = false;
                        break;
                    }
                }
                if (!clear) {
                    history.add(String.valueOf(i));
                }
            }
        }

        // Unlike markInfeasible, the forced case replaces history with trail minus the default,
        // which discards the clearance exclusions found above.
        if ((vertexCount == 0 && rank == 0
                && !history.contains(String.valueOf(defaultIndex)))
        ) {
            if (defaultIndex != -1) {
                ArrayList remaining = new ArrayList(trail);
                remaining.remove(String.valueOf(defaultIndex));
                history = remaining;
            }
        }

    }

    public final boolean isFeasible(int choice, ArrayList placed) {
        Point3d target;
        Point3d second;
        // With no partner, any choice is feasible.
        if (partner == null) return true;

        target = neighborAt(choice, position);
        if (valence == 2) {
            target = neighborAt(choice, target);
        }
        if (!isClear(target, placed)) {
            return false;
        }
        // When the partner is the first member of a three-member group and not its middle rank,
        // the bonded site it carries must also be clear. As in collectPartners, a partner of rank 0
        // uses bond slot 1, of rank 2 slot 2, and of any other rank slot 0.
        if (partner.vertexCount == 3 && partner.rank != 1 && partner.index == partner.members[0].index) {
            int slot = 0;
            if (partner.rank == 0) {
                slot = 1;
            } else if (partner.rank == 2) {
                slot = 2;
            }
            // The bonded site continues from target in the same direction, adding one more step
            // when that bonded site has valence 2.
            second = neighborAt(choice, target);
            if (((RotamerState) partner.bonds.get(slot)).valence == 2) {
                second = neighborAt(choice, second);
            }

            if (!isClear(second, placed)) {
                return false;
            }
        }
        // For the middle member, bond slot 2 is placed in the opposite direction from this site's
        // own position. There is one step, plus one for this site's valence 2 and one for the
        // bond's valence 2, so up to three steps.
        if (vertexCount == 3 && rank == 1 && this == members[1]) {
            int flipped = opposite(choice);
            second = neighborAt(flipped, position);
            if (valence == 2) {
                second = neighborAt(flipped, second);
            }
            if (((RotamerState) bonds.get(2)).valence == 2) {
                second = neighborAt(flipped, second);
            }

            if (!isClear(second, placed)) {
                return false;
            }

        }
        return true;

    }

    private int chooseDefaultIndex() {
        // lastIndex wins when it is not -1. Otherwise the default is derived from the owner's
        // choice, which requires both owner and partner.
        int defaultIndex = lastIndex;
        if (owner != null && partner != null) {
            if (lastIndex == -1) {
                defaultIndex = owner.flag;
                // A type-0 owner in a two-member group whose partner is another site fixes the
                // default at 1.
                if (owner.type == 0 && owner.vertexCount == 2 && owner.partner.index != index) {
                    defaultIndex = 1;
                }
                if (owner.vertexCount == 3) {
                    // The first member of a three-member group takes the choice of its own owner.
                    // A middle member takes the opposite of the owner's choice. config.rank 1
                    // switches both cases from flag to mark.
                    if (owner.members[0] == owner) {
                        defaultIndex = owner.owner.flag;
                        if (config.rank == 1) {
                            defaultIndex = owner.owner.mark;
                        }
                    } else if (owner.rank == 1 && owner.members[1] == owner && owner.partner != this) {
                        defaultIndex = opposite(owner.flag);
                        if (config.rank == 1) {
                            defaultIndex = opposite(owner.mark);
                        }
                    }
                }
            }
            if (vertexCount == 0) {
                // When config.depth is 1, history becomes trail minus the default and the method
                // returns at once, skipping the angle filter.
                if (config.depth != 1) {
                    // exclude directions bending more than 65 degrees away from the default
                    for (int i = 0; i < sequence; i++) {
                        Point3d origin = position;
                        Point3d preferred = neighborAt(defaultIndex, position);
                        Point3d candidate = neighborAt(i, position);
                        if (angleAt(origin, preferred, candidate) > 65 && !history.contains(String.valueOf(i))) {
                            history.add(String.valueOf(i));
                        }
                    }
                } else {
                    ArrayList remaining = new ArrayList(trail);
                    remaining.remove(String.valueOf(defaultIndex));
                    history = remaining;
                    return defaultIndex;
                }
            } else if (vertexCount == 2 && rank == 0) {
                // This applies the same 65-degree filter to the first member of a two-member
                // group, with no depth shortcut.
                for (int i = 0; i < sequence; i++) {
                    Point3d origin = position;
                    Point3d preferred = neighborAt(defaultIndex, position);
                    Point3d candidate = neighborAt(i, position);
                    if (angleAt(origin, preferred, candidate) > 65 && !history.contains(String.valueOf(i))) {
                        history.add(String.valueOf(i));
                    }
                }
            }
        }
        return defaultIndex;
    }

    public final ArrayList collectPartners(ArrayList placed, int mode) {
        Point3d target;
        if (partner != null) {
            // Placement follows flag as set by sampleIndex or assignIndex, so a pick must happen
            // before this call.
            int choice = flag;
            // When config.rank is 1, flag is mapped through permutations[0] before use.
            if (config.rank == 1) {
                choice = permutations[0][flag];
            }

            int slot = 0;

            target = neighborAt(choice, position);
            if (valence == 2) {
                target = neighborAt(choice, target);
            }
            partner.setPosition(target);
            // Only mode 1 sets the partner's center, while any positive mode sets the bonded
            // site's center; mode 0 moves positions only.
            if (mode == 1) {
                partner.center = target;
            }
            placed.add(partner);
            // This mirrors the slot rule in isFeasible, so the layout matches what was checked
            // there.
            if (partner.vertexCount == 3 && vertexCount != 3 && partner.rank != 1) {
                if (partner.rank == 0) {
                    slot = 1;
                }
                if (partner.rank == 2) {
                    slot = 2;
                }
                target = neighborAt(choice, partner.position);
                if (((RotamerState) partner.bonds.get(slot)).valence == 2) {
                    target = neighborAt(choice, target);
                }

                ((RotamerState) partner.bonds.get(slot)).setPosition(target);
                if (mode > 0) {
                    ((RotamerState) partner.bonds.get(slot)).center = target;
                }
                placed.add(partner.bonds.get(slot));
            } else if (partner.vertexCount != 3 && vertexCount == 3 && rank == 1) {
                // A middle-rank member with a partner outside a three-member group places its own
                // bond slot 2 in the opposite direction.
                int flipped = opposite(choice);
                target = neighborAt(flipped, position);
                if (((RotamerState) bonds.get(2)).valence == 2) {
                    target = neighborAt(flipped, target);
                }
                ((RotamerState) bonds.get(2)).setPosition(target);
                if (mode > 0) {
                    ((RotamerState) bonds.get(2)).center = target;
                }
                placed.add(bonds.get(2));
            }
        }

        return placed;
    }

    public final RotamerState[] assignIndex(int choice, RotamerState[] vertices) {
        // A new placed list is started for each call, and every collectPartners call appends to
        // it. Only the site positions written through setPosition persist.
        ArrayList placed = new ArrayList<RotamerState>();
        flag = choice;

        collectPartners(placed, 0);

        // The loop starts at index type, so entries before that offset are not repositioned.
        for (int i = type; i < vertices.length; i++) {
            vertices[i].collectPartners(placed, 0);
        }
        return vertices;
    }

    public final double computeEnergy(RotamerState[] sites, int potential) {
        // value is reset and then accumulated, so it holds this call's total. Sites are skipped
        // when null or when they share this site's index, including this site itself. A new
        // PairPotential is made for each pair.
        value = 0;

        for (int i = 0; i < sites.length; i++) {
            if (sites[i] == null || sites[i].index == index)
                continue;
            value += new PairPotential().evaluate(this, sites[i], potential);
        }
        return value;
    }

}
