/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.util.Lexicon;

/**
 * A registered class: "module:Name". Its frozen slots are the static Property, Action and Topic
 * fields of the class and its superclasses, named after the fields; a field in a subclass with the
 * same name overrides the inherited slot.
 */
public final class Type
{
  Type(Class<?> cls, String module, String name)
  {
    this.cls = cls;
    this.module = module;
    this.name = name;
  }

  public String getModuleName() { return module; }
  public String getTypeName() { return name; }
  public Class<?> getTypeClass() { return cls; }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot make " + this + ": " + e, e);
    }
  }

  public String getDisplayName(Context cx)
  {
    String s = Lexicon.make(module).get(name + ".displayName", null);
    return s != null ? s : Lexicon.toFriendly(name);
  }

  @Override public String toString() { return module + ':' + name; }

  /** The frozen slots in declaration order, superclass slots first. */
  synchronized List<Slot> frozenSlots()
  {
    if (slots != null) return slots;
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
    List<Slot> list = new ArrayList<>();
    for (Class<?> c : chain)
    {
      for (Field f : c.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        Slot s;
        try
        {
          f.setAccessible(true);
          s = (Slot)f.get(null);
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
        if (s == null) continue;
        if (s.name == null) s.name = f.getName();
        int i = indexOf(list, s.name);
        if (i < 0) list.add(s); else list.set(i, s);
      }
    }
    slots = Collections.unmodifiableList(list);
    return slots;
  }

  private static int indexOf(List<Slot> list, String name)
  {
    for (int i = 0; i < list.size(); i++) if (list.get(i).name.equals(name)) return i;
    return -1;
  }

  private final Class<?> cls;
  private final String module;
  private final String name;
  private List<Slot> slots;
}
