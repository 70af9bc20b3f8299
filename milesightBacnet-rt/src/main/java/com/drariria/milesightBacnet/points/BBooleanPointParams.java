package com.drariria.milesightBacnet.points;

import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.FUtil;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBooleanPointParams holds the parameters of a boolean point.
 *
 */
@NiagaraType
@NiagaraProperties(
  {
    // The first FUtil argument in these facets is the same JSON key that fromJson reads and toJson
    // writes.
    @NiagaraProperty(
      name = "polarity",
      type = "boolean",
      defaultValue = "false",
      facets = {@Facet("FUtil.buildBool(\"polarity\",\"Reverse\",\"Normal\")")}
    ),
    @NiagaraProperty(
      name = "activeText",
      type = "String",
      defaultValue = "\"\"",
      facets = {@Facet("FUtil.buildStr(\"active_text\", 64)")}

    ),
    @NiagaraProperty(
      name = "inactiveText",
      type = "String",
      defaultValue = "\"\"",
      facets = {@Facet("FUtil.buildStr(\"inactive_text\", 64)")}
    ),
    @NiagaraProperty(
      name = "eventEnabled",
      type = "boolean",
      defaultValue = "false"
    ),
    @NiagaraProperty(
      name = "notificationClass",
      type = "BDynamicEnum",
      defaultValue = "BDynamicEnum.make(0)",
      facets = {@Facet("FUtil.build(\"notification_class\")")}
    ),
    @NiagaraProperty(
      name = "event",
      type = "BAlarmTransitionBits",
      defaultValue = "BAlarmTransitionBits.EMPTY",
      facets = {@Facet("FUtil.build(\"event_enable\")"),
                @Facet(name = "\"showFault\"", value = "false"),
                @Facet(name = "\"showAlert\"", value = "false")}
    ),
    @NiagaraProperty(
      name = "timeDelay",
      type = "int",
      defaultValue = "0",
      facets = {@Facet("FUtil.buildInt(\"time_delay\", \"second\", 0, 65535)")}
    ),
    @NiagaraProperty(
      name = "notifyType",
      type = "boolean",
      defaultValue = "false",
      facets = {@Facet("FUtil.buildBool(\"notify_type\",\"Event\",\"Alarm\")")}
    )
  }
)

