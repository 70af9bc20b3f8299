/*
 * String field editor for a DevEUI that turns read-only once it holds a value and keeps an owner
 * passed in through setOwner. The payload picker editor reads the text typed here to filter its
 * codec list.
 */
package com.drariria.milesightBacnet.ui.fe;

import com.tridium.workbench.fieldeditors.BStringFE;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BDevEuiFE extends BStringFE implements BIHasOwner {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDevEuiFE.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public void setOwner(BObject owner) {
        this.owner = owner;
    }

    BObject owner;

    @Override
    protected void doLoadValue(BObject value, Context cx)
    {
        super.doLoadValue(value, cx);
        String s = value.toString();
        // Only a non-empty value switches to read-only; an empty value leaves the current
        // read-only state as it was.
        if (!s.isEmpty()) {
            doSetReadonly(true);
        }
    }
}
