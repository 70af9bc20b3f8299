/*
 * Holds the configuration of an analog point and converts it to and from a JSON object keyed by
 * snake-case names. fromJson fills the unit, change-of-value, event and limit settings, reading
 * limit_enable as a two-bit mask, and processDynProps adds a relinquish-default dynamic slot.
 * toJson writes the same keys back, turns the doubles into strings and collapses the event fields
 * when events are off. changed hides the COV increment while COV is off, and hides the event and
 * limit slots while events are off. updatePointFacets pushes the chosen unit onto the parent
 * control point.
 */
package com.drariria.milesightBacnet.points;

import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.FUtil;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.ext.BLimitEnable;
import javax.baja.bacnet.enums.BBacnetEngineeringUnits;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType

@NiagaraProperty(name = "unit", type = "BUnit", defaultValue = "BUnit.DEFAULT", facets = @Facet("FUtil.build(\"unit_type_id\")"))

@NiagaraProperty(name = "covEnabled", type = "boolean", defaultValue = "false", facets = @Facet("FUtil.build(\"cov_enable\")"))
@NiagaraProperty(name = "covIncrement", type = "double", defaultValue = "0d", facets = {@Facet("FUtil.build(\"cov_increment\")"), @Facet(name = "BFacets.PRECISION", value = "1")})

