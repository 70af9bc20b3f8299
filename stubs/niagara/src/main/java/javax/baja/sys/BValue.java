/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** An object that can be the value of a property. */
public abstract class BValue extends BObject
{
  /** Simples are immutable and return themselves; complexes return a deep copy. */
  public BValue newCopy() { return this; }

  public boolean equivalent(Object o) { return equals(o); }
}
