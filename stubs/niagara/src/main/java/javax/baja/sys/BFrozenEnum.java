/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** An enum whose values are the static final instances of its class; each field name is the tag. */
public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  @Override public int getOrdinal() { return ordinal; }

  @Override
  public BEnumRange getRange()
  {
    BEnumRange r = RANGES.get(getClass());
    if (r == null)
    {
      List<BEnum> values = new ArrayList<>();
      List<String> tags = new ArrayList<>();
      for (Field f : getClass().getDeclaredFields())
      {
        // Tags here are field names, not the enum's declared tags as in Niagara; field order is
        // unspecified, so an alias field may supply a value's tag.
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != getClass()) continue;
        try
        {
          f.setAccessible(true);
          Object v = f.get(null);
          if (v != null && !values.contains(v)) { values.add((BEnum)v); tags.add(f.getName()); }
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
      }
      r = BEnumRange.makeFrozen(values.toArray(new BEnum[0]), tags.toArray(new String[0]));
      RANGES.put(getClass(), r);
    }
    return r;
  }

  @Override public BSimple decodeFromString(String s) { return getRange().get(s.trim()); }

  @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BFrozenEnum)o).ordinal == ordinal; }
  @Override public int hashCode() { return ordinal; }

  private final int ordinal;
  private static final java.util.Map<Class<?>, BEnumRange> RANGES = new java.util.concurrent.ConcurrentHashMap<>();
}
