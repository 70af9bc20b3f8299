/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue
{
  public static BString make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BString(s); }
  private BString(String s) { this.s = s; }
  public String getString() { return s; }
  @Override public String toString() { return s; }
  @Override public BSimple decodeFromString(String s) { return make(s); }
  public static final BString DEFAULT = new BString("");
  private final String s;
}
