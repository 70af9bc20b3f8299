// Stands in for the Milesight gateway device: the in-memory state of a small working stand-in for tests and the console, not the real firmware.
package gatewaystub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the stand-in gateway holds. Records are plain org.json objects under the same keys the
 * module reads, so a test can assert on them directly. The server changes the state only while it
 * holds this object's monitor; a test that reads while the module runs should synchronize on it too.
 */
public final class GatewayState
{
  /** yruo_status "summary": sn, firmware_ver, hardware_ver. */
  public final JSONObject summary;
  /** yruo_loragw "ns_general": channel_plan, channel_mask, enable. */
  public final JSONObject channelPlan;
  /** yruo_wan: its index and its value (port, protocol, ip_address, netmask, gateway, mtu, dns, nat). */
  public String wanIndex;
  public final JSONObject wan;
  /** /api/bacnet/server "data": device_name, device_id, udp_port, bbmd_*, auto_add_objects. */
  public final JSONObject bacnetServer;
  /** {id, name, description, organizationID, serviceProfileID}. */
  public final List<JSONObject> applications = new ArrayList<>();
  /** {devEUI, name, description, applicationID, appName, payloadCodecID, payloadName, appKey, ...}. */
  public final List<JSONObject> devices = new ArrayList<>();
  /** {id, type ("default"/"custom"), name, devEUIPrefix, description, objects: [BACnet object templates]}. */
  public final List<JSONObject> payloadCodecs = new ArrayList<>();
  /** BACnet objects per device (key: the device's devEUI as stored), each {id, name, type, instance_id, ...}. */
  public final Map<String, List<JSONObject>> bacnetObjects = new LinkedHashMap<>();
  /** Notification class objects as added: {id, instance_id, object_name, recipient_list, ...}. */
  public final List<JSONObject> notificationClasses = new ArrayList<>();

  public String payloadVersion;
  /** Version an online upgrade moves to; empty means no online upgrade is available. */
  public String onlineVersion;
  /** Payload codec package received by file-import and not yet imported. */
  public byte[] pendingPayloadZip;
  /** MD5 (lower-case hex) and kind ("csv"/"zip") of the last file file-import received. */
  public String lastImportMd5;
  public String lastImportType;
  /** Outcome of the last devices CSV import: succCount, failCount, error. */
  public JSONObject lastDeviceImport = new JSONObject().put("succCount", 0).put("failCount", 0).put("error", "");
  /** Number of yruo_apply calls. */
  public int applyCount;
  /** Lifetime of a login (JWT and td), reported as ysexpires. */
  public int sessionSeconds = 1800;
  /** Live tokens and their expiry (epoch ms). Clear them to make the module's session stale. */
  public final Map<String, Long> jwtSessions = new HashMap<>();
  public final Map<String, Long> tdSessions = new HashMap<>();

  private int nextObjectId = 1;
  private int devAddrSeq = 0;

  private GatewayState(JSONObject seed)
  {
    summary = seed.getJSONObject("summary");
    channelPlan = seed.getJSONObject("ns_general");
    wanIndex = seed.getJSONObject("wan").getString("index");
    wan = seed.getJSONObject("wan").getJSONObject("value");
    bacnetServer = seed.getJSONObject("bacnet_server");
    payloadVersion = seed.getString("payload_version");
    onlineVersion = seed.getString("online_version");
    JSONArray apps = seed.getJSONArray("applications");
    for (int i = 0; i < apps.length(); i++)
      applications.add(apps.getJSONObject(i).put("id", i + 1));
    for (Object o : seed.getJSONArray("payload_codecs")) payloadCodecs.add((JSONObject) o);
    for (Object o : seed.getJSONArray("notification_classes")) notificationClasses.add((JSONObject) o);
  }

