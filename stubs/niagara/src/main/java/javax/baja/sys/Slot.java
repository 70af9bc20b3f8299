/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A named member of a complex: property, action or topic. Frozen slots are static fields named by Type. */
public abstract class Slot
{
  Slot(int flags, BFacets facets, boolean frozen)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.frozen = frozen;
    this.declaring = frozen ? WALKER.walk(f -> f.map(StackWalker.StackFrame::getDeclaringClass)
      .filter(c -> c != BComplex.class && c != BComponent.class && !Slot.class.isAssignableFrom(c)).findFirst().orElse(null)) : null;
  }

  /** A frozen slot is named after its static field, once its class's slots are first resolved. */
  public String getName()
  {
    if (name == null && declaring != null) Sys.loadType(declaring).frozenSlots();
    return name;
  }
  public int getDefaultFlags() { return flags; }
  public BFacets getDefaultFacets() { return facets; }
  public boolean isFrozen() { return frozen; }
  public boolean isDynamic() { return !frozen; }
  public boolean isProperty() { return false; }
  public boolean isAction() { return false; }
  public Action asAction() { return (Action)this; }
  public Topic asTopic() { return (Topic)this; }

  @Override public String toString() { return getName(); }

  String name;
  final int flags;
  final BFacets facets;
  final boolean frozen;
  final Class<?> declaring;
  private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
}
