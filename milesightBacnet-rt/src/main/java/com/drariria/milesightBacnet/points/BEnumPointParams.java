/*
 * Holds the configuration of an enumerated point whose states are named by a state-text list, and
 * converts it to and from a JSON object whose keys are snake-case forms of the slot names.
 * fromJson fills the fixed slots first. It then builds an enum range from the state texts and uses
 * that range for the dynamic alarm, fault, feedback and relinquish-default slots. toJson writes
 * the same keys back and collapses the event fields when events are off. changed keeps the slots
 * in step: toggling eventEnabled hides or shows the event slots, and editing stateText rebuilds
 * the facets of the parent point and of the dynamic slots from the new names.
 */
package com.drariria.milesightBacnet.points;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.FUtil;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

@NiagaraType

@NiagaraProperty(name = "stateText", type = "BNameList", defaultValue = "BNameList.DEFAULT", facets = @Facet("FUtil.buildNameList(\"state_text\")"))

@NiagaraProperty(name = "eventEnabled", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "notificationClass", type = "BDynamicEnum", defaultValue = "BDynamicEnum.make(0)", facets = @Facet("FUtil.build(\"notification_class\")"))
@NiagaraProperty(name = "event", type = "BAlarmTransitionBits", defaultValue = "BAlarmTransitionBits.EMPTY", facets = {@Facet("FUtil.build(\"event_enable\")"), @Facet(name="\"showAlert\"",value="false")})
@NiagaraProperty(name = "timeDelay", type = "int", defaultValue = "0", facets = @Facet("FUtil.buildInt(\"time_delay\", \"second\", 0, 65535)"))
@NiagaraProperty(name = "notifyType", type = "boolean", defaultValue = "false", facets = @Facet("FUtil.buildBool(\"notify_type\",\"Event\",\"Alarm\")"))

