/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.workbench.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

public final class WbUtil
{
  private WbUtil() { }

  /** The nearest value of the given type that an enclosing editor or view shows. */
  public static BObject findAncenstorViaWidgetTree(BWidget w, Type type)
  {
    for (; w != null; w = w.getParentWidget())
    {
      BObject v = w instanceof BWbEditor ? ((BWbEditor)w).getCurrentValue() : null;
      if (v != null && v.getType().is(type)) return v;
    }
    return null;
  }
}
