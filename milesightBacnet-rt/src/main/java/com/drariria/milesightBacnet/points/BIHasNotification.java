/*
 * Lets callers read the notification class of a point parameter object and set its initialized
 * state without knowing its concrete type.
 */
package com.drariria.milesightBacnet.points;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BIHasNotification
      extends BInterface
{
   public static final Type TYPE = Sys.loadType(BIHasNotification.class);

    BDynamicEnum getNotificationClass();

    void setInitialized(boolean v);
}
