/*
 * Keeps a gateway's payload codec list in step with child BPayloadCodec components and answers
 * lookups from an in-memory cache of them. The upload action reads the gateway's codec version,
 * pages through its default and custom codec lists over HTTP, creates, updates or removes children
 * to match, then rebuilds the cache. The two upgrade actions ask the gateway to replace its codec
 * set, either by fetching online or from an uploaded file, and the offline one then schedules an
 * upload. The isCommunicating flag keeps these actions from overlapping, and the notify and
 * progressGateway topics report results and percent progress.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.driver.BDeviceExt;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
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
@NiagaraProperties(
    {
        // Transient, so a restart clears it and a flag left set cannot block every later action;
        // doUpload and both upgrade actions read it as their busy guard.
        @NiagaraProperty(name = "isCommunicating", type = "boolean", defaultValue = "false", flags = Flags.READONLY | Flags.HIDDEN | Flags.TRANSIENT),
        @NiagaraProperty(name = "uploadRequired", type = "boolean", defaultValue = "true", flags = Flags.READONLY | Flags.HIDDEN),
        @NiagaraProperty(name = "version", type = "String", defaultValue = "\"\"", flags = Flags.READONLY)
    }
)
@NiagaraActions(
    {
        // All three actions carry the ASYNC flag, which makes post hand them to the network
        // instead of running them on the caller's thread.
        @NiagaraAction(name = "upload", flags = Flags.ASYNC),
        @NiagaraAction(name = "upgradeOnline", flags = Flags.ASYNC),
        @NiagaraAction(name = "upgradeOffline", parameterType = "BBlob", defaultValue = "BBlob.DEFAULT", flags = Flags.ASYNC)
    }
)
@NiagaraTopics(
    {
        // notify carries text results for a user, and progressGateway carries a percentage that
        // every action path ends by setting to 100.
        @NiagaraTopic(name = "notify", eventType = "BString"),
        @NiagaraTopic(name = "progressGateway", eventType = "BDouble")
    }
)
public class BPayloadCodecContainer extends BDeviceExt {

  
////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  @Override
  public IFuture post(Action action, BValue argument, Context cx) {
    // Only ASYNC actions with a BMilesightNetwork ancestor are wrapped in an Invocation for the
    // network's postAsync1; anything else, including an ASYNC action with no such ancestor, falls
    // back to the default post.
    if ((getFlags(action) & Flags.ASYNC) != 0) {
      BMilesightNetwork network = (BMilesightNetwork) DrUtil.getParent(this, BMilesightNetwork.TYPE);
      if (network != null) {
        return network.postAsync1(new Invocation(this, action, argument, cx));
      }
    }
    return super.post(action, argument, cx);
  }

  @Override
  public void checkRemove(Property property, Context context) {
    // A BPayloadCodec child is blocked from removal only when the context carries a user, so calls
    // with no context, or a context without a user, still pass.
    if (context != null && context.getUser() != null) {
      if (get(property) instanceof BPayloadCodec) {
        throw new RuntimeException("Not allowed to delete.");
      }
    }
  }

  /**
   * Upload action.
   *
   * @param cx Action context, if executed from UI
   */
  public void doUpload(Context cx) throws Exception {
    // The parent must be a BMilesightGatewayDevice; any other parent fails this cast before the
    // busy check runs.
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
    BAPIConfig api = device.getApiConfig();
    // A call that finds the flag already set leaves it to the operation that set it.
    boolean busy = getIsCommunicating();

    try {
      if (busy) {
        // A call with no context, such as one fired by Clock.schedule, returns quietly when busy,
        // while a UI call gets a Busy exception; the catch below turns it into a notify and leaves
        // the flag and version alone because busy is true.
        if (cx == null) {
          return;
        }
        throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }

      setIsCommunicating(true);
      api.checkLogin(cx);
      // The version is stored before the list is read, so a failure further on is undone by the
      // catch, which clears it again.
      setVersion(getPayloadVersion(api.getHttpConfig()));
      loadFromGW(api.getHttpConfig(), api.getJwt());
      // The cache is rebuilt only after loadFromGW has changed the children, so lookups see the
      // new list.
      loadFromComponents();

      fireProgressGateway(BDouble.make(100));

      // Success is announced only for calls that carry a user.
      if (cx != null && cx.getUser() != null) {
        fireNotify(BString.make(BMilesightNetwork.lex.get("uploadSuccess")));
      }

    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      // A failed upload clears the version, so that the next checkUpload schedules it again.
      if (!busy) setVersion("");

      if (cx != null && cx.getUser() != null) {
        fireNotify(BString.make("Failed to upload: " + e));
      }

    } finally {
      if (!busy) setIsCommunicating(false);
    }
  }

  /**
   * Upgrade online action.
   *
   * @param cx Action context, if executed from UI
   */
  public void doUpgradeOnline(Context cx) throws Exception {
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
    BWrapHttpCommConfig httpCommConfig = device.getApiConfig().getHttpConfig();

    // This progress event fires even before the busy check, so a rejected call still reports 5 and
    // then 100.
    fireProgressGateway(BDouble.make(5));
    boolean busy = getIsCommunicating();

    try {
      if (busy) {
        if (cx == null) {
          return;
        }
        throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }

      setIsCommunicating(true);
      device.getApiConfig().checkLogin(cx);
      fireProgressGateway(BDouble.make(10));

      String sRes;
      JSONObject jRes;
      String version;
      String error;

      // Only this request gets a 60 000 ms timeout; the other requests here pass null timeout
      // facets.
      BFacets timeout = BWrapHttpCommConfig.createTimeout(60_000);

      sRes = httpCommConfig.sendRequest("GET", "/api/payloadcodecs-upgrade", timeout, null);
      jRes = new JSONObject(sRes);
      version = jRes.optString("version");
      error = jRes.optString("error");

      fireProgressGateway(BDouble.make(100));

      // A non-empty version in the reply counts as success; otherwise the reply's error text is
      // sent, which is an empty string when the reply has none.
      if (!version.isEmpty()) {
        fireNotify(BString.make("Upgraded successfully, Version: " + version));
      } else {
        fireNotify(BString.make(error));
      }
    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make("Failed to upgrade online: " + e));
    } finally {
      if (!busy) setIsCommunicating(false);
    }

  }

  /**
   * Upgrade offline action.
   *
   * @param fileContentBlob file content
   * @param cx              Action context, if executed from UI
   */
  public void doUpgradeOffline(BBlob fileContentBlob, Context cx) {
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
    BWrapHttpCommConfig httpCommConfig = device.getApiConfig().getHttpConfig();
    boolean busy = getIsCommunicating();

    try {
      if (busy) {
        if (cx == null) {
          return;
        }
        throw new Exception(BMilesightNetwork.lex.get("Busy"));
      }

      setIsCommunicating(true);
      fireProgressGateway(BDouble.make(5));
      device.getApiConfig().checkLogin(cx);
      fireProgressGateway(BDouble.make(10));

      String sRes;
      JSONObject jRes;

      // The MD5 computed here must equal the checksum the gateway returns for the received file,
      // or the import step is never requested.
      byte[] fileContent = fileContentBlob.copyBytes();
      String md5 = Util.calculateMD5(fileContent);
      sRes = httpCommConfig.sendPayloadFile(fileContent);
      jRes = new JSONObject(sRes);
      // Any "failure" array in the reply aborts the upgrade, with that array's text as the
      // message.
      if (jRes.optJSONArray("failure") != null) {
        throw new Exception(jRes.optJSONArray("failure").toString());
      }
      if (!md5.equals(jRes.optString("checksum"))) {
        throw new Exception("Checksum error.");
      }
      sRes = httpCommConfig.sendRequest("GET", "/api/payloadcodecs-import", null, null);
      jRes = new JSONObject(sRes);
      // For succCount 3, failCount 1 and no error key, optString yields "", giving "Success: 3",
      // "Failed: 1" and "Error: " on three lines.
      String result = "Success: " + jRes.optInt("succCount") + "\nFailed: " + jRes.optInt("failCount") + "\nError: " + jRes.optString("error");

      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make(result));

      // The follow-up upload runs with a null context, so if the flag is still set at that time it
      // returns quietly instead of reporting Busy.
      Clock.schedule(this, BRelTime.makeSeconds(3), upload, null);
    } catch (Exception e) {
      fireProgressGateway(BDouble.make(100));
      fireNotify(BString.make("Failed to local upgrade: " + e));
    } finally {
      if (!busy) setIsCommunicating(false);
    }

  }

  /**
   * Get payload version in gateway.
   */
  private static String getPayloadVersion(BWrapHttpCommConfig http) throws Exception {

    // optString yields "" when the reply has no version key, and checkUpload compares against that
    // value.
    String sRes = http.sendRequest("GET", "/api/payloadcodecs-setting", null, null);
    JSONObject jRes = new JSONObject(sRes);
    return jRes.optString("version");
  }

  /**
   * Load payload list from gateway.
   */
  public void loadFromGW(BWrapHttpCommConfig httpConfig, String jwt) throws Exception {
    // The gateway list is fetched in pages of 10 entries.
    JSONObject jObj = load0(httpConfig, jwt, 10);

    BPayloadCodec[] payloads = getChildren(BPayloadCodec.class);
    // Every existing child starts in this list, and each one matched to a gateway entry is taken
    // out, so what is left is removed below and the children end up matching the gateway.
    List<BPayloadCodec> leftPayloadList = new ArrayList<>(Arrays.asList(payloads));

    JSONArray[] jj = new JSONArray[]{
      jObj.optJSONArray("default"),
      jObj.optJSONArray("custom")
    };
    // Index 0 is the default array and index 1 the custom one, so j == 1 sets the custom flag.
    for (int j = 0; j < jj.length; j++) {
      JSONArray jArr = jj[j];
      for (int i = 0; i < jArr.length(); i++) {
        JSONObject j0 = jArr.getJSONObject(i);
        j0.remove("encoderScript");
        j0.remove("decoderScript");
        j0.remove("codecJson");

        String name = j0.optString("name");
        int id = j0.optInt("id");
        String devEuiPrefix = j0.optString("devEUIPrefix");
        // Children are matched by id, so an entry whose name changed on the gateway updates the
        // existing component instead of adding a new one.
        BPayloadCodec payload = Util.findPayload(payloads, id);
        if (payload == null) {
          payload = new BPayloadCodec(name, id, devEuiPrefix, j == 1);
          // The name is escaped to a legal slot name. The trailing '?' lets Niagara pick a unique
          // slot name when one is taken.
          add(SlotPath.escape(name) + '?', payload);
        }
        // These setters run for matched and newly added children alike, so every field copied from
        // the gateway is refreshed on each upload.
        payload.setPayloadName(name);
        payload.setDevEUIPrefix(devEuiPrefix);
        payload.setIsCustom(j == 1);
        payload.setDescription(j0.optString("description"));

        leftPayloadList.remove(payload);
      }
    }

    //noinspection DataFlowIssue
    for (BPayloadCodec payloadCodec : leftPayloadList) {
      remove(payloadCodec);
    }

  }

  /**
   * Load payload list from components.
   */
  private synchronized void loadFromComponents() {
    // Rebuilds the cache from the children under the same lock as findIdByName and getSupported,
    // so readers never see a half-built list.
    payloadCodecs.clear();
    //noinspection DataFlowIssue
    for (BPayloadCodec pc : getChildren(BPayloadCodec.class)) {
      PayloadCodec payload = new PayloadCodec(pc.getPayloadName(), pc.getId(), pc.getDevEUIPrefix(), pc.getIsCustom() ? 1 : 0);
      payloadCodecs.add(payload);
    }
    // The "None" entry is always appended last, with id 0, an empty prefix and the custom flag
    // set, so getSupported always lists it among the custom entries.
    payloadCodecs.add(payloadNone);
  }

  /**
   * Load payload list from gateway with batch size.
   */
  private JSONObject load0(BWrapHttpCommConfig httpConfig, String jwt, int batchSize) throws Exception {

    // The result has the form {"default": [...], "custom": [...]}; each array is put into it
    // before its pages are filled.
    JSONObject jFile = new JSONObject();
    JSONArray jDefault = new JSONArray();
    JSONArray jCustom = new JSONArray();

    String[] ss = new String[]{"default", "custom"};
    // Progress runs from 10 to 80 percent across the default pages and from 80 to 100 across the
    // custom pages.
    double[] progress1 = new double[]{10, 80};
    double[] progress2 = new double[]{80, 100};
    JSONArray[] jj = new JSONArray[]{jDefault, jCustom};

    BFacets params = BFacets.make("limit", BInteger.make(batchSize));

    fireProgressGateway(BDouble.make(10));
    for (int i = 0; i < 2; i++) {
      jFile.put(ss[i], jj[i]);
      // BFacets.make with a key returns new facets with that key set, so type and offset replace
      // their old values while limit is kept.
      params = BFacets.make(params, "type", BString.make(ss[i]));
      // The starting total of 9999 only makes the first request happen; each reply then sets total
      // to its totalCount. With 23 entries and a limit of 10, the offsets requested are 0, 10 and
      // 20, and the loop ends once offset reaches 23.
      for (int offset = 0, total = 9999; offset < total; ) {
        params = BFacets.make(params, "offset", BInteger.make(offset));
        String uri = Util.buildUri("/api/payloadcodecs", params);
        String sRes = httpConfig.sendRequest("GET", uri, null, null, jwt);
        JSONObject jObj = new JSONObject(sRes);
        total = jObj.optInt("totalCount", 0);
        JSONArray jarrObj = jObj.optJSONArray("result");
        // An empty page also ends the loop, so a totalCount larger than the entries actually
        // returned cannot make it run forever.
        if (jarrObj.length() > 0) {
          for (int k = 0; k < jarrObj.length(); k++) {
            jj[i].put(jarrObj.get(k));
          }
          offset += jarrObj.length();
          // After the first default page of 10 out of 23, progress is 10 + 70 * 10 / 23, about
          // 40.4.
          fireProgressGateway(BDouble.make(progress1[i] + (progress2[i] - progress1[i]) * offset / total));
        } else {
          break;
        }
      }
    }

    return jFile;
  }

  /**
   * On steady state, load payload list from components.
   */
  @Override
  public void atSteadyState() throws Exception {
    // Rebuilds the cache from the stored children without contacting the gateway.
    loadFromComponents();
  }

  /**
   * When extension is started, load payload list from components.
   */
  @Override
  public void started() throws Exception {
    // When the extension starts after the station has reached steady state, the framework's
    // atSteadyState call has already passed, so the cache is built here instead.
    if (Sys.atSteadyState() && isRunning()) {
      atSteadyState();
    }
  }

  /**
   * Find payload id by payload name.
   *
   * @param name Payload name
   * @param cx   Context
   * @return Payload id, or -1 if not found
   */
  @NiagaraRpc(
      permissions = "unrestricted",
      transports = {@Transport(type = TransportType.web), @Transport(type = TransportType.box)}
  )
  public synchronized int findIdByName(String name, Context cx) {
    // Linear scan of the cache; the first entry with an equal name wins, "None" gives 0, and an
    // unknown name gives -1. The method is callable over web and box RPC.
    for (PayloadCodec payloadCodec : payloadCodecs) {
      if (name.equals(payloadCodec.getName())) {
        return payloadCodec.getId();
      }
    }
    return -1;
  }

  /**
   * Get supported payloads by device eui.
   *
   * @param devEUI Device eui
   * @return Supported payloads
   */
  public synchronized String getSupported(String devEUI) {
    JSONArray result = new JSONArray();
    // A null or empty EUI returns every cached entry, "None" included.
    if (devEUI == null || devEUI.isEmpty()) {
      for (PayloadCodec payloadCodec : payloadCodecs) {
        result.put(payloadCodec.toJsonArray());
      }
      return result.toString();
    }

    for (PayloadCodec payloadCodec : payloadCodecs) {
      // Prefixes are matched without regard to case, so "24e1..." matches a prefix of "24E1". A
      // default entry with an empty prefix matches any EUI. Matching default entries come first,
      // then all custom entries follow no matter what their prefix is.
      if (devEUI.toUpperCase().startsWith(payloadCodec.getDevEUIPrefix().toUpperCase()) && !payloadCodec.getIsCustom()) {
        result.put(payloadCodec.toJsonArray());
      }
    }
    for (PayloadCodec payloadCodec : payloadCodecs) {
      if (payloadCodec.getIsCustom()) {
        result.put(payloadCodec.toJsonArray());
      }
    }

    return result.toString();
  }

  /**
   * Check if upload is needed, if needed, upload in 20 seconds.
   *
   * @param cx context
   */
  public void checkUpload(Context cx) throws Exception {
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
    String versionInGw = getPayloadVersion(device.getApiConfig().getHttpConfig());
    // The new version is stored before the upload runs, and a failed upload clears it, so the next
    // check sees a mismatch and schedules another upload after 20 seconds.
    if (!getVersion().equals(versionInGw)) {
      setVersion(versionInGw);
      Clock.schedule(this, BRelTime.makeSeconds(20), upload, null);
    }
  }

  
