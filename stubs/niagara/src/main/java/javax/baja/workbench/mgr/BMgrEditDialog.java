/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.sys.BValue;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import niagarastub.Workbench;

/**
 * The edit dialog: a grid with a label and an editor per editable column. It asks the person for
 * "Field=value; Field=value" (each value typed into its editor at once, so dependent fields follow),
 * then for ok or cancel. OK takes every changed field into every row, validates the rows, and a
 * failed check cancels with its message.
 */
public class BMgrEditDialog extends BDialog
{
  public BMgrEditDialog() { }

  public BMgrEditDialog(MgrEdit edit, boolean selectAll, MgrEdit.TagTableCellRenderer renderer) throws Exception
  {
    super(edit.getManager(), edit.getTitle(), new BGridPane(2));
    this.edit = edit;
  }

  protected void loadInputPane(MgrEditRow[] rows) throws Exception
  {
    BGridPane grid = (BGridPane)getContent();
    MgrColumn[] cols = edit.getColumns();
    editors = new BWbEditor[cols.length];
    for (int i = 0; i < cols.length; i++)
    {
      grid.add(null, new BLabel(cols[i].getDisplayName(null)));
      editors[i] = cols[i].toEditor(rows, i, null);
      grid.add(null, editors[i] != null ? editors[i] : new BLabel());
    }
  }

  @Override
  public void open()
  {
    try
    {
      MgrEditRow[] rows = edit.getRows();
      loadInputPane(rows);
      MgrColumn[] cols = edit.getColumns();
      String answer = Workbench.ask(getTitle() + fields(cols) + "\n  enter Field=value; ...");
      if (answer.equalsIgnoreCase("cancel")) return;
      for (String part : answer.split(";"))
      {
        if (part.isBlank()) continue;
        String[] kv = part.split("=", 2);
        int i = find(cols, kv[0]);
        ((BWbFieldEditor)editors[i]).typeText(kv.length > 1 ? kv[1].trim() : "");
        cols[i].fromEditor(rows, i, editors[i]);
      }
      if (BDialog.open(this, getTitle(), fields(cols), OK_CANCEL) != OK) return;
      for (int i = 0; i < cols.length; i++)
      {
        BValue v = editors[i] == null ? null : (BValue)editors[i].saveValue();
        if (v != null && !v.equivalent(rows[0].getCell(i))) cols[i].fromEditor(rows, i, editors[i]);
      }
      for (MgrEditRow row : rows) edit.validate(row);
      setResult(OK);
    }
    catch (Exception e)
    {
      Workbench.show(getTitle() + ": " + e.getMessage());
    }
  }

  private String fields(MgrColumn[] cols)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cols.length; i++)
    {
      BWidget w = editors[i];
      if (!(w instanceof BWbFieldEditor) || !w.isVisible()) continue;
      BWbFieldEditor fe = (BWbFieldEditor)w;
      sb.append("\n  ").append(cols[i].getDisplayName(null)).append('=').append(fe.describe()).append(fe.isReadonly() ? " (read-only)" : "");
    }
    return sb.toString();
  }

  private int find(MgrColumn[] cols, String label)
  {
    String want = label.replace(" ", "").trim();
    for (int i = 0; i < cols.length; i++)
      if (editors[i] != null && cols[i].getDisplayName(null).replace(" ", "").equalsIgnoreCase(want)) return i;
    throw new IllegalArgumentException("No field " + label.trim());
  }

  private MgrEdit edit;
  private BWbEditor[] editors;
}
