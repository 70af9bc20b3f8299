/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BInputEvent;

/** Where a hyperlink goes. */
public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord, BInputEvent event) { this.ord = ord; }
  public BOrd getOrd() { return ord; }
  private final BOrd ord;
}
