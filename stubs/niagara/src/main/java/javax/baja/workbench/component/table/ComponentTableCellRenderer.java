/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.component.table;

import javax.baja.ui.table.TableCellRenderer;

public abstract class ComponentTableCellRenderer extends TableCellRenderer
{
  protected BComponentTable getComponentTable() { return null; }
}
