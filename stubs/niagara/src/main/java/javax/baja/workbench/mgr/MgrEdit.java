/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.table.TableCellRenderer;

/**
 * New or existing components being edited. prompt() opens the edit dialog; commit() writes the
 * cells back (with the person's context), adding new components to the manager's target.
 */
public class MgrEdit
{
  public static class TagTableCellRenderer extends TableCellRenderer
  {
    public TagTableCellRenderer(MgrEdit edit) { }
  }

  public MgrEdit(BAbstractManager manager, String title) { this.manager = manager; this.title = title; }

  public BAbstractManager getManager() { return manager; }
  public String getTitle() { return title; }
  public boolean getSelectAll() { return true; }
  public MgrEditRow[] getRows() { return rows.toArray(new MgrEditRow[0]); }

  public void addRow(MgrEditRow row)
  {
    row.load(this);
    rows.add(row);
  }

  /** The editable columns, in table order; cell i belongs to the i-th of them. */
  public MgrColumn[] getColumns()
  {
    return Arrays.stream(manager.getModel().getColumns()).filter(MgrColumn::isEditable).toArray(MgrColumn[]::new);
  }

  int indexOf(MgrColumn column) { return Arrays.asList(getColumns()).indexOf(column); }

  /** Checks a row before it is saved; a throw keeps the dialog from closing with OK. */
  public void validate(MgrEditRow row) throws Exception { }

  public boolean prompt() throws Exception
  {
    BMgrEditDialog dialog = new BMgrEditDialog(this, getSelectAll(), new TagTableCellRenderer(this));
    dialog.open();
    return dialog.getResult() == 1;
  }

  public void commit(Context cx) throws Exception
  {
    MgrColumn[] cols = getColumns();
    for (MgrEditRow row : rows)
    {
      BComponent c = row.getTarget();
      boolean isNew = c.getParent() == null;
      String name = row.getDefaultName();
      for (int i = 0; i < cols.length; i++)
      {
        if (cols[i] instanceof MgrColumn.Name) { if (!row.getCell(i).toString().isEmpty()) name = row.getCell(i).toString(); }
        else if (!cols[i].isReadonly() || isNew) cols[i].save(row, row.getCell(i), isNew ? null : cx);
      }
      if (isNew) manager.getTarget().add((name.isEmpty() ? c.getType().getTypeName() : SlotPath.escape(name)) + "?", c, 0, null, cx);
      else for (int i = 0; i < cols.length; i++) if (cols[i] instanceof MgrColumn.Name) cols[i].save(row, row.getCell(i), cx);
    }
  }

  private final BAbstractManager manager;
  private final String title;
  private final List<MgrEditRow> rows = new ArrayList<>();
}
