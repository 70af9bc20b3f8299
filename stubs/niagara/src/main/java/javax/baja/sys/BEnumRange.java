/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** Ordinals with their tags. */
public final class BEnumRange extends BSimple implements BIDataValue
{
  /**
   * Unlike Niagara's make, lengths and duplicates go unchecked here; a tags array shorter than
   * ordinals fails only later, in getTag or toString.
   */
  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals.clone(), tags.clone(), null); }

  static BEnumRange makeFrozen(BEnum[] values, String[] tags)
  {
    int[] ordinals = new int[values.length];
    for (int i = 0; i < values.length; i++) ordinals[i] = values[i].getOrdinal();
    return new BEnumRange(ordinals, tags, values);
  }

  private BEnumRange(int[] ordinals, String[] tags, BEnum[] values) { this.ordinals = ordinals; this.tags = tags; this.values = values; }

  /** The range of a frozen enum type. */
  public static BEnumRange make(Type type) { return ((BEnum)type.getInstance()).getRange(); }

  public int[] getOrdinals() { return ordinals.clone(); }

  public boolean isOrdinal(int ordinal) { return indexOf(ordinal) >= 0; }

  public boolean isDynamicOrdinal(int ordinal) { return values == null && isOrdinal(ordinal); }

  /**
   * Ignores the context and returns the raw tag, whereas Niagara can take display tags from a
   * lexicon.
   */
  public String getDisplayTag(int ordinal, Context cx) { return getTag(ordinal); }

  public String getTag(int ordinal) { int i = indexOf(ordinal); return i < 0 ? String.valueOf(ordinal) : tags[i]; }

  public BEnum get(int ordinal, boolean unused)
  {
    int i = indexOf(ordinal);
    if (values != null && i >= 0) return values[i];
    if (values != null) throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(int ordinal) { return get(ordinal, false); }

  public BEnum get(String tag) { return get(ordinalOf(tag)); }

  int ordinalOf(String tag)
  {
    for (int i = 0; i < tags.length; i++) if (tags[i].equals(tag)) return ordinals[i];
    try { return Integer.parseInt(tag); } catch (NumberFormatException e) { throw new IllegalArgumentException("Invalid tag: " + tag); }
  }

  private int indexOf(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < ordinals.length; i++) sb.append(i > 0 ? "," : "").append(tags[i]).append('=').append(ordinals[i]);
    return sb.append('}').toString();
  }

  public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null);
  private final int[] ordinals;
  private final String[] tags;
  private final BEnum[] values;
}
