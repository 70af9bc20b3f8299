/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.sys.BSimple;

public final class BLayout extends BSimple
{
  public static BLayout makeAbs(double x, double y, double w, double h) { return new BLayout(); }
}
