/*
 * A BACnet network that owns a hidden worker and adjusts Milesight gateway devices added under it.
 * added() fills a still-default URL from the device's BACnet IP, and uploads gateway parameters
 * that are not yet initialized. While running, checkAdd rejects a gateway whose password length is
 * outside 5–31. postAsync1 queues runnables on the worker, and the gateway's post() uses it for
 * ASYNC actions.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.ndriver.datatypes.BNWorker;
import com.drariria.milesightBacnet.util.Util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Lexicon;

/**
 * Milesight 3rd-party gateway network.
 *
 */

@NiagaraType
@NiagaraProperty(
        name = "milesightWorker",
        type = "BNWorker",
        defaultValue = "new BNWorker()",
        flags = Flags.HIDDEN
)
public class BMilesightNetwork extends BBacnetNetwork{

    /**
     * Slot for the {@code milesightWorker} property.
     * @see #getMilesightWorker
     * @see #setMilesightWorker
     */
    public static final Property milesightWorker = newProperty(Flags.HIDDEN, new BNWorker(), null);

    /**
     * Get the {@code milesightWorker} property.
     * @see #milesightWorker
     */
    public BNWorker getMilesightWorker() { return (BNWorker)get(milesightWorker); }

    /**
     * Set the {@code milesightWorker} property.
     * @see #milesightWorker
     */
    public void setMilesightWorker(BNWorker v) { set(milesightWorker, v, null); }

    //region Type
    @Override
    public Type getType() { return TYPE; }
    /**
     * Loaded type of this network class, returned by getType.
     */
    public static final Type TYPE = Sys.loadType(BMilesightNetwork.class);
    //endregion Type
    
    
    @Override
    public void added(Property property, Context cx) {
        super.added(property, cx);
        // Adds made while the network is not running, such as during loading, are left untouched.
        if (!isRunning()) {
            return;
        }

        BValue value = get(property);

        if (value instanceof BMilesightGatewayDevice) {
            BMilesightGatewayDevice dev = (BMilesightGatewayDevice) value;
            if (dev.getURL().equals(BMilesightGatewayDevice.URL.getDefaultValue().toString())) {
                String ip = dev.getBacnetIp();
                if (Util.isValidIPv4(ip)) {
                    dev.setURL("http://" + ip);
                }
            }

            // Parameters are uploaded only while not yet initialized.
            if (!dev.getGatewayParameters().getInitialized()) {
                dev.getGatewayParameters().upload();
            }
        }
    }

    @Override
    public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) {
        // When not running, the password check is skipped; the base checkAdd still runs.
        if (!isRunning()) {
            super.checkAdd(name, value, flags, facets, cx);
            return;
        }

        // the password is limited to 5-31 characters.
        if (value instanceof BMilesightGatewayDevice) {
            BMilesightGatewayDevice dev = (BMilesightGatewayDevice) value;
            // The plaintext password is read under doPrivileged with this code's own permissions.
            String pwd = AccessController.doPrivileged((PrivilegedAction<String>) dev.getPassword()::getValue);
            // Both bounds are inclusive. For example, "admin" (5 characters) passes, while "abcd"
            // (4) or a 32-character value throws and blocks the add.
            if (pwd.length() < 5 || pwd.length() > 31) {
                throw new RuntimeException("Password length exceeds the character length limit (5-31)");
            }
        }

        // The base check runs only after the password check passes.
        super.checkAdd(name, value, flags, facets, cx);
    }

    public IFuture postAsync1(Runnable runnable) {
        // The runnable is queued on the hidden worker, and the method returns null, so callers
        // receive no future to wait on.
        getMilesightWorker().post(runnable);
        return null;
    }

    ////////////////////////////////////////////////////////////////
    // Lexicon
    ////////////////////////////////////////////////////////////////

    public static final Lexicon lex = Lexicon.make(BMilesightNetwork.class);
}
