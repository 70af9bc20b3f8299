/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.control;

public class BNumericWritable extends BNumericPoint
{
  @Override public boolean isWritablePoint() { return true; }
}
