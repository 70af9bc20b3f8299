/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign extends BFrozenEnum
{
  private BHalign(int o) { super(o); }
  public static final BHalign left = new BHalign(0);
  public static final BHalign center = new BHalign(1);
}
