/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.transfer;

import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;

/** A widget whose selection can be copied, moved or deleted. */
public class BTransferWidget extends BWidget
{
  public BComponent[] getSelection() { return selection; }
  public void setSelection(BComponent... s) { selection = s; }
  private BComponent[] selection = new BComponent[0];
}
