/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major. */
public class Transform
{
	final float[] m = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	public void set(float[] matrix)
	{
		if (matrix.length < 16)
			throw new IllegalArgumentException("16 elements needed");
		System.arraycopy(matrix, 0, m, 0, 16);
	}
}
