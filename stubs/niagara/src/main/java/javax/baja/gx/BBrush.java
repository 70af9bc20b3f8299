/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BBrush extends BSimple
{
  public static BBrush makeSolid(BColor c) { return new BBrush(); }
}
