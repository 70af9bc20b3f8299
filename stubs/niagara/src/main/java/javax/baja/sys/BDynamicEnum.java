/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** An ordinal with an optional range of tags. */
public final class BDynamicEnum extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.DEFAULT); }
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }
  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }
  @Override public int getOrdinal() { return ordinal; }
  @Override public BEnumRange getRange() { return range; }

  /** Takes an ordinal, or a tag of this value's range. */
  @Override
  public BSimple decodeFromString(String s)
  {
    s = s.trim();
    try { return make(Integer.parseInt(s), range); }
    catch (NumberFormatException e) { return make(range.ordinalOf(s), range); }
  }

  /** Without a range of its own, the tag comes from the range facet of the context. */
  @Override
  public String toString(Context cx)
  {
    BObject r = cx == null || range.getOrdinals().length > 0 ? null : cx.getFacet(BFacets.RANGE);
    return r instanceof BEnumRange ? ((BEnumRange)r).getTag(ordinal) : toString();
  }

  @Override public String encodeToString() { return String.valueOf(ordinal); }
  public static final BDynamicEnum DEFAULT = make(0);
  private final int ordinal;
  private final BEnumRange range;
}
