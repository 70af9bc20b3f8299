/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Immutable value. */
public abstract class BSimple extends BValue
{
  public String encodeToString() { return toString(); }

  @Override public String toString() { return getType().toString(); }

  /** Parses text into a new instance of this simple's type; used by the console's set. */
  public BSimple decodeFromString(String s) { throw new UnsupportedOperationException("cannot decode " + getType()); }

  @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && encodeToString().equals(((BSimple)o).encodeToString()); }
  @Override public int hashCode() { return encodeToString().hashCode(); }
}
