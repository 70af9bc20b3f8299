// Stands in for the Milesight gateway device: the REST calls (/api/...) of a small working stand-in for tests and the console, not the real firmware.
package gatewaystub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import gatewaystub.GatewayServer.Reply;

/** The /api/... calls, behind a valid bearer token. */
final class RestApi
{
  private final GatewayState state;

  RestApi(GatewayState state) { this.state = state; }

  Reply handle(String method, String path, Map<String, String> q, String body)
  {
    String route = method + ' ' + path;
    if (path.startsWith("/api/urdevices/")) route = method + " /api/urdevices/{devEUI}";
    switch (route) {
      case "GET /api/urapplications": return listApplications(q);
      case "POST /api/urapplications": return addApplication(new JSONObject(body));
      case "GET /api/urdevices": return listDevices(q);
      case "POST /api/urdevices": return addDevice(new JSONObject(body));
      case "PUT /api/urdevices/{devEUI}": return updateDevice(lastSegment(path), new JSONObject(body));
      case "DELETE /api/urdevices/{devEUI}": return deleteDevice(lastSegment(path));
      case "POST /api/urdevicesall": return devicesSummary();
      case "GET /api/bacnet/server": return Reply.json(new JSONObject().put("data", state.bacnetServer));
      case "PUT /api/bacnet/server": return putBacnetServer(new JSONObject(body).optJSONObject("data"));
      case "POST /api/bacnet/get": return bacnetDevices(new JSONObject(body), false);
      case "POST /api/bacnet/getAll": return bacnetDevices(new JSONObject(body), true);
      case "POST /api/bacnet/add": return bacnetAdd(new JSONObject(body));
      case "GET /api/payloadcodecs-setting": return Reply.json(new JSONObject().put("version", state.payloadVersion));
      case "GET /api/payloadcodecs": return listPayloadCodecs(q);
      case "GET /api/payloadcodecs-upgrade": return upgradeOnline();
      case "GET /api/payloadcodecs-import": return FileApi.importPayloadPackage(state);
      default: return GatewayServer.json404(route);
    }
  }

  private static String lastSegment(String path) { return path.substring(path.lastIndexOf('/') + 1); }

  /** One page of a list: {@code offset} and {@code limit} from the query (limit missing = all). */
  static <T> List<T> page(List<T> all, Map<String, String> q)
  {
    int offset = Math.max(0, parseInt(q.get("offset"), 0));
    int limit = Math.max(0, parseInt(q.get("limit"), Integer.MAX_VALUE));
    int from = Math.min(offset, all.size());
    return all.subList(from, (int) Math.min((long) from + limit, all.size()));
  }

  static int parseInt(String s, int dflt)
  {
    try {
      return s == null ? dflt : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return dflt;
    }
  }

  private static Predicate<JSONObject> matches(String search, String... keys)
  {
    String s = search == null ? "" : search.trim().toLowerCase();
    return o -> {
      if (s.isEmpty()) return true;
      for (String k : keys)
        if (o.optString(k).toLowerCase().contains(s)) return true;
      return false;
    };
  }

  // ---------------------------------------------------------------- applications

  private Reply listApplications(Map<String, String> q)
  {
    List<JSONObject> all = state.applications.stream().filter(matches(q.get("search"), "name")).toList();
    return Reply.json(new JSONObject().put("totalCount", all.size()).put("result", new JSONArray(page(all, q))));
  }

  private Reply addApplication(JSONObject req)
  {
    String name = req.optString("name");
    if (name.isEmpty()) return Reply.error(400, "application name is required");
    for (JSONObject a : state.applications)
      if (a.getString("name").equals(name)) return Reply.error(409, "application already exists: " + name);
    int id = state.applications.stream().mapToInt(a -> a.getInt("id")).max().orElse(0) + 1;
    state.applications.add(new JSONObject().put("id", id).put("name", name)
      .put("description", req.optString("description")).put("organizationID", req.optString("organizationID"))
      .put("serviceProfileID", req.optString("serviceProfileID")));
    return Reply.json(new JSONObject().put("id", id));
  }

  // ---------------------------------------------------------------- devices

  private Reply listDevices(Map<String, String> q)
  {
    List<JSONObject> all = state.devices.stream().filter(matches(q.get("search"), "devEUI", "name")).toList();
    return Reply.json(new JSONObject().put("devTotalCount", all.size()).put("deviceResult", new JSONArray(page(all, q))));
  }

  private Reply addDevice(JSONObject req)
  {
    String err = state.addDevice(req);
    if (err == null) return Reply.json(new JSONObject(state.device(req.getString("devEUI")).toMap()));
    return Reply.error(err.startsWith("device already exists") ? 409 : 400, err);
  }

  private Reply updateDevice(String devEUI, JSONObject req)
  {
    JSONObject d = state.device(devEUI);
    if (d == null) return GatewayServer.json404("device " + devEUI);
    String err = state.updateDevice(d, req);
    return err == null ? Reply.json(new JSONObject()) : Reply.error(400, err);
  }

  private Reply deleteDevice(String devEUI)
  {
    return state.deleteDevice(devEUI) ? Reply.json(new JSONObject()) : GatewayServer.json404("device " + devEUI);
  }

  /** The device summary shown after a bulk import: the total plus the last import's outcome. */
  private Reply devicesSummary()
  {
    JSONObject r = new JSONObject(state.lastDeviceImport.toMap());
    return Reply.json(r.put("devTotalCount", state.devices.size()));
  }

  // ---------------------------------------------------------------- BACnet

