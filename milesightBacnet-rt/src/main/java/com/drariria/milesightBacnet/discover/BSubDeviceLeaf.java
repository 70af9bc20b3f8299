package com.drariria.milesightBacnet.discover;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Describes one discovered sub-device, with fields copied from a /api/urdevices row. The response
 * keys differ from the property names: name, payloadCodecID.
 */
@NiagaraType
@NiagaraProperties({
        // The timeout is in minutes and ranges from 0 to 4320, that is 0 to 3 days. It defaults to
        // 1440, one day, when the property is built without a value. The discovery job always sets
        // it from the response, so a missing key gives 0.
        @NiagaraProperty(
                name = "deviceName",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "devEUI",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "payloadName",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "payloadCodecId",
                type = "int",
                defaultValue = "0"
        ),
        @NiagaraProperty(
                name = "appName",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "timeout",
                type = "int",
                defaultValue = "1440",
                facets = @Facet("BFacets.makeNumeric(BUnit.getUnit(\"minute\"), 0, 0, 4320)")
        )
})
public class BSubDeviceLeaf
        extends BStruct
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "deviceName"
    ////////////////////////////////////////////////////////////////
  //region

    /**
     * Slot for the {@code deviceName} property.
     * @see #getDeviceName
     * @see #setDeviceName
     */
    public static final Property deviceName = newProperty(0, "", null);

    /**
     * Get the {@code deviceName} property.
     * @see #deviceName
     */
    public String getDeviceName() { return getString(deviceName); }

    /**
     * Set the {@code deviceName} property.
     * @see #deviceName
     */
    public void setDeviceName(String v) { setString(deviceName, v, null); }

//endregion

//region Property "devEUI"
    
    /**
     * Slot for the {@code devEUI} property.
     * @see #getDevEUI
     * @see #setDevEUI
     */
    public static final Property devEUI = newProperty(0, "", null);
    
    /**
     * Get the {@code devEUI} property.
     * @see #devEUI
     */
    public String getDevEUI() { return getString(devEUI); }
    
    /**
     * Set the {@code devEUI} property.
     * @see #devEUI
     */
    public void setDevEUI(String v) { setString(devEUI, v, null); }

//endregion

//region Property "payloadName"
    
    /**
     * Slot for the {@code payloadName} property.
     * @see #getPayloadName
     * @see #setPayloadName
     */
    public static final Property payloadName = newProperty(0, "", null);
    
    /**
     * Get the {@code payloadName} property.
     * @see #payloadName
     */
    public String getPayloadName() { return getString(payloadName); }
    
    /**
     * Set the {@code payloadName} property.
     * @see #payloadName
     */
    public void setPayloadName(String v) { setString(payloadName, v, null); }

//endregion

//region Property "payloadCodecId"
    
    /**
     * Slot for the {@code payloadCodecId} property.
     * @see #getPayloadCodecId
     * @see #setPayloadCodecId
     */
    public static final Property payloadCodecId = newProperty(0, 0, null);
    
    /**
     * Get the {@code payloadCodecId} property.
     * @see #payloadCodecId
     */
    public int getPayloadCodecId() { return getInt(payloadCodecId); }
    
    /**
     * Set the {@code payloadCodecId} property.
     * @see #payloadCodecId
     */
    public void setPayloadCodecId(int v) { setInt(payloadCodecId, v, null); }

//endregion

//region Property "appName"
    
    /**
     * Slot for the {@code appName} property.
     * @see #getAppName
     * @see #setAppName
     */
    public static final Property appName = newProperty(0, "", null);
    
    /**
     * Get the {@code appName} property.
     * @see #appName
     */
    public String getAppName() { return getString(appName); }
    
    /**
     * Set the {@code appName} property.
     * @see #appName
     */
    public void setAppName(String v) { setString(appName, v, null); }

//endregion

    ////////////////////////////////////////////////////////////////
    // Property "timeout"
    ////////////////////////////////////////////////////////////////
    //region

    /**
     * Slot for the {@code timeout} property.
     * @see #getTimeout
     * @see #setTimeout
     */
    public static final Property timeout = newProperty(0, 1440, 
            BFacets.makeNumeric(BUnit.getUnit("minute"), 0, 0, 4320));

    /**
     * Get the {@code timeout} property.
     * @see #timeout
     */
    public int getTimeout() { return getInt(timeout); }

    /**
     * Set the {@code timeout} property.
     * @see #timeout
     */
    public void setTimeout(int v) { setInt(timeout, v, null); }

//endregion

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSubDeviceLeaf.class);

    //endregion

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
