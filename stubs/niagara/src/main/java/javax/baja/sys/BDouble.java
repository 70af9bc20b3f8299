/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

public final class BDouble extends BNumber
{
  public static BDouble make(double v) { return new BDouble(v); }
  private BDouble(double v) { this.v = v; }
  @Override public double getDouble() { return v; }
  @Override public String toString() { return String.valueOf(v); }
  @Override public BSimple decodeFromString(String s) { return make(Double.parseDouble(s.trim())); }
  public static final BDouble DEFAULT = new BDouble(0);
  private final double v;
}
