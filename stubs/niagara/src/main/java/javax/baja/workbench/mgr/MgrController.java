/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;

import niagarastub.Workbench;

/** The manager's commands and selection. */
public class MgrController
{
  public interface IMgrCommand { }

  public static class MgrCommand extends Command implements IMgrCommand
  {
    public MgrCommand(BWidget owner, Lexicon lex, String keyBase) { super(owner, lex, keyBase); }
    public MgrCommand(BWidget owner, String label) { super(owner, label); }
  }

  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    this.table = new BMgrTable(manager);
    newCommand = command("New", this::doNew);
    edit = command("Edit", this::doEdit);
    discover = command("Discover", this::doDiscover);
    add = command("Add", this::doAdd);
    // In this stub Learn Mode, Cancel, Quick Add, Match, Quick Match and Template Mode get no
    // step, so invoking them does nothing and returns null, unlike Niagara's manager framework,
    // where Learn Mode shows or hides the discovery pane and Quick Add adds the selected
    // discovered items without the edit dialog.
    learnMode = command("Learn Mode", null);
    cancel = command("Cancel", null);
    quickAdd = command("Quick Add", null);
    match = command("Match", null);
    quickMatch = command("Quick Match", null);
    templateMode = command("Template Mode", null);
  }

  private interface Step { CommandArtifact run(Context cx) throws Exception; }

  private MgrCommand command(String label, Step step)
  {
    return new MgrCommand(manager, label)
    {
      @Override public CommandArtifact doInvoke() throws Exception { return step == null ? null : step.run(Workbench.USER); }
    };
  }

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] { newCommand, edit }; }

  public IMgrCommand[] getCommands()
  {
    if (commands == null) commands = makeCommands();
    return commands;
  }

  public void updateCommands() { edit.setEnabled(selected.length > 0); }

  public BAbstractManager getManager() { return manager; }
  public BComponent getTarget() { return manager.getTarget(); }
  public BMgrTable getTable() { return table; }

  public int[] getSelectedRows() { return selected.clone(); }

  public void setSelectedRows(int... rows) { selected = rows.clone(); updateCommands(); }

  public BComponent[] getSelectedComponents()
  {
    BComponent[] rows = manager.getModel().getRows();
    List<BComponent> out = new ArrayList<>();
    for (int r : selected) if (r < rows.length) out.add(rows[r]);
    return out.toArray(new BComponent[0]);
  }

  /** A double click edits the row. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    setSelectedRows(row);
    try { doEdit(Workbench.USER); } catch (Exception e) { Workbench.show(edit.getLabel() + ": " + e.getMessage()); }
  }

  public MgrEdit makeEdit(String title) { return new MgrEdit(manager, title); }

  /** One new row; the person picks the type when there are several. */
  public MgrEdit promptForNew(Context cx) throws Exception
  {
    MgrTypeInfo[] types = manager.getModel().getNewTypes();
    if (types.length == 0) return null;
    MgrTypeInfo type = types[0];
    if (types.length > 1)
    {
      String a = Workbench.ask(newCommand.getLabel() + ": type " + java.util.Arrays.toString(types));
      if (a.isEmpty() || a.equalsIgnoreCase("cancel")) return null;
      for (MgrTypeInfo t : types) if (t.toString().equals(a) || t.getType().getTypeName().equals(a)) type = t;
    }
    MgrEdit e = makeEdit(newCommand.getLabel());
    e.addRow(new MgrEditRow(manager.getModel().newInstance(type), null, types));
    return e;
  }

  public CommandArtifact doNew(Context cx) throws Exception
  {
    MgrEdit e = promptForNew(cx);
    if (e != null && e.prompt()) e.commit(cx);
    return null;
  }

  public CommandArtifact doEdit(Context cx) throws Exception
  {
    BComponent[] sel = getSelectedComponents();
    if (sel.length == 0) return null;
    MgrEdit e = makeEdit(edit.getLabel());
    for (BComponent c : sel) e.addRow(new MgrEditRow(c, c.getName(), null));
    if (e.prompt()) e.commit(cx);
    return null;
  }

  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }

  /** Adds the selected discovered rows as new components. */
  public CommandArtifact doAdd(Context cx) throws Exception
  {
    MgrLearn learn = manager.getLearn();
    if (learn == null || learn.getSelectedRoots().length == 0) return null;
    MgrEdit e = makeEdit(add.getLabel());
    Object[] roots = learn.getRoots();
    for (int r : learn.getSelectedRoots())
    {
      Object d = roots[r];
      MgrTypeInfo[] types = learn.toTypes(d);
      MgrEditRow row = new MgrEditRow(manager.getModel().newInstance(types[0]), null, types);
      e.addRow(row);
      learn.toRow(d, row);
    }
    if (e.prompt()) e.commit(cx);
    return null;
  }

  public final MgrCommand newCommand, edit, discover, add, learnMode, cancel, quickAdd, match, quickMatch, templateMode;

  private final BAbstractManager manager;
  private final BMgrTable table;
  private IMgrCommand[] commands;
  private int[] selected = new int[0];
}
