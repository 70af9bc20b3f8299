/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A text field for a string. */
public class BStringFE extends BWbFieldEditor
{
  public BStringFE() { setContent(new BTextField()); }

  @Override
  protected void doLoadValue(BObject value, Context cx) { ((BTextField)getContent()).setText(value.toString()); }

  @Override
  protected BObject doSaveValue(BObject value, Context cx) { return BString.make(((BTextField)getContent()).getText()); }

  @Override
  protected void doSetReadonly(boolean on)
  {
    super.doSetReadonly(on);
    ((BTextField)getContent()).setEditable(!on);
  }

  @Override
  public boolean isReadonly() { return !((BTextField)getContent()).isEditable(); }
}
