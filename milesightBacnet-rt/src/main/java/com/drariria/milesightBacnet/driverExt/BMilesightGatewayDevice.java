/*
 * Models a BACnet device that is also reached over HTTP, with URL, username and password feeding
 * the HTTP client held in apiConfig. started() and atSteadyState() push the current URL into that
 * client through resetURL. changed() keeps the URL host in step with user edits of the BACnet
 * address, and clears tokenExpires whenever URL, username or password change. The send and apply
 * actions log in through apiConfig before posting over HTTP, and post() hands ASYNC actions to the
 * parent network's worker. validateSet checks user edits to username and password before they are
 * committed.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;
import com.drariria.milesightBacnet.discover.BSubDeviceDiscoveryJob;
import com.drariria.milesightBacnet.util.URLParser;
import com.drariria.milesightBacnet.util.Util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.sync.BProxyComponentSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * Milesight gateway device config
 */

@NiagaraType
@NiagaraProperties({
        // alarms and points use override to replace the default values of the inherited BACnet
        // device slots with the Milesight containers. tokenExpires is read-only and transient, so
        // it is not saved and starts at BAbsTime.DEFAULT after each restart.
        @NiagaraProperty(
                name = "gatewayParameters",
                type = "BGatewayParameters",
                defaultValue = "new BGatewayParameters()"
        ),
        @NiagaraProperty(
                name = "payloadCodec",
                type = "BPayloadCodecContainer",
                defaultValue = "new BPayloadCodecContainer()"
        ),
        @NiagaraProperty(
                name = "alarms",
                type = "BBacnetAlarmDeviceExt",
                defaultValue = "new BMilesightNotificationClassContainer()",
                override = true
        ),
        @NiagaraProperty(
                name = "points",
                type = "BBacnetPointDeviceExt",
                defaultValue = "new BSubDeviceContainer()",
                override = true
        ),
        @NiagaraProperty(
                name = "URL",
                type = "String",
                defaultValue = "\"http://xxx.xxx.xxx.xxx\""
        ),
        @NiagaraProperty(
                name = "tokenExpires",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = Flags.READONLY | Flags.TRANSIENT,
                facets = {
                        @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true"),
                }
        ),
        @NiagaraProperty(
                name = "username",
                type = "String",
                defaultValue = "\"admin\"",
                facets = {
                        @Facet(name = "BFacets.MAX", value = "31"),
                }
        ),
        @NiagaraProperty(
                name = "password",
                type = "BPassword",
                defaultValue = "BPassword.DEFAULT"
        ),
        @NiagaraProperty(
                name = "apiConfig",
                type = "BAPIConfig",
                defaultValue = "new BAPIConfig()"
        ),
})
@NiagaraActions({
        // submitDiscoverSubDeviceJob and send are hidden from the action menu. apply carries
        // Flags.ASYNC, which makes post() route it to the network worker instead of the default
        // action path.
        @NiagaraAction(
                name = "submitDiscoverSubDeviceJob",
                returnType = "BOrd",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "send",
                parameterType = "BString",
                defaultValue = "BString.DEFAULT",
                returnType = "BString",
                flags = Flags.HIDDEN
        ),
        @NiagaraAction(
                name = "apply",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "resetComm"
        ),
})
public class BMilesightGatewayDevice extends BBacnetDevice implements IPropertyValidator {
    //region Properties

    /**
     * Slot for the {@code gatewayParameters} property.
     * @see #getGatewayParameters
     * @see #setGatewayParameters
     */
    public static final Property gatewayParameters = newProperty(0, new BGatewayParameters(), null);

    /**
     * Get the {@code gatewayParameters} property.
     * @see #gatewayParameters
     */
    public BGatewayParameters getGatewayParameters() { return (BGatewayParameters)get(gatewayParameters); }

    /**
     * Set the {@code gatewayParameters} property.
     * @see #gatewayParameters
     */
    public void setGatewayParameters(BGatewayParameters v) { set(gatewayParameters, v, null); }

    /**
     * Slot for the {@code payloadCodec} property.
     * @see #getPayloadCodec
     * @see #setPayloadCodec
     */
    public static final Property payloadCodec = newProperty(0, new BPayloadCodecContainer(), null);

