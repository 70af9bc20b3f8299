/*
 * Builds and sends HTTP requests to a gateway over the driver's HttpComm, and returns the response
 * bodies decoded as UTF-8. postCgi wraps a core/function call in a JSON object with an id from the
 * parent config and posts it to /cgi with a login cookie. sendRequest logs the exchange at FINE
 * and turns a session-not-found result into an AuthenticationException. sendRequest0 merges
 * headers, picks the timeout and adds the bearer token, while sendFile posts multipart uploads.
 * The parent must be a BAPIConfig whose parent is a BMilesightGatewayDevice, and both HttpComm
 * sends run under one shared lock.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.ndriver.comm.http.HttpComm;
import com.tridium.ndriver.comm.http.NHttpResponse;
import com.tridium.ndriver.datatypes.BHttpCommConfig;
import com.drariria.milesightBacnet.util.PostUtil;
import com.drariria.milesightBacnet.util.ReqFormMessage;
import com.drariria.milesightBacnet.util.ReqMessage;
import com.drariria.milesightBacnet.util.URLParser;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.naming.AuthenticationException;

/**
 * HTTP settings component whose properties shape each request: responseTimeout (1000 to 60000 ms)
 * and retryCount (0 to 10) go onto every request, with the timeout doubled for file uploads.
 * defaultHeader is combined with caller headers on the sendRequest path, and messageSizeInLog caps
 * how many characters of each body are logged.
 */
@NiagaraType

@NiagaraProperties
({
  @NiagaraProperty(
    name = "defaultHeader",
    type = "BFacets",
    defaultValue = "BFacets.make(SlotPath.escape(\"Content-Type\"),\"application/json\")"
  ),
  @NiagaraProperty(
    name = "responseTimeout",
    type = "int",
    defaultValue = "30000",
    facets = @Facet("BFacets.makeInt(1000,60000)")
  ),
  @NiagaraProperty(
    name = "retryCount",
    type = "int",
    defaultValue = "0",
    facets = @Facet("BFacets.makeInt(0,10)")
  ),
  @NiagaraProperty(
    name = "messageSizeInLog",
    type = "int",
    defaultValue = "256"
  )
})
public class BWrapHttpCommConfig
  extends BHttpCommConfig
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig(3007101118)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "defaultHeader"
////////////////////////////////////////////////////////////////
  
  /*
   * Default header when sending http request<br/>
   * Basically <code>BFacets.make("Content-Type", "application/json")</code>
   *
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#defaultHeader
   */
  public static final Property defaultHeader = newProperty(0, BFacets.make(SlotPath.escape("Content-Type"),"application/json"), null);
  
  /**
   * Get the {@code defaultHeader} property.
   * Default header when sending http request<br/>
   * Basically <code>BFacets.make("Content-Type", "application/json")</code>
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#defaultHeader
   */
  public BFacets getDefaultHeader() { return (BFacets)get(defaultHeader); }
  
  /**
   * Set the {@code defaultHeader} property.
   * Default header when sending http request<br/>
   * Basically <code>BFacets.make("Content-Type", "application/json")</code>
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#defaultHeader
   */
  public void setDefaultHeader(BFacets v) { set(defaultHeader, v, null); }

////////////////////////////////////////////////////////////////
// Property "responseTimeout"
////////////////////////////////////////////////////////////////
  
  /*
   * Timeout in milli-seconds.
   *
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#responseTimeout
   */
  public static final Property responseTimeout = newProperty(0, 30000, BFacets.makeInt(1000,60000));
  
  /**
   * Get the {@code responseTimeout} property.
   * Timeout in milli-seconds.
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#responseTimeout
   */
  public int getResponseTimeout() { return getInt(responseTimeout); }
  
  /**
   * Set the {@code responseTimeout} property.
   * Timeout in milli-seconds.
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#responseTimeout
   */
  public void setResponseTimeout(int v) { setInt(responseTimeout, v, null); }

