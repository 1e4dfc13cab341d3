/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public abstract class Object3D
{
	int time;

	/** Takes the animation time; the stand-in has nothing to move. */
	public void animate(int time)
	{
		this.time = time;
	}
}
