/*
 * Keeps a set of child sub-devices in step with a gateway's HTTP device API and reports each job
 * through a progress percentage and a text notice. The upload action pages through the gateway's
 * device list, then creates, renames and refreshes local children to match it, and marks children
 * the gateway lacks as stale. The download action adds or updates chosen children on the gateway
 * and then runs that same read-back for the last 80 to 100 percent. The bulkImport action sends a
 * CSV file and schedules an upload three seconds later. The isCommunicating flag keeps these three
 * jobs from overlapping. User adds and renames push a child to the gateway, user removals delete
 * it there first, and ASYNC actions are posted to the network's worker.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BBlob;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

@NiagaraType

@NiagaraProperty(
  name = "isCommunicating",
  type = "boolean",
  defaultValue = "false",
  flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN
)

@NiagaraActions({
  // post() routes ASYNC actions to the network worker. getAllPayloads and fetchTemplate run
  // on the caller.
  @NiagaraAction(
    name = "loadDevicesFromGW",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "getAllPayloads",
    flags = Flags.HIDDEN,
    returnType = "BString"
  ),
  @NiagaraAction(
    name = "upload",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "download",
    flags = Flags.ASYNC,
    parameterType = "BString",
    defaultValue = "BString.DEFAULT"
  ),
  @NiagaraAction(
    name = "fetchTemplate",
    returnType = "BString"
  ),
  @NiagaraAction(
    name = "bulkImport",
    flags = Flags.ASYNC,
    parameterType = "BBlob",
    defaultValue = "BBlob.DEFAULT"
  )
})

@NiagaraTopics({
  // notify carries the result text shown to users, and progressGateway carries a percentage from 0
  // to 100 that the long jobs raise as they go and set to 100 when they finish or fail.
  @NiagaraTopic(
    name = "notify",
    eventType = "BString"
  ),
  @NiagaraTopic(
    name = "progressGateway",
    flags = Flags.HIDDEN,
    eventType = "BDouble"
  )
})

/*
 Device: Container of subDevices
 */
public class BSubDeviceContainer
  extends BBacnetPointDeviceExt {
  /*
    Generic
  */
//region /*+ ------------ BEGIN GENERIC CODE -----------*/
//region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -----------*/
//@formatter:off

  // +------------------------------------------------------------------------
  // | Property "isCommunicating"
  // +------------------------------------------------------------------------
  public static final Property isCommunicating = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN,false,null);

  // Busy flag shared by doUpload, doDownload and doBulkImport: each one sets it on entry and
  // clears it only if it was clear when that call began. It is transient, so it is never saved
  // with the station.
  public boolean getIsCommunicating() { return getBoolean(isCommunicating); }
    
  public void setIsCommunicating(boolean v) { setBoolean(isCommunicating, v, null); }

  // +------------------------------------------------------------------------
  // | Action "loadDevicesFromGW"
  // +------------------------------------------------------------------------
  public static final Action loadDevicesFromGW = newAction(Flags.ASYNC,null);

  public void loadDevicesFromGW() { invoke(loadDevicesFromGW, null, null); }

  // +------------------------------------------------------------------------
  // | Action "getAllPayloads"
  // +------------------------------------------------------------------------
  public static final Action getAllPayloads = newAction(Flags.HIDDEN,null);

  public BString getAllPayloads() { return (BString)invoke(getAllPayloads, null, null); }

  // +------------------------------------------------------------------------
  // | Action "upload"
  // +------------------------------------------------------------------------
  public static final Action upload = newAction(Flags.ASYNC,null);

  public void upload() { invoke(upload, null, null); }

  // +------------------------------------------------------------------------
  // | Action "download"
  // +------------------------------------------------------------------------
  public static final Action download = newAction(Flags.ASYNC,BString.DEFAULT,null);

  // The argument is a comma-separated list of unescaped child names, and an empty string means
  // every child.
  public void download(BString parameter) { invoke(download, parameter, null); }

  // +------------------------------------------------------------------------
  // | Action "fetchTemplate"
  // +------------------------------------------------------------------------
  public static final Action fetchTemplate = newAction(0,null);

  public BString fetchTemplate() { return (BString)invoke(fetchTemplate, null, null); }

  // +------------------------------------------------------------------------
  // | Action "bulkImport"
  // +------------------------------------------------------------------------
  public static final Action bulkImport = newAction(Flags.ASYNC,BBlob.DEFAULT,null);

  // The blob holds the raw bytes of a device CSV file, which doBulkImport sends unchanged.
  public void bulkImport(BBlob parameter) { invoke(bulkImport, parameter, null); }

  // +------------------------------------------------------------------------
  // | Topic "notify"
  // +------------------------------------------------------------------------
  public static final Topic notify = newTopic(0,null);

  public void fireNotify(BString event) { fire(notify, event, null); }

  // +------------------------------------------------------------------------
  // | Topic "progressGateway"
  // +------------------------------------------------------------------------
  public static final Topic progressGateway = newTopic(Flags.HIDDEN,null);

  public void fireProgressGateway(BDouble event) { fire(progressGateway, event, null); }

  // +------------------------------------------------------------------------
  // | Type
  // +------------------------------------------------------------------------
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSubDeviceContainer.class);

  // +------------------------------------------------------------------------
  // | Icon
  // +------------------------------------------------------------------------
  public BIcon getIcon() { return icon; }

