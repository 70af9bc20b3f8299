/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench;

public class CannotSaveException extends Exception
{
  public CannotSaveException(String msg) { super(msg); }
}
