package game;

public class Placement {
	public Matrix transform = new Matrix();
	public int posX;
	public int posY;
	public int posZ;

	// Fixed-point matrix (4096 = 1.0) that negates X and Z.
	public static Matrix flipMatrix = new Matrix(-4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, -4096, 0);

	public Placement(int i, int j, int k, int l)
	{
		posX = i;
		posY = j;
		posZ = k;
	}

	public final void apply() { Renderer.setCameraPosition(posX, posY, posZ);
	}



	public final void setPosition(int i, int j, int k, int l) {
		posX = i;
		posY = j;
		posZ = k;

		// Reaches the renderer only for the active camera. Otherwise it takes effect on the next
		// apply.
		if (this == Renderer.getActiveCamera()) {
			Renderer.setCameraPosition(i, j, k);
		}
	}

	public final void pushTransform() {
		Renderer.modelView.load(transform);
		// Every pushed transform gets the X and Z flip.
		Renderer.modelView.multiply(flipMatrix);
		Renderer.modelView.commit();
	}
}
