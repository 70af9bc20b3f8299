/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

/** A growable array that trims to a typed Java array. */
public class Array<T>
{
  public Array(Class<T> cls) { this.cls = cls; }

  public void add(T t) { list.add(t); }

  public void addAll(T[] ts) { list.addAll(java.util.Arrays.asList(ts)); }

  public int size() { return list.size(); }

  @SuppressWarnings("unchecked")
  public T[] trim() { return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size())); }

  private final Class<T> cls;
  private final List<T> list = new ArrayList<>();
}
