/*
 * Holds one proxy point's parameters on the Milesight gateway as component properties, and keeps
 * the point and the gateway in step. fromJson fills the properties from the gateway's JSON with a
 * null context. A user edit arrives in changed, which schedules the async download action one
 * second later. post routes that action onto the network's async queue. doDownload sends toJson's
 * output to the gateway's "yruo_bacnet" set CGI, records the outcome in sync, notifies the sub
 * device and, on success, asks it to upload again. atSteadyState merges notification-class facets
 * once and restores READONLY flags, and newInstance picks the subclass that matches the point's
 * kind.
 */
package com.drariria.milesightBacnet.points;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig;
import com.drariria.milesightBacnet.util.FUtil;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

@NiagaraType

@NiagaraProperties
(
    {
        // Set true by atSteadyState once the notificationClass facets have been merged, so the
        // merge runs a single time for this component.
        @NiagaraProperty(
            name = "initialized",
            type = "boolean",
            defaultValue = "false",
            flags = Flags.HIDDEN | Flags.READONLY
        ),
        @NiagaraProperty(
            name = "sync",
            type = "String",
            defaultValue = "\"\"",
            flags = Flags.READONLY
        ),
        @NiagaraProperty(
            name = "id",
            type = "String",
            defaultValue = "\"\"",
            facets = @Facet("FUtil.build(\"id\")"),
            flags = Flags.READONLY
        ),
        @NiagaraProperty(
            name = "objectName",
            type = "String",
            defaultValue = "\"\"",
            facets = @Facet("FUtil.buildInt(\"name\", 1, 64)")
        ),
        @NiagaraProperty(
            name = "payloadId",
            type = "int",
            defaultValue = "-1",
            facets = @Facet("FUtil.buildInt(\"payload_codec_object_id\", 0, 0x3fffff)"),
            flags = Flags.READONLY
        ),
        @NiagaraProperty(
            name = "objectType",
            type = "String",
            defaultValue = "\"\"",
            facets = @Facet("FUtil.build(\"type\")"),
            flags = Flags.READONLY
        ),
        @NiagaraProperty(
            name = "instanceId",
            type = "int",
            defaultValue = "0",
            facets = @Facet("BFacets.makeInt(0,4194303)")
        ),
        @NiagaraProperty(
            name = "description",
            type = "String",
            defaultValue = "\"\"",
            facets = @Facet("FUtil.buildStr(\"description\", 64)")
        )
    }
)
@NiagaraAction
(
    name = "download",
    flags = Flags.ASYNC
)
public class BPointParams
  extends BComponent
{
  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ initialized                                                              │BOOLEAN        │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code initialized} property.
   * @see #getInitialized
   * @see #setInitialized
   */
  public static final Property initialized = newProperty(Flags.HIDDEN | Flags.READONLY, false, null);

  /**
   * Get the {@code initialized} property.
   * @see #initialized
   */
  public boolean getInitialized() { return getBoolean(initialized); }

  /**
   * Set the {@code initialized} property.
   * @see #initialized
   */
  public void setInitialized(boolean v) { setBoolean(initialized, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
     │ sync                                                                    │String         │
     └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code sync} property.
   * @see #getSync
   * @see #setSync
   */
  public static final Property sync = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code sync} property.
   * @see #sync
   */
  public String getSync() { return getString(sync); }

  /**
   * Set the {@code sync} property.
   * @see #sync
   */
  public void setSync(String v) { setString(sync, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ id                                                                       │String         │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/

  /**
   * Slot for the {@code id} property.
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(Flags.READONLY, "", FUtil.build("id"));

  /**
   * Get the {@code id} property.
   * @see #id
   */
  public String getId() { return getString(id); }

  /**
   * Set the {@code id} property.
   * @see #id
   */
  public void setId(String v) { setString(id, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ objectName                                                              │String         │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code objectName} property.
   * @see #getObjectName
   * @see #setObjectName
   */
  public static final Property objectName = newProperty(0, "", FUtil.buildInt("name", 1, 64));
  
  /**
   * Get the {@code objectName} property.
   * @see #objectName
   */
  public String getObjectName() { return getString(objectName); }
  
  /**
   * Set the {@code objectName} property.
   * @see #objectName
   */
  public void setObjectName(String v) { setString(objectName, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ payloadId                                                               │INT            │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code payloadId} property.
   * @see #getPayloadId
   * @see #setPayloadId
   */
  public static final Property payloadId = newProperty(Flags.READONLY, -1, FUtil.buildInt("payload_codec_object_id", 0, 0x3fffff));
  
  /**
   * Get the {@code payloadId} property.
   * @see #payloadId
   */
  public int getPayloadId() { return getInt(payloadId); }
  
  /**
   * Set the {@code payloadId} property.
   * @see #payloadId
   */
  public void setPayloadId(int v) { setInt(payloadId, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ objectType                                                              │String         │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code objectType} property.
   * @see #getObjectType
   * @see #setObjectType
   */
  public static final Property objectType = newProperty(Flags.READONLY, "", FUtil.build("type"));
  
  /**
   * Get the {@code objectType} property.
   * @see #objectType
   */
  public String getObjectType() { return getString(objectType); }
  
  /**
   * Set the {@code objectType} property.
   * @see #objectType
   */
  public void setObjectType(String v) { setString(objectType, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ instanceId                                                              │INT            │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code instanceId} property.
   * @see #getInstanceId
   * @see #setInstanceId
   */
  public static final Property instanceId = newProperty(0, 0, BFacets.makeInt(0, 4194303));
  
  /**
   * Get the {@code instanceId} property.
   * @see #instanceId
   */
  public int getInstanceId() { return getInt(instanceId); }
  
  /**
   * Set the {@code instanceId} property.
   * @see #instanceId
   */
  public void setInstanceId(int v) { setInt(instanceId, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ description                                                              │String         │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code description} property.
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property description = newProperty(0, "", FUtil.buildStr("description", 64));
  
  /**
   * Get the {@code description} property.
   * @see #description
   */
  public String getDescription() { return getString(description); }
  
  /**
   * Set the {@code description} property.
   * @see #description
   */
  public void setDescription(String v) { setString(description, v, null); }

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ download                                                                 │Action         │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  /**
   * Slot for the {@code download} action.
   * @see #download()
   */
  public static final Action download = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code download} action.
   * @see #download
   */
  public void download() { invoke(download, null, null); }


  @Override
  public Type getType() { return TYPE; }
  /** SImple class hook. @see Sys#loadType(Class) */
  public static final Type TYPE = Sys.loadType(BPointParams.class);
  
  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ ............................ PRIVATE / PROTECTED ............................          │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/
  
  //region Props

  protected static final String AlarmValueProp = "alarmValue";
  protected static final String AlarmValueArrayProp = "alarmValueArray";
  protected static final String FaultValueArrayProp = "faultValueArray";
  protected static final String FeedbackValueProp = "feedbackValue";
  protected static final String RelinquishDefaultProp = "relinquishDefault";

  //endregion
  
  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ ................................. Members ..................................          │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/

  public static final String PointParamSlotName = "Milesight";

  // Ticket for the pending delayed download. changed cancels any earlier ticket before scheduling
  // a new one, so at most one download is waiting.
  Clock.Ticket downloadTick;

  /*┬──────────────────────────────────────────────────────────────────────────┬───────────────┐
    │ .................................. Methods ..................................          │
    └──────────────────────────────────────────────────────────────────────────┴───────────────*/

  //checks and sets notification class, and sets slot property flags
  @Override
  public void atSteadyState() throws Exception
  {
    super.atSteadyState();
    // Only point kinds that implement BIHasNotification get their notificationClass slot tied to
    // the gateway's alarm classes.
    if( this instanceof BIHasNotification ) {
      if( getInitialized() == false ) {
        // Finds the nearest gateway device ancestor, whose alarm container supplies the facets
        // listing the available notification classes.
        BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
        BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer) dev.getAlarms();
        BFacets facets = alarms.getNotificationClassFacets();
        // Looked up by name because the slot is declared in subclasses. A null result means this
        // subclass has no such slot and the merge is skipped.
        Property p = getProperty("notificationClass");
        if( p != null ) {
          // Combines the slot's existing facets, such as its JSON key, with the container's
          // notification-class facets, so the slot keeps its own entries and gains the class
          // choices.
          BFacets newFacets = BFacets.make(getSlotFacets(p), facets);
          setFacets(p, newFacets);
        }
        setInitialized(true);
      }
    }
    // Forces READONLY back on every property declared read-only, including dynamic ones; the
    // others stay editable. Flags are written only when the bit is missing, so slots that already
    // have it are left untouched.
    for( Property property : getPropertiesArray() ) {
      int flags = getFlags(property);
      if( (flags & Flags.READONLY) == 0 && (property.getDefaultFlags() & Flags.READONLY) != 0 ) {
        flags |= Flags.READONLY;
        setFlags(property, flags);
      }
    }
  }

  @Override
  public void started() throws Exception
  {
    super.started();
    // A component started after the station has reached steady state does not receive the
    // station-wide atSteadyState callback, so it is run here directly.
    if( isRunning() && Sys.atSteadyState() ) atSteadyState();
  }

  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    // Only changes carrying a user context count as edits. fromJson and all the setters here pass
    // a null context, so values loaded from the gateway, and the setSync call below, do not
    // trigger another download.
    if (context != null && context.getUser() != null) {
      if(downloadTick != null) {
        downloadTick.cancel();
        downloadTick = null;
      }
      // Debounces edits: changing name and then description within a second cancels the first
      // ticket, and one download sends both values.
      downloadTick = Clock.schedule(this, BRelTime.makeSeconds(1), download, null);
      setSync("Pending Download.");
    }
  }

  @Override
  public IFuture post(Action action, BValue argument, Context cx)
  {
    // Actions flagged ASYNC, such as download, are handed to the network's async queue so the HTTP
    // exchange runs off the calling thread. Without a network ancestor, the default post is used.
    if( ( getFlags(action) & Flags.ASYNC ) != 0 ) {
      BMilesightNetwork network = (BMilesightNetwork) DrUtil.getParent(this, BMilesightNetwork.TYPE);
      if( network != null ) {
        return network.postAsync1(new Invocation(this, action, argument, cx));
      }
    }
    return super.post(action, argument, cx);
  }

  // Parses the text and delegates to the overridable JSONObject version, so subclasses only extend
  // the object form.
  public final void fromJson(String sJson) { fromJson(new JSONObject(sJson)); }

  // Missing keys fall back to the opt readers' defaults (empty text or 0), so an absent field
  // clears the property instead of leaving it unchanged. Assumes the parent is a BControlPoint
  // with a BBacnetProxyExt.
  protected void fromJson(JSONObject jObj)
  {
    setId(jObj.optString("id"));
    setObjectName(jObj.optString("name"));
    setPayloadId(jObj.optInt("payload_codec_object_id"));
    setObjectType(jObj.optString("type"));
    setDescription(jObj.optString("description"));
    // -1 marks a missing instance_id, so the instance and the proxy's object id are left alone
    // unless the gateway sent a value of 0 or more.
    int bacnetId = jObj.optInt("instance_id", -1);
    if( bacnetId >= 0 ) {
      setInstanceId(bacnetId);
      BControlPoint cp = (BControlPoint)getParent();
      BBacnetProxyExt pe = (BBacnetProxyExt)cp.getProxyExt();
      // Only the instance number is replaced and the object type is kept: with instance_id 12 and
      // a proxy id of analog-value:5, the result is analog-value:12. An equal number causes no
      // write.
      if( pe.getObjectId().getInstanceNumber() != bacnetId ) {
        pe.setObjectId(BBacnetObjectIdentifier.make(pe.getObjectId().getObjectType(), bacnetId));
      }
    }
  }

  // Adds id, name, type, description and instance_id to the given object, or to a new one when it
  // is null, and returns it. Subclasses can add their own fields to the same object.
  public JSONObject toJson(JSONObject jObj)
  {
    if( jObj == null ) jObj = new JSONObject();
    jObj.put("id", getId());
    jObj.put("name", getObjectName());
    jObj.put("type", getObjectType());
    jObj.put("description", getDescription());
    jObj.put("instance_id", getInstanceId());
    return jObj;
  }

  // Body of the download action, reached through post. The login check and the sub-device cast run
  // before the try, so a failure there propagates to the caller instead of being written to sync.
  public void doDownload(Context cx) throws Exception
  {
    BMilesightGatewayDevice gatewayDevice = Util.getDevice(this);
    BWrapHttpCommConfig http = gatewayDevice.getApiConfig().getHttpConfig();
    gatewayDevice.getApiConfig().checkLogin(cx);
    // The sub device is two levels up: these params sit under the control point, which sits under
    // the sub device.
    BSubDevice subDevice =  (BSubDevice) getParent().getParent();
    try {
      setSync("Downloading point parameters to gateway.");
      // Builds a single-entry array such as [{"index":"<id>","base":"object","value":{...toJson
      // fields...}}].
      JSONArray jReq =
        new JSONArray()
          .put(
            new JSONObject()
              .put("index", String.valueOf(getId()))
              .put("base", "object")
              .put("value", toJson(null))
          );
      String sRes = http.postCgi("yruo_bacnet", "set", jReq.toString());
      JSONObject jRes = new JSONObject(sRes);
      // Success means result[0].error is empty. Any exception in the exchange, including a reply
      // without that structure, is caught below and reported as a failed download.
      String err = jRes.optJSONArray("result").optJSONObject(0).optString("error");
      if( err.isEmpty() == false ) {
        throw new Exception( err );
      } else {
        setSync(BMilesightNetwork.lex.get("downloadSuccess"));
        subDevice.fireNotify(BString.make(BMilesightNetwork.lex.get("downloadSuccess")));
        // After a success, point facets are refreshed and the sub device schedules an upload, so
        // the point reads back what the gateway now holds.
        updatePointFacets();
        subDevice.scheduleUpload();
      }
    }
    catch (Exception e) {
      setSync("Download failed: " + e.getMessage());
      subDevice.fireNotify(BString.make(BMilesightNetwork.lex.get("downloadFailed") + e.getMessage()));
    }
  }

  // Hook called after a successful download. It does nothing here, and subclasses override it to
  // refresh the point's facets.
  public void updatePointFacets(){}

  // Chooses the params subclass from the point's class. Any other kind of control point gets null,
  // so callers must check the result.
  public static BPointParams newInstance(BControlPoint pt)
  {
    BPointParams pp = null;
    if( pt instanceof BBooleanPoint ) pp = new BBooleanPointParams();
    else if( pt instanceof BNumericPoint ) pp = new BNumericPointParams();
    else if( pt instanceof BEnumPoint ) pp = new BEnumPointParams();
    else if( pt instanceof BStringPoint ) pp = new BStringPointParams();

    return pp;

  }

}
