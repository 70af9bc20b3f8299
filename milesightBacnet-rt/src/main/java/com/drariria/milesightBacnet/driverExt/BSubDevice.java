/*
 * Keeps one LoRaWAN end device as a folder of BACnet control points and syncs it with the
 * gateway's HTTP API. Identity, keys, codec and timeout are properties. A user edit marks the
 * device stale and asks the parent container to download it by its unescaped slot name.
 * addInGateway and updateInGateway send the device record to /api/urdevices and turn the reply
 * into an ok or alarm status plus a message. uploadPointParameters reads the gateway's point list
 * and copies each matching entry into a "Milesight" BPointParams child on the control point with
 * the same data id.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.discover.BPointDiscoveryJob;
import com.drariria.milesightBacnet.discover.BPointLeaf;
import com.drariria.milesightBacnet.points.BPointParams;
import com.drariria.milesightBacnet.util.BPayloadCodecName;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.control.BControlPoint;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sync.BProxyComponentSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.units.BUnit;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * A BSubDevice represents an end device registered in UR (a Milesight LoRaWAN Gateway feature).
 */
@NiagaraType
@NiagaraProperties({
        // Starts stale and is set to ok or alarm by the add and update replies; any edit with a
        // user context resets it to stale.
        @NiagaraProperty(name = "status", type = "BStatus", defaultValue = "BStatus.stale", flags = Flags.READONLY),
        @NiagaraProperty(name = "devEUI", type = "String", defaultValue = "\"\"", facets = {@Facet(name = "BFacets.FIELD_EDITOR", value = "\"milesightBacnet:DevEuiFE\"")}),
        @NiagaraProperty(name = "description", type = "String", defaultValue = "\"\""),
        @NiagaraProperty(name = "payloadCodec", type = "BPayloadCodecName", defaultValue = "new BPayloadCodecName()", facets = {@Facet(name = "BFacets.FIELD_EDITOR", value = "\"milesightBacnet:PayloadPickerFE\"")}),
        @NiagaraProperty(name = "payloadCodecId", type = "int", defaultValue = "0", flags = Flags.READONLY),
        @NiagaraProperty(name = "sync", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "applicationKey", type = "String", defaultValue = "\"\""),
        @NiagaraProperty(name = "profileName", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "deviceAddress", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "networkSessionKey", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "applicationSessionKey", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "timeout", type = "int", defaultValue = "1440", facets = {@Facet("BFacets.makeNumeric(BUnit.getUnit(\"minute\"), 0, 0, 4320)")})
})
@NiagaraActions({
        // Per its facet labels, true means delete offline without a check and false means delete
        // online; doForceDelete only changes which context the removal carries.
        @NiagaraAction(name = "forceDelete", parameterType = "BBoolean", defaultValue = "BBoolean.FALSE", flags = Flags.CONFIRM_REQUIRED, facets = {@Facet("BFacets.makeBoolean(\"Delete offline(without check)\",\"Delete online\")")}),
        @NiagaraAction(name = "getAllPayloads", returnType = "BString", flags = Flags.HIDDEN),
        @NiagaraAction(name = "submitDiscoverPointJob", returnType = "BOrd"),
        @NiagaraAction(name = "uploadPointParameters", flags = Flags.ASYNC),
})
@NiagaraTopics({
        // notify carries result text for the user; progressGateway is fired with 100 when an
        // upload ends, whether it succeeded or failed.
        @NiagaraTopic(name = "notify", eventType = "BString"),
        @NiagaraTopic(name = "progressGateway", eventType = "BDouble", flags = Flags.HIDDEN),
})
public class BSubDevice extends BBacnetPointFolder implements BIStatus, IPropertyValidator {

    public BStatus getStatus() {
        return (BStatus) get(status);
    }

    public void setStatus(BStatus v) {
        set(status, v, null);
    }

    public static final Property status = newProperty(Flags.READONLY, BStatus.stale, null);

    public String getDevEUI() {
        return getString(devEUI);
    }

    public void setDevEUI(String v) {
        setString(devEUI, v, null);
    }

