/*
 * Niagara interface type for widgets that accept an owner object; the payload picker uses that
 * owner as a fallback source of the sub device container.
 */
package com.drariria.milesightBacnet.ui.fe;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BIHasOwner extends BInterface
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

    public static final Type TYPE = Sys.loadType(BIHasOwner.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    void setOwner(BObject owner);
}
