/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;

/** A unit known by its name; DEFAULT is "no unit". */
public final class BUnit extends BSimple implements BIDataValue
{
  public static BUnit getUnit(String name) { return name == null || name.isEmpty() || name.equals("null") ? DEFAULT : new BUnit(name); }
  private BUnit(String name) { this.name = name; }
  public String getUnitName() { return name; }
  public boolean isNull() { return name.isEmpty(); }
  @Override public String toString() { return isNull() ? "null" : name; }
  @Override public String encodeToString() { return name; }
  @Override public BSimple decodeFromString(String s) { return getUnit(s.trim()); }
  public static final BUnit DEFAULT = new BUnit("");
  public static final BUnit NULL = DEFAULT;
  private final String name;
}