public class BEnumPointParams
        extends BPointParams
        implements BIHasNotification
{

    // The one source of the state names; fromJson, updatePointFacets and changed all build their
    // enum range from this list through Util.buildBacnetEnum.
    public static final Property stateText = newProperty(0, BNameList.DEFAULT, FUtil.buildNameList("state_text"));


    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BEnumPointParams.class);

    @Override
    protected void fromJson(JSONObject jObj){
        // Base fields are read before the enum-specific ones.
        super.fromJson(jObj);
        String[] enumTexts = Util.JArrToStrArr(jObj.optJSONArray("state_text"));
        // The range is built once here and passed to processDynProps, so the dynamic slots use the
        // same states as the names stored below.
        BEnumRange enumRange = Util.buildBacnetEnum(enumTexts);
        int notification_class = jObj.optInt("notification_class");
        int event_enable = jObj.optInt("event_enable");
        setStateText(BNameList.make(enumTexts));
        // Events count as enabled only when the notification class is not negative and at least
        // one transition bit is set. For example, notification_class -1 with event_enable 7 leaves
        // them disabled, while 0 with 1 enables them.
        setEventEnabled(notification_class > -1 && event_enable != 0);
        setNotificationClass(BDynamicEnum.make(notification_class));
        // The raw event_enable value is stored as transition bits even when events end up
        // disabled, so the chosen transitions stay in the slot.
        setEvent(BAlarmTransitionBits.make(event_enable));
        setTimeDelay(jObj.optInt("time_delay"));
        setNotifyType(jObj.optInt("notify_type") != 0);
        // Runs last because it needs the enum range built from the same state texts.
        processDynProps(jObj, enumRange);
    }

    private void processDynProps(JSONObject jObj, BEnumRange enumRange) {
        // This decides the boolean passed to setDynPropValue below. The alarm and fault arrays get
        // !isMSO and the feedback and relinquish-default slots get isMSO, so the two pairs always
        // receive opposite values for a given object type.
        boolean isMSO = "multistate_output_object".equals(jObj.optString("type"));
        BFacets facets = BFacets.makeEnum(enumRange);
        // The alarm and fault arrays get the enum range merged with the alarm-range facets from
        // FUtil.
        facets = BFacets.make(facets, FUtil.buildAlarmRange());
        int[] iArr = Util.JArrToIntArr(jObj.optJSONArray("alarm_value_array"));
        Util.setDynPropValue(this, "alarmValueArray", Util.buildAlarms(enumRange, iArr), !isMSO, facets);
        iArr = Util.JArrToIntArr(jObj.optJSONArray("fault_value_array"));
        Util.setDynPropValue(this, "faultValueArray",  Util.buildAlarms(enumRange, iArr), !isMSO, facets);
        // Reset to the plain enum range, so feedbackValue and relinquishDefault do not carry the
        // alarm-range facets.
        facets = BFacets.makeEnum(enumRange);
        Util.setDynPropValue(this, "feedbackValue", BDynamicEnum.make(jObj.optInt("feedback_value")), isMSO, facets);
        Util.setDynPropValue(this, "relinquishDefault", BDynamicEnum.make(jObj.optInt("relinquish_default")), isMSO, facets);
    }

    @Override
    public JSONObject toJson(JSONObject jObj){
        // The base class fills the object first; the keys below are then added or overwritten.
        jObj = super.toJson(jObj);
        jObj.put("notification_class",  getNotificationClass().getOrdinal());
        jObj.put("event_enable",  getEvent().getBits());
        // Names are passed through Util.unescape before they are written, so the JSON carries the
        // unescaped form of the stored BNameList entries.
        jObj.put("state_text", new JSONArray(Util.unescape(getStateText().getNames())));
        jObj.put("time_delay", getTimeDelay());
        jObj.put("notify_type", getNotifyType() ? 1 : 0);

        // Mirrors the enable rule in fromJson: writing notification_class -1 and event_enable 0
        // means that reading this JSON back yields eventEnabled false. The component itself keeps
        // its stored class and bits.
        if (!getEventEnabled()) {
            jObj.put("limit_enable", 0);
            jObj.put("event_enable", 0);
            jObj.put("notification_class", -1);
        }

        // The four dynamic slots are copied under their snake-case keys; relinquishDefault uses
        // the overload without the trailing flag.
        Util.fillJson(jObj, this,  "alarmValueArray", "alarm_value_array", false);
        Util.fillJson(jObj, this,  "faultValueArray", "fault_value_array", false);
        Util.fillJson(jObj, this,  "feedbackValue", "feedback_value", false);
        Util.fillJson(jObj, this,  "relinquishDefault", "relinquish_default");
        return jObj;
    }

    // Applies one set of facets to all four dynamic slots. changed calls it after a stateText
    // edit, so the slots list the new state names.
    protected void resetEnumFacets(BFacets enumRangeFacets) {
        Util.setDynPropFacets(this, "alarmValueArray", enumRangeFacets);
        Util.setDynPropFacets(this, "faultValueArray", enumRangeFacets);
        Util.setDynPropFacets(this, "feedbackValue", enumRangeFacets);
        Util.setDynPropFacets(this, "relinquishDefault", enumRangeFacets);
    }

    @Override
    public void updatePointFacets(){
        super.updatePointFacets();
        // Requires the parent to be a BControlPoint; any other parent, or no parent, makes this
        // method throw.
        BControlPoint cp = (BControlPoint) getParent();
        // Merges an enum-range facet built from the current state names into the point's existing
        // facets, so the point's states follow stateText.
        cp.setFacets(BFacets.make(cp.getFacets(), BFacets.makeEnum(Util.buildBacnetEnum(getStateText().getNames()))));
    }

    public BNameList getStateText(){return (BNameList) get(stateText);}

    public void setStateText(BNameList v){set(stateText,v,null);}

    public static final Property eventEnabled = newProperty(0, false, null);
    public boolean getEventEnabled(){return getBoolean(eventEnabled);}
    public void setEventEnabled(boolean v){setBoolean(eventEnabled, v,null);}

    public static final Property notificationClass = newProperty(0, BDynamicEnum.make(0), FUtil.build("notification_class"));
    @Override
    public BDynamicEnum getNotificationClass() {return (BDynamicEnum)get(notificationClass);}
    public void setNotificationClass(BDynamicEnum v) {set(notificationClass, v, null);}

    public static final Property event = newProperty(0, BAlarmTransitionBits.EMPTY, BFacets.make(FUtil.build("event_enable"), BFacets.make("showAlert",false)));
    public BAlarmTransitionBits getEvent() {return (BAlarmTransitionBits) get(event);}
    public void setEvent(BAlarmTransitionBits v) {set(event, v ,null);}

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
        if(property == eventEnabled) {
            // These slots are hidden while events are off and editable while they are on. setFlags
            // replaces all flags on each slot.
            int newFlags = getEventEnabled() ?  0 : Flags.HIDDEN;
            setFlags(notificationClass, newFlags);
            setFlags(event, newFlags);
            // The alarm and fault arrays are dynamic slots, so their flags are set through Util
            // rather than on a declared Property.
            Util.setDynPropFlags(this, "alarmValueArray", newFlags);
            Util.setDynPropFlags(this, "faultValueArray", newFlags);
            setFlags(timeDelay, newFlags);
            setFlags(notifyType, newFlags);
        } else if (property == stateText) {
            updatePointFacets();
            BEnumRange enumRange = Util.buildBacnetEnum(getStateText().getNames());
            resetEnumFacets(BFacets.makeEnum(enumRange));

        }
    }


}
