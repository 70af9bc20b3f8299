/*
 * Keeps the HTTP settings and session state for the gateway device that is its parent, and logs
 * into that device. doLogin first posts to the REST login to get a JWT, then posts a JSON call to
 * /cgi to capture a cookie value and the token lifetime, and finally makes sure an application
 * with the configured name exists. checkLogin is the guard callers use: it logs in again when no
 * JWT is held or the token is within ten seconds of expiry. Async actions go through the enclosing
 * network's queue when there is one, and post0 runs invocations on a single-thread executor that
 * stopped() shuts down. The jwt, cookieTd and sessionId fields are mutable session state, exposed
 * through getters.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.ndriver.comm.http.NHttpMessage;
import com.tridium.ndriver.comm.http.NHttpResponse;
import com.drariria.milesightBacnet.util.AesEncryption;
import com.drariria.milesightBacnet.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.security.auth.login.LoginException;

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "httpConfig",
        type = "BWrapHttpCommConfig",
        defaultValue = "new BWrapHttpCommConfig()"
    ),
    @NiagaraProperty(name = "applicationName", type = "String", defaultValue = "\"Niagara\"", flags = Flags.READONLY),
    @NiagaraProperty(
        name = "applicationId",
        type = "int",
        defaultValue = "-1",
        flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
    )
})
@NiagaraActions({
    @NiagaraAction(name = "login", flags = Flags.ASYNC), 
    @NiagaraAction(name = "checkApplication", flags = Flags.ASYNC)
})
public class BAPIConfig extends BAbstractService {
  /*-------------------------------------------------------------------------------
   * !!! THIS CODE IS PROVIDED FOR DOCUMENTATION PURPOSES ONLY !!!

   * The Slot-o-Mat is the suggested method of managing Niagara and Sedona
   * components. Please compile and save to make changes.
  -------------------------------------------------------------------------------*/

  //region /httpConfig
  /**
   * Slot for the {@code httpConfig} property.
   * @see #getHttpConfig
   * @see #setHttpConfig
   */
  public static final Property httpConfig = newProperty(0, new BWrapHttpCommConfig(), null);

  /**
   * Get the {@code httpConfig} property.
   * @see #httpConfig
   */
  public BWrapHttpCommConfig getHttpConfig() { return (BWrapHttpCommConfig)get(httpConfig); }

  /**
   * Set the {@code httpConfig} property.
   * @see #httpConfig
   */
  public void setHttpConfig(BWrapHttpCommConfig v) { set(httpConfig, v, null); }
  //endregion /httpConfig

  //region /applicationName
  /**
   * Slot for the {@code applicationName} property.
   * @see #getApplicationName
   * @see #setApplicationName
   */
  public static final Property applicationName = newProperty(Flags.READONLY, "Niagara", null);

  /**
   * Get the {@code applicationName} property.
   * @see #applicationName
   */
  public String getApplicationName() { return getString(applicationName); }

  /**
   * Set the {@code applicationName} property.
   * @see #applicationName
   */
  public void setApplicationName(String v) { setString(applicationName, v, null); }
  //endregion /applicationName

  //region /applicationId
  /**
   * Slot for the {@code applicationId} property.
   * @see #getApplicationId
   * @see #setApplicationId
   */
  public static final Property applicationId = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, -1, null);

  /**
   * Get the {@code applicationId} property.
   * @see #applicationId
   */
  public int getApplicationId() { return getInt(applicationId); }

  /**
   * Set the {@code applicationId} property.
   * @see #applicationId
   */
  public void setApplicationId(int v) { setInt(applicationId, v, null); }
  //endregion /applicationId

  //region /Action login
  /**
   * Slot for the {@code login} action.
   * @see #login()
   */
  public static final Action login = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code login} action.
   * @see #login
   */
  public void login() { invoke(login, null, null); }
  //endregion /Action login

  //region /Action checkApplication
  /**
   * Slot for the {@code checkApplication} action.
   * @see #checkApplication()
   */
  public static final Action checkApplication = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code checkApplication} action.
   * @see #checkApplication
   */
  public void checkApplication() { invoke(checkApplication, null, null); }
  //endregion /Action checkApplication

  //region Type
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BAPIConfig.class);
  //endregion Type
  
  //region Service Handling
  private static final Type[] types = new Type[] { TYPE };
  public static Logger log = Logger.getLogger("MilesightAPI");

  @Override
  public Type[] getServiceTypes() 
  {
    // A clone is returned so callers cannot change the shared array that holds this service's
    // type.
    return types.clone();
  }
  
  @Override
  public void stopped()
      throws Exception
  {
    if (executor != null)
    {
      // The shutdown runs under this code's own permissions rather than those of the caller that
      // stops the service.
      AccessController.doPrivileged(new PrivilegedAction<Void>()
      {
        @Override
        public Void run()
        {
          executor.shutdownNow();
          // post0 makes a new one when the service is started again.
          executor = null;
          return null;
        }
      });
    }
  }
  
  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    
    if(!isRunning())
      return; // defer until running
    
    // A change of status is passed on to the HTTP config so that it can update its own state.
    if (property == status)
    {
      getHttpConfig().statusUpdate();
    }
  }

  // The executor is created on first use, so invocations run one at a time in the order they were
  // submitted.
  public void post0(BComponent instance, Action action, BValue argument, Context cx)
  {
    if (executor == null)
    {
      executor = Executors.newSingleThreadExecutor();
    }
    executor.execute(new Invocation(instance, action, argument, cx));
  }

  @Override
  public IFuture post(Action action, BValue argument, Context cx)
  {
    if ((getFlags(action) & Flags.ASYNC) != 0) // async actions are dispatched through the network's queue
    {
      // When the service has no BMilesightNetwork ancestor, the async action falls through to the
      // default post below.
      BMilesightNetwork network = (BMilesightNetwork)DrUtil.getParent(this, BMilesightNetwork.TYPE);
      if (network != null)
      {
        return network.postAsync1(new Invocation(this, action, argument, cx));
      }
    }
    return super.post(action, argument, cx);
  }
  
  //endregion 
  
  public BIcon getIcon()
  {
    return icon;
  }

  // The parent must be a BMilesightGatewayDevice, otherwise this cast throws; when the service is
  // not operational the method returns without logging in and leaves jwt as it was.
  public void doLogin(Context cx) throws Exception {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice)getParent();
    if (!isOperational())
      return;

    try {
    	 // 1. API login. 
      String pwd  = AccessController.doPrivileged((PrivilegedAction<String>) dev.getPassword()::getValue);
      // The password is encrypted once and the same encrypted value is sent to both logins.
      pwd = AesEncryption.encrypt(pwd);
      JSONObject jReq = new JSONObject()
              .put("username", dev.getUsername())
              .put("password", pwd);
      String sRes = getHttpConfig().sendRequest("POST", "/api/internal/login", BWrapHttpCommConfig.createTimeout(5000), jReq.toString());
      JSONObject jRes = new JSONObject(sRes);
      // An error field in the response, or a missing jwt, ends the login with a LoginException,
      // which the catch below handles.
      String err = jRes.optString("error", null);
      if(err != null)
        throw new LoginException(err);
      jwt = jRes.optString("jwt", null);
      if(jwt == null)
        throw new LoginException("jwt is not found.");
      
      // 2. cgi login.
      sessionId = 1;
      jReq = new JSONObject()
              .put("id", getNextId())
              .put("execute", 1)
              .put("core", "user")
              .put("function", "login")
              .put("values", new JSONArray().put(
                new JSONObject()
                  .put("username", dev.getUsername())
                  .put("password", pwd)));
      BFacets headerTimeout = BWrapHttpCommConfig.createTimeout(5000);
      NHttpResponse res = getHttpConfig().sendRequest0("POST", "/cgi", headerTimeout, jReq.toString(), jwt);
      // Only the first Set-Cookie header whose value yields a td value is used, and the body is
      // parsed only then. When no such header arrives, cookieTd and the token expiry keep their
      // old values.
      for(NHttpMessage.NVPair header : res.getHeaders()) {
    	  if ("Set-Cookie".equalsIgnoreCase(header.name)) {
    		String td = Util.getTdValue(header.value);
    		if (td != null)
    		{
    			cookieTd = td;
    			sRes = new String(res.getData(), StandardCharsets.UTF_8);
    			jRes = new JSONObject(sRes);
    			if (jRes.optInt("status", -1) == 0)
    			{
    				// ysexpires is read as seconds: for example 3600 becomes 3,600,000 ms, so the
    				// token expires one hour from now.
    				int expires = jRes.getJSONArray("result").getJSONObject(0).getInt("ysexpires");
    				dev.setTokenExpires(BAbsTime.now().add(BRelTime.make(expires * 1000L)));
    			}
    			break;
    		}
    	  }
      }

      // A null context means the application lookup runs only while applicationId is still
      // negative, that is, unknown.
      doCheckApplication(null);
      dev.getPayloadCodec().checkUpload(cx);
    } catch (Exception e) {
    	  // Pulling the expiry back to now makes the next checkLogin attempt a full login again;
    	  // the exception is then rethrown to the caller.
    	  if (dev.getTokenExpires().isAfter(BAbsTime.now()))
    	  {
    		  dev.setTokenExpires(BAbsTime.now());
    	  }
        Util.log.warning("Login Failed.");
        throw e;
    }
  }
  
  public void doCheckApplication(Context cx) throws Exception
  {
    // A non-null context, as when the action is invoked, forces a fresh lookup even when an id is
    // already stored.
    if (getApplicationId() >= 0 && cx == null)
      return;

    int id = findApplicationId();
    if (id >= 0)
    {
              setApplicationId(id);
              return;
    }
    // When no application with this name exists, one is created and the list is queried again; if
    // it still isn't found, applicationId stays unchanged.
    JSONObject jReq = new JSONObject()
            .put("name", getApplicationName())
            .put("description", getApplicationName())
            .put("organizationID", "1")
            .put("serviceProfileID", "f6f7d81d-647f-4c7f-8409-3e5218c0c523");
    getHttpConfig().sendRequest("POST", "/api/urapplications", null, jReq.toString());

    id = findApplicationId();
    if (id >= 0)
      setApplicationId(id);
  }

  private int findApplicationId() throws Exception
  {
    int id = -1;
    // The whole list is fetched as one page of up to 9999 entries starting at offset 0.
    BFacets params = BFacets.make(
            "limit", BString.make("9999"),
            "offset", BInteger.make(0));
    String uri = Util.buildUri("/api/urapplications", params);
    String sRes = getHttpConfig().sendRequest("GET", uri, null, null, jwt);
    JSONObject jRes = new JSONObject(sRes);
    JSONArray jResults =jRes.optJSONArray("result");
    if(jResults == null)
      return id;
    for(int i = 0; i < jResults.length(); i++)
    {
      JSONObject jResult = jResults.getJSONObject(i);
      // The first entry whose name exactly matches applicationName wins; if the response has no
      // result array, -1 is returned.
      if (getApplicationName().equals(jResult.optString("name"))) {
        id = jResult.optInt("id", -1);
        break;
      }
    }

    return id;
  }

  public void checkLogin(Context cx) throws Exception {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice)getParent();
    // The login is renewed 10,000 ms before expiry: with a token expiring at 12:00:00, a call at
    // 11:59:55 logs in again.
    if (jwt == null || System.currentTimeMillis() >= dev.getTokenExpires().getMillis() - 10000)
    {
      try {
        doLogin(cx);
      } catch (Exception e) {
        throw new Exception("Failed to login, " + e);
      }
    }

    // doLogin can return normally without a JWT when the service is not operational, so this check
    // turns that case into a failure.
    if (jwt == null)
      throw new Exception("Failed to login");
  }
  
  @Override 
  public void spy(SpyWriter out) 
          throws Exception 
  { 
    super.spy(out);
    out.startProps();
    out.prop("jwt", jwt);
    out.prop("td", cookieTd);
    out.prop("id", sessionId);
    out.endProps();
  }
  
  public String getJwt() {
    return jwt;
  }

  public String getCookieTd() {
    return cookieTd;
  }
  
  // The post-increment returns the current id and then advances it, so successive calls give 1, 2,
  // 3 after a login.
  public int getNextId() {
    return sessionId++;
  }

  // Clearing the JWT makes the next checkLogin perform a full login.
  public void setAccessDeny() {
  	jwt = null;
  }
 
  // The bearer token from the REST login; null means no login has succeeded since the last reset.
  private String jwt;
  // The td value taken from the /cgi login's Set-Cookie header.
  private String cookieTd;
  // The next request id for /cgi calls; doLogin resets it to 1.
  private int sessionId = 1;
  // Null until post0 first needs it, and set back to null when the service stops.
  private ExecutorService executor;
  private static final BIcon icon = BIcon.std("app.png");
}
