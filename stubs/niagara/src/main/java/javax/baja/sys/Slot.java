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
  }

  public String getName() { return name; }
  public int getDefaultFlags() { return flags; }
  public BFacets getDefaultFacets() { return facets; }
  public boolean isFrozen() { return frozen; }
  public boolean isDynamic() { return !frozen; }
  public boolean isProperty() { return false; }
  public boolean isAction() { return false; }
  public boolean isTopic() { return false; }
  public Property asProperty() { return (Property)this; }
  public Action asAction() { return (Action)this; }
  public Topic asTopic() { return (Topic)this; }

  @Override public String toString() { return name; }

  String name;
  final int flags;
  final BFacets facets;
  final boolean frozen;
}
