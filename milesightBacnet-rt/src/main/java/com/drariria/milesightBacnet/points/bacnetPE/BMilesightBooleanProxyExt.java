/*
 * Registers a boolean BACnet proxy extension type for this driver. It adds no slots or overrides,
 * so it behaves exactly like the inherited BACnet boolean proxy and only gives boolean points a
 * type of this module.
 */
package com.drariria.milesightBacnet.points.bacnetPE;

import javax.baja.bacnet.point.BBacnetBooleanProxyExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BMilesightBooleanProxyExt
  extends BBacnetBooleanProxyExt
{
  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ Type                                                                     │               │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  @Override
  public Type getType() { return TYPE; }
  /** SImple class hook. @see Sys#loadType(Class) */
  public static final Type TYPE = Sys.loadType(BMilesightBooleanProxyExt.class);
}
