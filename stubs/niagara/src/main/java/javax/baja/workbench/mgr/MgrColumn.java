/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * A manager column. An EDITABLE column has a cell in each edit row (cells are numbered among the
 * editable columns); a READONLY one shows its cell without letting it change; UNSEEN ones start
 * hidden.
 */
public abstract class MgrColumn
{
  public static final int EDITABLE = 1, UNSEEN = 2, READONLY = 4;

  public MgrColumn(String displayName, int flags) { this.displayName = displayName; this.flags = flags; }

  public String getDisplayName(Context cx) { return displayName; }
  public int getFlags() { return flags; }
  public boolean isEditable() { return (flags & EDITABLE) != 0; }
  public boolean isReadonly() { return (flags & READONLY) != 0; }
  public BAbstractManager getManager() { return manager; }
  public TableCellRenderer getCellRenderer() { return null; }

  /** The value shown for a row. */
  public Object get(Object row) { return null; }

  public String toDisplayString(Object row, Object value, Context cx)
  {
    if (value == null) return "";
    return value instanceof BObject ? ((BObject)value).toString(cx) : value.toString();
  }

  /** The first value of an edit cell. */
  public BValue load(MgrEditRow row) { return null; }

  /** Writes an edited cell back to the row's component. */
  public void save(MgrEditRow row, BValue value, Context cx) throws Exception { }

  public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor current)
  {
    BWbFieldEditor fe = BWbFieldEditor.makeFor(rows[0].getCell(col), facets(rows[0]));
    fe.loadValue(rows[0].getCell(col), facets(rows[0]));
    if (isReadonly()) fe.setReadonly(true);
    return fe;
  }

  public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor) throws Exception
  {
    BValue v = (BValue)editor.saveValue();
    for (MgrEditRow r : rows) r.setCell(col, v);
  }

  BFacets facets(MgrEditRow row) { return null; }

  BAbstractManager manager;
  private final String displayName;
  private final int flags;

  /** The slot name; edits rename the component. */
  public static class Name extends MgrColumn
  {
    public Name(int flags) { super("Name", flags); }
    public Name() { this(EDITABLE); }
    @Override public Object get(Object row) { return SlotPath.unescape(((BComplex)row).getName()); }
    @Override public BValue load(MgrEditRow row) { String n = row.getTarget().getName(); return BString.make(n == null ? row.getDefaultName() : SlotPath.unescape(n)); }

    @Override
    public void save(MgrEditRow row, BValue value, Context cx)
    {
      BComponent c = row.getTarget();
      String n = SlotPath.escape(value.toString());
      if (c.getParent() != null && !n.equals(c.getName())) ((BComponent)c.getParent()).rename(c.getPropertyInParent(), n, cx);
    }
  }

  /** A property of the row's component, or of a component reached through a path of properties. */
  public static class PropPath extends MgrColumn
  {
    public PropPath(String name, Property[] path, int flags) { super(name, flags); this.path = path; }
    public PropPath(Property[] path, int flags) { this(Lexicon.toFriendly(path[path.length - 1].getName()), path, flags); }

    BComplex base(Object row)
    {
      BComplex c = (BComplex)row;
      for (int i = 0; i < path.length - 1 && c != null; i++) c = (BComplex)c.get(path[i]);
      return c;
    }

    Property prop() { return path[path.length - 1]; }

    @Override public Object get(Object row) { BComplex c = base(row); return c == null ? null : c.get(prop()); }

    @Override
    public String toDisplayString(Object row, Object value, Context cx)
    {
      BComplex c = base(row);
      return super.toDisplayString(row, value, c == null ? cx : new BasicContext(cx, c.getSlotFacets(prop())));
    }

    @Override public BValue load(MgrEditRow row) { BComplex c = base(row.getTarget()); return c == null ? null : c.get(prop()).newCopy(); }

    @Override
    public void save(MgrEditRow row, BValue value, Context cx)
    {
      BComplex c = base(row.getTarget());
      if (c != null && value != null && !c.get(prop()).equivalent(value)) c.set(prop(), value.newCopy(), cx);
    }

    @Override BFacets facets(MgrEditRow row) { BComplex c = base(row.getTarget()); return c == null ? null : c.getSlotFacets(prop()); }

    private final Property[] path;
  }

  public static class Prop extends PropPath
  {
    public Prop(Property prop, int flags) { super(new Property[] { prop }, flags); }
    public Prop(String name, Property prop, int flags) { super(name, new Property[] { prop }, flags); }
    public Prop(Property prop) { this(prop, 0); }
  }

  /** The row's slot path. */
  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("Path", flags); }
    @Override public Object get(Object row) { return ((BComplex)row).getSlotPath().getBody(); }
  }

  /** The row's type. */
  public static class Type extends MgrColumn
  {
    public Type(int flags) { super("Type", flags); }
    @Override public Object get(Object row) { return ((BObject)row).getType().getDisplayName(null); }
  }

  /** The row's text form. */
  public static class ToString extends MgrColumn
  {
    public ToString(String name, int flags) { super(name, flags); }
    @Override public Object get(Object row) { return ((BObject)row).toString(null); }
  }
}
