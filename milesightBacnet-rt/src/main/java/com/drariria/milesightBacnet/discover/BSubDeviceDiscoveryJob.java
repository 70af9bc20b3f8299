/*
 * Discovers a gateway's sub-devices by paging through /api/urdevices with the login JWT, 20
 * devices at a time. Each device in a page becomes a BSubDeviceLeaf child of the job. The total
 * reported by the server both ends the loop and scales progress from 20 to 100.
 */
package com.drariria.milesightBacnet.discover;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BAPIConfig;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BSubDeviceDiscoveryJob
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

    public static final Type TYPE = Sys.loadType(BSubDeviceDiscoveryJob.class);
    private BMilesightGatewayDevice device;

    public BSubDeviceDiscoveryJob()
    {

    }
    public BSubDeviceDiscoveryJob(BMilesightGatewayDevice device)
    {
        this.device = device;
    }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    @Override
    public void run(Context context) throws Exception
    {
        this.log().message("Querying sub-devices...");
        BAPIConfig bapiConfig = device.getApiConfig();
        this.progress(5);
        this.log().message("Checking login...");
        bapiConfig.checkLogin(context);
        this.progress(15);
        this.log().message("Logged in.");
        BWrapHttpCommConfig httpConfig = bapiConfig.getHttpConfig();
        String jwt = bapiConfig.getJwt();
        // The limit is sent as a string and the offset as an integer. Only the offset is replaced
        // on each page.
        BFacets params = BFacets.make("limit", BString.make("20"), "offset", BInteger.make(0));
        this.progress(20);
        // page through the device list until the reported total is reached
        for(int offset=0, total = 9999; offset<total; ){
            params = BFacets.make(params, "offset", BInteger.make(offset));
            String uri = Util.buildUri("/api/urdevices", params);
            String sRes = httpConfig.sendRequest("GET", uri, null, null, jwt);

            JSONObject jObj = new JSONObject(sRes);
            // Re-read on every page, so a total that changes between pages moves the end point.
            total = jObj.optInt("devTotalCount", 0);
            JSONArray jarrObj = jObj.optJSONArray("deviceResult");
            // Stops on an empty page or a zero total, which ends the loop even when the server
            // sends fewer devices than it reports.
            if(jarrObj.length() <= 0 || total == 0)
                break;
            for(int i=0; i<jarrObj.length(); i++){
                JSONObject jDev = jarrObj.getJSONObject(i);
                BSubDeviceLeaf leaf = new BSubDeviceLeaf();
                leaf.setDeviceName(jDev.optString("name"));
                leaf.setDevEUI(jDev.optString("devEUI"));
                leaf.setPayloadName(jDev.optString("payloadName"));
                leaf.setPayloadCodecId(jDev.optInt("payloadCodecID"));
                leaf.setAppName(jDev.optString("appName"));
                leaf.setTimeout(jDev.optInt("timeout"));
                this.add("leaf?", leaf);
                // The number shown is 1-based across all pages; for example, the third device on
                // the second page is 23.
                this.log().message("Found [" + (offset+i+1) + "]:" + jDev.optString("name"));
            }
            offset += jarrObj.length();
            // Integer percent: with a total of 45, pages of 20, 20 and 5 give progress 44, 88 and
            // 100.
            this.progress(offset*100/total);
        }
        this.progress(100);
    }
}
