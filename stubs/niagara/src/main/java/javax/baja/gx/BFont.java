/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BFont extends BSimple
{
  public static BFont make(String name, double size) { return make(name, size, 0); }
  public static BFont make(String name, double size, int style) { return new BFont(name + " " + size); }
  private BFont(String s) { this.s = s; }
  @Override public String toString() { return s; }
  private final String s;
}
