/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The manager's columns, its rows (the target's children of the base new type) and new types. */
public class MgrModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }

  public MgrColumn[] getColumns()
  {
    if (columns == null)
    {
      columns = makeColumns();
      for (MgrColumn c : columns) c.manager = manager;
    }
    return columns;
  }

  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  /** The nearest common supertype of the new types. */
  public Type getBaseNewType()
  {
    Class<?> base = null;
    for (MgrTypeInfo t : getNewTypes())
    {
      Class<?> c = t.getType().getTypeClass();
      if (base == null) base = c;
      while (!base.isAssignableFrom(c)) base = base.getSuperclass();
    }
    return Sys.loadType(base == null ? BComponent.class : base);
  }

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return type.newInstance(); }

  public int getSubscribeDepth() { return 1; }

  public BMgrTable getTable() { return manager.getController().getTable(); }

  /** The rows: the target's child components of the base new type. */
  public BComponent[] getRows()
  {
    List<BComponent> rows = new ArrayList<>();
    Type base = getBaseNewType();
    BComponent target = manager.getTarget();
    if (target != null) for (BComponent c : target.getChildComponents()) if (c.getType().is(base)) rows.add(c);
    return rows.toArray(new BComponent[0]);
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
}
