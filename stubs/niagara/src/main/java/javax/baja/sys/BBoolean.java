/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean extends BSimple implements BIDataValue
{
  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }
  private BBoolean(boolean v) { this.v = v; }
  public boolean getBoolean() { return v; }
  @Override public String toString() { return String.valueOf(v); }
  /** Shown with the context's trueText or falseText facet when it has one. */
  @Override
  public String toString(Context cx)
  {
    BObject t = cx == null ? null : cx.getFacet(v ? BFacets.TRUE_TEXT : BFacets.FALSE_TEXT);
    return t == null ? toString() : javax.baja.util.BFormat.format(t.toString());
  }

  @Override public BSimple decodeFromString(String s) { return make(Boolean.parseBoolean(s.trim())); }
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  private final boolean v;
}
