/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

public final class BLong extends BNumber
{
  public static BLong make(long v) { return new BLong(v); }
  private BLong(long v) { this.v = v; }
  @Override public long getLong() { return v; }
  @Override public double getDouble() { return v; }
  @Override public String toString() { return String.valueOf(v); }
  @Override public BSimple decodeFromString(String s) { return make(Long.parseLong(s.trim())); }
  public static final BLong DEFAULT = new BLong(0);
  private final long v;
}
