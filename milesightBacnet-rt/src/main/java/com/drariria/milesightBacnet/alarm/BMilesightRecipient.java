package com.drariria.milesightBacnet.alarm;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.interfaces.IJSONObjectComponent;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BDaysOfWeekBits;
import javax.baja.util.BTimeRange;

@NiagaraType
@NiagaraProperties({
  // The allowed range is 0 to 0x400000 (4194304).
  @NiagaraProperty(
    name = "deviceIdentifier",
    type = "int",
    defaultValue = "0",
    facets = @Facet(value = "BFacets.makeInt(0,0x400000)")
  ),
  @NiagaraProperty(
    name = "validDay",
    type = "BDaysOfWeekBits",
    defaultValue = "BDaysOfWeekBits.DEFAULT"
  ),
  @NiagaraProperty(
    name = "startTime",
    type = "BTime",
    defaultValue = "BTime.make(0,0,0)",
    facets = @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "false")
  ),
  @NiagaraProperty(
    name = "endTime",
    type = "BTime",
    defaultValue = "BTime.make(23,59,59)",
    facets = @Facet(name = "BFacets.SHOW_TIME_ZONE", value = "false")
  ),
  @NiagaraProperty(
    name = "processIdentifier",
    type = "long",
    defaultValue = "0",
    facets = @Facet("BFacets.makeInt(0,0x7FFFFFFF)")
  ),
  @NiagaraProperty(
    name = "transitions",
    type = "BAlarmTransitionBits",
    defaultValue = "BAlarmTransitionBits.make(7)",
    facets = @Facet(name = "\"showAlert\"", value = "false")
  ),
  @NiagaraProperty(
    name = "confirmedNotify",
    type = "boolean",
    defaultValue = "true",
    facets = @Facet(value = "BFacets.makeBoolean(\"Confirmed\", \"Unconfirmed\")")
  )
})
public class BMilesightRecipient
	extends BComponent 
    implements IJSONObjectComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "deviceIdentifier"

  /**
   * Slot for the {@code deviceIdentifier} property.
   * The BACnet device identifier
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getDeviceIdentifier
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setDeviceIdentifier
   */
  public static final Property deviceIdentifier = newProperty(0, 0,
    BFacets.makeInt(0,0x400000));

  /**
   * Get the {@code deviceIdentifier} property.
   * The BACnet device identifier
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#deviceIdentifier
   */
  public int getDeviceIdentifier() { return getInt(deviceIdentifier); }

  /**
   * Set the {@code deviceIdentifier} property.
   * The BACnet device identifier
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#deviceIdentifier
   */
  public void setDeviceIdentifier(int v) { setInt(deviceIdentifier, v, null); }

  //endregion Property "deviceIdentifier"

  //region Property "validDay"

  /**
   * Slot for the {@code validDay} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getValidDay
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setValidDay
   */
  public static final Property validDay = newProperty(0, BDaysOfWeekBits.DEFAULT, null);

  /**
   * Get the {@code validDay} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#validDay
   */
  public BDaysOfWeekBits getValidDay() { return (BDaysOfWeekBits)get(validDay); }

  /**
   * Set the {@code validDay} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#validDay
   */
  public void setValidDay(BDaysOfWeekBits v) { set(validDay, v, null); }

  //endregion Property "validDay"

  //region Property "startTime"

  /**
   * Slot for the {@code startTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getStartTime
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setStartTime
   */
  public static final Property startTime = newProperty(0, BTime.make(0,0,0),
    BFacets.make("showTimeZone",false));

  /**
   * Get the {@code startTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#startTime
   */
  public BTime getStartTime() { return (BTime)get(startTime); }

  /**
   * Set the {@code startTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#startTime
   */
  public void setStartTime(BTime v) { set(startTime, v, null); }

  //endregion Property "startTime"

  //region Property "endTime"

  /**
   * Slot for the {@code endTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getEndTime
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setEndTime
   */
  public static final Property endTime = newProperty(0, BTime.make(23,59,59),
    BFacets.make("showTimeZone",false));

  /**
   * Get the {@code endTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#endTime
   */
  public BTime getEndTime() { return (BTime)get(endTime); }

  /**
   * Set the {@code endTime} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#endTime
   */
  public void setEndTime(BTime v) { set(endTime, v, null); }

  //endregion Property "endTime"

  //region Property "processIdentifier"

  /**
   * Slot for the {@code processIdentifier} property.
   * A custom number to help you identify or categorize events
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getProcessIdentifier
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setProcessIdentifier
   */
  public static final Property processIdentifier = newProperty(0, 0L,
    BFacets.makeInt(0,0x7FFFFFFF));

  /**
   * Get the {@code processIdentifier} property.
   * A custom number to help you identify or categorize events
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#processIdentifier
   */
  public long getProcessIdentifier() { return getLong(processIdentifier); }

  /**
   * Set the {@code processIdentifier} property.
   * A custom number to help you identify or categorize events
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#processIdentifier
   */
  public void setProcessIdentifier(long v) { setLong(processIdentifier, v, null); }

  //endregion Property "processIdentifier"

  //region Property "transitions"

  /**
   * Slot for the {@code transitions} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getTransitions
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setTransitions
   */
  public static final Property transitions = newProperty(0, BAlarmTransitionBits.make(7),
    BFacets.make("showAlert",false));

  /**
   * Get the {@code transitions} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#transitions
   */
  public BAlarmTransitionBits getTransitions() { return (BAlarmTransitionBits)get(transitions); }

  /**
   * Set the {@code transitions} property.
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#transitions
   */
  public void setTransitions(BAlarmTransitionBits v) { set(transitions, v, null); }

  //endregion Property "transitions"

  //region Property "confirmedNotify"

  /**
   * Slot for the {@code confirmedNotify} property.
   * If checked, notifications are sent as confirmed
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#getConfirmedNotify
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#setConfirmedNotify
   */
  public static final Property confirmedNotify = newProperty(0, true,
    BFacets.makeBoolean("Confirmed", "Unconfirmed"));

  /**
   * Get the {@code confirmedNotify} property.
   * If checked, notifications are sent as confirmed
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#confirmedNotify
   */
  public boolean getConfirmedNotify() { return getBoolean(confirmedNotify); }

  /**
   * Set the {@code confirmedNotify} property.
   * If checked, notifications are sent as confirmed
   * @see com.drariria.milesightBacnet.alarm.BMilesightRecipient#confirmedNotify
   */
  public void setConfirmedNotify(boolean v) { setBoolean(confirmedNotify, v, null); }

  //endregion Property "confirmedNotify"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilesightRecipient.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/
  @Override
  public void fromJSONObject(JSONObject jObj) 
  {
    setDeviceIdentifier(jObj.optInt("device_identifier"));
    // The false and true flags of validDayBitConvert mark the two directions between gateway bits
    // and day-of-week bits. Reading uses false and writing uses true.
    setValidDay(BDaysOfWeekBits.make(Util.validDayBitConvert(jObj.optInt("valid_day"), false)));
    // Missing times default to "0:0". Only hour and minute come from the gateway.
    String from_time = jObj.optString("from_time", "0:0");
    int[] t = parseTime(from_time);
    BTime tStart = BTime.make(t[0], t[1], 0);
    String to_time = jObj.optString("to_time", "0:0");
    t = parseTime(to_time);
    // The end second is fixed at 59 and the start second at 0, so "8:30" to "17:45" becomes
    // 08:30:00 to 17:45:59 and covers the whole end minute.
    BTime tEnd = BTime.make(t[0], t[1], 59);
    setStartTime(tStart);
    setEndTime(tEnd);
    // Missing numeric fields become 0, and a missing confirmed_notify reads as unconfirmed.
    setProcessIdentifier(jObj.optInt("process_identifier"));
    setTransitions(BAlarmTransitionBits.make(jObj.optInt("transitions")));
    setConfirmedNotify(jObj.optInt("confirmed_notify") != 0);
  }
  
  @Override
  public void changed(Property prop, Context cx) 
  {
    // Only user edits are passed up, as a change of this recipient's slot in its parent, so the
    // parent reacts as though it changed itself.
    if ( (cx == null) || (cx.getUser() == null) ) {
      // Bypass
    } else {
      // A user change is propagated to the parent
      if (getParent() instanceof BComponent) {
        ((BComponent)getParent()).changed(getPropertyInParent(), cx);
      }
    }
    
    // Runs for every context, including values read from JSON. A device identifier equal to the
    // gateway's own device instance is replaced with the local station's device instance.
    if (prop == deviceIdentifier) {
      BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
      if (dev != null) {
        int gatewayDevId = dev.getConfig().getObjectId().getInstanceNumber();
        if (getDeviceIdentifier() == gatewayDevId) {
          BMilesightNetwork nw = (BMilesightNetwork) DrUtil.getParent(dev, BMilesightNetwork.TYPE);
          setDeviceIdentifier(nw.getLocalDevice().getObjectId().getInstanceNumber());
        }
      }
    }
  }
  
  @Override
  public JSONObject toJSONObject(JSONObject jObj) 
  {
    // Fills the given object, or a new one when null is passed.
    if (jObj == null) { jObj = new JSONObject(); }

    jObj.put("device_identifier", getDeviceIdentifier());
    jObj.put("valid_day", Util.validDayBitConvert(getValidDay().getBits(), true));
    
    BTimeRange tr = new BTimeRange(getStartTime(),getEndTime());
    BTime t1 = tr.getStartTime();
    BTime t2 = tr.getEndTime();
    // Times are written unpadded and without seconds, for example "8:5" for 08:05:30.
    jObj.put("from_time", t1.getHour() + ":" + t1.getMinute());
    jObj.put("to_time", t2.getHour() + ":" + t2.getMinute());
    jObj.put("process_identifier", getProcessIdentifier());
    jObj.put("transitions", getTransitions().getBits());
    
    jObj.put("confirmed_notify", getConfirmedNotify()?1:0);
    
    return jObj;
  }

  // Returns true if any field differs from the gateway record. The strings must use the same
  // "hour:minute" form as toJSONObject.
  public boolean checkChanged(JSONObject jR) 
  {
    BTimeRange tr = new BTimeRange(getStartTime(), getEndTime());
    BTime t1 = tr.getStartTime();
    BTime t2 = tr.getEndTime();
    // The single | evaluates every comparison instead of stopping at the first difference.
    return Util.checkChanged(jR, "device_identifier", getDeviceIdentifier())
            | Util.checkChanged(jR, "valid_day", Util.validDayBitConvert(getValidDay().getBits(), true))
            | Util.checkChanged(jR, "from_time", t1.getHour() + ":" + t1.getMinute())
            | Util.checkChanged(jR, "to_time", t2.getHour() + ":" + t2.getMinute())
            | Util.checkChanged(jR, "process_identifier", (int) getProcessIdentifier())
            | Util.checkChanged(jR, "transitions", getTransitions().getBits())
            | Util.checkChanged(jR, "confirmed_notify", getConfirmedNotify()?1:0);
  }
  
  // Reads at most two ":"-separated fields. A missing minute stays 0, so "7" gives [7, 0]. A
  // non-numeric or empty field throws NumberFormatException.
  private static int[] parseTime(String sTime)
  {
    int[] result = new int[2];
    String[] ss = sTime.split(":");
    for(int i = 0; (i < ss.length) && (i < 2); i++) {
      result[i] = Integer.parseInt(ss[i]);
    }
    return result;
  }
}
