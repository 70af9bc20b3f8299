/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.driver.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/** Driver helpers. */
public final class DrUtil
{
  private DrUtil() { }

  /** The object itself or its nearest ancestor of the given type, or null. */
  public static BComponent getParent(BComplex c, Type type)
  {
    for (; c != null; c = c.getParent()) if (c instanceof BComponent && c.getType().is(type)) return (BComponent)c;
    return null;
  }
}
