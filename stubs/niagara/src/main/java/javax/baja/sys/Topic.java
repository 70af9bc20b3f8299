/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A slot a component fires events on. */
public final class Topic extends Slot
{
  Topic(int flags, BFacets facets) { super(flags, facets, true); }
}
