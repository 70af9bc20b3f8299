/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.BWbEditor;

import com.tridium.workbench.fieldeditors.BBooleanFE;
import com.tridium.workbench.fieldeditors.BStringFE;

import niagarastub.Workbench;

/**
 * Edits one value. What the person types goes to the editor's text field or drop-down when it
 * has one; otherwise the text is read as the value's text form (an enum by tag or ordinal, a
 * struct as "name=value,name=value").
 */
public class BWbFieldEditor extends BWbEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  /** The editor named by the "fieldEditor" facet, else one for the value's type. */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    BObject spec = cx == null ? null : cx.getFacet(BFacets.FIELD_EDITOR);
    if (spec != null)
    {
      try { return (BWbFieldEditor)Sys.getType(spec.toString()).getInstance(); } catch (IllegalArgumentException e) { /* not here */ }
    }
    if (value instanceof javax.baja.sys.BString) return new BStringFE();
    if (value instanceof javax.baja.sys.BBoolean) return new BBooleanFE();
    return new BWbFieldEditor();
  }

  /** Asks the person for new values of the component's properties; null when cancelled. */
  public static BComponent dialog(BWidget owner, String title, BComponent component) throws Exception
  {
    for (Property p : component.getPropertiesArray())
    {
      BFacets facets = component.getSlotFacets(p);
      BWbFieldEditor fe = makeFor(component.get(p), facets);
      fe.loadValue(component.get(p), facets);
      String a = Workbench.ask(title + ": " + p.getName() + " [" + fe.describe() + "]");
      if (a.equalsIgnoreCase("cancel")) return null;
      if (a.isEmpty()) continue;
      fe.typeText(a);
      component.set(p, (BValue)fe.saveValue());
    }
    return component;
  }

  /** What the person types into this editor. */
  public void typeText(String text)
  {
    if (isReadonly()) throw new IllegalStateException("read-only");
    BWidget w = getContent();
    BTextDropDown dd = w instanceof BTextDropDown ? (BTextDropDown)w : null;
    BTextEditor te = (BTextEditor)find(w, BTextEditor.class);
    if (dd != null) dd.type(text);
    else if (te != null) te.setText(text);
    else typed = text;
    setModified();
  }

  /** The editor's current text, with the choices of a drop-down. */
  public String describe()
  {
    BWidget w = getContent();
    if (w instanceof BTextDropDown) return ((BTextDropDown)w).getText() + " of " + ((BTextDropDown)w).getList().getItems();
    BTextEditor te = (BTextEditor)find(w, BTextEditor.class);
    if (te != null) return te.getText();
    BObject v = getCurrentValue();
    return v == null ? "" : v.toString(getCurrentContext());
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    if (typed == null) return value;
    String t = typed;
    typed = null;
    BObject range = cx == null ? null : cx.getFacet(BFacets.RANGE);
    if (value instanceof BDynamicEnum && range instanceof BEnumRange) return BDynamicEnum.make(((BEnumRange)range).get(t).getOrdinal());
    if (value instanceof BSimple) return ((BSimple)value).decodeFromString(t);
    BComplex copy = (BComplex)((BComplex)value).newCopy();
    for (String pair : t.split(","))
    {
      String[] kv = pair.split("=", 2);
      Property p = copy.getProperty(kv[0].trim());
      copy.set(p, ((BSimple)copy.get(p)).decodeFromString(kv[1].trim()));
    }
    return copy;
  }

  private static BWidget find(BWidget w, Class<?> cls)
  {
    if (w == null) return null;
    if (cls.isInstance(w)) return w;
    for (BWidget c : w.getChildWidgets()) { BWidget f = find(c, cls); if (f != null) return f; }
    return null;
  }

  private String typed;
}