public class BBooleanPointParams
       extends BPointParams implements BIHasNotification
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.drariria.milesightBacnet.points.BBooleanPointParams(744298415)1.0$ @*/

  //region Property "polarity"

  /**
   * Slot for the {@code polarity} property.
   * @see #getPolarity
   * @see #setPolarity
   */
  public static final Property polarity = newProperty(0, false,
      FUtil.buildBool("polarity", "Reverse", "Normal"));

  /**
   * Get the {@code polarity} property.
   * @see #polarity
   */
  public boolean getPolarity() { return getBoolean(polarity); }

  /**
   * Set the {@code polarity} property.
   * @see #polarity
   */
  public void setPolarity(boolean v) { setBoolean(polarity, v, null); }

  //endregion Property "polarity"

  //region Property "activeText"

  /**
   * Slot for the {@code activeText} property.
   * @see #getActiveText
   * @see #setActiveText
   */
  public static final Property activeText = newProperty(0, "", FUtil.buildStr("active_text", 64));

  /**
   * Get the {@code activeText} property.
   * @see #activeText
   */
  public String getActiveText() { return getString(activeText); }

  /**
   * Set the {@code activeText} property.
   * @see #activeText
   */
  public void setActiveText(String v) { setString(activeText, v, null); }

  //endregion Property "activeText"

  //region Property "inactiveText"

  /**
   * Slot for the {@code inactiveText} property.
   * @see #getInactiveText
   * @see #setInactiveText
   */
  public static final Property inactiveText = newProperty(0, "", FUtil.buildStr("inactive_text", 64));

  /**
   * Get the {@code inactiveText} property.
   * @see #inactiveText
   */
  public String getInactiveText() { return getString(inactiveText); }

  /**
   * Set the {@code inactiveText} property.
   * @see #inactiveText
   */
  public void setInactiveText(String v) { setString(inactiveText, v, null); }

  //endregion

  //region Property "eventEnabled"
  
  /**
   *  Enable the specified modes of event notification
   *
   * @see  #getEventEnabled
   * @see #setEventEnabled
   */
  public static final Property eventEnabled = newProperty(0, false, null);

  /**
   * Get the {@code eventEnabled} property
   * @see #eventEnabled
   */
  public boolean getEventEnabled() { return getBoolean(eventEnabled); }

  /**
   * Set the {@code eventEnabled} property
   * @see #eventEnabled
   */
  public void setEventEnabled(boolean v) { setBoolean(eventEnabled, v, null); }
  
  //endregion
  
  //region  Property "notificationClass"

  @Override // BIHasNotification
  /**
   * Get the {@code notificationClass} property.
   * @see #notificationClass
   */
  public BDynamicEnum getNotificationClass() { return (BDynamicEnum)get(notificationClass); }

  /**
   * Set the {@code notificationClass} property.
   * @see #notificationClass
   */
  public void setNotificationClass(BDynamicEnum v) { set(notificationClass, v, null); }

  // Declared after its accessors. The getter only reads it at run time, so the order is harmless.
  public static final Property notificationClass = newProperty(0, BDynamicEnum.make(0),
    FUtil.build("notification_class"));

  //endregion Property "notificationClass"

  //region Property "event"

  /**
   * Slot for the {@code event} property.
   * @see #getEvent
   * @see #setEvent
   */
  public static final Property event = newProperty(0, BAlarmTransitionBits.EMPTY, BFacets.make(
    BFacets.make(FUtil.build("event_enable"), BFacets.make("showFault", false)), BFacets.make("showAlert", false)));

  /**
   * Get the {@code event} property.
   * @see #event
   */
  public BAlarmTransitionBits getEvent() { return (BAlarmTransitionBits)get(event); }

  /**
   * Set the {@code event} property.
   * @see #event
   */
  public void setEvent(BAlarmTransitionBits v) { set(event, v, null); }

  //endregion Property "event"

  //region Property "timeDelay"

  /**
   *  Time delay in seconds
   *
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#timeDelay
   */
  public static final Property timeDelay = newProperty(0, 0,
    FUtil.buildInt("time_delay", "second", 0, 65535));

  /**
   * Get the {@code timeDelay} property
   * Time delay in seconds
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#timeDelay
   */
  public int getTimeDelay() { return getInt(timeDelay); }

  /**
   * Set the {@code timeDelay} property
   * Time delay in seconds
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#timeDelay
   */
  public void setTimeDelay(int v) { setInt(timeDelay, v, null); }

  //endregion Property "timeDelay"
  
  //region Property "notifyType"

  /**
   * What type of notification to send if an event or outOfRange condition
   * occurs
   *
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#notifyType
   */
  public static final Property notifyType = newProperty(0, false,
      FUtil.buildBool("notify_type", "Event", "Alarm"));

  /**
   * Get the {@code notifyType} property
   * What type of notification to send if an event or outOfRange condition
   * occurs
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#notifyType
   */
  public boolean getNotifyType() { return getBoolean(notifyType); }

  /**
   * Set the {@code notifyType} property
   * What type of notification to send if an event or outOfRange condition
   * occurs
   * @see com.drariria.milesightBacnet.points.BBooleanPointParams#notifyType
   */
  public void setNotifyType(boolean v) { setBoolean(notifyType, v, null); }
  
  //endregion Property "notifyType"

