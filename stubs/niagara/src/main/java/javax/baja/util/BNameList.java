/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import javax.baja.sys.BSimple;

/** A list of names. */
public final class BNameList extends BSimple
{
  public static BNameList make(String[] names) { return new BNameList(names.clone()); }
  private BNameList(String[] names) { this.names = names; }
  public String[] getNames() { return names.clone(); }
  @Override public String toString() { return String.join(",", names); }
  @Override public BSimple decodeFromString(String s) { return s.isEmpty() ? DEFAULT : make(s.split(",")); }
  public static final BNameList DEFAULT = new BNameList(new String[0]);
  private final String[] names;
}