  private Reply putBacnetServer(JSONObject data)
  {
    if (data == null) return Reply.error(400, "data is required");
    JSONObject n = new JSONObject(state.bacnetServer.toMap());
    for (String k : data.keySet()) n.put(k, data.get(k));
    if (n.optString("device_name").isEmpty()) return Reply.error(400, "device_name is required");
    if (!in(n.optInt("device_id", -1), 0, 4194303)) return Reply.error(400, "device_id out of range");
    if (!in(n.optInt("udp_port", -1), 1, 65535) || !in(n.optInt("bbmd_port", -1), 1, 65535))
      return Reply.error(400, "port out of range");
    if (n.optInt("bbmd_enable") == 1 && !CgiApi.isIPv4(n.optString("bbmd_ip")))
      return Reply.error(400, "bbmd_ip is not a valid IPv4 address");
    for (String k : n.keySet()) state.bacnetServer.put(k, n.get(k));
    return Reply.json(new JSONObject().put("data", state.bacnetServer));
  }

  private static boolean in(int v, int min, int max) { return v >= min && v <= max; }

  /**
   * One entry per device: {id, dev_eui, name, type, objects}. With {@code all}, "objects" are the
   * codec's object templates and "ids" names those the device exports ("devEUI-payloadObjectId").
   */
  private Reply bacnetDevices(JSONObject req, boolean all)
  {
    Comparator<JSONObject> byName = Comparator.comparing(d -> d.getString("name"));
    List<JSONObject> devs = new ArrayList<>(state.devices.stream().filter(matches(req.optString("search"), "devEUI", "name")).toList());
    devs.sort("desc".equalsIgnoreCase(req.optString("order")) ? byName.reversed() : byName);
    JSONArray data = new JSONArray();
    for (JSONObject d : page(devs, Map.of("offset", req.optString("offset", "0"), "limit", req.optString("limit", "" + Integer.MAX_VALUE)))) {
      String eui = d.getString("devEUI");
      JSONObject e = new JSONObject().put("id", eui).put("dev_eui", eui).put("name", d.getString("name")).put("type", "lorawan");
      List<JSONObject> objects = state.objectsOf(eui);
      if (!all) {
        e.put("objects", new JSONArray(objects));
      }
      else {
        JSONArray ids = new JSONArray();
        for (JSONObject o : objects) ids.put(eui + '-' + o.optInt("payload_codec_object_id"));
        JSONArray templates = new JSONArray();
        JSONObject codec = state.payloadCodec(d.getInt("payloadCodecID"));
        if (codec != null)
          for (Object t : codec.getJSONArray("objects"))
            templates.put(new JSONObject(((JSONObject) t).toMap()).put("id", String.valueOf(((JSONObject) t).getInt("payload_codec_object_id"))));
        e.put("ids", ids).put("objects", templates);
      }
      data.put(e);
    }
    return Reply.json(new JSONObject().put("data", data).put("total", devs.size()));
  }

  /** Exports more codec objects of a device: {"base":"object","data":[{dev_eui, objects:[{payload_codec_object_id}]}]}. */
  private Reply bacnetAdd(JSONObject req)
  {
    JSONArray data = req.optJSONArray("data");
    if (data == null) return Reply.error(400, "data is required");
    List<Runnable> adds = new ArrayList<>();
    Set<String> planned = new HashSet<>();
    for (int i = 0; i < data.length(); i++) {
      JSONObject e = data.getJSONObject(i);
      JSONObject d = state.device(e.optString("dev_eui"));
      if (d == null) return Reply.error(400, "device does not exist: " + e.optString("dev_eui"));
      JSONObject codec = state.payloadCodec(d.getInt("payloadCodecID"));
      JSONArray objects = e.optJSONArray("objects") == null ? new JSONArray() : e.getJSONArray("objects");
      for (int j = 0; j < objects.length(); j++) {
        int pid = objects.getJSONObject(j).optInt("payload_codec_object_id", -1);
        JSONObject template = null;
        for (Object t : codec == null ? new JSONArray() : codec.getJSONArray("objects"))
          if (((JSONObject) t).getInt("payload_codec_object_id") == pid) template = (JSONObject) t;
        if (template == null) return Reply.error(400, "payload codec object does not exist: " + pid);
        boolean exported = state.objectsOf(d.getString("devEUI")).stream().anyMatch(o -> o.optInt("payload_codec_object_id") == pid);
        JSONObject t = template;
        if (!exported && planned.add(d.getString("devEUI") + '-' + pid)) adds.add(() -> state.addObject(d, t));
      }
    }
    adds.forEach(Runnable::run);
    return Reply.json(new JSONObject().put("added", adds.size()));
  }

  // ---------------------------------------------------------------- payload codecs

  private Reply listPayloadCodecs(Map<String, String> q)
  {
    String type = q.getOrDefault("type", "default");
    List<JSONObject> all = new ArrayList<>();
    for (JSONObject c : state.payloadCodecs)
      if (c.optString("type").equals(type)) {
        JSONObject o = new JSONObject(c.toMap());
        o.remove("objects");
        all.add(o);
      }
    return Reply.json(new JSONObject().put("totalCount", all.size()).put("result", new JSONArray(page(all, q))));
  }

  private Reply upgradeOnline()
  {
    if (state.onlineVersion == null || state.onlineVersion.isEmpty())
      return Reply.error(400, "no online upgrade is available");
    state.payloadVersion = state.onlineVersion;
    return Reply.json(new JSONObject().put("version", state.payloadVersion));
  }
}
