/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public class Appearance extends Object3D
{
	Texture2D texture;

	public void setTexture(int unit, Texture2D texture)
	{
		if (unit != 0)
			throw new IndexOutOfBoundsException("texture unit " + unit);
		this.texture = texture;
	}
}
