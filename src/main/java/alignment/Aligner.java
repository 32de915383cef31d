package alignment;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

import javax.vecmath.Point3d;

/**
 * Superposes a target point set on a reference point set (Kabsch). Both sets
 * are centred on their own centroid; align() rotates the centred target onto
 * the centred reference in the least-squares sense.
 */
public final class Aligner {

    /**
	 * Centres copies of both point sets; the two arrays are paired by index.
	 */
	public Aligner(Point3d[] reference, Point3d[] target) {
		this.reference=centred(reference);
		this.target=centred(target);
	}

	/**
	 * Finds the rotation from the SVD of the 3x3 covariance H = sum target * reference^T
	 * (H = U S V^T, R = V diag(1,1,d) U^T, d the sign of det(V U^T) so that R is no reflection)
	 * and stores the rotated target in alignedTarget.
	 */
	public void align() {
		RealMatrix h=new Array2DRowRealMatrix(3,3);
		for(int i=0;i<reference.length;i++) {
			double[] t={target[i].x,target[i].y,target[i].z};
			double[] r={reference[i].x,reference[i].y,reference[i].z};
			for(int row=0;row<3;row++)
				for(int col=0;col<3;col++)
					h.addToEntry(row,col,t[row]*r[col]);
		}
		SingularValueDecomposition svd=new SingularValueDecomposition(h);
		RealMatrix rotation=svd.getV().multiply(svd.getUT());
		if(new LUDecomposition(rotation).getDeterminant()<0) {
			// Flip the axis of the smallest singular value (the last one): R = V diag(1,1,-1) U^T.
			RealMatrix flip=MatrixUtils.createRealIdentityMatrix(3);
			flip.setEntry(2,2,-1);
			rotation=svd.getV().multiply(flip).multiply(svd.getUT());
		}
		alignedTarget=new Point3d[target.length];
		for(int i=0;i<target.length;i++) {
			double[] p=rotation.operate(new double[] {target[i].x,target[i].y,target[i].z});
			alignedTarget[i]=new Point3d(p[0],p[1],p[2]);
		}
	}

	/**
	 * Square root of the mean squared distance between reference[i] and alignedTarget[i].
	 */
	public double computeRmsd() {
		double sum=0;
		for(int i=0;i<reference.length;i++) {
			sum+=reference[i].distanceSquared(alignedTarget[i]);
		}
		return Math.sqrt(sum/reference.length);
	}

	private static Point3d[] centred(Point3d[] points) {
		Point3d centroid=new Point3d();
		for(Point3d p:points) centroid.add(p);
		centroid.scale(1.0/points.length);
		Point3d[] result=new Point3d[points.length];
		for(int i=0;i<points.length;i++) {
			result[i]=new Point3d(points[i]);
			result[i].sub(centroid);
		}
		return result;
	}

	public Point3d[] reference;
	public Point3d[] target;
	public Point3d[] alignedTarget;
}
