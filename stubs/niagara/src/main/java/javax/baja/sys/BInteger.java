/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

public final class BInteger extends BNumber
{
  public static BInteger make(int v) { return new BInteger(v); }
  private BInteger(int v) { this.v = v; }
  @Override public int getInt() { return v; }
  @Override public double getDouble() { return v; }
  @Override public String toString() { return String.valueOf(v); }
  @Override public BSimple decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }
  public static final BInteger DEFAULT = new BInteger(0);
  private final int v;
}
