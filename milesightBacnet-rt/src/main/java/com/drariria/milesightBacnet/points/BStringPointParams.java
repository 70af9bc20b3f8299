/*
 * Parameters for string points. The class adds nothing to BPointParams, so it inherits the JSON
 * mapping, the debounced download and the flag handling unchanged, and it exists as the type
 * newInstance creates for string points.
 */
package com.drariria.milesightBacnet.points;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BStringPointParams extends BPointParams {

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ Type                                                                     │               │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  @Override
  public Type getType() { return TYPE; }
  /** Type declaration. @see Sys#loadType(Class) */
  public static final Type TYPE = Sys.loadType(BStringPointParams.class);
}
