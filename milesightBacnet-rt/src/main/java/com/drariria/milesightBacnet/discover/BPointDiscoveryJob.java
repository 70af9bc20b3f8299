/*
 * Discovers the BACnet points of one sub-device on a gateway. It reuses the gateway's API login,
 * then sends a single POST asking for up to 9999 entries. It selects the entry whose dev_eui
 * matches and adds one BPointLeaf per object as a child of the job. Progress moves 5, 15, 95 and
 * then 100.
 */
package com.drariria.milesightBacnet.discover;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BAPIConfig;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BPointDiscoveryJob
        extends BSimpleJob
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    /**
     * @return the Type for this class.
     */
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BPointDiscoveryJob.class);
    /**
     * Both fields are set only by the two-argument constructor, and run reads them, so a job built
     * with no arguments has nothing to query.
     */
    BMilesightGatewayDevice device;
    String devEUI;

    public BPointDiscoveryJob()
    {

    }
    public BPointDiscoveryJob(BMilesightGatewayDevice device, String devEUI)
    {
        this.device = device;
        this.devEUI = devEUI;
    }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public void run(Context context) throws Exception
    {
        this.log().message("Querying points...");
        BAPIConfig bapiConfig = device.getApiConfig();
        this.progress(5);

        this.log().message("Checking login...");
        // Login must succeed before getHttpConfig is used for the request below.
        bapiConfig.checkLogin(context);
        this.progress(15);
        this.log().message("Logged in.");

        BWrapHttpCommConfig http = bapiConfig.getHttpConfig();
        // Empty search, ascending order and a limit of 9999 ask for the whole list in one page; no
        // further pages are requested.
        String sRes = http.sendRequest("POST", "/api/bacnet/get", null, "{\"search\": \"\", \"order\": \"asc\", \"offset\": 0, \"limit\": 9999}");
        this.progress(95);
        JSONArray jPoints    = getPoints(sRes, devEUI);
        for(int i=0; i<jPoints.length(); i++){
            JSONObject jPoint  = jPoints.getJSONObject(i);
            this.log().message("Found: " + jPoint.optString("name"));
            // Each point is turned into a leaf with its BACnet id, facets and point type, and the
            // trailing "?" gives each leaf a unique child name.
            BPointLeaf leaf = BPointLeaf.make(jPoint);
            this.add("leaf?", leaf);
        }
        this.progress(100);
    }
    /**
     * Expects a top-level "data" array. The first entry whose dev_eui matches case-insensitively
     * wins, and no match throws. Its "objects" array is returned, or an empty one when that key is
     * absent.
     */
    public static JSONArray getPoints(String sRes, String devEUI) throws Exception{

        JSONObject jObj = new JSONObject(sRes);
        JSONArray jSubDevs = jObj.optJSONArray("data");
        JSONObject jSubDev = null;
        for(int i=0; i<jSubDevs.length(); i++){
            JSONObject j1 = jSubDevs.getJSONObject(i);
            if(devEUI.equalsIgnoreCase(j1.optString("dev_eui"))){
                jSubDev = j1;
                break;
            }
        }
        if(jSubDev == null)
            throw new Exception("Sub Device is not found: " + devEUI);
        return jSubDev.optJSONArray("objects", new JSONArray());
    }
}
