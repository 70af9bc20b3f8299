/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.text;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** An editable text. */
public class BTextEditor extends BWidget
{
  public static final Type TYPE = Sys.loadType(BTextEditor.class);
  public String getText() { return text; }
  public void setText(String t) { text = t == null ? "" : t; }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean e) { editable = e; }
  private String text = "";
  private boolean editable = true;
}
