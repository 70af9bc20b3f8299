// Stands in for the Milesight gateway device: the CGI calls (/cgi) of a small working stand-in for tests and the console, not the real firmware.
package gatewaystub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import gatewaystub.GatewayServer.Reply;

/**
 * The /cgi calls: {"id","execute","core","function","values":[...]} answered with
 * {"id","status":0,"result":[one entry per value]}. A failure has a non-zero status and its text both
 * as "error" and as result[0].error; a call without a live td cookie gets "Session not found".
 */
final class CgiApi
{
  private final GatewayState state;
  private final GatewayServer server;

  CgiApi(GatewayState state, GatewayServer server)
  {
    this.state = state;
    this.server = server;
  }

  /** A request the gateway refuses; its text goes back to the module. */
  private static final class Refused extends RuntimeException
  {
    Refused(String msg) { super(msg); }
  }

  static Reply sessionNotFound(Object id)
  {
    return Reply.json(new JSONObject().put("id", id).put("status", -32001)
      .put("result", new JSONArray().put(-32001).put(GatewayServer.SESSION_NOT_FOUND)));
  }

  Reply handle(JSONObject req, boolean sessionOk)
  {
    Object id = req.opt("id");
    String call = req.optString("core") + '/' + req.optString("function");
    JSONArray values = req.optJSONArray("values") == null ? new JSONArray() : req.getJSONArray("values");
    if (values.isEmpty()) values.put(new JSONObject());
    if (call.equals("user/login")) return login(id, values.optJSONObject(0));
    if (!sessionOk) return sessionNotFound(id);

    JSONArray result = new JSONArray();
    try {
      for (int i = 0; i < values.length(); i++) {
        JSONObject v = values.optJSONObject(i);
        if (v == null) throw new Refused("values[" + i + "] is not an object");
        JSONObject r = call(call, v);
        if (r == null)
          return Reply.json(new JSONObject().put("id", id).put("status", -32601)
            .put("result", new JSONArray().put(-32601).put("Method not found: " + call)));
        result.put(r);
      }
    }
    catch (Refused e) {
      return refused(id, e.getMessage());
    }
    return Reply.json(new JSONObject().put("id", id).put("status", 0).put("result", result));
  }

  private static Reply refused(Object id, String msg)
  {
    return Reply.json(new JSONObject().put("id", id).put("status", 1).put("error", msg)
      .put("result", new JSONArray().put(new JSONObject().put("error", msg))));
  }

  private Reply login(Object id, JSONObject v)
  {
    if (v == null || !server.credentialsOk(v.optString("username"), v.optString("password")))
      return refused(id, "invalid username or password");
    String td = server.newTd();
    Reply r = Reply.json(new JSONObject().put("id", id).put("status", 0).put("result", new JSONArray()
      .put(new JSONObject().put("ysexpires", state.sessionSeconds).put("username", v.optString("username")))));
    r.cookies().add("td=" + td + "; path=/; HttpOnly");
    return r;
  }

  /** One value of one call; null for a call the gateway does not know. */
  private JSONObject call(String call, JSONObject v)
  {
    switch (call) {
      case "yruo_status/get": return get(v, "summary", "1", state.summary);
      case "yruo_loragw/get": return get(v, "ns_general", "1", state.channelPlan);
      case "yruo_loragw/set": return setChannelPlan(v);
      case "yruo_wan/get": return get(v, "yruo_wan", state.wanIndex, wanValue());
      case "yruo_wan/set": return setWan(v);
      case "yruo_apply/apply":
        state.applyCount++;
        return new JSONObject();
      case "yruo_bacnet/set": return setObject(v);
      case "yruo_bacnet/del": return deleteObjects(v);
      case "yruo_bacnet/get_notification": return listNotifications(v);
      case "yruo_bacnet/add_notification": return addNotification(v);
      case "yruo_bacnet/set_notification": return setNotification(v);
      case "yruo_bacnet/del_notification": return deleteNotification(v);
      default: return null;
    }
  }

  private static void base(JSONObject v, String base)
  {
    if (!base.equals(v.optString("base"))) throw new Refused("unknown base: '" + v.optString("base") + "'");
  }

  private static JSONObject value(JSONObject v)
  {
    JSONObject value = v.optJSONObject("value");
    if (value == null) throw new Refused("value is required");
    return value;
  }

  private static JSONObject get(JSONObject v, String base, String index, JSONObject value)
  {
    base(v, base);
    return new JSONObject().put("get", new JSONArray().put(
      new JSONObject().put("base", base).put("index", index).put("value", new JSONObject(value.toMap()))));
  }

  static boolean isIPv4(String s)
  {
    return s != null && s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
  }

  // ---------------------------------------------------------------- channel plan and WAN

  private JSONObject setChannelPlan(JSONObject v)
  {
    base(v, "ns_general");
    JSONObject value = value(v);
    int plan = value.optInt("channel_plan", state.channelPlan.getInt("channel_plan"));
    if (plan < 0 || plan > 12) throw new Refused("channel_plan out of range: " + plan);
    for (String k : value.keySet()) state.channelPlan.put(k, value.get(k));
    return new JSONObject();
  }

  /** The WAN value as read: the settings, plus "static" with the address while the protocol is static (0). */
  private JSONObject wanValue()
  {
    JSONObject w = new JSONObject(state.wan.toMap());
    if (w.optInt("protocol") == 0)
      w.put("static", new JSONObject().put("ip_address", w.optString("ip_address"))
        .put("netmask", w.optString("netmask")).put("gateway", w.optString("gateway")));
    return w;
  }