//@formatter:on
//endregion /*+ ------------ END BAJA AUTO GENERATED CODE -----------*/
//endregion /*+ ------------ END GENERIC CODE -----------*/

  /*
    Custom code
  */
//region /*+ ------------ BEGIN CUSTOM CODE -----------*/

  @Override
  public void added(Property property, Context context) {
    // Only a running container reacts, and only to adds made with a user context, so children
    // created by doUpload's this.add, which passes no context, do not start a download.
    super.added(property, context);
    if (!isRunning()) return;
    if (context == null || context.getUser() == null) return;
    BValue value = this.get(property);
    if (value instanceof BSubDevice) {
      String name = ((BSubDevice) value).getName();
      // The slot name is unescaped because doDownload escapes each name again before it looks the
      // child up.
      download(BString.make(SlotPath.unescape(name)));
    }
  }

  // Before a user removes a child, this looks its devEUI up on the gateway and deletes it there,
  // and if the gateway has no such device the removal goes ahead with no delete request. Any
  // failure marks the child stale and rethrows, which blocks the removal.
  public void checkRemove(Property property, Context context) {
    if (context == null || context.getUser() == null) return;
    BValue value = this.get(property);
    if (!(value instanceof BSubDevice) || !isRunning()) return;
    BSubDevice subDevice = (BSubDevice) value;
    // Timeout facets of 5000 ms go with both the search and the delete request.
    BFacets header = BWrapHttpCommConfig.createTimeout(5000);
    try { // check if the subDevice has been uploaded to the Gateway
      BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
      BWrapHttpCommConfig http = device.getApiConfig().getHttpConfig();
      device.getApiConfig().checkLogin(context);
      // The search parameter can return other devices as well, so the loop below looks for an
      // exact devEUI match.
      String sRes = http.sendRequest("GET", "/api/urdevices?offset=0&limit=9999&search=" + subDevice.getDevEUI(), header, null);
      JSONObject jRes = new JSONObject(sRes);
      JSONArray jDevices = jRes.optJSONArray("deviceResult");
      boolean found = false;
      for (int i = 0; i < jDevices.length(); i++) {
        JSONObject jDev = jDevices.getJSONObject(i);
        if (!subDevice.getDevEUI().equals(jDev.optString("devEUI"))) continue;
        found = true;
        break;
      }
      if (!found) return; // not in the gateway, skip removing
      sRes = http.sendRequest("DELETE", "/api/urdevices/" + subDevice.getDevEUI(), header, null);
      jRes = new JSONObject(sRes);
      String error = jRes.optString("error");
      int code = jRes.optInt("code");
      // A reply counts as a failure only when it has an error text and a code other than 5, so
      // code 5 with an error is still taken as a successful delete.
      if ((code != 5) && (!error.isEmpty())) {
        throw new RuntimeException("Failed to delete Sub Dev: " + error);
      }
      fireNotify(BString.make("Sub Device is successfully deleted."));
    } catch (Exception e) {
      subDevice.setStatus(BStatus.stale);
      throw new RuntimeException(e);
    }
  }

  // A user rename pushes the child to the gateway under its new name. doUpload's own renames pass
  // no context and so stop at the check below.
  public void renamed(Property property, String oldName, Context context) {
    if (!isRunning()) return;
    if (context == null || context.getUser() == null) return;
    BValue value = this.get(property);
    if (value instanceof BSubDevice) {
      BSubDevice subDevice = (BSubDevice) value;
      download(BString.make(SlotPath.unescape(subDevice.getName())));
    }
  }

  @Override
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context context) {
    // Rejects a new child whose devEUI equals that of any other child. The identity test skips the
    // child itself if it is already present, and nothing is checked while the container is not
    // running.
    if (!(value instanceof BSubDevice) || !isRunning()) return;
    BSubDevice added = (BSubDevice) value;
    BSubDevice[] children = getChildren(BSubDevice.class);
    for (BSubDevice child : children) {
      if (added != child && added.getDevEUI().equals(child.getDevEUI())) {
        throw new RuntimeException("Duplicated Dev EUI: " + child.getSlotPath());
      }
    }
  }

  // Actions flagged ASYNC (loadDevicesFromGW, upload, download, bulkImport) run on the
  // BMilesightNetwork worker, so HTTP traffic stays off the caller's thread. Without a network
  // ancestor they fall back to the normal post.
  @Override
  public IFuture post(Action action, BValue argument, Context cx) {
    // Only actions whose flags include ASYNC are rerouted. If no network ancestor is found, the
    // action falls through to the normal post.
    if ((getFlags(action) & Flags.ASYNC) != 0) {
      // async action: run it on the network's worker.
      BMilesightNetwork network = (BMilesightNetwork)DrUtil.getParent(this, BMilesightNetwork.TYPE);
      if (network != null) {
        return network.postAsync1(new Invocation(this, action, argument, cx));
      }
    }
    return super.post(action, argument, cx);
  }

  public void doLoadDevicesFromGW(Context cx) throws Exception {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
    // Makes sure the parent gateway has a login session, using the caller's context, and reads or
    // changes nothing else.
    dev.getApiConfig().checkLogin(cx);

  }

  public BString doGetAllPayloads() {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
    // Returns the list that the gateway's payload codec gives for a null argument.
    return BString.make(dev.getPayloadCodec().getSupported(null));
  }

  // A BFacets context can narrow the progress range through its min and max keys, which default to
  // 0 and 100. doDownload passes 80 and 100 so that this read-back fills the end of its bar.
  public void doUpload(Context cx) throws Exception {
    BMilesightGatewayDevice gatewayDevice = Util.getDevice(this);
    int min = 0;
    int max = 100;
    if (cx instanceof BFacets) {
      BFacets f = (BFacets) cx;
      min = f.geti("min", 0);
      max = f.geti("max", 100);
    }
    // A call that finds the flag already set leaves it to the job that set it.
    boolean busy = getIsCommunicating();
    // A busy call with no context returns quietly. One with a context throws, and the catch turns
    // that into a failure notice.
    try {
      if (busy) {
        if (cx == null) return;
        else throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }
      setIsCommunicating(true);
      gatewayDevice.getApiConfig().checkLogin(cx);

      BSubDevice[] devices = getChildren(BSubDevice.class);
      // Every child starts in this list, and each one the gateway reports is removed from it, so
      // only unmatched children are left at the end.
      List<BSubDevice> leftDeviceList = new ArrayList<>(Arrays.asList(devices)); // left devices need to be updated for their status.

      int applicationID = gatewayDevice.getApiConfig().getApplicationId();
      // An application ID of -1 means none exists yet, so the job stops before any device request
      // is sent.
      if (applicationID == -1)
        throw new Exception("Application ID has not been created.");

      /*===== Fetch Sub Devices from the gateway =====*/
      JSONArray jDevices = uploadSubDevices(gatewayDevice.getApiConfig().getHttpConfig(), min, max);

      for (int i = 0; i < jDevices.length(); i++) {
        JSONObject jDev = jDevices.getJSONObject(i);
        String devEUI = jDev.optString("devEUI");
        String devName = jDev.optString("name", "SubDevice");
        // Gateway entries are matched to children by devEUI, so a device renamed on the gateway
        // keeps the same child.
        BSubDevice subDev = Util.findDevice(devices, devEUI);
        if (subDev == null) { // not found -> create and add this sub-device
          subDev = new BSubDevice();
          subDev.setDevEUI(devEUI);
          // The name is escaped to a legal slot name. A name ending in '?' lets the station pick a
          // unique slot name, so two gateway devices with the same name are both added.
          this.add(SlotPath.escape(devName) + '?', subDev);
        } else {
          // change naming if necessary
          if (!devName.equals(SlotPath.unescape(subDev.getName()))) {
            // This rename passes no context, so renamed() does not start a download for it.
            this.rename(subDev.getPropertyInParent(), SlotPath.escape(devName));
          }
        }

        // Once the gateway knows a child, its devEUI is made read-only, since it is the key that
        // matches the two sides.
        subDev.setFlags(BSubDevice.devEUI, Flags.READONLY);
        subDev.setDescription(jDev.optString("description"));
        subDev.setPayloadCodecId(jDev.optInt("payloadCodecID"));
        subDev.getPayloadCodec().setNameSelect(jDev.optString("payloadName"));
        subDev.setApplicationKey(jDev.optString("appKey"));
        subDev.setProfileName(jDev.optString("profileName"));
        subDev.setDeviceAddress(jDev.optString("devAddr"));
        subDev.setNetworkSessionKey(jDev.optString("nwkSKey"));
        subDev.setApplicationSessionKey(jDev.optString("appSKey"));
        subDev.setStatus(BStatus.ok);
        subDev.setTimeout(jDev.optInt("timeout"));
        // The sync text is set only for calls made with a user context.
        if (cx != null && cx.getUser() != null) subDev.setSync(BMilesightNetwork.lex.get("uploadSuccess"));
        leftDeviceList.remove(subDev);
      }

      // Children the gateway did not report are marked stale. Their slots are kept.
      for (BSubDevice subDevice : leftDeviceList) subDevice.setStatus(BStatus.stale);

      fireProgressGateway(BDouble.make(100));
      if (cx != null && cx.getUser() != null)
        fireNotify(BString.make(BMilesightNetwork.lex.get("uploadSuccess")));
    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      if (cx != null && cx.getUser() != null)
        fireNotify(BString.make(BMilesightNetwork.lex.get("uploadFailed") + e.getMessage()));
    } finally {
      // Only the call that set the flag clears it, so a call turned away as busy never clears the
      // flag of the job that is running.
      if (!busy) setIsCommunicating(false);
    }
  }

  // Resolves the target children, then for each one adds it on the gateway or updates it there,
  // then reads the whole list back through doUpload. Progress runs 10, then 10 to 30 for the
  // fetch, 30 to 80 for the devices, and 80 to 100 for the read-back.
  public void doDownload(BString bsSubDevName, Context cx) throws Exception {
    BMilesightGatewayDevice gatewayDevice = Util.getDevice(this);
    BWrapHttpCommConfig http = gatewayDevice.getApiConfig().getHttpConfig();
    /*===== 1. Find proper entities =====*/
    String ss = bsSubDevName.getString().trim(); // sub device name(s)
    int applicationID = gatewayDevice.getApiConfig().getApplicationId();
    // This check and the name lookup run before the try, so a missing application ID is thrown out
    // of the action rather than sent as a notice.
    if (applicationID == -1)
      throw new Exception("Application ID has not been created.");

    BSubDevice[] subDevices;
    if (ss.isEmpty()) subDevices = this.getChildren(BSubDevice.class);
    else {
      Array<BSubDevice> array = new Array<>(BSubDevice.class);
      // Only the whole string is trimmed, so a space after a comma stays part of the next name.
      // Names that match no child are logged and skipped.
      String[] names = ss.split(",");
      for (String name : names) {
        String escape = SlotPath.escape(name);
        BValue val = this.get(escape);
        if (val instanceof BSubDevice) array.add((BSubDevice) val);
        else Util.log.warning("SubDevice is not found: " + this.getSlotPath() + '/' + name);
      }
      subDevices = array.trim();
    }

    boolean busy = getIsCommunicating();
    try {
      if (busy) {
        if (cx == null) return;
        else throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }
      setIsCommunicating(true);

      gatewayDevice.getApiConfig().checkLogin(cx);
      fireProgressGateway(BDouble.make(10));

      /*===== 2. Update gateway devices =====*/
      JSONArray jDevices = uploadSubDevices(gatewayDevice.getApiConfig().getHttpConfig(), 10, 30); // 10->30%

      int subDevicesLength = subDevices.length;
      for (int i = 0; i < subDevicesLength; i++) {
        BSubDevice subDevice = subDevices[i];
        JSONObject jDev = subDevice.findJSON(jDevices);
        // A child with no matching gateway entry is added, and a matched one is updated with that
        // entry.
        if (jDev == null) subDevice.addInGateway(http, applicationID);
        else subDevice.updateInGateway(http, jDev, applicationID);
        // With four children the values are 30, 42.5, 55 and 67.5, and doUpload then moves on from
        // 80.
        double progress = 30.0 + (50.0 * i / subDevicesLength); // 30->80%
        fireProgressGateway(BDouble.make(progress));
      }

      /*===== 3. Upload and update for the latest status and sync =====*/
      // The busy flag is cleared first so the guard in doUpload lets this read-back run.
      setIsCommunicating(false);
      // The facets serve as the context, which sets doUpload's progress range to 80 to 100.
      this.doUpload(BFacets.makeInt(null, 80, 100));

      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make(BMilesightNetwork.lex.get("downloadSuccess")));
    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      // The notice appends the exception's full string, not only its message as doUpload does.
      fireNotify(BString.make(BMilesightNetwork.lex.get("downloadFailed") + e));
    } finally {
      if (!busy) setIsCommunicating(false);
    }
  }

  // Asks the gateway for its example device CSV by passing a request description, with method, URI
  // and a form body holding the session cookie, to the gateway's send. The action is not ASYNC, so
  // it runs on the caller.
  public BString doFetchTemplate() {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice) this.getParent();
    String body = "sessionid=" + dev.getApiConfig().getCookieTd()
      + "&type=lora_devices_example_csv&file=lora+devices+example+csv";
    JSONObject jReq = new JSONObject()
      .put("method", "POST")
      .put("uri", "/cgi-bin/file-export")
      .put("body", body);
    return dev.send(BString.make(jReq.toString()));
  }

  public void doBulkImport(BBlob fileContentBlob, Context cx) {
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) this.getParent();
    BWrapHttpCommConfig httpCommConfig = device.getApiConfig().getHttpConfig();
    boolean busy = this.getIsCommunicating();
    try {
      if (busy) {
        if (cx == null) return;
        else throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }
      this.setIsCommunicating(true);

      fireProgressGateway(BDouble.make(5));
      device.getApiConfig().checkLogin(cx);

      fireProgressGateway(BDouble.make(10));
      byte[] fileContent = fileContentBlob.copyBytes();
      // The MD5 of the sent bytes must equal the checksum the gateway returns, or the import is
      // reported as failed.
      String md5Checksum = Util.calculateMD5(fileContent);

      // Request POST
      String sRes = httpCommConfig.sendDevicesCsv(fileContent);
      JSONObject jRes = new JSONObject(sRes);
      // A failure array in the reply becomes the error text.
      if (jRes.optJSONArray("failure") != null) {
        throw new Exception(jRes.optJSONArray("failure").toString());
      }
      if (!md5Checksum.equals(jRes.optString("checksum"))) { // checksum failed
        throw new Exception("Checksum error.");
      }

      // read the result
      sRes = httpCommConfig.sendRequest("POST", "/api/urdevicesall", null, "{}");

      jRes = new JSONObject(sRes);
      StringBuilder sb = new StringBuilder();
      Iterator<String> iterator = jRes.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        sb.append(key).append(": ").append(jRes.opt(key).toString()).append('\n');
      }
      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make(sb.toString()));

      // call upload after 3 seconds
      Clock.schedule(this, BRelTime.makeSeconds(3), upload, null);
    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make("Failed to import devices: " + e));
    } finally {
      if (!busy) this.setIsCommunicating(false);
    }
  }

  // Trims the EUI and returns null if it is empty or if no child has exactly that devEUI.
  // Otherwise it returns the first matching child.
  private BSubDevice findSubDevice(String sDevEUI) {
    BSubDevice subDevice = null;
    sDevEUI = sDevEUI.trim();
    if (sDevEUI.isEmpty()) return subDevice;

    BSubDevice[] subDevices = this.getChildren(BSubDevice.class);
    for (BSubDevice child : subDevices) {
      if (child.getDevEUI().equals(sDevEUI)) {
        subDevice = child;
        break;
      }
    }
    return subDevice;
  }

  // Fetches the gateway's device list 20 at a time and returns every entry in one array. The total
  // starts at 9999 so the first request is sent, and after that it comes from each page's
  // devTotalCount. With 45 devices the offsets are 0, 20 and 40, and the loop stops once the
  // offset reaches 45.
  private JSONArray uploadSubDevices(BWrapHttpCommConfig http, int minProgress, int maxProgress) throws Exception {
    JSONArray jArr = new JSONArray();
    BFacets params = BFacets.make("limit", BString.make("20"), "offset", BInteger.make(0));
    for (int offset = 0, total = 9999; offset < total; ) {
      params = BFacets.make(params, "offset", BInteger.make(offset));
      String uri = Util.buildUri("/api/urdevices", params);
      String sRes = http.sendRequest("GET", uri, params, null);
      JSONObject jObj = new JSONObject(sRes);
      total = jObj.optInt("devTotalCount", 0);

      JSONArray jarrObj = jObj.optJSONArray("deviceResult");
      // An empty page or a reported total of zero ends the loop early, so a total that shrinks
      // during paging cannot keep it going.
      if (jarrObj.length() <= 0 || total == 0) break;
      for (int i = 0; i < jarrObj.length(); i++) jArr.put(jarrObj.opt(i));
      offset += jarrObj.length();
      // Maps the fetched count onto minProgress..maxProgress. With 10..90 and 50 devices the pages
      // report 10+80*20/50=42, then 74, then 90.
      double progress = minProgress + (maxProgress - minProgress) * offset / (double) total;
      fireProgressGateway(BDouble.make(progress));
    }
    return jArr;
  }

  /**
   * The device icon.
   */
  private static final BIcon icon = BIcon.std("deviceData.png");
//endregion /*+ ------------ END CUSTOM CODE -----------*/
}
