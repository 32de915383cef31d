package alignment;

import lattice.RotamerState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.vecmath.Point3d;

/**
 * Computes the RMSD (root mean square deviation) between two sets of three
 * dimensional points. The points can be given directly, either from RotamerState
 * objects or read from text files. The coordinates are then aligned before
 * the RMSD value is computed.
 */
public final class RmsdCalculator {

    /**
	 * Reads the points from the two given text files, aligns them and
	 * computes the RMSD value.
	 */
	public RmsdCalculator(String a,String b) {
		pointsA=readPoints(a);
		pointsB=readPoints(b);
		aligner=new Aligner(pointsA, pointsB);
		// The fields are taken back from the Aligner so that they refer to its arrays. In this
		// constructor pointsB ends as aligner.target, not alignedTarget.
		pointsA=aligner.reference;
		pointsB=aligner.target;
		aligner.align();
		rmsd=aligner.computeRmsd();
		System.out.println("RMSD : "+rmsd);
	 }
    
	/**
	 * Aligns the two given arrays of points and then computes the RMSD
	 * value.
	 */
	public RmsdCalculator(Point3d[] a,Point3d[] b) {
		pointsA=a;
		pointsB=b;
		aligner=new Aligner(pointsA, pointsB);
		pointsA=aligner.reference;
		pointsB=aligner.target;
		aligner.align();
		rmsd=aligner.computeRmsd();
		pointsA=aligner.reference;
		pointsB=aligner.alignedTarget;
		System.out.println("RMSD : "+rmsd);
	 }
    
    /**
	 * Convenient method to read points in a text file. The first line holds
	 * the number of points, each following line a point whose coordinates
	 * are the second to fourth fields separated by ';'.
	 */
	private static Point3d[] readPoints(String file) {
		String[] st;
		Point3d[] points=new Point3d[0];
		int i=0;
		int j=0;
		try (BufferedReader buffread = new BufferedReader(new FileReader(file))) {
			// Reading stops as soon as ready() reports no more buffered input.
			while(buffread.ready()) {
				if(i==0)
				{
					// Only the first field of the first line is used, as the point count and array
					// size. If fewer point lines follow, the trailing entries stay null.
					points=new Point3d[Integer.valueOf(buffread.readLine().split(";")[0])];
				}
				else
				{
					// Field 0 of each point line is ignored; fields 1 to 3 are x, y and z.
					st=buffread.readLine().split(";");
					points[j]=new Point3d(
						Double.valueOf(st[1]),
						Double.valueOf(st[2]),
						Double.valueOf(st[3]));
					j++;
				}
				i++;
			}}
			catch(NullPointerException e) {
				System.out.println("Error : null pointer");
			}
			catch(IOException e) {
				System.out.println("IO error : "+file);
			}
		return points;
	}
    
	/**
	 * Aligns the positions of the two given site arrays and then computes
	 * the RMSD value between them.
	 */
	public RmsdCalculator(RotamerState[] a,RotamerState[] b) {
		pointsA=getPoints(a);
		pointsB=getPoints(b);
		aligner=new Aligner(pointsA, pointsB);
		pointsA=aligner.reference;
		pointsB=aligner.target;
		aligner.align();
		rmsd=aligner.computeRmsd();
		pointsA=aligner.reference;
		pointsB=aligner.alignedTarget;
		System.out.println("RMSD : "+rmsd);
	 }
    
  
	 private static Point3d[] getPoints(RotamerState[] arrayatoms) {
    	// Positions keep the order of the site array, so the two point sets are paired by index
    	// when aligned.
    	Point3d[] points=new Point3d[arrayatoms.length];
        for(int i=0;i<arrayatoms.length;i++) {
            points[i]=arrayatoms[i].getPosition();}
    	return(points);}
    
    public double rmsd;
    public Point3d[] pointsA;
    public Point3d[] pointsB;
    private Aligner aligner;
}
