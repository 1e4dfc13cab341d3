/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public class Camera extends Node
{
	/** Checks the projection as M3G does; the stand-in projects nothing. */
	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		if (fovy <= 0 || fovy >= 180 || aspectRatio <= 0 || near <= 0 || far <= 0)
			throw new IllegalArgumentException("perspective " + fovy + " " + aspectRatio + " " + near + " " + far);
	}
}
