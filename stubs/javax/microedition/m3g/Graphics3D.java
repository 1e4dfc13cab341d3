/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

/** Keeps and checks the state M3G checks (bound target, camera, viewport, lights); draws nothing. */
public class Graphics3D
{
	private static Graphics3D instance;

	private Object target;
	private Camera camera;
	private int lights;

	public static Graphics3D getInstance()
	{
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target)
	{
		if (target == null)
			throw new NullPointerException("target");
		if (this.target != null)
			throw new IllegalStateException("a target is already bound");
		this.target = target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void setViewport(int x, int y, int width, int height)
	{
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("viewport " + width + "x" + height);
	}

	public void clear(Background background)
	{
		requireTarget();
	}

	public void setCamera(Camera camera, Transform transform)
	{
		if (transform != null)
		{
			float[] m = transform.m;
			// Only the upper-left 3x3 determinant is tested, so a transform singular only through
			// its fourth row or column passes here, whereas M3G throws ArithmeticException for any
			// non-invertible transform.
			float det = m[0] * (m[5] * m[10] - m[6] * m[9]) - m[1] * (m[4] * m[10] - m[6] * m[8])
					+ m[2] * (m[4] * m[9] - m[5] * m[8]);
			if (det == 0)
				throw new ArithmeticException("camera transform is not invertible");
		}
		this.camera = camera;
	}

	public void resetLights()
	{
		lights = 0;
	}

	public int addLight(Light light, Transform transform)
	{
		if (light == null)
			throw new NullPointerException("light");
		return lights++;
	}

	public void render(Node node, Transform transform)
	{
		requireTarget();
		if (camera == null)
			throw new IllegalStateException("no camera");
		if (node == null)
			throw new NullPointerException("node");
	}

	private void requireTarget()
	{
		if (target == null)
			throw new IllegalStateException("no target bound");
	}
}
