package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

/**
 * The 3D state between bind and releaseTarget: the active camera (its projection, the position set by
 * setCameraPosition and the view committed from modelView), viewport, background model, far clip and lighting.
 */
public final class Renderer
{
	public static boolean clearBackground;
	public static Matrix modelView = new Matrix();

	static Matrix view = new Matrix();

	private static final Graphics3D target = Graphics3D.getInstance();
	private static boolean bound;

	private static Placement activeCamera;
	private static Model background;
	private static int cameraX;
	private static int cameraY;
	private static int cameraZ;
	private static int viewportWidth = 128;
	private static int viewportHeight = 160;
	private static int farClip = Integer.MAX_VALUE;
	private static final javax.microedition.m3g.Camera lens = new javax.microedition.m3g.Camera();
	private static final Light light = new Light();
	private static final Matrix cameraMatrix = new Matrix();
	private static final float[] floats = new float[16];
	private static final Transform transform = new Transform();

	public static void setViewport(int width, int height)
	{
		viewportWidth = width;
		viewportHeight = height;
	}

	public static void setBackground(Model model)
	{
		background = model;
	}

	/** Makes camera the active one and takes its position and transform. */
	public static void setFixedCamera(Placement camera)
	{
		activeCamera = camera;
		camera.apply();
		camera.pushTransform();
	}

	public static Placement getActiveCamera()
	{
		return activeCamera;
	}

	public static void setCameraPosition(int x, int y, int z)
	{
		cameraX = x;
		cameraY = y;
		cameraZ = z;
	}

	/** Binds g, sets viewport and camera, clears when clearBackground, then draws the background model. */
	public static void bind(Graphics g)
	{
		target.bindTarget(g);
		bound = true;
		target.setViewport(0, 0, viewportWidth, viewportHeight);
		if(clearBackground)
		{
			target.clear(null);
		}
		applyCamera();
		if(background != null)
		{
			background.render();
		}
	}

	/** Far plane used from now on (the active camera's own far plane when that is nearer). */
	public static void setFarClip(int far)
	{
		farClip = far;
		if(bound)
		{
			applyCamera();
		}
	}

	public static void setLighting(boolean on)
	{
		target.resetLights();
		if(on)
		{
			target.addLight(light, null);
		}
	}

	public static void releaseTarget()
	{
		target.releaseTarget();
		bound = false;
	}

	/** The camera sits at the set position, turned by the committed view. */
	private static void applyCamera()
	{
		Placement p = activeCamera;
		lens.setPerspective(p.fov * 360f / 6432, p.aspect / 4096f, p.near, p.far < farClip ? p.far : farClip);
		cameraMatrix.identity();
		cameraMatrix.translate(cameraX, cameraY, cameraZ);
		cameraMatrix.multiply(view);
		target.setCamera(lens, toTransform(cameraMatrix));
	}

	/** matrix as M3G's 4x4 float transform (shared, so copy it before the next call). */
	static Transform toTransform(Matrix matrix)
	{
		for(int i = 0; i < 12; i++)
		{
			floats[i] = (i & 3) == 3 ? matrix.m[i] : matrix.m[i] / 4096f;
		}
		floats[15] = 1;
		transform.set(floats);
		return transform;
	}
}
