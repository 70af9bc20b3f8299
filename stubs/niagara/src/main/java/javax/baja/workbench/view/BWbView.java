/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.view;

import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

/** A Workbench view of an object. */
public class BWbView extends BWbEditor
{
  public BWbShell getWbShell() { return SHELL; }

  private static final BWbShell SHELL = new BWbShell();
}
