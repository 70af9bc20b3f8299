/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

/** One component in an edit, with a cell per editable column. */
public class MgrEditRow
{
  public MgrEditRow(BComponent target, String name, MgrTypeInfo[] types)
  {
    this.target = target;
    this.defaultName = name == null ? "" : name;
  }

  public BComponent getTarget() { return target; }
  public BAbstractManager getManager() { return edit.getManager(); }
  public String getDefaultName() { return defaultName; }

  /** Also fills an empty name cell. */
  public void setDefaultName(String name)
  {
    defaultName = name;
    MgrColumn[] cols = edit.getColumns();
    for (int i = 0; i < cols.length; i++)
      if (cols[i] instanceof MgrColumn.Name && cells[i].toString().isEmpty()) cells[i] = BString.make(name);
  }

  public BValue getCell(int col) { return cells[col]; }
  public void setCell(int col, BValue value) { cells[col] = value; }
  public void setCell(MgrColumn column, BValue value) { setCell(edit.indexOf(column), value); }

  void load(MgrEdit edit)
  {
    this.edit = edit;
    MgrColumn[] cols = edit.getColumns();
    cells = new BValue[cols.length];
    for (int i = 0; i < cols.length; i++) cells[i] = cols[i].load(this);
  }

  private final BComponent target;
  private String defaultName;
  private MgrEdit edit;
  private BValue[] cells;
}
