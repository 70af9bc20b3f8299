/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.ui.enums.BHalign;

public class BLabel extends BWidget
{
  public BLabel() { this(""); }
  public BLabel(String text) { this.text = text; }
  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public void setFont(BFont f) { }
  public void setHalign(BHalign h) { }
  private String text;
}
