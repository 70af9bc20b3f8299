package com.drariria.milesightBacnet.driverExt;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Payload codec with extra knowledge (devEUIPrefix, custom).
 */

@NiagaraType
@NiagaraProperties({
        // All slots are read-only in the UI and are filled through the setters or the
        // four-argument constructor. id is -1 until it is set.
        @NiagaraProperty(
                name = "payloadName",
                type = "String",
                defaultValue = "\"\"",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "id",
                type = "int",
                defaultValue = "-1",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "devEUIPrefix",
                type = "String",
                defaultValue = "\"\"",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "isCustom",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.READONLY,
                facets = @Facet("BFacets.makeBoolean(\"Custom\",\"Default\")")
        ),
        @NiagaraProperty(
                name = "description",
                type = "String",
                defaultValue = "\"\"",
                flags = Flags.READONLY
        ),
})
public class BPayloadCodec extends BComponent {

    /**
     * Slot for the {@code payloadName} property.
     *
     */
    public static final Property payloadName = newProperty(Flags.READONLY, "", null);
    /**
     * Slot for the {@code id} property.
     *
     */
    public static final Property id = newProperty(Flags.READONLY, -1, null);
    /**
     * Slot for the {@code devEUIPrefix} property.
     *
     */
    public static final Property devEUIPrefix = newProperty(Flags.READONLY, "", null);
    /**
     * Slot for the {@code isCustom} property.
     *
     */
    public static final Property isCustom = newProperty(Flags.READONLY, false, BFacets.makeBoolean("Custom","Default"));
    /**
     * Slot for the {@code description} property.
     *
     */
    public static final Property description = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code payloadName} property.
     *
     */
    public String getPayloadName() {
        return getString(payloadName);
    }

    /**
     * Set the {@code payloadName} property.
     *
     */
    public void setPayloadName(String v) {
        setString(payloadName, v, null);
    }

    /**
     * Get the {@code id} property.
     *
     */
    public int getId() {
        return getInt(id);
    }

    /**
     * Set the {@code id} property.
     *
     */
    public void setId(int v) {
        setInt(id, v, null);
    }

    /**
     * Get the {@code devEUIPrefix} property.
     *
     */
    public String getDevEUIPrefix() {
        return getString(devEUIPrefix);
    }

    /**
     * Set the {@code devEUIPrefix} property.
     *
     */
    public void setDevEUIPrefix(String v) {
        setString(devEUIPrefix, v, null);
    }

    /**
     * Get the {@code isCustom} property.
     *
     */
    public boolean getIsCustom() {
        return getBoolean(isCustom);
    }

    /**
     * Set the {@code isCustom} property.
     *
     */
    public void setIsCustom(boolean v) {
        setBoolean(isCustom, v, null);
    }

    /**
     * Get the {@code description} property.
     *
     */
    public String getDescription() {
        return getString(description);
    }

    /**
     * Set the {@code description} property.
     *
     */
    public void setDescription(String v) {
        setString(description, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BPayloadCodec.class);

    /**
     * Constructor by default.
     *
     *
     */
    public BPayloadCodec() {}

    // description is not set here and stays "". All setters pass a null context.
    public BPayloadCodec(String name, int id, String devEuiPrefix, boolean isCustom) {
        setPayloadName(name);
        setId(id);
        setDevEUIPrefix(devEuiPrefix);
        setIsCustom(isCustom);
    }


    @Override
    public BIcon getIcon() {
        // The icon follows isCustom: a green square for custom codecs and a gold triangle
        // otherwise.
        return getIsCustom() ? iconCustom : iconDefault;
    }

    // Both icons are static and shared by every instance.
    private static final BIcon iconDefault = BIcon.std("shapes/triangleGold.png");
    private static final BIcon iconCustom = BIcon.std("shapes/squareGreen.png");
}
