/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench;

import javax.baja.ui.BWidget;
import javax.baja.ui.HyperlinkInfo;

import niagarastub.Workbench;

/** The Workbench window: following a hyperlink opens the view of its ord. */
public class BWbShell extends BWidget
{
  public void hyperlink(HyperlinkInfo info) { Workbench.hyperlink.accept(info.getOrd()); }
}
