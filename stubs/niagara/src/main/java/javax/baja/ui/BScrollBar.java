/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

public class BScrollBar extends BWidget
{
  public double getPosition() { return 0; }
}
