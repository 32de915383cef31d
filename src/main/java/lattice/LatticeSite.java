/*
 * Models one site on a three-dimensional lattice where every point has twelve neighbour
 * directions. The class holds a mutable position plus many public bookkeeping fields, and provides
 * geometry helpers. Every geometric test goes through distance, which snaps near-unit lengths to
 * exactly 1.0, and compares results against fixed tolerances rather than exact equality.
 * neighborAt steps one bondLength from a point in a chosen direction, and opposite names the
 * direction that undoes that step. recordValue keeps running extremes of value and reports them to
 * recorder, so recorder must be set before it is called.
 */
package lattice;

import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.vecmath.Point3d;

public abstract class LatticeSite
implements Cloneable
{
  public int index;
  public int type;
  /**
   * Starts at the origin. getPosition hands out this very object. The three-argument setPosition
   * changes it in place, while setPosition(Point3d) swaps in a new copy, so a caller holding the
   * old reference sees only changes of the first kind.
   */
  Point3d position = new Point3d(0.0D, 0.0D, 0.0D);
  public Point3d center;
  public int state;
  public int valence = 2;
  public int layer;
  public char kind;
  /**
   * No constructor here creates this list, edges, bonds or faces, so they stay null until assigned
   * from outside.
   */
  public ArrayList neighbors;
  public int countA;
  public int countG;
  public int countU;
  public int countC;
  public int level;
  ArrayList edges;
  public int vertexCount;
  public int[] path = null;
  public int rank;
  public RotamerState owner = null;
  public RotamerState partner = null;
  /**
   * Read by containsMember only once vertexCount is at least 3, so it must be non-null by then.
   */
  public RotamerState[] members;
  public ArrayList bonds;
  public ArrayList faces;
  public int mark;
  public int flag;
  public int sequence;
  public ArrayList history = new ArrayList();
  public ArrayList trail = new ArrayList();
  public int lastIndex = -1;
  public double value = 0.0D;
  /**
   * Both extremes start at 0.0 and only recordValue widens them, so minValue never rises above 0
   * and maxValue never falls below it.
   */
  public double minValue = 0.0D;
  public double maxValue = 0.0D;
  public BanditPolicy recorder;
  public LayoutConfig config;
  public int scale = 1;

  /**
   * Holds twelve rows of twelve direction indices, with row r beginning with r; every constructor
   * fills it with the same values.
   */
  public int[][] permutations;

  public double spacing;
  /**
   * Sets the step length used by neighborAt; every constructor sets it and spacing to 5.6, and
   * spacing is not read in this class.
   */
  public double bondLength;

  public final void setMembers(RotamerState[] newMembers)
  {
    this.members = newMembers;
  }

  public final void recordValue(int step)
  {
    // The extremes are widened before reporting, so recorder always receives bounds that include
    // the current value; for example, value -2 with both extremes at 0 reports min -2 and max 0.
    this.maxValue = Math.max(this.value, this.maxValue);
    this.minValue = Math.min(this.value, this.minValue);
    this.recorder.updateReward(this.value, this.flag, step, this.maxValue, this.minValue);
  }

  // Returns the last site in the list located at the given point, skipping the one with the excluded index (-1 excludes none).
  public final RotamerState findNear(ArrayList sites, javax.vecmath.Point3d point, int excludedIndex) {
    // A site counts as located at the point when it lies within 0.001 of it; null entries are
    // skipped, and the method returns null for an empty list or when nothing matches.
    RotamerState found = null;
    for (RotamerState site : (ArrayList<RotamerState>) sites)
      if (site != null)
        if ((Math.abs(distance(site.position, point)) < 0.001D) && ((excludedIndex == -1) || (site.index != excludedIndex)))
          found = site;
    return found;
  }

  public final boolean isBetween(javax.vecmath.Point3d point, javax.vecmath.Point3d start, javax.vecmath.Point3d end) {
    // Uses the triangle equality: the point lies on the segment when the two partial distances add
    // up to the whole. For start (0,0,0), end (2,0,0) and point (1,0,0) this gives 2 against 1+1,
    // so true; point (1,1,0) gives 2 against about 2.83, so false.
    if (Math.abs(distance(start, end) - (distance(start, point) + distance(end, point))) < 0.01D)
      return true;
    return false;
  }

  public final boolean segmentsIntersect(javax.vecmath.Point3d start1, javax.vecmath.Point3d end1, javax.vecmath.Point3d start2, javax.vecmath.Point3d end2)
  {
    double separation;
    // When all four endpoints share one coordinate after rounding to five decimals, both segments
    // lie in one axis plane and the 2D test on the other two coordinates decides. Line2D also
    // counts touching endpoints and collinear overlap as intersecting. The values 0 and 100 only
    // matter against the 0.01 threshold at the end.
    if ((roundToPrecision(start1.x) == roundToPrecision(end1.x)) && (roundToPrecision(end1.x) == roundToPrecision(start2.x)) && (roundToPrecision(start2.x) == roundToPrecision(end2.x)))
    {
      separation = Line2D.linesIntersect(start1.y, start1.z, end1.y, end1.z, start2.y, start2.z, end2.y, end2.z) ? 0.0D : 100.0D;
    }
    else if ((roundToPrecision(start1.y) == roundToPrecision(end1.y)) && (roundToPrecision(end1.y) == roundToPrecision(start2.y)) && (roundToPrecision(start2.y) == roundToPrecision(end2.y)))
    {
      separation = Line2D.linesIntersect(start1.x, start1.z, end1.x, end1.z, start2.x, start2.z, end2.x, end2.z) ? 0.0D : 100.0D;
    }
    else if ((roundToPrecision(start1.z) == roundToPrecision(end1.z)) && (roundToPrecision(end1.z) == roundToPrecision(start2.z)) && (roundToPrecision(start2.z) == roundToPrecision(end2.z)))
    {
      separation = Line2D.linesIntersect(start1.x, start1.y, end1.x, end1.y, start2.x, start2.y, end2.x, end2.y) ? 0.0D : 100.0D;
    }
    else {
      // General case: shift along the common normal and find the closest points of both segments.
      double gapX = start2.x - end1.x;
      double gapY = start2.y - end1.y;
      double gapZ = start2.z - end1.z;
      double dir1X = end1.x - start1.x;
      double dir1Y = end1.y - start1.y;
      double dir1Z = end1.z - start1.z;
      double dir2X = end2.x - start2.x;
      double dir2Y = end2.y - start2.y;
      double dir2Z = end2.z - start2.z;

      // The cross product of the two directions is perpendicular to both lines.
      double normalX = dir1Y * dir2Z - dir1Z * dir2Y;
      double normalY = dir1Z * dir2X - dir1X * dir2Z;
      double normalZ = dir1X * dir2Y - dir1Y * dir2X;
      double normalLength = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
      double unitX = normalX / normalLength;
      double unitY = normalY / normalLength;
      double unitZ = normalZ / normalLength;
      // Projects the gap from the first segment's end to the second segment's start onto the unit
      // normal, which gives the signed distance between the two infinite lines.
      double offset = gapX * unitX + gapY * unitY + gapZ * unitZ;
      // Moving end1 by that distance along the normal places the first line in a plane that also
      // holds the second line, so the two lines cross there.
      double shiftedX = offset * unitX + end1.x;
      double shiftedY = offset * unitY + end1.y;
      double shiftedZ = offset * unitZ + end1.z;
      // The shifted first line crosses the second at start2 + along * dir2, whatever axes the
      // directions span. Doubles never throw on division by zero: parallel segments make
      // normalLength 0 and along NaN, which fails the checks below, so such pairs report false.
      double along = -(((shiftedY - start2.y) * dir1Z - (shiftedZ - start2.z) * dir1Y) * normalX
          + ((shiftedZ - start2.z) * dir1X - (shiftedX - start2.x) * dir1Z) * normalY
          + ((shiftedX - start2.x) * dir1Y - (shiftedY - start2.y) * dir1X) * normalZ) / (normalLength * normalLength);
      double hitX = start2.x + along * dir2X;
      double hitZ = start2.z + along * dir2Z;
      double hitY = start2.y + along * dir2Y;
      // Moving the crossing point back by the same shift gives the matching point on the first
      // line; the two closest points are offset apart.
      double nearX = hitX + end1.x - shiftedX;
      double nearY = hitY + end1.y - shiftedY;
      double nearZ = hitZ + end1.z - shiftedZ;
      Point3d pointOnFirst = new Point3d(nearX, nearY, nearZ);
      Point3d pointOnSecond = new Point3d(hitX, hitY, hitZ);
      // Each closest point must also lie inside its own segment, using the same triangle check as
      // isBetween; otherwise the 100 sentinel makes the result false.
      double firstError = Math.abs(distance(start1, end1) - (distance(start1, pointOnFirst) + distance(pointOnFirst, end1)));
      if (firstError > 0.01D) {
        separation = 100.0D;
      }
      else
      {
        double secondError = Math.abs(distance(start2, end2) - (distance(start2, pointOnSecond) + distance(pointOnSecond, end2)));
        if (secondError > 0.01D) {
          separation = 100.0D;
        }
        else
        {
          // Trace (0,0,0)-(2,0,0) against (1,-1,0.005)-(1,1,0.005): the normal is (0,0,4), offset
          // is 0.005, along is 0.5, the hit is (1,0,0.005) and the near point is (1,0,0). Both lie
          // inside their segments, and 0.005 is below 0.01, so the result is true.
          double closest = distance(pointOnFirst, pointOnSecond);
          separation = closest;
        }
      }
    }
    if (separation < 0.01D) {
      return true;
    }
    return false;
  }

  public final boolean containsMember(RotamerState candidate)
  {
    // A site with fewer than three vertices reports no members, whatever members holds.
    if (this.vertexCount < 3)
    {
      return false;
    }
    for (int i = 0; i < this.members.length; i++)
    {
      if (candidate == null)
        continue;
      if (this.members[i] == null)
      {
        continue;
      }
      // Members are matched by index, not identity, so a different object with the same index
      // counts. A null candidate never matches, so the result is false.
      if (candidate.index == this.members[i].index) {
        return true;
      }
    }
    return false;
  }

  // Euclidean distance, snapped to exactly 1.0 when within rounding error of it.
  public static double distance(Point3d first, Point3d second)
  {
    // The snap applies only inside (0.99999999, 1.0000001), so it lets computed unit lengths
    // compare equal to 1.0. Lengths near 5.6, such as neighbour steps with the default bondLength,
    // are returned unchanged.
    double d = Math.sqrt(Math.pow(Math.abs(first.x - second.x), 2.0D) + Math.pow(Math.abs(first.y - second.y), 2.0D) + Math.pow(Math.abs(first.z - second.z), 2.0D));
    if ((d < 1.0000001D) && (d > 0.99999999D)) {
      d = 1.0D;
    }
    return d;
  }

  /**
   * Rounds to five decimal places; for example, 1.234567 becomes 123456.7, rounds to 123457 and
   * returns 1.23457.
   */
  public static double roundToPrecision(double number) {
    double factor = 100000.0D;
    double rounded = Math.round(number * factor);
    return rounded / factor;
  }

  // Angle in degrees at the vertex, between the two other points.
  public final double angleAt(javax.vecmath.Point3d vertex, javax.vecmath.Point3d first, javax.vecmath.Point3d second)
  {
    double oppositeSide = distance(first, second);
    double sideA = distance(vertex, second);
    double sideB = distance(vertex, first);
    // Applies the law of cosines with oppositeSide facing the vertex. For vertex (0,0,0), first
    // (1,0,0) and second (0,1,0), the sides are 1, 1 and about 1.414, the numerator is 0 and the
    // result is 90 degrees.
    double numerator = Math.pow(sideA, 2.0D) + Math.pow(sideB, 2.0D) - Math.pow(oppositeSide, 2.0D);
    // If either point coincides with the vertex, the numerator and divisor are both 0, so cosine
    // and the returned angle are NaN.
    double cosine = numerator / (2.0D * sideA * sideB);
    double radians = Math.acos(cosine);
    double degrees = radians * 180.0D / Math.PI;
    return degrees;
  }

  public static int opposite(int direction) {
    // Pairs 0-1, 2-3, 4-5, 6-7, 8-11 and 9-10. In each pair the neighborAt offsets are exact
    // negations; for example, 8 adds (+0.5, -sqrt(3)/6, -sqrt(2/3)) bond lengths and 11 adds the
    // reverse. Any other input returns 1.
    switch (direction) {
    case 0:
      return 1;
    case 1:
      return 0;
    case 2:
      return 3;
    case 3:
      return 2;
    case 4:
      return 5;
    case 5:
      return 4;
    case 6:
      return 7;
    case 7:
      return 6;
    case 8:
      return 11;
    case 9:
      return 10;
    case 10:
      return 9;
    case 11:
      return 8;
    }

    return 1;
  }

  public final Point3d getPosition() {
    return this.position;
  }

  public final void setPosition(double x, double y, double z) {
    this.position.setX(x);
    this.position.setY(y);
    this.position.setZ(z);
  }

  public final void setPosition(Point3d point)
  {
    this.position = new Point3d(point);
  }

  // Position of the neighbouring lattice point in the given direction (0-11), one bond length away.
  public final Point3d neighborAt(int direction, Point3d origin)
  {
    // Works on a copy, so origin is never changed. A direction outside 0-11 returns an unchanged
    // copy of origin.
    Point3d neighbor = new Point3d(origin.getX(), origin.getY(), origin.getZ());
    // Every offset has length exactly bondLength. For direction 8, 0.25 + 1/12 + 2/3 = 1.
    // Directions 0, 1, 2, 3, 6 and 7 stay in the xy plane, 60 degrees apart. The others also move
    // plus or minus sqrt(2/3) bond lengths in z. For example, direction 2 from the origin with
    // bondLength 5.6 gives (-2.8, about 4.8497, 0).
    switch (direction)
    {
    case 0:
      neighbor.setX(neighbor.getX() + 1.0D * this.bondLength);

      break;
    case 1:
      neighbor.setX(neighbor.getX() - 1.0D * this.bondLength);

      break;
    case 2:
      neighbor.setX(neighbor.getX() - 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() + Math.sqrt(3.0D) / 2.0D * this.bondLength);

      break;
    case 3:
      neighbor.setX(neighbor.getX() + 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() - Math.sqrt(3.0D) / 2.0D * this.bondLength);

      break;
    case 4:
      neighbor.setY(neighbor.getY() + Math.sqrt(3.0D) / 3.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() - Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    case 5:
      neighbor.setY(neighbor.getY() - Math.sqrt(3.0D) / 3.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() + Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    case 6:
      neighbor.setX(neighbor.getX() + 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() + Math.sqrt(3.0D) / 2.0D * this.bondLength);

      break;
    case 7:
      neighbor.setX(neighbor.getX() - 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() - Math.sqrt(3.0D) / 2.0D * this.bondLength);

      break;
    case 8:
      neighbor.setX(neighbor.getX() + 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() - Math.sqrt(3.0D) / 6.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() - Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    case 9:
      neighbor.setX(neighbor.getX() + 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() + Math.sqrt(3.0D) / 6.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() + Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    case 10:
      neighbor.setX(neighbor.getX() - 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() - Math.sqrt(3.0D) / 6.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() - Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    case 11:
      neighbor.setX(neighbor.getX() - 0.5D * this.bondLength);
      neighbor.setY(neighbor.getY() + Math.sqrt(3.0D) / 6.0D * this.bondLength);
      neighbor.setZ(neighbor.getZ() + Math.sqrt(2.0D) / Math.sqrt(3.0D) * this.bondLength);

      break;
    default:
      break;
    }
    return neighbor;
  }

  public final double getX()
  {
    return this.position.getX();
  }
  public final double getY() {
    return this.position.getY();
  }
  public final double getZ() {
    return this.position.getZ();
  }
  public final RotamerState getParent() {
    // Returns owner, which every constructor leaves null.
    return this.owner;
  }
  public final int getFlag() {
    return this.flag;
  }
  public final void setFlag(int flag) {
    this.flag = flag;
  }
  public final int getVertexCount() {
    return this.vertexCount;
  }

  public LatticeSite(int index)
  {
    // index and type both take the given value, whereas the other two constructors leave both at
    // 0.
    this.index = index;
    this.type = index;

    int[] row0 = { 0, 6, 9, 3, 8, 4, 5, 2, 11, 7, 10, 1 };
    int[] row1 = { 1, 7, 10, 2, 11, 5, 4, 3, 8, 6, 9, 0 };
    int[] row2 = { 2, 1, 11, 6, 4, 10, 9, 7, 5, 0, 8, 3 };
    int[] row3 = { 3, 0, 8, 7, 5, 9, 10, 6, 4, 1, 11, 2 };
    int[] row4 = { 4, 8, 2, 10, 6, 1, 0, 9, 7, 11, 3, 5 };
    int[] row5 = { 5, 11, 3, 9, 7, 0, 1, 10, 6, 8, 2, 4 };
    int[] row6 = { 6, 2, 4, 0, 9, 11, 8, 1, 10, 3, 5, 7 };
    int[] row7 = { 7, 3, 5, 1, 10, 8, 11, 0, 9, 2, 4, 6 };
    int[] row8 = { 8, 10, 0, 4, 3, 6, 7, 5, 2, 9, 1, 11 };
    int[] row9 = { 9, 5, 6, 11, 0, 2, 3, 8, 1, 4, 7, 10 };
    int[] row10 = { 10, 4, 7, 8, 1, 3, 2, 11, 0, 5, 6, 9 };
    int[] row11 = { 11, 9, 1, 5, 2, 7, 6, 4, 3, 10, 0, 8 };

    this.permutations = new int[12][];
    this.permutations[0] = row0;
    this.permutations[1] = row1;
    this.permutations[2] = row2;
    this.permutations[3] = row3;
    this.permutations[4] = row4;
    this.permutations[5] = row5;
    this.permutations[6] = row6;
    this.permutations[7] = row7;
    this.permutations[8] = row8;
    this.permutations[9] = row9;
    this.permutations[10] = row10;
    this.permutations[11] = row11;

    this.spacing = 5.6D;
    this.bondLength = 5.6D;
  }

  public LatticeSite(char symbol, int countA, int countC, int countG, int countU, int level, int layer)
  {
    // The counts are passed in the order A, C, G, U. This constructor also sets kind to 'a' and
    // the level and layer fields.
    int[] row0 = { 0, 6, 9, 3, 8, 4, 5, 2, 11, 7, 10, 1 };
    int[] row1 = { 1, 7, 10, 2, 11, 5, 4, 3, 8, 6, 9, 0 };
    int[] row2 = { 2, 1, 11, 6, 4, 10, 9, 7, 5, 0, 8, 3 };
    int[] row3 = { 3, 0, 8, 7, 5, 9, 10, 6, 4, 1, 11, 2 };
    int[] row4 = { 4, 8, 2, 10, 6, 1, 0, 9, 7, 11, 3, 5 };
    int[] row5 = { 5, 11, 3, 9, 7, 0, 1, 10, 6, 8, 2, 4 };
    int[] row6 = { 6, 2, 4, 0, 9, 11, 8, 1, 10, 3, 5, 7 };
    int[] row7 = { 7, 3, 5, 1, 10, 8, 11, 0, 9, 2, 4, 6 };
    int[] row8 = { 8, 10, 0, 4, 3, 6, 7, 5, 2, 9, 1, 11 };
    int[] row9 = { 9, 5, 6, 11, 0, 2, 3, 8, 1, 4, 7, 10 };
    int[] row10 = { 10, 4, 7, 8, 1, 3, 2, 11, 0, 5, 6, 9 };
    int[] row11 = { 11, 9, 1, 5, 2, 7, 6, 4, 3, 10, 0, 8 };

    this.permutations = new int[12][];
    this.permutations[0] = row0;
    this.permutations[1] = row1;
    this.permutations[2] = row2;
    this.permutations[3] = row3;
    this.permutations[4] = row4;
    this.permutations[5] = row5;
    this.permutations[6] = row6;
    this.permutations[7] = row7;
    this.permutations[8] = row8;
    this.permutations[9] = row9;
    this.permutations[10] = row10;
    this.permutations[11] = row11;

    this.spacing = 5.6D;
    this.bondLength = 5.6D;

    this.kind = 'a';
    this.countA = countA;
    this.countC = countC;
    this.countG = countG;
    this.countU = countU;
    this.owner = null;
    this.partner = null;
    this.level = level;
    this.layer = layer;
  }

  public LatticeSite() {
    // Sets up only the direction table and the two lengths, leaving every other field at its
    // declared default.
    int[] row0 = { 0, 6, 9, 3, 8, 4, 5, 2, 11, 7, 10, 1 };
    int[] row1 = { 1, 7, 10, 2, 11, 5, 4, 3, 8, 6, 9, 0 };
    int[] row2 = { 2, 1, 11, 6, 4, 10, 9, 7, 5, 0, 8, 3 };
    int[] row3 = { 3, 0, 8, 7, 5, 9, 10, 6, 4, 1, 11, 2 };
    int[] row4 = { 4, 8, 2, 10, 6, 1, 0, 9, 7, 11, 3, 5 };
    int[] row5 = { 5, 11, 3, 9, 7, 0, 1, 10, 6, 8, 2, 4 };
    int[] row6 = { 6, 2, 4, 0, 9, 11, 8, 1, 10, 3, 5, 7 };
    int[] row7 = { 7, 3, 5, 1, 10, 8, 11, 0, 9, 2, 4, 6 };
    int[] row8 = { 8, 10, 0, 4, 3, 6, 7, 5, 2, 9, 1, 11 };
    int[] row9 = { 9, 5, 6, 11, 0, 2, 3, 8, 1, 4, 7, 10 };
    int[] row10 = { 10, 4, 7, 8, 1, 3, 2, 11, 0, 5, 6, 9 };
    int[] row11 = { 11, 9, 1, 5, 2, 7, 6, 4, 3, 10, 0, 8 };

    this.permutations = new int[12][];
    this.permutations[0] = row0;
    this.permutations[1] = row1;
    this.permutations[2] = row2;
    this.permutations[3] = row3;
    this.permutations[4] = row4;
    this.permutations[5] = row5;
    this.permutations[6] = row6;
    this.permutations[7] = row7;
    this.permutations[8] = row8;
    this.permutations[9] = row9;
    this.permutations[10] = row10;
    this.permutations[11] = row11;

    this.spacing = 5.6D;
    this.bondLength = 5.6D;
  }
}
