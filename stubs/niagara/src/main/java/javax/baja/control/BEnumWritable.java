/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.control;

public class BEnumWritable extends BEnumPoint
{
  @Override public boolean isWritablePoint() { return true; }
}