////////////////////////////////////////////////////////////////
// Accessor
////////////////////////////////////////////////////////////////

//region Property "isCommunicating"

  public static final Property isCommunicating = newProperty(Flags.READONLY | Flags.HIDDEN | Flags.TRANSIENT, false, null);

  /**
   * Get the {@code isCommunicating} property.
   * @see #setIsCommunicating
   */
  public boolean getIsCommunicating() { return getBoolean(isCommunicating); }

  /**
   * Set the {@code isCommunicating} property.
   * @see #getIsCommunicating
   */
  public void setIsCommunicating(boolean v) { setBoolean(isCommunicating, v, null); }

  //endregion Property "isCommunicating"

//region Property "uploadRequired"

  public static final Property uploadRequired = newProperty(Flags.READONLY | Flags.HIDDEN, true, null);

  /**
   * Get the {@code uploadRequired} property.
   * @see #setUploadRequired
   */
  public boolean getUploadRequired() { return getBoolean(uploadRequired); }

  /**
   * Set the {@code uploadRequired} property.
   * @see #getUploadRequired
   */
  public void setUploadRequired(boolean v) { setBoolean(uploadRequired, v, null); }

  //endregion Property "uploadRequired"

//region Property "version"

  public static final Property version = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code version} property.
   * @see #setVersion
   */
  public String getVersion() { return getString(version); }

  /**
   * Set the {@code version} property.
   * @see #getVersion
   */
  public void setVersion(String v) { setString(version, v, null); }

  //endregion Property "version"

