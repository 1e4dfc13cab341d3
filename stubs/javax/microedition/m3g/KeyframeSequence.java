/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D
{
	private final int duration;

	KeyframeSequence(int duration)
	{
		this.duration = duration;
	}

	public int getDuration()
	{
		return duration;
	}
}
