/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.security;

import javax.baja.sys.BSimple;

/** A secret text; its string form hides it. */
public final class BPassword extends BSimple
{
  public static BPassword make(String value) { return new BPassword(value); }
  private BPassword(String value) { this.value = value; }
  public String getValue() { return value; }
  @Override public String toString() { return "****"; }
  @Override public String encodeToString() { return value; }
  @Override public BSimple decodeFromString(String s) { return make(s); }
  public static final BPassword DEFAULT = new BPassword("");
  private final String value;
}