//region Action "upload"

  public static final Action upload = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code upload} action.
   * @see #upload()
   */
  public void upload() { invoke(upload, null, null); }

  //endregion Action "upload"

//region Action "upgradeOnline"

  public static final Action upgradeOnline = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code upgradeOnline} action.
   * @see #upgradeOnline()
   */
  public void upgradeOnline() { invoke(upgradeOnline, null, null); }

  //endregion Action "upgradeOnline"

//region Action "upgradeOffline"

  public static final Action upgradeOffline = newAction(Flags.ASYNC, BBlob.DEFAULT, null);

  /**
   * Invoke the {@code upgradeOffline} action.
   * @see #upgradeOffline(BBlob parameter)
   */
  public void upgradeOffline(BBlob parameter) { invoke(upgradeOffline, parameter, null); }

  //endregion Action "upgradeOffline"

//region Topic "notify"

  public static final Topic notify = newTopic(0, null);

  /**
   * Fire an event for the {@code notify} topic.
   */
  public void fireNotify(BString event) { fire(notify, event, null); }

  //endregion Topic "notify"

//region Topic "progressGateway"

  public static final Topic progressGateway = newTopic(0, null);

  /**
   * Fire an event for the {@code progressGateway} topic.
   */
  public void fireProgressGateway(BDouble event) { fire(progressGateway, event, null); }

  //endregion Topic "progressGateway"

//region Type

  @Override
  public Type getType() { return TYPE; }
  // Type handle that getType returns for this class.
  public static final Type TYPE = Sys.loadType(BPayloadCodecContainer.class);

  //endregion Type


////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  List<PayloadCodec> payloadCodecs = new ArrayList<>();
  // Shared, never-changing entry that every rebuild of the cache appends after the gateway codecs.
  private static final PayloadCodec payloadNone = new PayloadCodec("None", 0, "", 1);
  private static final BIcon icon = BIcon.std("app.png");

  // Shows the standard app.png icon for this extension.
  public BIcon getIcon() {
    return icon;
  }


}