//region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBooleanPointParams.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected void fromJson(JSONObject jObj) {
    // Missing keys read as 0 or "", so an empty object gives polarity Normal, empty texts, class
    // 0, no event bits and eventEnabled false.
    super.fromJson(jObj);

    int notification_class = jObj.optInt("notification_class");
    int event_enable = jObj.optInt("event_enable");
    setPolarity(jObj.optInt("polarity") != 0);
    setActiveText(jObj.optString("active_text"));
    setInactiveText(jObj.optString("inactive_text"));
    // Events count as enabled only with a class of 0 or more and nonzero bits. Example: class 2
    // with bits 5 is enabled, but class -1 with bits 5 is not.
    setEventEnabled(notification_class > -1 && event_enable != 0);
    setNotificationClass(BDynamicEnum.make(notification_class));
    setEvent(BAlarmTransitionBits.make(event_enable));
    setTimeDelay(jObj.optInt("time_delay"));
    setNotifyType(jObj.optInt("notify_type") != 0);
    processDynProps(jObj);
  }

  private void processDynProps(JSONObject jObj) {
    // The three dynamic values depend on the point type. The flag argument is true for alarmValue
    // on non-output types and for feedbackValue and relinquishDefault on binary_output_object.
    boolean isBO = "binary_output_object".equals(jObj.optString("type"));

    BFacets facets = BFacets.makeBoolean("Active", "Inactive");
    Util.setDynPropValue(this, "alarmValue",
      BBoolean.make(jObj.optInt("alarm_value") != 0), !isBO, facets);
    Util.setDynPropValue(this, "feedbackValue",
      BBoolean.make(jObj.optInt("feedback_value") != 0), isBO, facets);
    Util.setDynPropValue(this, "relinquishDefault",
      BBoolean.make(jObj.optInt("relinquish_default") != 0), isBO, facets);
  }

  @Override
  public JSONObject toJson(JSONObject jObj) {
    // These puts run before the disabled block below. That block then overwrites event_enable and
    // notification_class, so this order must stay.
    jObj = super.toJson(jObj);
    jObj.put("notification_class", getNotificationClass().getOrdinal());
    jObj.put("event_enable", getEvent().getBits());
    jObj.put("polarity", getPolarity() ? 1 : 0);
    jObj.put("active_text", getActiveText());
    jObj.put("inactive_text", getInactiveText());
    jObj.put("time_delay", getTimeDelay());
    jObj.put("notify_type", getNotifyType() ? 1 : 0);
    // When disabled, class -1 and bits 0 are sent whatever the stored values are. fromJson reads
    // that back as disabled, so the round trip holds.
    if(!getEventEnabled()) {
      jObj.put("limit_enable", 0);
      jObj.put("event_enable", 0);
      jObj.put("notification_class", -1);
    }
    Util.fillJson(jObj, this, "alarmValue", "alarm_value", false);
    Util.fillJson(jObj, this, "feedbackValue",  "feedback_value", false);
    Util.fillJson(jObj, this, "relinquishDefault",  "relinquish_default");
    return jObj;
  }

  @Override
  public void updatePointFacets()
  {
    super.updatePointFacets();
    BControlPoint cp = (BControlPoint) getParent();
    // The parent must be a BControlPoint. The active and inactive texts become its boolean
    // true/false text facets, merged with its existing facets.
    cp.setFacets(BFacets.make(cp.getFacets(), BFacets.makeBoolean(getActiveText(), getInactiveText())));

  }

  /**
   * Dynamically control "Enable" slots for notification and alarm
   * accordingly.
   */
  @Override
  public void changed(Property property, Context context)
  {
    // Enabled makes the notification slots editable, and disabled hides them. setFlags replaces
    // the slot's whole flag set with this value.
    super.changed(property, context);

    if(property == eventEnabled)
    {
      int newFlags = getEventEnabled() ? 0 : Flags.HIDDEN;
      setFlags(BBooleanPointParams.notificationClass, newFlags);
      setFlags(BBooleanPointParams.event, newFlags);
      Util.setDynPropFlags(this, "alarmValue", newFlags);
      setFlags(BBooleanPointParams.timeDelay, newFlags);
      setFlags(BBooleanPointParams.notifyType, newFlags);
    }
  }
}