    /**
     * Get the {@code payloadCodec} property.
     * @see #payloadCodec
     */
    public BPayloadCodecContainer getPayloadCodec() { return (BPayloadCodecContainer)get(payloadCodec); }

    /**
     * Set the {@code payloadCodec} property.
     * @see #payloadCodec
     */
    public void setPayloadCodec(BPayloadCodecContainer v) { set(payloadCodec, v, null); }

    /**
     * Slot for the {@code alarms} property.
     */
    public static final Property alarms = newProperty(0, new BMilesightNotificationClassContainer(), null);

    /**
     * Slot for the {@code points} property.
     */
    public static final Property points = newProperty(0, new BSubDeviceContainer(), null);

    /**
     * Slot for the {@code URL} property.
     * @see #getURL
     * @see #setURL
     */
    public static final Property URL = newProperty(0, "http://xxx.xxx.xxx.xxx", null);

    /**
     * Get the {@code URL} property.
     * @see #URL
     */
    public String getURL() { return getString(URL); }

    /**
     * Set the {@code URL} property.
     * @see #URL
     */
    public void setURL(String v) { setString(URL, v, null); }

    /**
     * Slot for the {@code tokenExpires} property.
     * @see #getTokenExpires
     * @see #setTokenExpires
     */
    public static final Property tokenExpires = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.DEFAULT, BFacets.make("showMilliseconds", true));

    /**
     * Get the {@code tokenExpires} property.
     * @see #tokenExpires
     */
    public BAbsTime getTokenExpires() { return (BAbsTime)get(tokenExpires); }

    /**
     * Set the {@code tokenExpires} property.
     * @see #tokenExpires
     */
    public void setTokenExpires(BAbsTime v) { set(tokenExpires, v, null); }

    /**
     * Slot for the {@code username} property.
     * @see #getUsername
     * @see #setUsername
     */
    public static final Property username = newProperty(0, "admin", BFacets.make("max", 31));

    /**
     * Get the {@code username} property.
     * @see #username
     */
    public String getUsername() { return getString(username); }

    /**
     * Set the {@code username} property.
     * @see #username
     */
    public void setUsername(String v) { setString(username, v, null); }

    /**
     * Slot for the {@code password} property.
     * @see #getPassword
     * @see #setPassword
     */
    public static final Property password = newProperty(0, BPassword.DEFAULT, null);

    /**
     * Get the {@code password} property.
     * @see #password
     */
    public BPassword getPassword() { return (BPassword)get(password); }

    /**
     * Set the {@code password} property.
     * @see #password
     */
    public void setPassword(BPassword v) { set(password, v, null); }

    /**
     * Slot for the {@code apiConfig} property.
     * @see #getApiConfig
     * @see #setApiConfig
     */
    public static final Property apiConfig = newProperty(0, new BAPIConfig(), null);

    /**
     * Get the {@code apiConfig} property.
     * @see #apiConfig
     */
    public BAPIConfig getApiConfig() { return (BAPIConfig)get(apiConfig); }

    /**
     * Set the {@code apiConfig} property.
     * @see #apiConfig
     */
    public void setApiConfig(BAPIConfig v) { set(apiConfig, v, null); }

    //endregion Properties

    //region Actions

    /**
     * Slot for the {@code submitDiscoverSubDeviceJob} action.
     * @see #submitDiscoverSubDeviceJob()
     */
    public static final Action submitDiscoverSubDeviceJob = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code submitDiscoverSubDeviceJob} action.
     * @see #submitDiscoverSubDeviceJob
     */
    public BOrd submitDiscoverSubDeviceJob() { return (BOrd)invoke(submitDiscoverSubDeviceJob, null, null); }

    /**
     * Slot for the {@code send} action.
     * @see #send(BString parameter)
     */
    public static final Action send = newAction(Flags.HIDDEN, BString.DEFAULT, null);

    /**
     * Invoke the {@code send} action.
     * @see #send
     */
    public BString send(BString parameter) { return (BString)invoke(send, parameter, null); }

    /**
     * Slot for the {@code apply} action.
     * @see #apply()
     */
    public static final Action apply = newAction(Flags.ASYNC, null);

    /**
     * Invoke the {@code apply} action.
     * @see #apply
     */
    public void apply() { invoke(apply, null, null); }

    /**
     * Slot for the {@code resetComm} action.
     * @see #resetComm()
     */
    public static final Action resetComm = newAction(0, null);

    /**
     * Invoke the {@code resetComm} action.
     * @see #resetComm
     */
    public void resetComm() { invoke(resetComm, null, null); }

    //endregion Actions

    //region Type

    @Override
    public Type getType() { return TYPE; }
    // Loaded type of this device class, returned by getType.
    public static final Type TYPE = Sys.loadType(BMilesightGatewayDevice.class);

    //endregion Type

    //region Action Implementations

    public BOrd doSubmitDiscoverSubDeviceJob(Context cx) {
        // Builds a sub-device discovery job bound to this device and submits it to the station's
        // job service. The returned ord locates the running job, so a caller can follow its
        // progress.
        BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
        BSubDeviceDiscoveryJob job = new BSubDeviceDiscoveryJob(this);
        return jobService.submit(job, cx);
    }

    // Once the station is at steady state, the HTTP client is configured from the stored URL.
    @Override
    public void atSteadyState() throws Exception {
        resetURL();
    }

    @Override
    public void started() throws Exception {
        super.started();
        // The inherited points slot is relabelled from the lexicon key milesightBacnet:subDevices,
        // so the container shows under that name.
        setDisplayName(points, BFormat.make("%lexicon(milesightBacnet:subDevices)%"), null);

        // A device that starts after the station is already at steady state runs the same setup
        // here, so its HTTP client still gets the URL.
        if (Sys.atSteadyState() && isRunning()) {
            atSteadyState();
        }
    }

    @Override
    public IFuture post(Action action, BValue arg, Context cx) {
        // Actions flagged ASYNC are wrapped in an Invocation and queued on the network's worker,
        // so they run off the caller's thread. postAsync1 returns null, so such a call yields no
        // future. Without a network, or for actions without the flag, the default post is used.
        if ((getFlags(action) & Flags.ASYNC) != 0) {
            BMilesightNetwork network = (BMilesightNetwork) getNetwork();
            if (network != null) {
                return network.postAsync1(new Invocation(this, action, arg, cx));
            }
        }

        return super.post(action, arg, cx);
    }

    @Override
    public void changed(Property p, Context cx) {
        super.changed(p, cx);
        // Property changes made while the device is not running, such as during loading, are
        // ignored here. The URL is applied later, at steady state.
        if (!isRunning()) {
            return;
        }

        // A URL edit is parsed again into the HTTP config, and may mark the device as failed if
        // the URL is invalid.
        if (p == URL) {
            resetURL();
        }

        // update URL
        if (p == address && cx != null && cx.getUser() != null) {
            String newIp = getBacnetIp();
            if (Util.isValidIPv4(newIp)) {
                String newUrl = URLParser.replaceIP(getURL(), newIp);
                if (!getURL().equals(newUrl)) {
                    // setURL fires changed again with p == URL, which runs resetURL and clears
                    // tokenExpires. The equals check avoids that cycle when the host is unchanged.
                    setURL(newUrl);
                }
            }
        }

        // clear token dt
        if (p == password || p == URL || p == username) {
            // A change of username, password or URL resets the stored token expiry to the default,
            // so the old expiry no longer stands for the new credentials or endpoint.
            setTokenExpires(BAbsTime.DEFAULT);
        }
    }

    // The argument must be a JSON object string, or the JSONObject constructor throws and the
    // action fails. With "core" present, the request goes to postCgi(core, func, body). Otherwise
    // it goes to sendRequest(method, uri, header, body). Absent keys become "". For example,
    // {"core":"yruo_apply","func":"apply","body":"[]"} takes the CGI branch.
    public BString doSend(BString sReq, Context cx) throws Exception {
        // The login check runs first, so the cookie below is built from getCookieTd() as it stands
        // after the check.
        getApiConfig().checkLogin(cx);

        BWrapHttpCommConfig http = getApiConfig().getHttpConfig();
        JSONObject jReq = new JSONObject(sReq.toString());
        String sCore = jReq.optString("core", null);
        String sBody = jReq.optString("body");
        BFacets header = BWrapHttpCommConfig.createTimeout(5000);
        // The cookie reads "loginname=<username>; td=<cookieTd>;". For example, with user admin
        // and td abc it gives "loginname=admin; td=abc;".
        BFacets cookie = BFacets.make("Cookie",
                "loginname=" + getUsername() + "; td=" + getApiConfig().getCookieTd() + ';');

        // Merges the timeout facets made from 5000 and the cookie facet into one header set that
        // is passed to either branch.
        header = BFacets.make(header, cookie);


        String sRes;
        // optString with a null fallback returns null only when "core" is missing, and that
        // selects the generic method/uri request.
        if (sCore != null) {
            sRes = http.postCgi(sCore, jReq.optString("func"), sBody, header);
        } else {
            sRes = http.sendRequest(jReq.optString("method"), jReq.optString("uri"), header, sBody);
        }

        return BString.make(sRes);
    }

    public void doResetComm(Context cx) throws Exception {
        // The HTTP comm is stopped before it is started again, so the restart begins from a
        // stopped state.
        getApiConfig().getHttpConfig().comm().stop();
        getApiConfig().getHttpConfig().comm().start();
    }

    public void doApply(Context cx) throws Exception {
        getApiConfig().checkLogin(cx);

        BWrapHttpCommConfig http = getApiConfig().getHttpConfig();
        // After login, posts the CGI call "yruo_apply"/"apply" with body "[]". Unlike doSend, it
        // passes no header facets.
        http.postCgi("yruo_apply", "apply", "[]", null);
    }

    //endregion

    //region Supporting Methods

    public String getBacnetIp() {
        // Returns null unless the address type is 2.
        if (getAddress().getAddressType() != 2) {
            return null;
        }

        byte[] bb = getAddress().getMacAddress().getBytes();
        if (bb != null && bb.length >= 4) {
            return String.format("%d.%d.%d.%d", bb[0] & 0xff, bb[1] & 0xff, bb[2] & 0xff, bb[3] & 0xff);
        }

        return null;
    }

    public void resetURL() {
        BAPIConfig api = getApiConfig();
        URLParser url = new URLParser(getURL());
        // The parser is stored on the HTTP config even when it is invalid. Only the TLS setting is
        // skipped in that case.
        api.getHttpConfig().setURLParser(url);
        if (url.isInvalidURL()) {
            // configFail puts the device into a failed config state. The early return leaves
            // useTls at its previous value.
            configFail("Invalid URL.");
            return;
        }

        // useTls follows the parsed scheme, as reported by url.isSecure().
        api.getHttpConfig().setUseTls(url.isSecure());
    }


    @Override
    public IPropertyValidator getPropertyValidator(Property[] properties, Context cx) {
        // A validator is returned only for a running device and a context with a user, so
        // validateSet checks only user edits made at runtime.
        if (isRunning() && cx != null && cx.getUser() != null) {
            return this;
        }
        return null;
    }

    @Override
    public IPropertyValidator getPropertyValidator(Property property, Context cx) {
        // Same rule as the array overload, for single-property edits.
        if (isRunning() && cx != null && cx.getUser() != null) {
            return this;
        }
        return null;
    }

    @Override
    public void validateSet(Validatable validatable, Context cx) {
        BComponent parent = getParentComponent();
        // Validation is skipped when there is no parent, or when the parent lives in a proxy
        // component space. The checks therefore run only where the component is held directly.
        if (parent != null && !(parent.getSpace() instanceof BProxyComponentSpace)) {
            for (Property property : validatable.getModifiedProperties()) {
                BValue newVal = validatable.getProposedValue(property);
                // Each proposed value is checked in turn. The first invalid one throws, which
                // rejects the whole set.
                valid0(property, newVal);
            }
        }
    }

    private static void valid0(Property property, BValue newVal) {
        // Usernames are checked by Util.isValidUsername against its text form. Passwords are
        // checked by Util.isValidPassword against their plaintext.
        if (property == username) {
            if (!Util.isValidUsername(newVal.toString())) {
                throw new RuntimeException("Only lowercase letters, digits,\"-\" and \"_\" are allowed. And the first character must be letter or \"_\".");
            }
        } else if (property == password) {
            BPassword bpwd = (BPassword) newVal;
            // The plaintext is read inside doPrivileged, so the read runs with this code's own
            // permissions rather than the caller's.
            String pwd = AccessController.doPrivileged((PrivilegedAction<String>) bpwd::getValue);
            if (!Util.isValidPassword(pwd)) {
                throw new RuntimeException("The value exceeds the character length limit (5-31)");
            }
        }
    }

    //endregion

}
