package game;

/**
 * The race camera: follows its target rider from behind (view 0), from on board (1) or from afar (2); flies in
 * over the grid before the start (7); circles the rider after the finish (mode 1) and watches from high in front
 * (11) at the end.
 */
public final class Camera extends Placement
{
	// length of the fly-in over the grid, ms
	private static final int FLY_IN = 3000;
	// height on the rider the camera looks at
	private static final int LOOK_HEIGHT = 150;

	// angle round the rider of the finish circling (6432 a turn)
	public static int spin;
	public Racer target;
	public int mode;
	public int view;
	// fly-in time left, ms
	public int delay;
	// angle of the camera round its rider, from behind
	public int angle;

	// body: the target's bike, which GameCanvas hides itself in the on-board view
	public Camera(Model body, int near, int far, int fov, int aspect)
	{
		super(near, far, fov, aspect);
		setProjection(near, far, fov, aspect);
	}

	public void reset()
	{
		delay = FLY_IN;
	}

	public void update(long elapsed)
	{
		int distance;
		int height;
		if(mode == 1)
		{
			spin += (int) (elapsed * 6432L / 6000L);
			angle = spin;
			distance = 1500;
			height = 600;
		}
		else if(view == 7)
		{
			delay -= (int) elapsed;
			int left = Math.max(0, delay);
			// from high in front of the rider round to behind it
			angle = left * 3216 / FLY_IN;
			distance = 900 + left * 4000 / FLY_IN;
			height = 350 + left * 2500 / FLY_IN;
		}
		else if(view == 1)
		{
			// at the rider's eyes, leaning with the bike
			transform.identity();
			transform.rotate(0, 4096, 0, target.heading);
			transform.rotate(0, 0, 4096, target.lean - 4096);
			setPosition(target.x, target.y + 150, target.z, 0);
			pushTransform();
			return;
		}
		else if(view == 2)
		{
			angle = 0;
			distance = 2000;
			height = 900;
		}
		else if(view == 11)
		{
			angle = 3216;
			distance = 3000;
			height = 1800;
		}
		else
		{
			angle = 0;
			distance = 900;
			height = 350;
		}
		int yaw = target.heading + angle;
		int eyeX = target.x - (int) (GameCanvas.sin(GameCanvas.radiansToDegrees(yaw)) * distance >> 10);
		int eyeZ = target.z - (int) (GameCanvas.cos(GameCanvas.radiansToDegrees(yaw)) * distance >> 10);
		// the renderer puts the camera at its position, turned by the pushed transform
		transform.identity();
		transform.rotate(0, 4096, 0, yaw);
		transform.rotate(4096, 0, 0, GameCanvas.angleOf(height - LOOK_HEIGHT, distance));
		setPosition(eyeX, target.y + height, eyeZ, 0);
		pushTransform();
	}
}
