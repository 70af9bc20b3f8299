/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;
import javax.baja.units.BUnit;

/** Immutable name/value metadata in insertion order; also a Context carrying these facets and no user. */
public final class BFacets extends BSimple implements Context
{
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String RANGE = "range";
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String FIELD_WIDTH = "fieldWidth";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";
  public static final String SHOW_TIME_ZONE = "showTimeZone";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String name, BIDataValue value) { return make(new String[] { name }, new BIDataValue[] { value }); }
  public static BFacets make(String name, String value) { return make(name, BString.make(value)); }
  public static BFacets make(String name, int value) { return make(name, BInteger.make(value)); }
  public static BFacets make(String name, boolean value) { return make(name, BBoolean.make(value)); }

  public static BFacets make(String n1, BIDataValue v1, String n2, BIDataValue v2)
  {
    return make(new String[] { n1, n2 }, new BIDataValue[] { v1, v2 });
  }

  public static BFacets make(String[] names, BIDataValue[] values)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < names.length; i++) if (values[i] != null) m.put(names[i], (BObject)values[i]);
    return new BFacets(m);
  }

  /** The keys of b replace those of a; the other keys of both are kept. */
  public static BFacets make(BFacets a, BFacets b)
  {
    if (a == null) return b == null ? NULL : b;
    if (b == null) return a;
    Map<String, BObject> m = new LinkedHashMap<>(a.map);
    m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets make(BFacets a, String name, BIDataValue value) { return make(a, make(name, value)); }

  public static BFacets makeInt(int min, int max) { return makeInt(null, min, max); }

  public static BFacets makeInt(BUnit units, int min, int max)
  {
    return make(new String[] { UNITS, MIN, MAX }, new BIDataValue[] { units, BInteger.make(min), BInteger.make(max) });
  }

  public static BFacets makeNumeric(BUnit units, int precision, double min, double max)
  {
    return make(new String[] { UNITS, PRECISION, MIN, MAX },
      new BIDataValue[] { units, BInteger.make(precision), BDouble.make(min), BDouble.make(max) });
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make(TRUE_TEXT, BString.make(trueText), FALSE_TEXT, BString.make(falseText));
  }

  public static BFacets makeEnum(BEnumRange range) { return make(RANGE, range); }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public String[] list() { return map.keySet().toArray(new String[0]); }

  public BObject get(String name) { return map.get(name); }

  public int geti(String name, int def) { BObject v = map.get(name); return v instanceof BNumber ? ((BNumber)v).getInt() : def; }

  public String gets(String name, String def) { BObject v = map.get(name); return v == null ? def : v.toString(); }

  public boolean getb(String name, boolean def) { BObject v = map.get(name); return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def; }

  public boolean isNull() { return map.isEmpty(); }

  @Override public BFacets getFacets() { return this; }

  @Override public BObject getFacet(String name) { return map.get(name); }

  /**
   * Entries print as name=value joined by commas with no type marker, unlike Niagara's encoding,
   * which records each value's type; since BSimple.equals compares this text, a BString "1" and a
   * BInteger 1 under the same name make equal facets here.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet()) sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return sb.toString();
  }

  private final Map<String, BObject> map;
}
