/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.SlotPath;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;

import niagarastub.Workbench;

/**
 * A value made of slots. Each instance holds its frozen slots (from its Type) and, for components,
 * dynamic ones; every slot has per-instance flags, facets and display name. A set on a struct is
 * reported as a change of the struct's property on the component that holds it.
 */
public abstract class BComplex extends BValue
{
////////////////////////////////////////////////////////////////
// Frozen slot factories
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets, true); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public BComponent getParentComponent()
  {
    for (BComplex p = parent; p != null; p = p.parent) if (p instanceof BComponent) return (BComponent)p;
    return null;
  }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx) { return parent == null ? getType().getDisplayName(cx) : parent.getDisplayName(propInParent, cx); }

  public SlotPath getSlotPath()
  {
    StringBuilder sb = new StringBuilder();
    for (BComplex c = this; c.parent != null; c = c.parent) sb.insert(0, "/" + c.getName());
    return new SlotPath(sb.length() == 0 ? "/" : sb.toString());
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Slot getSlot(String name) { Entry e = find(name); return e == null ? null : e.slot; }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s != null && s.isProperty() ? (Property)s : null;
  }

  public Property[] getPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    for (Entry e : entries()) if (e.slot.isProperty()) list.add((Property)e.slot);
    return list.toArray(new Property[0]);
  }

  public int getFlags(Slot slot) { return entry(slot).flags; }

  public void setFlags(Slot slot, int flags) { setFlags(slot, flags, null); }

  /**
   * This only stores the flags and ignores the context, with no callback or event to follow; in
   * Niagara, a flags change on a component is reported to its subscribers.
   */
  public void setFlags(Slot slot, int flags, Context cx) { entry(slot).flags = flags; }

  /** A missing slot (null) has no facets. */
  public BFacets getSlotFacets(Slot slot) { return slot == null ? BFacets.NULL : entry(slot).facets; }

  public void setFacets(Slot slot, BFacets facets) { setFacets(slot, facets, null); }

  /**
   * This also stores without reporting; in Niagara, a facets change on a component is reported to
   * its subscribers.
   */
  public void setFacets(Slot slot, BFacets facets, Context cx) { entry(slot).facets = facets == null ? BFacets.NULL : facets; }

  public String getDisplayName(Slot slot, Context cx)
  {
    Entry e = entry(slot);
    if (e.displayName != null) return e.displayName.format(this, cx);
    if (slot.isDynamic()) return SlotPath.unescape(slot.getName());
    String s = Lexicon.make(getType().getModuleName()).get(slot.getName(), null);
    return s != null ? s : Lexicon.toFriendly(slot.getName());
  }

  public void setDisplayName(Slot slot, BFormat format, Context cx) { entry(slot).displayName = format; }

