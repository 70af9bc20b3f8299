/*
 * Manager command that lets the user choose which of one device's payload objects the gateway
 * exports over BACnet, then sends additions and removals to the gateway. Every request is a JSON
 * envelope passed through device.send, with the reply parsed as JSON. doInvoke builds an enum
 * range of all objects and one of those already exported, edits the selection in a dialog, and
 * diffs old and new with compareRange. A BMilesightPointManager owner is refreshed afterwards.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.util.Util;

import java.util.HashMap;
import java.util.Map;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrController;

public class EditRemotePointCommand extends MgrController.MgrCommand {
    /**
     * The command text comes from the network lexicon under pointSel; device relays every request
     * and devEUI picks the entry in its replies.
     */
    public EditRemotePointCommand(BWidget owner, BMilesightGatewayDevice device, String devEUI)
    {
        super(owner, BMilesightNetwork.lex, "pointSel");
        this.setFlags(15);
        this.device = device;
        this.devEUI = devEUI;
    }

    @Override
    public CommandArtifact doInvoke() throws Exception {
        JSONObject jReq = new JSONObject()
                .put("uri", "/api/bacnet/getAll")
                .put("method", "POST")
                .put("body", "{\"search\": \"\", \"order\": \"asc\", \"offset\": 0, \"limit\": 9999}");
        String sRes = device.send(BString.make(jReq.toString())).toString();
        JSONObject jRes = new JSONObject(sRes);
        // A reply without a data array, or without an entry for this DevEUI, ends the command with
        // a warning and no change.
        JSONArray jData = jRes.optJSONArray("data");
        if (jData == null) {
            BDialog.warning(getOwner(), "Warning", "Invalid response.");
            return null;
        }

        jDevice = Util.findJsonInJArray(jData, "dev_eui", devEUI);
        if (jDevice == null) {
            BDialog.warning(getOwner(), "Warning", "Device is not found in gateway.");
            return null;
        }

        // Each objects entry gives an ordinal from payload_codec_object_id and a tag from its
        // slot-escaped name; pointMap keys entries by that ordinal, so a duplicate id keeps the
        // later entry.
        JSONArray jPayloadIds = jDevice.optJSONArray("ids");
        JSONArray jAll = jDevice.optJSONArray("objects");
        int[] allOrdinals = new int[jAll.length()];
        String[] allTags = new String[jAll.length()];
        Array<Integer> selectedOrdinals = new Array<>(Integer.class);
        Array<String> selectedTags = new Array<>(String.class);

        Map<Integer, JSONObject> pointMap = new HashMap<>();

        for (int i = 0; i < jAll.length(); i++) {
            JSONObject jPoint = jAll.optJSONObject(i);
            allOrdinals[i] = jPoint.optInt("payload_codec_object_id");
            allTags[i] = SlotPath.escape(jPoint.optString("name"));
            pointMap.put(allOrdinals[i], jPoint);
        }

        // The id follows the first dash, e.g. x-12 selects the object with payload_codec_object_id
        // 12; with no dash the whole string is parsed, a non-numeric tail throws
        // NumberFormatException, and ids without a matching object are skipped.
        for (int i = 0; i < jPayloadIds.length(); i++) {
            String sId = jPayloadIds.optString(i);
            int dashIndex = sId.indexOf('-');

            String numberStr = sId.substring(dashIndex + 1);
            int payloadId = Integer.parseInt(numberStr);

            JSONObject jObj = pointMap.get(payloadId);
            if (jObj != null) {
                selectedOrdinals.add(payloadId);
                selectedTags.add(SlotPath.escape(jObj.optString("name")));
            }
        }

        BEnumRange rangeAll = BEnumRange.make(allOrdinals, allTags);
        BEnumRange rangeSelected = Util.buildBacnetEnum(selectedOrdinals.trim(), selectedTags.trim());

        BComponent component = new BComponent();
        component.add("Points", rangeSelected);
        BFacets facets = BFacets.makeEnum(rangeAll);
        // The enum facet offers every object as a choice and the fieldEditor facet makes the
        // dialog edit Points with the RangeSelectFE editor.
        facets = BFacets.make(facets, BFacets.make("fieldEditor", "milesightBacnet:RangeSelectFE"));
        component.setFacets(component.getProperty("Points"), facets);

        // Cancelling returns null and an unchanged selection returns early, so neither sends a
        // request.
        component = (BComponent) BWbFieldEditor.dialog(getOwner(), "Points Enable BACnet Exporting", component);
        if (component == null) {
            return null;
        }

        BEnumRange rangeSelectedNew = (BEnumRange) component.get("Points");
        if (rangeSelectedNew.equals(rangeSelected)) {
            return null;
        }

        // Additions are sent before removals, so an add error thrown here stops the command before
        // anything is removed.
        int[] addedItems = compareRange(rangeSelected, rangeSelectedNew);
        if (addedItems.length > 0) {
            JSONObject jDeviceUpdate = new JSONObject();
            JSONObject jBody = new JSONObject()
                    .put("base", "object")
                    .put("data", new JSONArray().put(jDeviceUpdate));
            JSONArray jNewPoints = new JSONArray();
            jDeviceUpdate
                    .put("id", jDevice.optString("id"))
                    .put("dev_eui", jDevice.optString("dev_eui"))
                    .put("name", jDevice.optString("name"))
                    .put("type", jDevice.optString("type"))
                    .put("ids", jDevice.optJSONArray("ids"))
                    .put("objects", jNewPoints);

            for (int addedItem : addedItems) {
                JSONObject jNewPoint = pointMap.get(addedItem);
                // Added objects are taken from pointMap and changed in place; the full object list
                // is passed for reference conversion.
                Util.convertReferenceFromNameToPayload(jNewPoint, jAll);
                jNewPoint.put("0", true);
                jNewPoints.put(jNewPoint);
            }

            jReq = new JSONObject()
                    .put("uri", "/api/bacnet/add")
                    .put("method", "POST")
                    .put("body", jBody.toString());
            sRes = device.send(BString.make(jReq.toString())).toString();
            jRes = new JSONObject(sRes);
            String err = jRes.optString("error", null);
            // A non-empty error string aborts with an exception; a missing error key counts as
            // success.
            if (err != null && !err.isEmpty()) {
                throw new Exception("Failed to add point(s): " + err);
            }
        }

        // Swapping the arguments gives the removed ordinals, e.g. old 1,3 and new 1,2 yield added
        // 2 and removed 3.
        int[] removedPayloadIds = compareRange(rangeSelectedNew, rangeSelected);
        if (removedPayloadIds.length > 0) {
            // The list is fetched again so gateway object ids are read after any additions above.
            jReq = new JSONObject()
                    .put("uri", "/api/bacnet/get")
                    .put("method", "POST")
                    .put("body", "{\"search\": \"\", \"order\": \"asc\", \"offset\": 0, \"limit\": 9999}");
            sRes = device.send(BString.make(jReq.toString())).toString();
            JSONObject jResGet = new JSONObject(sRes);
            JSONObject jDev = Util.findJsonInJArray(jResGet.getJSONArray("data"), "dev_eui", devEUI);
            String[] removedIds = payloadArrayToIdArray(jDev.optJSONArray("objects"), removedPayloadIds);

            JSONArray jBody = new JSONArray().put(new JSONObject()
                    .put("base", "objects")
                    .put("ids", new JSONArray(removedIds)));

            // Deletion uses an envelope with core and func instead of uri and method; any status
            // other than 0, including a missing one, throws.
            jReq = new JSONObject()
                    .put("core", "yruo_bacnet")
                    .put("func", "del")
                    .put("body", jBody.toString());
            sRes = device.send(BString.make(jReq.toString())).toString();
            jRes = new JSONObject(sRes);
            if (jRes.optInt("status", -1) != 0) {
                throw new Exception("Failed to remove points: Invalid response, " + sRes);
            }
        }

        BDialog.info(getOwner(), "Added " + addedItems.length + ", removed " + removedPayloadIds.length);

        // Refresh view
        if (addedItems.length > 0 || removedPayloadIds.length > 0) {
            // The casts require the owner to be a BMilesightPointManager with an
            // MsPointController.
            BMilesightPointManager manager = (BMilesightPointManager) getOwner();
            MsPointController controller = (MsPointController) manager.getController();
            controller.doDiscover(null);
        }

        return null;
    }

    /**
     * Returns the ordinals of range that rangeBase lacks as dynamic ordinals, in range's order;
     * e.g. base 1,3 and range 1,2,3 give 2.
     */
    private static int[] compareRange(BEnumRange rangeBase, BEnumRange range) {
        Array<Integer> newItems = new Array<>(Integer.class);
        for (int ordinal : range.getOrdinals()) {
            if (!rangeBase.isDynamicOrdinal(ordinal)) {
                newItems.add(ordinal);
            }
        }

        Integer[] boxed = newItems.trim();
        int[] result = new int[boxed.length];

        for (int i = 0; i < boxed.length; i++) {
            result[i] = boxed[i];
        }

        return result;
    }

    /**
     * Each payload id is looked up as a string in payload_codec_object_id; an id with no match
     * leaves a null slot in the result.
     */
    private static String[] payloadArrayToIdArray(JSONArray jArr, int[] payloadIds) {
        String[] ids = new String[payloadIds.length];
        for (int i = 0; i < payloadIds.length; i++) {
            JSONObject jPoint = Util.findJsonInJArray(jArr, "payload_codec_object_id", String.valueOf(payloadIds[i]));
            if (jPoint != null) {
                ids[i] = jPoint.optString("id");
            }
        }
        return ids;
    }

    private final BMilesightGatewayDevice device;
    private final String devEUI;
    /**
     * Set on each invocation and read again when building the add request.
     */
    private JSONObject jDevice;
}
