/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

/** Shows a value and, for field editors, lets the person change it. */
public class BWbEditor extends BWbPlugin
{
  public final void loadValue(BObject value) { loadValue(value, null); }

  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    this.context = cx;
    try { doLoadValue(value, cx); } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new RuntimeException(e); }
  }

  public BObject saveValue() throws Exception { value = doSaveValue(value, context); return value; }

  public BObject getCurrentValue() { return value; }
  public Context getCurrentContext() { return context; }
  protected void setCurrentValue(BObject v, Context cx) { value = v; context = cx; }

  public boolean isReadonly() { return readonly; }
  public void setReadonly(boolean on) { readonly = on; doSetReadonly(on); }

  protected void doLoadValue(BObject value, Context cx) throws Exception { }
  protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException, Exception { return value; }
  protected void doSetReadonly(boolean on) { readonly = on; }

  public BWidget getContent() { return (BWidget)get("content"); }

  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    add("content", w);
  }

  private BObject value;
  private Context context;
  private boolean readonly;
}
