package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest
{
	private static void assertNear(int[] expected, Matrix actual)
	{
		for (int i = 0; i < 12; i++)
			assertEquals("element " + i, expected[i], actual.m[i], 2);
	}

	/** Operations compose on the right: the model turns in place at its position, as the previews need. */
	@Test
	public void translateThenRotateTurnsInPlace()
	{
		Matrix m = new Matrix();
		m.translate(0, 50, 1300);
		m.rotate(0, 4096, 0, 1608);
		m.scale(8192, 4096, 4096);
		assertNear(new int[] { 0, 0, 4096, 0, 0, 4096, 0, 50, -8192, 0, 0, 1300 }, m);
	}

	/** The camera push: transform * flip negates the X and Z axes and keeps the position. */
	@Test
	public void multiplyByFlipKeepsTranslation()
	{
		Matrix m = new Matrix(0, 0, 4096, 100, 0, 4096, 0, -65, -4096, 0, 0, 7);
		m.multiply(Placement.flipMatrix);
		assertNear(new int[] { 0, 0, -4096, 100, 0, 4096, 0, -65, 4096, 0, 0, 7 }, m);
	}
}