////////////////////////////////////////////////////////////////
// Property "retryCount"
////////////////////////////////////////////////////////////////
  
  /*
   * Max retry count
   *
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#retryCount
   */
  public static final Property retryCount = newProperty(0, 0, BFacets.makeInt(0,10));
  
  /**
   * Get the {@code retryCount} property.
   * Max retry count
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#retryCount
   */
  public int getRetryCount() { return getInt(retryCount); }
  
  /**
   * Set the {@code retryCount} property.
   * Max retry count
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#retryCount
   */
  public void setRetryCount(int v) { setInt(retryCount, v, null); }

////////////////////////////////////////////////////////////////
// Property "messageSizeInLog"
////////////////////////////////////////////////////////////////
  
  /*
   * Max message length printed in log
   *
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#messageSizeInLog
   */
  public static final Property messageSizeInLog = newProperty(0, 256, null);
  
  /**
   * Get the {@code messageSizeInLog} property.
   * Max message length printed in log
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#messageSizeInLog
   */
  public int getMessageSizeInLog() { return getInt(messageSizeInLog); }
  
  /**
   * Set the {@code messageSizeInLog} property.
   * Max message length printed in log
   * @see com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig#messageSizeInLog
   */
  public void setMessageSizeInLog(int v) { setInt(messageSizeInLog, v, null); }

//endregion Property "messageSizeInLog"

