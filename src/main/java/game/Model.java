package game;

import java.io.IOException;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

/** A model loaded from M3G data, drawn at node; animLength is its animation's duration, -1 without one. */
public class Model
{
	public Matrix node = new Matrix();
	public int animLength = -1;

	private Mesh mesh;
	private long time;

	public Model(byte[] m3gData, TextureHolder[] textures)
	{
		Object3D[] objects;
		try
		{
			objects = Loader.load(m3gData, 0);
		}
		catch(IOException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
		for(int i = 0; i < objects.length; i++)
		{
			if(objects[i] instanceof Mesh)
			{
				mesh = (Mesh) objects[i];
			}
			else if(objects[i] instanceof KeyframeSequence)
			{
				animLength = ((KeyframeSequence) objects[i]).getDuration();
			}
		}
		if(mesh == null)
		{
			throw new IllegalArgumentException("no mesh");
		}
		for(int i = 0; textures != null && i < textures.length; i++)
		{
			mesh.getAppearance(i).setTexture(0, textures[i].texture);
		}
	}

	/** Draws the model at node, between Renderer.bind and Renderer.releaseTarget. */
	public void render()
	{
		Graphics3D.getInstance().render(mesh, Renderer.toTransform(node));
	}

	public void setVisible(boolean visible)
	{
		mesh.setRenderingEnable(visible);
	}

	/** Moves the animation on by time, wrapping on animLength when that is positive. */
	public void advance(long time)
	{
		this.time += time;
		if(animLength > 0)
		{
			this.time %= animLength;
		}
		mesh.animate((int) this.time);
	}
}
