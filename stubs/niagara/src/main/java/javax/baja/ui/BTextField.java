/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.ui.text.BTextEditor;

public class BTextField extends BTextEditor
{
  public BTextField() { }
  public BTextField(String text) { setText(text); }
}