//region Type

  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWrapHttpCommConfig.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final String TIMEOUT_KEY = "resTimeout0";
  // Parsed gateway address, which stays null until setURLParser is called; an invalid parser makes
  // both send paths throw MalformedURLException.
  private URLParser url;

  // Casts the base class's comm() to HttpComm, so a comm of another type throws ClassCastException
  // on the first send.
  private HttpComm hcomm()
  {
    return (HttpComm) comm();
  }

  // The string must be JSON array text, because the JSONArray constructor parses it before
  // anything is sent; no extra header is added.
  public String postCgi(String core, String function, String msgJsonString) throws Exception {
    return postCgi(core, function, new JSONArray(msgJsonString), null);
  }

  // Same as above, but the caller's facets, which may include a createTimeout entry, are merged
  // into the request headers.
  public String postCgi(String core, String function, String msgJsonString, BFacets header) throws Exception {
    return postCgi(core, function, new JSONArray(msgJsonString), header);
  }

  // For core "a", function "b" and values [1], the body is
  // {"id":n,"execute":1,"core":"a","function":"b","values":[1]}, with n from the config's
  // getNextId; JSON key order may differ.
  public String postCgi(String core, String function, JSONArray values, BFacets header) throws Exception {
    BAPIConfig bapiConfig = (BAPIConfig) getParent();
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) bapiConfig.getParent();
    JSONObject jReq = new JSONObject()
      .put("id", bapiConfig.getNextId())
      .put("execute", 1)
      .put("core", core)
      .put("function", function)
      .put("values", values);

    // For username u and td t, the cookie value is "loginname=u; td=t;". It is carried as a Cookie
    // facet, so sendRequest0 turns it into a header.
    BFacets cookie = BFacets.make("Cookie",
      "loginname=" + device.getUsername() + "; td=" + bapiConfig.getCookieTd() + ';');

    // Caller facets are merged with the cookie facet, so a caller can add headers or a timeout
    // override alongside it.
    if (header != null) {
      cookie = BFacets.make(cookie, header);
    }
    return sendRequest("POST", "/cgi", cookie, jReq.toString());
  }

  // Passes a null token, so sendRequest0 falls back to the config's stored JWT.
  public String sendRequest(String method, String uri, BFacets header, String msgBody) throws Exception {
    return sendRequest(method, uri, header, msgBody, null);
  }

  public String sendRequest(String method, String uri, BFacets header, String msgBody, String jwt)
    throws Exception
  {
    // The level is checked once, so both log steps below agree and t1 is only read when it was
    // set.
    boolean debug = log.isLoggable(Level.FINE);
    long t1 = 0;
    if (debug) {
      t1 = Clock.ticks();
      // Bodies longer than messageSizeInLog are cut: with the default 256 and a 1000-character
      // body, the log shows the first 256 characters, then "... len=1000".
      String s = (msgBody != null && msgBody.length() > getMessageSizeInLog())
        ? msgBody.substring(0, getMessageSizeInLog()) + "... len=" + msgBody.length()
        : msgBody;
      log.fine("\n========== " + method + ' ' + uri + " ==========\n" + s);
    }

    NHttpResponse res = sendRequest0(method, uri, header, msgBody, jwt);
    String sRes = new String(res.getData(), StandardCharsets.UTF_8);

    if (debug) {
      String s = (sRes != null && sRes.length() > getMessageSizeInLog())
        ? sRes.substring(0, getMessageSizeInLog()) + "... len=" + sRes.length()
        : sRes;
      // Elapsed time is the difference of two Clock.ticks readings, in milliseconds; this half
      // goes to System.out rather than the logger.
      System.out.println("\n---------- Receive(" + (Clock.ticks() - t1) + "ms): \n" + s + "\n\n");
    }
    // The check is an exact substring match on the response text, with no spaces inside the result
    // array. On a match, the device's token expiry is reset to BAbsTime.DEFAULT and the body is
    // not returned.
    if (sRes.contains("\"result\":[-32001,\"Session not found\"]")) {
      BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
      dev.setTokenExpires(BAbsTime.DEFAULT);
      throw new AuthenticationException("Session timeout");
    }
    return sRes;
  }

  public NHttpResponse sendRequest0(String method, String uri, BFacets header, String msgBody, String jwt)
    throws Exception
  {
    // Starts from the configured timeout; a timeout facet in the header can replace it for this
    // request only.
    int iResponseTimeout = getResponseTimeout();

    BAPIConfig bapiConfig = (BAPIConfig) getParent();
    // When no parser has been set, the gateway device is asked to reset its URL before url is
    // read.
    if (url == null) {
      BMilesightGatewayDevice device = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
      device.resetURL();
    }
    // Fails before any request is built or any header is merged.
    if (url.isInvalidURL()) {
      throw new MalformedURLException();
    }

    // The method is upper-cased, so "post" and "POST" send the same request.
    ReqMessage req = new ReqMessage(url.getServer(), method.toUpperCase(), uri, getParent());
    // With no caller header only the defaults are used; otherwise both are combined into one facet
    // set.
    header = (header == null) ? getDefaultHeader() :
      BFacets.make(getDefaultHeader(), header);

    // Header keys are stored slot-path escaped and are unescaped back to their wire names, and
    // each value is sent as its toString text. For example, merging createTimeout(5000) makes this
    // request wait 5000 ms and sends no extra header.
    for (String key : header.list()) {
      BObject obj;
      // An integer under the timeout key overrides the response timeout instead of being sent as a header
      if (TIMEOUT_KEY.equals(key) && (obj = header.get(key)) instanceof BInteger) {
        iResponseTimeout = ((BInteger) obj).getInt();
      }
      else {
        req.addHeader(SlotPath.unescape(key), header.get(key).toString());
      }
    }

    // An explicit token wins over the config's; when both are null, no Authorization header is
    // added.
    if (jwt == null) {
      jwt = bapiConfig.getJwt();
    }
    if (jwt != null) {
      req.addHeader("Authorization", "Bearer " + jwt);
    }

    // A null body leaves the request without data or a Content-Length header.
    if (msgBody != null) {
      req.setData(msgBody);
      // The length sent is the body's byte count in UTF-8, the encoding the body is sent in.
      req.addHeader("Content-Length", String.valueOf(msgBody.getBytes(StandardCharsets.UTF_8).length));
    }
    // This is either the configured timeout or the facet override from the loop above.
    req.setResponseTimeOut(iResponseTimeout);
    req.setRetryCount(getRetryCount());

    // Shares the lock with sendFile, so HttpComm sends through this config do not overlap.
    synchronized (lock) {
      return hcomm().sendRequest(req);
    }
  }

  // Uploads a zip named up.zip with type application/zip; the last argument is passed to the body
  // builder as the custom type string.
  public String sendPayloadFile(byte[] payloadZipBuffer) throws Exception {
    return sendFile(payloadZipBuffer, "up.zip",
      "application/zip", "type=lora_payloadcodec_zip&file=lora payloadcodec zip");
  }

  // Same upload path for a CSV sent as template.csv with type text/csv.
  public String sendDevicesCsv(byte[] devicesCsvBuffer) throws Exception {
    return sendFile(devicesCsvBuffer, "template.csv",
      "text/csv", "type=lora_devices_csv&file=lora devices csv");
  }

  //--------------------
  //region Send File POST
  //--------------------

  public String sendFile(byte[] fileBuffer, String fileName, String mimeType, String customType)
    throws Exception {
    // Skips defaultHeader, the Authorization header and the session check of sendRequest. The
    // token travels in the cookie instead, and the raw response body is returned as is.
    BAPIConfig bapiConfig = (BAPIConfig) getParent();
    BMilesightGatewayDevice device = (BMilesightGatewayDevice) bapiConfig.getParent();
    // Same URL guard as sendRequest0, so an invalid address throws before the body is built.
    if (url == null) {
      device.resetURL();
    }
    if (url.isInvalidURL()) {
      throw new MalformedURLException();
    }

    ReqFormMessage req = new ReqFormMessage(url.getServer(), "POST", "/cgi-bin/file-import", getParent());
    String jwt = bapiConfig.getJwt();
    // A fresh boundary is made for each call, and the same value goes to the body builder and to
    // setData, so both use one separator.
    String boundary = PostUtil.generateWebKitFormBoundary();
    String td = bapiConfig.getCookieTd();
    // For td t, username u and token j, the cookie is "td=t; loginname=u; token=j".
    String cookie = "td=" + td + "; loginname=" + device.getUsername() + "; token=" + jwt;
    byte[] body = PostUtil.getUploadPayloadBody(boundary, fileName, mimeType, fileBuffer, td, customType, null);

    req.setData(body, boundary, cookie);
    // Uploads get twice the response timeout: the default 30000 becomes 60000 ms, and the 60000
    // maximum becomes 120000.
    req.setResponseTimeOut(getResponseTimeout() * 2);
    req.setRetryCount(getRetryCount());
    synchronized (lock) {
      NHttpResponse res = hcomm().sendRequest(req);
      return new String(res.getData(), StandardCharsets.UTF_8);
    }
  }
  //---------------------
  //endregion Send File POST
  //---------------------

  //--------------------
  //region Utility Method
  //--------------------

  public void setURLParser(URLParser url) {
    // Also picks the logger per server, so server gw logs as Milesight.Comm.gw; a null or invalid
    // parser falls back to Milesight.Comm. Passing null makes later sends ask the device to reset
    // its URL first.
    this.url = url;
    if (url == null || url.isInvalidURL()) {
      log = Logger.getLogger("Milesight.Comm");
    }
    else {
      log = Logger.getLogger("Milesight.Comm." + url.getServer());
    }
  }

  // Builds a one-entry facet set to pass as a header argument. The int is stored as a BInteger,
  // which is what sendRequest0 needs to read it as a timeout instead of sending it as a header.
  public static BFacets createTimeout(int timeoutMilliSeconds) {
    return BFacets.make(TIMEOUT_KEY, timeoutMilliSeconds);
  }



  ////////////////////////////////////////////////////////////////
  // Attribute
  ////////////////////////////////////////////////////////////////


  private final Object lock = new Object();
  // Replaced by setURLParser; the FINE check in sendRequest reads whichever logger is current.
  private Logger log = Logger.getLogger("Milesight.Comm");
  //------------------------
  //endregion Utility Method
  //------------------------
}
