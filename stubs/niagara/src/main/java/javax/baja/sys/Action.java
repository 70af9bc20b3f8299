/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A slot a caller invokes; the component's do&lt;Name&gt; method does the work. */
public final class Action extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(flags, facets, true);
    this.param = parameterDefault;
  }

  public BValue getParameterDefault() { return param; }
  @Override public boolean isAction() { return true; }

  final BValue param;
}
