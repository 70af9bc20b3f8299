/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/** A component of the user interface; its child widgets are its widget-valued properties. */
public class BWidget extends BComponent
{
  public BWidget getParentWidget() { BComplex p = getParent(); return p instanceof BWidget ? (BWidget)p : null; }

  public BWidget[] getChildWidgets()
  {
    List<BWidget> list = new ArrayList<>();
    for (BValue v : getChildren(BWidget.class)) list.add((BWidget)v);
    return list.toArray(new BWidget[0]);
  }

  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public void setLayout(BLayout layout) { }

  private boolean visible = true;
}
