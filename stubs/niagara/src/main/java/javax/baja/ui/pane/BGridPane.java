/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** Lays its children out in rows of the given number of columns. */
public class BGridPane extends BWidget
{
  public BGridPane() { this(2); }
  public BGridPane(int columns) { }
  public void add(String name, BWidget w) { add(name == null ? "w?" : name, (javax.baja.sys.BValue)w); }
}
