/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.gx;

/** Paints nothing: no rendering happens here. */
public class Graphics
{
  public void drawImage(BImage image, double x, double y) { }
}
