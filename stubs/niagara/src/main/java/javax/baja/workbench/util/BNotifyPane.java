/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

import niagarastub.Workbench;

/** A pane that pops up for a while: its labels' texts are shown. */
public class BNotifyPane extends BWidget
{
  public void setCenter(BWidget w) { add("center", w); }

  public void open(int millis)
  {
    StringBuilder sb = new StringBuilder();
    collect((BWidget)get("center"), sb);
    Workbench.show("notify:" + sb);
  }

  private static void collect(BWidget w, StringBuilder sb)
  {
    if (w == null) return;
    if (w instanceof BLabel) sb.append(" ").append(((BLabel)w).getText());
    for (BWidget c : w.getChildWidgets()) collect(c, sb);
  }
}