@NiagaraProperty(name = "eventEnabled", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "notificationClass", type = "BDynamicEnum", defaultValue = "BDynamicEnum.make(0)", facets = @Facet("FUtil.build(\"notification_class\")"))
@NiagaraProperty(name = "event", type = "BAlarmTransitionBits", defaultValue = "BAlarmTransitionBits.EMPTY", facets = {@Facet("FUtil.build(\"event_enable\")"), @Facet(name="\"showFault\"",value="false"), @Facet(name="\"showAlert\"",value="false")})
@NiagaraProperty(name = "limitEvent", type = "BLimitEnable", defaultValue = "new BLimitEnable()", facets = @Facet("FUtil.build(\"limit_enable\")"))
@NiagaraProperty(name = "highLimit", type = "double", defaultValue = "0d", facets = @Facet("FUtil.build(\"high_limit\")"))
@NiagaraProperty(name = "lowLimit", type = "double", defaultValue = "0d", facets = @Facet("FUtil.build(\"low_limit\")"))
@NiagaraProperty(name = "deadband", type = "double", defaultValue = "0d", facets = @Facet("FUtil.build(\"deadband\")"))
@NiagaraProperty(name = "timeDelay", type = "int", defaultValue = "0", facets = @Facet("FUtil.buildInt(\"time_delay\", \"second\", 0, 65535)"))
@NiagaraProperty(name = "notifyType", type = "boolean", defaultValue = "false", facets = @Facet("FUtil.buildBool(\"notify_type\",\"Event\",\"Alarm\")"))
public class BNumericPointParams
        extends BPointParams
        implements BIHasNotification
{

    // The unit is stored as a Niagara BUnit and converted to and from a BACnet engineering-units
    // ordinal only at the JSON boundary.
    public static final Property unit = newProperty(0, BUnit.DEFAULT, FUtil.build("unit_type_id"));

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BNumericPointParams.class);

    @Override
    protected void fromJson(JSONObject jObj){
        super.fromJson(jObj);
        int notification_class = jObj.optInt("notification_class");
        int event_enable = jObj.optInt("event_enable");
        // The JSON carries a BACnet engineering-units ordinal. getNiagaraUnits maps it to the
        // matching Niagara unit, and toJson maps it back with BBacnetEngineeringUnits.make.
        setUnit(BBacnetEngineeringUnits.getNiagaraUnits(jObj.optInt("unit_type_id")));
        setCovEnabled(jObj.optInt("cov_enable") != 0);
        // A missing increment becomes 0.0.
        setCovIncrement(jObj.optDouble("cov_increment", 0.0d));
        // This is the same rule as in the enum params: events are on only for a non-negative
        // notification class and a nonzero event_enable. For example, class 3 with event_enable 0
        // leaves them off.
        setEventEnabled(notification_class > -1 && event_enable != 0);
        setNotificationClass(BDynamicEnum.make(notification_class));
        setEvent( BAlarmTransitionBits.make(event_enable));
        // limit_enable is a bit mask: bit value 2 enables the high limit and bit value 1 enables
        // the low limit. So 3 enables both, 2 only high, and 0 neither; any other bits are
        // ignored.
        int	limit_enable = jObj.optInt("limit_enable");
        // The flags are set on the BLimitEnable already held in the limitEvent slot, not by
        // replacing the slot.
        getLimitEvent().setHighLimitEnable((limit_enable & 2) != 0);
        getLimitEvent().setLowLimitEnable((limit_enable & 1) != 0);
        // The high limit, low limit and deadband each default to 0.0 when the key is absent.
        setHighLimit(jObj.optDouble("high_limit", 0.0d));
        setLowLimit(jObj.optDouble("low_limit", 0.0d));
        setDeadband(jObj.optDouble("deadband", 0.0d));
        setTimeDelay(jObj.optInt("time_delay"));
        setNotifyType(jObj.optInt("notify_type") != 0);
        // Runs after the fixed slots; only the object type in the JSON changes how
        // relinquishDefault is set.
        processDynProps(jObj);
    }

    private void processDynProps(JSONObject jObj) {
        // Only analog_output_object passes true to setDynPropValue; every other type passes false.
        boolean isOutput = "analog_output_object".equals(jObj.optString("type"));
        // Unlike the enum params, relinquishDefault gets no enum range here, only default facets.
        BFacets facets = BFacets.DEFAULT;
        Util.setDynPropValue(this, "relinquishDefault", BDouble.make(jObj.optDouble("relinquish_default", 0.0d)), isOutput, facets);
    }

    @Override
    public JSONObject toJson(JSONObject jObj){
        jObj = super.toJson(jObj);
        jObj.put("notification_class",  getNotificationClass().getOrdinal());
        jObj.put("event_enable",  getEvent().getBits());
        // Converts the Niagara unit back to its BACnet ordinal, so unit_type_id round-trips with
        // fromJson.
        jObj.put("unit_type_id",  BBacnetEngineeringUnits.make(getUnit()).getOrdinal());
        jObj.put("cov_enable", getCovEnabled() ? 1 : 0);
        // cov_increment is written only while COV is on, and as a string: 0.5 becomes "0.5". With
        // COV off this method does not write the key.
        if (getCovEnabled()) {
            jObj.put("cov_increment", String.valueOf(getCovIncrement()));
        }
        // Rebuilds the mask that fromJson reads: high sets 0b10 and low sets 0b01, so both enabled
        // gives 3.
        int iLimitEnabled = 0;
        if (getLimitEvent().getHighLimitEnable()) {
            iLimitEnabled |= 0b10;
        }
        if (getLimitEvent().getLowLimitEnable()) {
            iLimitEnabled |= 0b01;
        }
        jObj.put("limit_enable", iLimitEnabled);
        // The limits and the deadband are written as strings from String.valueOf, so 20.0 becomes
        // "20.0".
        jObj.put("high_limit", String.valueOf(getHighLimit()));
        jObj.put("low_limit", String.valueOf(getLowLimit()));
        jObj.put("deadband", String.valueOf(getDeadband()));
        jObj.put("time_delay", getTimeDelay());
        jObj.put("notify_type", getNotifyType() ? 1 : 0);

        // The same collapse as in the enum params: while events are off, the three keys are forced
        // to 0, 0 and -1. This overwrites the mask written above, so rereading the JSON yields
        // eventEnabled false. The component keeps its stored values.
        if (!getEventEnabled()) {
            jObj.put("limit_enable", 0);
            jObj.put("event_enable", 0);
            jObj.put("notification_class", -1);
        }

        // Only the relinquish-default dynamic slot is copied out, under the same key that
        // processDynProps reads.
        Util.fillJson(jObj, this,  "relinquishDefault", "relinquish_default");
        return jObj;
    }

    @Override
    public void updatePointFacets(){
        super.updatePointFacets();
        // The parent must be a BControlPoint. The unit is merged into its existing facets under
        // BFacets.UNITS, so its other facets stay.
        BControlPoint cp = (BControlPoint) getParent();
        cp.setFacets(BFacets.make(cp.getFacets(), BFacets.UNITS, getUnit()));
    }


    public BUnit getUnit(){return (BUnit) get(unit);}

    public void setUnit(BUnit v){set(unit,v,null);}

    public static final Property covEnabled = newProperty(0,false, FUtil.build("cov_enable"));
    public boolean getCovEnabled(){return getBoolean(covEnabled);}
    public void setCovEnabled(boolean v){setBoolean(covEnabled, v,null);}

    // Besides the FUtil facets, the increment carries a display precision of 1.
    public static final Property covIncrement = newProperty(0, 0.0, BFacets.make(FUtil.build("cov_increment"), BFacets.make(BFacets.PRECISION,1)));
    public double getCovIncrement() {return getDouble(covIncrement);}
    public void setCovIncrement(double v){setDouble(covIncrement, v, null);}

    public static final Property eventEnabled = newProperty(0,false, null);
    public boolean getEventEnabled(){return getBoolean(eventEnabled);}
    public void setEventEnabled(boolean v){setBoolean(eventEnabled, v,null);}

    public static final Property notificationClass = newProperty(0, BDynamicEnum.make(0), FUtil.build("notification_class"));
    @Override
    public BDynamicEnum getNotificationClass() {return (BDynamicEnum)get(notificationClass);}
    public void setNotificationClass(BDynamicEnum v) {set(notificationClass, v, null);}

    public static final Property event = newProperty(0, BAlarmTransitionBits.EMPTY, BFacets.make(BFacets.make(FUtil.build("event_enable"), BFacets.make("showFault", false)), BFacets.make("showAlert", false)));
    public BAlarmTransitionBits getEvent() {return (BAlarmTransitionBits) get(event);}
    public void setEvent(BAlarmTransitionBits v) {set(event, v ,null);}

    // BLimitEnable holds separate high and low enable flags, which fromJson and toJson map to and
    // from the limit_enable bit mask.
    public static final Property limitEvent = newProperty(0, new BLimitEnable(), FUtil.build("limit_enable"));
    public BLimitEnable getLimitEvent() {return (BLimitEnable) get(limitEvent);}
    public void setLimitEvent(BLimitEnable v) {set(limitEvent, v , null);}

    public static final Property highLimit = newProperty(0, 0.0, FUtil.build("high_limit"));
    public double getHighLimit() {return getDouble(highLimit);}
    public void setHighLimit(double v) {setDouble(highLimit, v, null);}

    public static final Property lowLimit = newProperty(0, 0.0, FUtil.build("low_limit"));
    public double getLowLimit() {return getDouble(lowLimit);}
    public void setLowLimit(double v) {setDouble(lowLimit, v, null);}

    public static final Property deadband = newProperty(0, 0.0, FUtil.build("deadband"));
    public double getDeadband() {return getDouble(deadband);}
    public void setDeadband(double v) {setDouble(deadband, v, null);}

    public static final Property timeDelay = newProperty(0, 0, FUtil.buildInt("time_delay", "second", 0, 65535));
    public int getTimeDelay() {return getInt(timeDelay);}
    public void setTimeDelay(int v) {setInt(timeDelay, v, null);}

    public static final Property notifyType = newProperty(0, false, FUtil.buildBool("notify_type", "Event", "Alarm"));
    public boolean getNotifyType() {return getBoolean(notifyType);}
    public void setNotifyType(boolean v)
    {
        setBoolean(notifyType, v, null);
    }

    @Override
    public void changed(Property property, Context context)
    {
        super.changed(property, context);
        // Both checks run on every change, and at most one matches. setFlags replaces all flags on
        // the slot, so 0 makes covIncrement visible and editable again.
        if(property == covEnabled) {
            int newFlags = getCovEnabled() ?  0 : Flags.HIDDEN;
            setFlags(covIncrement, newFlags);
        }
        // Hides the eight event and limit slots while events are off. Their values are kept, so
        // turning events back on shows the earlier settings.
        if(property == eventEnabled) {
            int newFlags = getEventEnabled() ?  0 : Flags.HIDDEN;
            setFlags(notificationClass, newFlags);
            setFlags(event, newFlags);
            setFlags(limitEvent, newFlags);
            setFlags(highLimit, newFlags);
            setFlags(lowLimit, newFlags);
            setFlags(deadband, newFlags);
            setFlags(timeDelay, newFlags);
            setFlags(notifyType, newFlags);
        }
    }
}
