/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A slot holding a value. */
public final class Property extends Slot
{
  Property(int flags, BValue def, BFacets facets, boolean frozen)
  {
    super(flags, facets, frozen);
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }
  public Type getType() { return def.getType(); }
  @Override public boolean isProperty() { return true; }

  final BValue def;
}