    // Edits with a user context must pass valid0: exactly 16 characters that parse as an unsigned
    // 64-bit hex number.
    public static final Property devEUI = newProperty(0, "", BFacets.make("fieldEditor", "milesightBacnet:DevEuiFE"));

    public String getDescription() {
        return getString(description);
    }

    public void setDescription(String v) {
        setString(description, v, null);
    }

    public static final Property description = newProperty(0, "", null);

    public BPayloadCodecName getPayloadCodec() {
        return (BPayloadCodecName) get(payloadCodec);
    }

    public void setPayloadCodec(BPayloadCodecName v) {
        set(payloadCodec, v, null);
    }

    public static final Property payloadCodec = newProperty(0, new BPayloadCodecName(), BFacets.make("fieldEditor", "milesightBacnet:PayloadPickerFE"));

    public int getPayloadCodecId() {
        return getInt(payloadCodecId);
    }

    public void setPayloadCodecId(int v) {
        setInt(payloadCodecId, v, null);
    }

    // Derived, not edited: changed and atSteadyState look up the selected codec name in the
    // gateway device's codec list and store the id found.
    public static final Property payloadCodecId = newProperty(Flags.READONLY, 0, null);

    public String getSync() {
        return getString(sync);
    }

    public void setSync(String v) {
        setString(sync, v, null);
    }

    // Holds the last progress or result text written by addInGateway ("Adding...") and message.
    public static final Property sync = newProperty(Flags.READONLY, "", null);

    public String getApplicationKey() {
        return getString(applicationKey);
    }

    public void setApplicationKey(String v) {
        setString(applicationKey, v, null);
    }

    public static final Property applicationKey = newProperty(0, "", null);

    public String getProfileName() {
        return getString(profileName);
    }

    public void setProfileName(String v) {
        setString(profileName, v, null);
    }

    public static final Property profileName = newProperty(Flags.READONLY, "", null);

    public String getDeviceAddress() {
        return getString(deviceAddress);
    }

    public void setDeviceAddress(String v) {
        setString(deviceAddress, v, null);
    }

    public static final Property deviceAddress = newProperty(Flags.READONLY, "", null);

    public String getNetworkSessionKey() {
        return getString(networkSessionKey);
    }

    public void setNetworkSessionKey(String v) {
        setString(networkSessionKey, v, null);
    }

    public static final Property networkSessionKey = newProperty(Flags.READONLY, "", null);

    public String getApplicationSessionKey() {
        return getString(applicationSessionKey);
    }

    public void setApplicationSessionKey(String v) {
        setString(applicationSessionKey, v, null);
    }

    public static final Property applicationSessionKey = newProperty(Flags.READONLY, "", null);

    public int getTimeout() {
        return getInt(timeout);
    }

    public void setTimeout(int v) {
        setInt(timeout, v, null);
    }

    // Default 24 * 60 = 1440 minutes (one day), limited to 0..4320 minutes (three days); sent as
    // "timeout" in add and update requests.
    public static final Property timeout = newProperty(0, 24 * 60, BFacets.makeNumeric(BUnit.getUnit("minute"), 0, 0, 72 * 60));

    public void forceDelete(BBoolean parameter) {
        invoke(forceDelete, parameter, null);
    }

    public static final Action forceDelete = newAction(Flags.CONFIRM_REQUIRED, BBoolean.FALSE, BFacets.makeBoolean("Delete offline(without check)", "Delete online"));

    public BString getAllPayloads() {
        return (BString) invoke(getAllPayloads, null, null);
    }

    public static final Action getAllPayloads = newAction(Flags.HIDDEN, null);

    public BOrd submitDiscoverPointJob() {
        return (BOrd) invoke(submitDiscoverPointJob, null, null);
    }

    public static final Action submitDiscoverPointJob = newAction(0, null);

    public void uploadPointParameters() {
        invoke(uploadPointParameters, null, null);
    }

    public static final Action uploadPointParameters = newAction(Flags.ASYNC, null);

    public void fireNotify(BString event) {
        fire(BSubDevice.notify, event, null);
    }

    public static final Topic notify = newTopic(0, null);

    public void fireProgressGateway(BDouble event) {
        fire(BSubDevice.progressGateway, event, null);
    }

