/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public void setTop(BWidget w) { put("top", w); }
  public void setCenter(BWidget w) { put("center", w); }

  private void put(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    add(name, w);
  }
}
