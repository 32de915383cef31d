/*
 * Holds one atom's single-character symbol, integer number and 3D position as package-visible
 * fields.
 */
package lattice;

import javax.vecmath.Point3d;

public final class Atom
{
	char symbol;
	int number;
	Point3d position;

	public Atom(char symbol, int number, Point3d position)
	{
		this.symbol = symbol;
		this.number = number;
		this.position = position;
	}
}
