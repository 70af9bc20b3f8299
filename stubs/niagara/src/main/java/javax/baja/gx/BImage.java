/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;

/** An image made from an icon. */
public final class BImage extends BSimple
{
  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon)); }
  private BImage(String s) { this.s = s; }
  @Override public String toString() { return s; }
  private final String s;
}
