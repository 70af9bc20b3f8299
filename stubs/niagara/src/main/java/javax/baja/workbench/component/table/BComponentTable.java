/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.component.table;

import javax.baja.ui.BWidget;

/** A table of components. */
public class BComponentTable extends BWidget
{
}
