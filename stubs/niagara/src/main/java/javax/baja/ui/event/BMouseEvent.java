/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.event;

/** A mouse event at a position. */
public class BMouseEvent extends BInputEvent
{
  public BMouseEvent(double x, double y) { this.x = x; }
  public double getX() { return x; }
  private final double x;
}
