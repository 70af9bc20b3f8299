/*
 * Holds two boolean switches, matchName and matchParameters, both true by default, as a Niagara
 * struct so they can be edited and saved as slots of a parent component. Each getter and setter
 * reads or writes its own slot directly, with no other logic.
 */
package com.drariria.milesightBacnet.driverExt;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Used to config load Device setting.
 */

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "matchName",
                type = "boolean",
                defaultValue = "true"
        ),
        @NiagaraProperty(
                name = "matchParameters",
                type = "boolean",
                defaultValue = "true"
        ),
})
public class BLoadDevicePara extends BStruct {

    public boolean getMatchName() {
        return getBoolean(matchName);
    }

    public void setMatchName(boolean v) {
        // The null context makes this a plain programmatic set with no user attached.
        setBoolean(matchName, v, null);
    }

    public boolean getMatchParameters() {
        return getBoolean(matchParameters);
    }

    public void setMatchParameters(boolean v) {
        setBoolean(matchParameters, v, null);
    }

    public Type getType() {
        return TYPE;
    }

    // slot definitions

    /**
     * Slot for the {@code matchName} property.
     */
    public static final Property matchName = newProperty(0, true, null);
    /**
     * Slot for the {@code matchParameters} property.
     */
    public static final Property matchParameters = newProperty(0, true, null);

    // Registers this class with the Niagara type system; getType returns this value, so it must be
    // declared for the struct to be usable as a slot value.
    public static final Type TYPE = Sys.loadType(BLoadDevicePara.class);

}
