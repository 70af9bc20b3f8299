/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.ui.BScrollBar;
import javax.baja.workbench.component.table.BComponentTable;

/** The manager's table: one row per component of the model, one column per model column. */
public class BMgrTable extends BComponentTable
{
  BMgrTable(BAbstractManager manager) { this.manager = manager; }
  public BMgrTable() { this(null); }

  public BAbstractManager getManager() { return manager; }
  public MgrColumn columnIndexToMgrColumn(int col) { return manager.getModel().getColumns()[col]; }
  public BComponent getComponentAt(int row) { return manager.getModel().getRows()[row]; }

  /** Each cell is 100 wide and 20 high. */
  public RectGeom getCellBounds(int row, int col) { return new RectGeom(col * 100, row * 20, 100, 20); }

  public BScrollBar getHscrollBar() { return SCROLL; }
  public void handleComponentEvent(BComponentEvent event) { }

  private final BAbstractManager manager;
  private static final BScrollBar SCROLL = new BScrollBar();
}
