package game;

public class Placement {
	public Matrix transform = new Matrix();
	public int posX;
	public int posY;
	public int posZ;

	// Fixed-point matrix (4096 = 1.0) that negates X and Z.
	public static Matrix flipMatrix = new Matrix(-4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, -4096, 0);

	int near;
	int far;
	int fov;
	int aspect;

	public Placement(int i, int j, int k, int l)
	{
		posX = i;
		posY = j;
		posZ = k;
	}

	/** near and far planes in world units, fov the vertical view angle (6432 a turn), aspect width/height (4096 = 1.0). */
	public final void setProjection(int near, int far, int fov, int aspect)
	{
		this.near = near;
		this.far = far;
		this.fov = fov;
		this.aspect = aspect;
	}

	public final void apply() { Renderer.setCameraPosition(posX, posY, posZ);
	}



	public final void setPosition(int x, int y, int z, int l) {
		posX = x;
		posY = y;
		posZ = z;

		// Reaches the renderer only for the active camera. Otherwise it takes effect on the next
		// apply.
		if (this == Renderer.getActiveCamera()) {
			Renderer.setCameraPosition(x, y, z);
		}
	}

	public final void pushTransform() {
		Renderer.modelView.load(transform);
		// Every pushed transform gets the X and Z flip.
		Renderer.modelView.multiply(flipMatrix);
		Renderer.modelView.commit();
	}
}
