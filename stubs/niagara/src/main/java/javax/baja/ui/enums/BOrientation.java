/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BOrientation extends BFrozenEnum
{
  private BOrientation(int o) { super(o); }
  public static final BOrientation horizontal = new BOrientation(0);
  public static final BOrientation vertical = new BOrientation(1);
}
