package game;

/**
 * Affine 3x4 transform, row-major. The 3x3 part is fixed point (4096 = 1.0), the translation column is in world
 * units. translate, scale, rotate and multiply compose on the right (this = this * other), so the last one
 * named acts first on a point.
 */
public class Matrix
{
	final int[] m = new int[12];

	public Matrix()
	{
		identity();
	}

	public Matrix(int m0, int m1, int m2, int m3, int m4, int m5, int m6, int m7, int m8, int m9, int m10, int m11)
	{
		m[0] = m0;
		m[1] = m1;
		m[2] = m2;
		m[3] = m3;
		m[4] = m4;
		m[5] = m5;
		m[6] = m6;
		m[7] = m7;
		m[8] = m8;
		m[9] = m9;
		m[10] = m10;
		m[11] = m11;
	}

	public void identity()
	{
		for(int i = 0; i < 12; i++)
		{
			m[i] = i % 5 == 0 ? 4096 : 0;
		}
	}

	public void load(Matrix other)
	{
		System.arraycopy(other.m, 0, m, 0, 12);
	}

	public void multiply(Matrix other)
	{
		int[] b = other.m;
		for(int r = 0; r < 12; r += 4)
		{
			long a0 = m[r];
			long a1 = m[r + 1];
			long a2 = m[r + 2];
			for(int c = 0; c < 4; c++)
			{
				m[r + c] = (int) ((a0 * b[c] + a1 * b[c + 4] + a2 * b[c + 8]) >> 12) + (c == 3 ? m[r + 3] : 0);
			}
		}
	}

	public void translate(int x, int y, int z)
	{
		for(int r = 0; r < 12; r += 4)
		{
			m[r + 3] += (int) (((long) m[r] * x + (long) m[r + 1] * y + (long) m[r + 2] * z) >> 12);
		}
	}

	public void scale(int sx, int sy, int sz)
	{
		for(int r = 0; r < 12; r += 4)
		{
			m[r] = (int) ((long) m[r] * sx >> 12);
			m[r + 1] = (int) ((long) m[r + 1] * sy >> 12);
			m[r + 2] = (int) ((long) m[r + 2] * sz >> 12);
		}
	}

	/** Turns about the unit axis (x, y, z) (4096 = 1.0) by angle (6432 a turn), counter-clockwise seen from the tip. */
	public void rotate(int x, int y, int z, int angle)
	{
		int degrees = GameCanvas.radiansToDegrees(angle);
		int s = (int) GameCanvas.sin(degrees) << 2;
		int c = (int) GameCanvas.cos(degrees) << 2;
		int t = 4096 - c;
		int tx = t * x >> 12;
		int ty = t * y >> 12;
		int tz = t * z >> 12;
		int sx = s * x >> 12;
		int sy = s * y >> 12;
		int sz = s * z >> 12;
		multiply(new Matrix((tx * x >> 12) + c, (tx * y >> 12) - sz, (tx * z >> 12) + sy, 0,
				(tx * y >> 12) + sz, (ty * y >> 12) + c, (ty * z >> 12) - sx, 0,
				(tx * z >> 12) - sy, (ty * z >> 12) + sx, (tz * z >> 12) + c, 0));
	}

	/** Hands this matrix to the renderer as the view (camera) transform. */
	public void commit()
	{
		Renderer.view.load(this);
	}
}
