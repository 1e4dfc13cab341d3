/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

/** One submesh; the stand-in holds no vertices. */
public class Mesh extends Node
{
	private final Appearance appearance;

	Mesh(Appearance appearance)
	{
		this.appearance = appearance;
	}

	public Appearance getAppearance(int index)
	{
		if (index != 0)
			throw new IndexOutOfBoundsException("submesh " + index);
		return appearance;
	}
}