  /** A fresh state from the seed file beside this class. */
  public static GatewayState seeded()
  {
    try (InputStream in = GatewayState.class.getResourceAsStream("seed.json")) {
      return new GatewayState(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
    }
    catch (IOException e) {
      throw new IllegalStateException("seed.json not readable", e);
    }
  }

  // ---------------------------------------------------------------- look-ups

  public synchronized JSONObject device(String devEUI)
  {
    for (JSONObject d : devices)
      if (d.getString("devEUI").equalsIgnoreCase(devEUI)) return d;
    return null;
  }

  public synchronized JSONObject application(int id)
  {
    for (JSONObject a : applications)
      if (a.getInt("id") == id) return a;
    return null;
  }

  public synchronized JSONObject payloadCodec(int id)
  {
    for (JSONObject c : payloadCodecs)
      if (c.getInt("id") == id) return c;
    return null;
  }

  /** The BACnet objects of a device (an empty list for an unknown one). */
  public synchronized List<JSONObject> objectsOf(String devEUI)
  {
    JSONObject d = device(devEUI);
    return d == null ? new ArrayList<>() : bacnetObjects.computeIfAbsent(d.getString("devEUI"), k -> new ArrayList<>());
  }

  public synchronized JSONObject bacnetObject(String id)
  {
    for (List<JSONObject> list : bacnetObjects.values())
      for (JSONObject o : list)
        if (o.optString("id").equals(id)) return o;
    return null;
  }

  public synchronized JSONObject notificationClass(String id)
  {
    for (JSONObject n : notificationClasses)
      if (n.optString("id").equals(id)) return n;
    return null;
  }

  String payloadName(int codecId)
  {
    JSONObject c = payloadCodec(codecId);
    return c == null ? "None" : c.getString("name");
  }

  // ---------------------------------------------------------------- devices

  /** Adds a device from a request record; returns an error text, or null when added. */
  synchronized String addDevice(JSONObject req)
  {
    String eui = req.optString("devEUI");
    if (!eui.matches("[0-9A-Fa-f]{16}")) return "invalid devEUI: '" + eui + "'";
    if (device(eui) != null) return "device already exists: " + eui;
    JSONObject d = new JSONObject().put("devEUI", eui)
      .put("devAddr", String.format("%08X", 0x01000000 + ++devAddrSeq))
      .put("profileName", "OTAA-ClassA")
      .put("applicationID", -1).put("payloadCodecID", 0).put("timeout", 1440)
      .put("name", "").put("description", "").put("appKey", "").put("nwkSKey", "").put("appSKey", "");
    String err = applyDevice(d, req);
    if (err != null) return err;
    devices.add(d);
    rebuildObjects(d);
    return null;
  }

  /** Updates a device from a (whole or partial) record; returns an error text, or null. */
  synchronized String updateDevice(JSONObject d, JSONObject req)
  {
    int oldCodec = d.getInt("payloadCodecID");
    JSONObject copy = new JSONObject(d.toMap());
    String err = applyDevice(copy, req);
    if (err != null) return err;
    for (String k : copy.keySet()) d.put(k, copy.get(k));
    if (oldCodec != d.getInt("payloadCodecID")) rebuildObjects(d);
    return null;
  }

  private String applyDevice(JSONObject d, JSONObject req)
  {
    for (String k : new String[] {"name", "description", "appKey", "nwkSKey", "appSKey"})
      if (req.has(k)) d.put(k, req.optString(k));
    if (d.getString("name").isEmpty()) return "device name is required";
    if (!d.getString("appKey").matches("|[0-9A-Fa-f]{32}")) return "appKey must be empty or 32 hex digits";
    if (req.has("timeout")) d.put("timeout", req.optInt("timeout", -1));
    if (d.getInt("timeout") < 0 || d.getInt("timeout") > 4320) return "timeout must be 0..4320";
    int appId = req.optInt("applicationID", d.getInt("applicationID"));
    JSONObject app = application(appId);
    if (app == null) return "application does not exist: " + appId;
    d.put("applicationID", appId).put("appName", app.getString("name"));
    int codecId = req.optInt("payloadCodecID", d.getInt("payloadCodecID"));
    if (codecId != 0 && payloadCodec(codecId) == null) return "payload codec does not exist: " + codecId;
    d.put("payloadCodecID", codecId).put("payloadName", payloadName(codecId));
    return null;
  }

  synchronized boolean deleteDevice(String devEUI)
  {
    JSONObject d = device(devEUI);
    if (d == null) return false;
    devices.remove(d);
    bacnetObjects.remove(d.getString("devEUI"));
    return true;
  }

  // ---------------------------------------------------------------- BACnet objects

  /** Drops a device's objects and, when the server adds objects automatically, makes one per codec template. */
  private void rebuildObjects(JSONObject d)
  {
    List<JSONObject> list = new ArrayList<>();
    bacnetObjects.put(d.getString("devEUI"), list);
    JSONObject codec = payloadCodec(d.getInt("payloadCodecID"));
    if (codec == null || !bacnetServer.optBoolean("auto_add_objects")) return;
    for (Object t : codec.optJSONArray("objects") == null ? new JSONArray() : codec.getJSONArray("objects"))
      addObject(d, (JSONObject) t);
  }

  /** Makes the device's BACnet object for a codec template, with a new id and the next free instance. */
  synchronized JSONObject addObject(JSONObject d, JSONObject template)
  {
    JSONObject o = new JSONObject(template.toMap());
    String type = o.optString("type");
    int instance = 1;
    for (List<JSONObject> l : bacnetObjects.values())
      for (JSONObject x : l)
        if (x.optString("type").equals(type)) instance = Math.max(instance, x.optInt("instance_id") + 1);
    String name = d.getString("name") + "_" + template.optString("name");
    o.put("id", String.valueOf(nextObjectId++))
      .put("name", name.length() > 64 ? name.substring(0, 64) : name)
      .put("instance_id", instance)
      .put("description", template.optString("description", template.optString("lora_name")))
      .put("dev_eui", d.getString("devEUI"));
    for (String k : new String[] {"notification_class", "event_enable", "time_delay", "notify_type"})
      if (!o.has(k)) o.put(k, "notification_class".equals(k) ? -1 : 0);
    if (type.startsWith("analog_"))
      for (String k : new String[] {"cov_enable", "cov_increment", "limit_enable", "high_limit", "low_limit", "deadband"})
        if (!o.has(k)) o.put(k, 0);
    if (type.startsWith("multistate_"))
      for (String k : new String[] {"alarm_value_array", "fault_value_array"})
        if (!o.has(k)) o.put(k, new org.json.JSONArray());
    objectsOf(d.getString("devEUI")).add(o);
    return o;
  }

  /** Whether another object of the same type already uses this instance number. */
  synchronized boolean instanceTaken(JSONObject self, String type, int instance)
  {
    for (List<JSONObject> l : bacnetObjects.values())
      for (JSONObject x : l)
        if (x != self && x.optString("type").equals(type) && x.optInt("instance_id") == instance) return true;
    return false;
  }
}