    public static final Topic progressGateway = newTopic(Flags.HIDDEN, null);

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSubDevice.class);

    @Override
    public BIcon getIcon() {
        return icon;
    }

    @Override
    public IFuture post(Action action, BValue arg, Context cx) {
        // Of the actions declared here, only uploadPointParameters carries ASYNC, so uploads run
        // on the network's postAsync1 queue; without a network the call falls back to the normal
        // post.
        if ((getFlags(action) & Flags.ASYNC) != 0) {
            BMilesightNetwork network = (BMilesightNetwork) getNetwork();
            if (network != null) {
                return network.postAsync1(new Invocation(this, action, arg, cx));
            }
        }
        return super.post(action, arg, cx);
    }

    @Override
    public void changed(Property property, Context context) {
        super.changed(property, context);
        // Skips the codec lookup and the download while not running, so loading or building the
        // component does not contact the gateway.
        if (!isRunning())
            return;
        if (property == payloadCodec) {
            BMilesightGatewayDevice device = Util.getDevice(this);
            // A negative id means the name was not found, and the previous id is kept.
            int id = device.getPayloadCodec().findIdByName(getPayloadCodec().getNameSelect(), context);
            if (id >= 0) {
                setPayloadCodecId(id);
            }
        }
        // Only changes made with a user context start a download. setPayloadCodecId and setStatus
        // pass a null context, so the changes they trigger come back here without starting a
        // second download.
        if (context != null && context.getUser() != null) {
            setStatus(BStatus.stale);
            // download when user set property
            BSubDeviceContainer parentFolder = (BSubDeviceContainer) getParent();
            parentFolder.download(BString.make(SlotPath.unescape(getName())));
        }
    }

    @Override
    public void atSteadyState() throws Exception {
        BMilesightGatewayDevice device = Util.getDevice(this);
        // Runs the same codec lookup as changed, but writes only when the id differs, so an
        // unchanged id raises no change event.
        int id = device.getPayloadCodec().findIdByName(getPayloadCodec().getNameSelect(), null);
        if (id >= 0 && getPayloadCodecId() != id) {
            setPayloadCodecId(id);
        }
    }

    @Override
    public void started() throws Exception {
        super.started();
        // When the station is already at steady state, runs the codec-id derivation immediately
        // instead of waiting.
        if (isRunning() && Sys.atSteadyState()) {
            atSteadyState();
        }
    }

    @Override
    public IPropertyValidator getPropertyValidator(Property[] properties, Context context) {
        // Validation applies only to running components and user contexts; sets with a null
        // context or no user are not checked.
        if (isRunning() && (context != null && context.getUser() != null))
            return this;
        return null;
    }

    @Override
    public IPropertyValidator getPropertyValidator(Property property, Context context) {
        if (isRunning() && (context != null && context.getUser() != null))
            return this;
        return null;
    }

    @Override
    public void validateSet(BComplex instance, Property property, BValue newValue, Context context) {
        valid0(property, newValue, context);
    }

    @Override
    public void validateSet(Validatable validatable, Context context) {
        // Checks run only when the parent is in a non-proxy space; with no parent or a proxy
        // space, every proposed value is accepted.
        BComponent parent = getParentComponent();
        if ((parent != null) && !(parent.getSpace() instanceof BProxyComponentSpace)) {
            for (Property property : validatable.getModifiedProperties()) {
                BValue newVal = validatable.getProposedValue(property);
                valid0(property, newVal, context);
            }
        }
    }

    private void valid0(Property property, BValue newValue, Context cx) {
        if (cx != null && cx.getUser() != null) {
            // Example: "0011223344556677" passes; a 15-character value fails the length check;
            // "00112233445566GG" has the right length but fails the hex parse.
            if (property == devEUI) {
                String sDevEUI = newValue.toString();
                if (sDevEUI.length() != 16) {
                    throw new RuntimeException("The length of Dev EUI must be 16");
                }
                try {
                    Long.parseUnsignedLong(sDevEUI, 16);
                } catch (NumberFormatException e) {
                    throw new RuntimeException("Dev EUI is not in 16-digit hexadecimal string");
                }
            }
        }
    }

    public void doForceDelete(BBoolean para, Context cx) throws Exception {
        BComponent parent = (BComponent) getParent();
        if (parent == null)
            return;
        // true removes with a null context and false passes the caller's context, so the parent
        // sees a user removal only for the online delete.
        Context context = para.getBoolean() ? null : cx;
        parent.remove(getPropertyInParent(), context);
    }

    public BString doGetAllPayloads() {
        // Walks up to the nearest gateway device ancestor and returns its codec list's
        // supported-payloads string unchanged.
        BMilesightGatewayDevice dev = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
        return BString.make(dev.getPayloadCodec().getSupported(null));
    }

    public BOrd doSubmitDiscoverPointJob(Context cx) {
        BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
        // Takes the grandparent as the gateway device, one container level up, and scopes the
        // discovery job to this Dev EUI; the returned ord locates the submitted job.
        BPointDiscoveryJob job = new BPointDiscoveryJob(((BMilesightGatewayDevice) getParent().getParent()), getDevEUI());
        return jobService.submit(job, cx);
    }

    public void doUploadPointParameters(Context cx) throws Exception {
        try {
            BMilesightGatewayDevice device = (BMilesightGatewayDevice) DrUtil.getParent(this, BMilesightGatewayDevice.TYPE);
            BAPIConfig bapiConfig = device.getApiConfig();
            BWrapHttpCommConfig http = bapiConfig.getHttpConfig();
            bapiConfig.checkLogin(cx);

            // Requests up to 9999 points in ascending order from offset 0; getPoints then keeps
            // only the entries for this Dev EUI.
            String sRes = http.sendRequest("POST", "/api/bacnet/get", null, "{\"search\": \"\", \"order\": \"asc\", \"offset\": 0, \"limit\": 9999}");
            JSONArray jPoints = BPointDiscoveryJob.getPoints(sRes, getDevEUI());
            BControlPoint[] points = getChildren(BControlPoint.class);

            for (int i = 0; i < jPoints.length(); i++) {
                JSONObject jPoint = jPoints.getJSONObject(i);
                BPointLeaf leaf = BPointLeaf.make(jPoint);
                // Matches by data id among this folder's direct control-point children; gateway
                // entries with no local point are skipped, and local points with no entry are left
                // as they are.
                BControlPoint point = Util.findPoint(points, leaf.getDataId());
                if (point != null) {
                    BValue value = point.get("Milesight");
                    // A "Milesight" slot of another type is removed and recreated below, so the
                    // BPointParams casts that follow always hold.
                    if (value != null && !(value instanceof BPointParams)) {
                        point.remove("Milesight");
                        value = null;
                    }
                    if (value == null) {
                        value = BPointParams.newInstance(point);
                        point.add("Milesight", value);
                    }
                    ((BPointParams) value).fromJson(leaf.getJson());
                    ((BPointParams) value).updatePointFacets();
                    // The per-point sync text is set only for uploads invoked with a user context.
                    if (cx != null && cx.getUser() != null) {
                        ((BPointParams) value).setSync("Uploaded from gateway Success");
                    }
                }
            }
            // Progress is reported as 100 in both branches so listeners always see the end.
            // Exceptions are caught here and reach the user only as a notify message, and only
            // with a user context.
            fireProgressGateway(BDouble.make(100));
            if (cx != null && cx.getUser() != null) {
                fireNotify(BString.make(BMilesightNetwork.lex.get("uploadSuccess")));
            }
        } catch (Exception e) {
            fireProgressGateway(BDouble.make(100));
            if (cx != null && cx.getUser() != null) {
                fireNotify(BString.make(BMilesightNetwork.lex.get("uploadFailed") + e.getMessage()));
            }
        }
    }

    // Compares this device's Dev EUI exactly, case included, with each entry's "devEUI" string and
    // returns the first match, or null when none matches.
    public JSONObject findJSON(JSONArray jDevices) {
        for (int i = 0; i < jDevices.length(); i++) {
            JSONObject jDev = jDevices.getJSONObject(i);
            if (getDevEUI().equals(jDev.optString("devEUI"))) {
                return jDev;
            }
        }
        return null;
    }

    public void addInGateway(BWrapHttpCommConfig http, int applicationID) throws Exception {
        BSubDeviceContainer parent = (BSubDeviceContainer) getParent();
        try {
            setSync("Adding...");
            String appKey = getApplicationKey();
            // nwkSKey and appSKey both receive the application key value, not the session-key
            // properties.
            JSONObject jReq = new JSONObject()
                    .put("devEUI", getDevEUI())
                    .put("name", SlotPath.unescape(getName()))
                    .put("appKey", appKey)
                    .put("description", getDescription())
                    .put("payloadCodecID", getPayloadCodecId())
                    .put("timeout", getTimeout())
                    .put("nwkSKey", appKey)
                    .put("appSKey", appKey)
                    .put("applicationID", applicationID);
            // A reply with a non-empty "error" sets alarm without throwing; a failed request or an
            // unparsable reply sets alarm and rethrows to the caller.
            String sRes = http.sendRequest("POST", "/api/urdevices", null, jReq.toString());
            JSONObject jRes = new JSONObject(sRes);
            String err = jRes.optString("error");
            if (!err.isEmpty()) {
                message("Failed to add: " + err, parent);
                setStatus(BStatus.alarm);
            } else {
                message("Added successfully.", parent);
                setStatus(BStatus.ok);
            }
        } catch (Exception e) {
            setStatus(BStatus.alarm);
            throw e;
        }
    }

    // Compares local values with the gateway's record and edits jDev in place. Fields not touched
    // here keep the gateway's values when jDev is sent back as the PUT body.
    public void updateInGateway(BWrapHttpCommConfig http, JSONObject jDev, int applicationID) throws Exception {
        BSubDeviceContainer parent = (BSubDeviceContainer) getParent();
        boolean downloadRequired = false;
        // The results of the checkChanged calls are ORed together, so any single difference forces
        // the update.
        downloadRequired |= Util.checkChanged(jDev, "name", SlotPath.unescape(getName()));
        downloadRequired |= Util.checkChanged(jDev, "appKey", getApplicationKey());
        downloadRequired |= Util.checkChanged(jDev, "description", getDescription());
        // optInt returns 0 for a missing field, so a local timeout of 0 against a record with no
        // timeout counts as unchanged.
        if (getTimeout() != jDev.optInt("timeout")) {
            jDev.put("timeout", getTimeout());
            downloadRequired = true;
        }
        if (applicationID != jDev.optInt("applicationID")) {
            jDev.put("applicationID", applicationID);
            downloadRequired = true;
        }
        // A mismatch in either the codec name or the codec id rewrites both fields together.
        if (!getPayloadCodec().getNameSelect().equals(jDev.optString("payloadName"))
                || getPayloadCodecId() != jDev.optInt("payloadCodecID")) {
            jDev.put("payloadName", getPayloadCodec().getNameSelect());
            jDev.put("payloadCodecID", getPayloadCodecId());
            downloadRequired = true;
        }

        // With no differences, no request is sent and status and sync keep their previous values.
        if (!downloadRequired)
            return;
        String sRes = http.sendRequest("PUT", "/api/urdevices/" + getDevEUI(), null, jDev.toString());
        JSONObject jRes = new JSONObject(sRes);
        String err = jRes.optString("error");
        if (!err.isEmpty()) {
            message("Failed to update: " + err, parent);
            setStatus(BStatus.alarm);
        } else {
            message("Updated successfully.", parent);
            setStatus(BStatus.ok);
        }
    }

    public void scheduleUpload() {
        // Cancelling the pending ticket collapses repeated calls: only one upload runs, one second
        // after the last call.
        if (tickUpload != null) {
            tickUpload.cancel();
            tickUpload = null;
        }
        tickUpload = Clock.schedule(this, BRelTime.SECOND, uploadPointParameters, null);
    }

    // Records the text in sync and also raises it on the parent container's notify topic.
    private void message(String msg, BSubDeviceContainer parent) {
        setSync(msg);
        parent.fireNotify(BString.make(msg));
    }

    private static final BIcon icon = BIcon.std("sedonaSmall.png");

    // Pending one-second upload scheduled by scheduleUpload, or null when none is pending.
    private Clock.Ticket tickUpload;
}
