/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public abstract class Node extends Object3D
{
	boolean renderingEnabled = true;

	public void setRenderingEnable(boolean enable)
	{
		renderingEnabled = enable;
	}
}
