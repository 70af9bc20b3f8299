/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A check box for a boolean. */
public class BBooleanFE extends BWbFieldEditor
{
  public static final Type TYPE = Sys.loadType(BBooleanFE.class);
}