////////////////////////////////////////////////////////////////
// Get and set
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { return entry(p).value; }

  public BValue get(String name)
  {
    Entry e = find(name);
    return e == null || !e.slot.isProperty() ? null : e.value;
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(String name, BValue v) { set(name, v, null); }

  public void set(String name, BValue v, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("No such property: " + name);
    set(p, v, cx);
  }

  /** Runs the component's property validator (a throw refuses the set), stores, then reports the change. */
  public void set(Property p, BValue v, Context cx)
  {
    cx = Workbench.enter(this, cx);
    try { set0(p, v, cx); } finally { Workbench.exit(); }
  }

  private void set0(Property p, BValue v, Context cx)
  {
    if (v == null) throw new NullPointerException("null value for " + p);
    Entry e = entry(p);
    if (this instanceof BComponent)
    {
      IPropertyValidator validator = ((BComponent)this).getPropertyValidator(e.prop(), cx);
      if (validator != null) validator.validateSet(new Validatable(this, new Property[] { e.prop() }, new BValue[] { v }), cx);
    }
    BValue old = e.value;
    if (old != v)
    {
      if (v instanceof BComplex && ((BComplex)v).parent != null) throw new IllegalStateException("Value already parented: " + p);
      if (old instanceof BComponent && ((BComponent)old).isRunning()) ((BComponent)old).stop();
      if (old instanceof BComplex) ((BComplex)old).parent = null;
      attach(v, e.prop());
      e.value = v;
      if (v instanceof BComponent && this instanceof BComponent && ((BComponent)this).isRunning()) ((BComponent)v).start();
    }
    reportChanged(e.prop(), cx);
  }

  void reportChanged(Property p, Context cx)
  {
    if (this instanceof BComponent)
    {
      BComponent c = (BComponent)this;
      c.changed(p, cx);
      c.deliver(new BComponentEvent(BComponentEvent.PROPERTY_CHANGED, c, p, get(p), cx));
    }
    else if (parent != null)
    {
      parent.reportChanged(propInParent, cx);
    }
  }

  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public long getLong(Property p) { return ((BLong)get(p)).getLong(); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

////////////////////////////////////////////////////////////////
// Copy and text
////////////////////////////////////////////////////////////////

  /** A deep copy: a new instance of the same type with copies of every property value. */
  @Override
  public BValue newCopy()
  {
    BComplex copy = (BComplex)getType().getInstance();
    for (Entry e : entries())
    {
      if (!e.slot.isProperty()) continue;
      Entry c = e.slot.isFrozen() ? copy.find(e.slot.getName()) : copy.addEntry(new Property(e.flags, e.prop().def, e.facets, false), e.slot.getName());
      BValue v = e.value.newCopy();
      copy.attach(v, c.prop());
      c.value = v;
      c.flags = e.flags;
      c.facets = e.facets;
    }
    return copy;
  }

  /** Same type and equivalent property values. */
  @Override
  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || o.getClass() != getClass()) return false;
    for (Property p : getPropertiesArray())
    {
      BValue other = ((BComplex)o).get(p.getName());
      if (other == null || !get(p).equivalent(other)) return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (Entry e : entries())
      if (e.slot.isProperty()) sb.append(sb.length() > 1 ? ", " : "").append(e.slot.getName()).append('=').append(e.value.toString(null));
    return sb.append('}').toString();
  }

////////////////////////////////////////////////////////////////
// Storage
////////////////////////////////////////////////////////////////

  static final class Entry
  {
    Entry(Slot slot, BValue value)
    {
      this.slot = slot;
      this.value = value;
      this.flags = slot.getDefaultFlags();
      this.facets = slot.getDefaultFacets();
    }

    Property prop() { return (Property)slot; }

    final Slot slot;
    volatile BValue value;
    volatile int flags;
    volatile BFacets facets;
    volatile BFormat displayName;
  }

  final List<Entry> entries()
  {
    List<Entry> list = entries;
    if (list != null) return list;
    synchronized (this)
    {
      if (entries == null)
      {
        List<Entry> init = new ArrayList<>();
        for (Slot s : Sys.loadType(getClass()).frozenSlots())
        {
          BValue v = null;
          if (s.isProperty())
          {
            v = ((Property)s).def.newCopy();
            attach(v, (Property)s);
          }
          init.add(new Entry(s, v));
        }
        entries = new CopyOnWriteArrayList<>(init);
      }
      return entries;
    }
  }

  final Entry find(String name)
  {
    for (Entry e : entries()) if (e.slot.getName().equals(name)) return e;
    return null;
  }

  /** The entry of this very slot, or of the slot that overrides it in this object's class. */
  final Entry entry(Slot slot)
  {
    Entry e = find(slot.getName());
    if (e != null && e.slot != slot && !(slot.isFrozen() && slot.declaring != null && slot.declaring.isInstance(this))) e = null;
    if (e == null) throw new IllegalArgumentException("No such slot: " + slot + " on " + getType());
    return e;
  }

  final Entry addEntry(Property p, String name)
  {
    p.name = name;
    Entry e = new Entry(p, null);
    entries().add(e);
    return e;
  }

  final void attach(BValue v, Property p)
  {
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = this;
      ((BComplex)v).propInParent = p;
    }
  }

  volatile BComplex parent;
  volatile Property propInParent;
  private volatile List<Entry> entries;
}