  private JSONObject setWan(JSONObject v)
  {
    base(v, "yruo_wan");
    if (!state.wanIndex.equals(v.optString("index"))) throw new Refused("unknown index: '" + v.optString("index") + "'");
    JSONObject value = value(v);
    String ip = value.optString("ip_address", state.wan.optString("ip_address"));
    // The stand-in lives on the loopback range; it keeps its own addresses there.
    if (!isIPv4(ip) || !ip.startsWith("127.")) throw new Refused("ip_address must be an IPv4 address in 127.0.0.0/8: " + ip);
    for (String k : new String[] {"netmask", "gateway"})
      if (value.has(k) && !isIPv4(value.optString(k))) throw new Refused(k + " is not a valid IPv4 address");
    for (String k : value.keySet()) state.wan.put(k, value.get(k));
    return new JSONObject();
  }

  // ---------------------------------------------------------------- BACnet objects

  /** [{"index": object id, "base":"object", "value": {name, description, instance_id, ...}}]. */
  private JSONObject setObject(JSONObject v)
  {
    base(v, "object");
    JSONObject o = state.bacnetObject(v.optString("index"));
    if (o == null) throw new Refused("object does not exist: " + v.optString("index"));
    JSONObject value = value(v);
    String name = value.optString("name", o.optString("name"));
    if (name.isEmpty() || name.length() > 64) throw new Refused("name must be 1..64 characters");
    int instance = value.optInt("instance_id", o.optInt("instance_id"));
    if (instance < 0 || instance > 4194303) throw new Refused("instance_id out of range: " + instance);
    if (state.instanceTaken(o, o.optString("type"), instance))
      throw new Refused("instance_id " + instance + " is already used by another " + o.optString("type"));
    for (String k : value.keySet())
      if (!k.equals("id") && !k.equals("type") && !k.equals("payload_codec_object_id") && !k.equals("dev_eui"))
        o.put(k, value.get(k));
    return new JSONObject().put("index", o.getString("id"));
  }

  /** [{"base":"objects","ids":[object id, ...]}]; null entries name nothing. */
  private JSONObject deleteObjects(JSONObject v)
  {
    base(v, "objects");
    JSONArray ids = v.optJSONArray("ids");
    if (ids == null) throw new Refused("ids is required");
    List<JSONObject> doomed = new ArrayList<>();
    for (int i = 0; i < ids.length(); i++) {
      if (ids.isNull(i)) continue;
      JSONObject o = state.bacnetObject(ids.optString(i));
      if (o == null) throw new Refused("object does not exist: " + ids.optString(i));
      doomed.add(o);
    }
    for (JSONObject o : doomed) state.objectsOf(o.getString("dev_eui")).remove(o);
    return new JSONObject().put("deleted", doomed.size());
  }

  // ---------------------------------------------------------------- notification classes

  /** [{"base":"objects","offset","limit","search"}] gives {"objects":[page],"total"}. */
  private JSONObject listNotifications(JSONObject v)
  {
    base(v, "objects");
    String search = v.optString("search").toLowerCase();
    List<JSONObject> all = state.notificationClasses.stream()
      .filter(n -> n.optString("object_name").toLowerCase().contains(search)).toList();
    List<JSONObject> page = RestApi.page(all, Map.of("offset", v.optString("offset", "0"), "limit", v.optString("limit", "9999")));
    return new JSONObject().put("objects", new JSONArray(page)).put("total", all.size());
  }

  private void checkNotification(JSONObject self, JSONObject value)
  {
    if (value.optString("object_name").isEmpty()) throw new Refused("object_name is required");
    int instance = value.optInt("instance_id", -1);
    if (instance < 0 || instance > 4194303) throw new Refused("instance_id out of range: " + value.opt("instance_id"));
    for (JSONObject n : state.notificationClasses)
      if (n != self && n.optInt("instance_id") == instance)
        throw new Refused("notification class instance " + instance + " already exists");
  }

  /** [{"base":"object","value":{id, instance_id, object_name, recipient_list, ...}}]. */
  private JSONObject addNotification(JSONObject v)
  {
    base(v, "object");
    JSONObject value = value(v);
    checkNotification(null, value);
    int id = value.optInt("id");
    if (id <= 0 || state.notificationClass(String.valueOf(id)) != null)
      id = state.notificationClasses.stream().mapToInt(n -> n.optInt("id")).max().orElse(0) + 1;
    state.notificationClasses.add(new JSONObject(value.toMap()).put("id", id));
    return new JSONObject().put("index", String.valueOf(id));
  }

  /** [{"index": id, "base":"object", "value":{...}}] replaces the class's settings. */
  private JSONObject setNotification(JSONObject v)
  {
    base(v, "object");
    JSONObject n = state.notificationClass(v.optString("index"));
    if (n == null) throw new Refused("notification class does not exist: " + v.optString("index"));
    JSONObject value = value(v);
    checkNotification(n, value);
    Object id = n.get("id");
    for (String k : new ArrayList<>(n.keySet())) n.remove(k);
    for (String k : value.keySet()) n.put(k, value.get(k));
    n.put("id", id);
    return new JSONObject().put("index", String.valueOf(id));
  }

  /** [{"base":"object","index": id}]. */
  private JSONObject deleteNotification(JSONObject v)
  {
    base(v, "object");
    JSONObject n = state.notificationClass(v.optString("index"));
    if (n == null) throw new Refused("notification class does not exist: " + v.optString("index"));
    state.notificationClasses.remove(n);
    return new JSONObject();
  }
}
