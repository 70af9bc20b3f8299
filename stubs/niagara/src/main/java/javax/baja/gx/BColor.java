/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BColor extends BSimple
{
  public static final BColor white = new BColor();
}
