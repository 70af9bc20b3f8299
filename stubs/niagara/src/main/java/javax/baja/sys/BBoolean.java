/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean extends BSimple implements BIDataValue
{
  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }
  private BBoolean(boolean v) { this.v = v; }
  public boolean getBoolean() { return v; }
  @Override public String toString() { return String.valueOf(v); }
  @Override public BSimple decodeFromString(String s) { return make(Boolean.parseBoolean(s.trim())); }
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  private final boolean v;
}
