// Stands in for the Milesight gateway device: the HTTP server of a small working stand-in for tests and the console, not the real firmware.
package gatewaystub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * The gateway stand-in: an HTTP server on 127.0.0.1 that answers the module's REST calls (/api/...),
 * its CGI calls (/cgi) and its file transfers (/cgi-bin/...) from a {@link GatewayState}.
 * Requests are handled one at a time.
 */
public final class GatewayServer
{
  /** The login protocol's AES key and IV (the module encrypts the password with the same ones). */
  private static final String KEY = "nG7vQ2xLp9Ws4TbE";
  private static final String IV = "r8Kd3mYh6Zc1Uf5A";
  static final String SESSION_NOT_FOUND = "Session not found";

  private final HttpServer http;
  private final GatewayState state = GatewayState.seeded();
  private final String user;
  private final String password;
  private final RestApi rest = new RestApi(state);
  private final CgiApi cgi;
  private final FileApi files = new FileApi(state);
  private final SecureRandom random = new SecureRandom();

  /** Command line: port user password, e.g. {@code 8089 admin password123}. */
  public static void main(String[] args) throws IOException
  {
    if (args.length != 3) {
      System.err.println("usage: GatewayServer <port> <user> <password>");
      System.exit(2);
    }
    GatewayServer s = start(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("Gateway stand-in on http://127.0.0.1:" + s.getPort() + " (user " + args[1] + ")");
  }

  /** Starts a stand-in on 127.0.0.1; port 0 takes a free port. */
  public static GatewayServer start(int port, String user, String password) throws IOException
  {
    GatewayServer s = new GatewayServer(port, user, password);
    s.http.start();
    return s;
  }

  private GatewayServer(int port, String user, String password) throws IOException
  {
    this.user = user;
    this.password = password;
    this.cgi = new CgiApi(state, this);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    http.createContext("/", this::handle);
  }

  public int getPort() { return http.getAddress().getPort(); }

  /** The base URL the module's gateway device should use. */
  public String getUrl() { return "http://127.0.0.1:" + getPort(); }

  public GatewayState state() { return state; }

  public void stop() { http.stop(0); }

  // ---------------------------------------------------------------- dispatch

  /** One reply: status, content type, body, and Set-Cookie values. */
  record Reply(int status, String contentType, byte[] body, List<String> cookies)
  {
    static Reply json(int status, JSONObject body)
    {
      return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), new ArrayList<>());
    }
    static Reply json(JSONObject body) { return json(200, body); }
    static Reply error(int status, String error) { return json(status, new JSONObject().put("error", error)); }
  }

  private void handle(HttpExchange ex) throws IOException
  {
    Reply r;
    try {
      byte[] body = ex.getRequestBody().readAllBytes();
      synchronized (state) {
        r = route(ex, body);
      }
    }
    catch (org.json.JSONException e) {
      r = Reply.error(400, "invalid JSON: " + e.getMessage());
    }
    catch (Exception e) {
      r = Reply.error(500, "internal error: " + e);
    }
    for (String c : r.cookies()) ex.getResponseHeaders().add("Set-Cookie", c);
    ex.getResponseHeaders().set("Content-Type", r.contentType());
    ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
    if (r.body().length > 0) ex.getResponseBody().write(r.body());
    ex.close();
  }

  private Reply route(HttpExchange ex, byte[] body) throws Exception
  {
    String method = ex.getRequestMethod().toUpperCase();
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
    String text = new String(body, StandardCharsets.UTF_8);
    String cookie = ex.getRequestHeaders().getFirst("Cookie");

    if (path.equals("/api/internal/login") && method.equals("POST"))
      return apiLogin(text);
    if (path.startsWith("/api/")) {
      if (!valid(state.jwtSessions, bearer(ex.getRequestHeaders().getFirst("Authorization"))))
        return Reply.error(401, "authentication failed");
      return rest.handle(method, path, query, text);
    }
    if (path.equals("/cgi") && method.equals("POST"))
      return cgi.handle(new JSONObject(text), validTd(cookieValue(cookie, "td")));
    if (path.equals("/cgi-bin/file-import") && method.equals("POST")) {
      boolean ok = validTd(cookieValue(cookie, "td")) || valid(state.jwtSessions, cookieValue(cookie, "token"));
      return ok ? files.importFile(ex.getRequestHeaders().getFirst("Content-Type"), body) : CgiApi.sessionNotFound(0);
    }
    if (path.equals("/cgi-bin/file-export") && method.equals("POST")) {
      Map<String, String> form = parseForm(text);
      boolean ok = validTd(cookieValue(cookie, "td")) || validTd(form.get("sessionid"));
      return ok ? files.export(form) : CgiApi.sessionNotFound(0);
    }
    return json404(path);
  }

  static Reply json404(String what)
  {
    return Reply.json(404, new JSONObject().put("error", "not found: " + what).put("code", 5));
  }

  // ---------------------------------------------------------------- login and sessions

  private Reply apiLogin(String text)
  {
    JSONObject req = new JSONObject(text);
    if (!credentialsOk(req.optString("username"), req.optString("password")))
      return Reply.error(400, "invalid username or password");
    return Reply.json(new JSONObject().put("jwt", newJwt()));
  }

  /** Checks a user name and an AES-encrypted password against the configured ones. */
  boolean credentialsOk(String name, String encryptedPassword)
  {
    try {
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
        new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
      String plain = new String(c.doFinal(Base64.getDecoder().decode(encryptedPassword)), StandardCharsets.UTF_8);
      return user.equals(name) && password.equals(plain);
    }
    catch (Exception e) {
      return false;
    }
  }

  /** A JWT-looking token (header.payload.signature, base64url) registered with the session expiry. */
  private String newJwt()
  {
    long exp = expiry();
    Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
    String head = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
    String body = b.encodeToString(new JSONObject().put("sub", user).put("exp", exp / 1000)
      .put("iss", "gateway-stand-in").toString().getBytes(StandardCharsets.UTF_8));
    // The header names HS256, but the third segment here is 32 random bytes rather than an HMAC
    // over header and payload as an HS256 JWT carries, so this token is accepted only by lookup in
    // jwtSessions and its signature is never verified.
    String jwt = head + '.' + body + '.' + b.encodeToString(randomBytes(32));
    state.jwtSessions.put(jwt, exp);
    return jwt;
  }

  /** A new td session value registered with the session expiry. */
  String newTd()
  {
    StringBuilder sb = new StringBuilder();
    for (byte x : randomBytes(16)) sb.append(String.format("%02x", x));
    state.tdSessions.put(sb.toString(), expiry());
    return sb.toString();
  }

  private long expiry() { return System.currentTimeMillis() + state.sessionSeconds * 1000L; }

  private byte[] randomBytes(int n)
  {
    byte[] b = new byte[n];
    random.nextBytes(b);
    return b;
  }

  boolean validTd(String td) { return valid(state.tdSessions, td); }

  private static boolean valid(Map<String, Long> sessions, String token)
  {
    if (token == null) return false;
    Long exp = sessions.get(token);
    if (exp != null && exp < System.currentTimeMillis()) sessions.remove(token);
    return exp != null && exp >= System.currentTimeMillis();
  }

  private static String bearer(String auth)
  {
    return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
  }

  /** The value of one cookie in a Cookie header such as {@code loginname=admin; td=abc;}. */
  static String cookieValue(String header, String name)
  {
    if (header == null) return null;
    for (String item : header.split(";")) {
      item = item.trim();
      if (item.startsWith(name + "=")) return item.substring(name.length() + 1);
    }
    return null;
  }

  /** Parses {@code a=1&b=x+y} (a query string or a form body). */
  static Map<String, String> parseForm(String s)
  {
    Map<String, String> m = new HashMap<>();
    if (s == null || s.isEmpty()) return m;
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return m;
  }
}
