/*
 * Keeps a gateway's BACnet server, region (channel plan), WAN IP and identity settings as
 * component properties, and keeps them in step with the gateway over HTTP. Upload reads status,
 * channel plan, BACnet server settings and WAN data into the properties. Download writes local
 * values back and then runs upload again to refresh them. A user edit schedules a download one
 * second later, and the ASYNC upload and download actions are queued on the parent network's
 * worker. The shared isWorking flag stops the two from overlapping, and the hidden initialized
 * flag makes the first upload seed the IP and start a download that also updates the device's
 * BACnet address, URL and device object id.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.URLParser;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.driver.BDeviceExt;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sync.BProxyComponentSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.units.BUnit;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

@NiagaraType
@NiagaraProperties({
  // Read-only and hidden. It is set by the first successful upload or download.
  @NiagaraProperty(
    name = "initialized", 
    type = "boolean", 
    defaultValue = "false", 
    flags = Flags.READONLY | Flags.HIDDEN ),
  @NiagaraProperty(
    name = "bacnetDeviceName", 
    type = "String", 
    defaultValue = "\"\""), 
  @NiagaraProperty(
    name = "bacnetDeviceId", 
    type = "int", 
    defaultValue = "3000", 
    facets = @Facet("BFacets.makeInt(0,4194303)")),
  @NiagaraProperty(
    name = "bacnetPort", 
    type = "int", 
    defaultValue = "47808", 
    facets = @Facet("BFacets.makeInt(1,65535)")),
  @NiagaraProperty(
    name = "region", 
    type = "BDynamicEnum", 
    defaultValue = "BDynamicEnum.DEFAULT"),
  @NiagaraProperty(
    name = "IP", 
    type = "String", 
    defaultValue = "\"\""),
  @NiagaraProperty(
    name = "BBMD", 
    type = "boolean", 
    defaultValue = "false", 
    facets = @Facet("BFacets.makeBoolean(\"Enabled\",\"Disabled\")" )),
  @NiagaraProperty(
    name = "bbmdIp", 
    type = "String", 
    defaultValue = "\"\""),
  @NiagaraProperty(
    name = "bbmdPort", 
    type = "int", 
    defaultValue = "47808", 
    facets = @Facet("BFacets.makeInt(1, 65535)")),
  @NiagaraProperty(
    name = "timeToLive", 
    type = "int", 
    defaultValue = "60000", 
    facets = @Facet( "BFacets.makeInt(BUnit.getUnit(\"second\"),0,65535)" )),
  @NiagaraProperty(
    name = "automaticallyAddObjects", 
    type = "boolean", 
    defaultValue = "true"),
  @NiagaraProperty(
    name = "serialNumber", 
    type = "String", 
    defaultValue = "\"\"", 
    flags = Flags.READONLY),
  @NiagaraProperty(
    name = "firmwareVersion", 
    type = "String", 
    defaultValue = "\"\"", 
    flags = Flags.READONLY),
  @NiagaraProperty(
    name = "hardwareVersion", 
    type = "String", 
    defaultValue = "\"\"", 
    flags = Flags.READONLY),
  @NiagaraProperty(
    name = "sync", 
    type = "String", 
    defaultValue = "\"\"", 
    flags = Flags.READONLY, 
    facets = 
    { 
    	@Facet(name="BFacets.FIELD_WIDTH", value="100")
    }
  )
})
@NiagaraActions( {
  // post routes these ASYNC actions to the network worker.
  @NiagaraAction(
    name = "upload", 
    flags = Flags.ASYNC ), 
  @NiagaraAction(
    name = "download", 
    flags = Flags.ASYNC ), 
  @NiagaraAction(
    name = "syncDeviceParameters", 
    flags = Flags.HIDDEN )
})
public class BGatewayParameters
  extends BDeviceExt
  implements IPropertyValidator
{
		/*- Gateway Parameters _______________________________________________________________ -*/
		
		public final static Property initialized = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);
		
		// While false, each upload seeds IP from the gateway and starts a download. Only a
		// download that succeeds sets it to true.
		public boolean getInitialized() { return getBoolean(initialized); }
		
		public void setInitialized(boolean parm) { setBoolean(initialized, parm, null); }
		
		
		public final static Property bacnetDeviceName = newProperty(0, "", null);
		
		public String getBacnetDeviceName() { return getString(bacnetDeviceName); }
		
		public void setBacnetDeviceName(String parm) { setString(bacnetDeviceName, parm, null); }
		
		
		// The range 0 to 4194303 is enforced by the facet. Upload fills it from the gateway's
		// device_id, and the same value becomes the instance number of the local device object.
		public final static Property bacnetDeviceId = newProperty(0, 3000, BFacets.makeInt(0,4194303));
		
		public int getBacnetDeviceId() { return getInt(bacnetDeviceId); }
		
		public void setBacnetDeviceId(int parm) { setInt(bacnetDeviceId, parm, null); }
		
		
		public final static Property bacnetPort = newProperty(0, 47808, BFacets.makeInt(1,65535));
		
		public int getBacnetPort() { return getInt(bacnetPort); }
		
		public void setBacnetPort(int parm) { setInt(bacnetPort, parm, null); }
		
		
		// The ordinal is the gateway's channel plan code. updateChannelPlan replaces both the
		// value and the enum range.
		public final static Property region = newProperty(0, BDynamicEnum.DEFAULT, null);
		
		public BDynamicEnum getRegion() { return (BDynamicEnum)get(region); }
		
		public void setRegion(BDynamicEnum parm) { set(region, parm, null); }
		
		
		// Validated as IPv4 on user edits. A successful download writes it to the gateway's WAN
		// entry.
		public final static Property IP = newProperty(0, "", null);
		
		public String getIP() { return getString(IP); }
		
		public void setIP(String parm) { setString(IP, parm, null); }
		
		
		public final static Property BBMD = newProperty(0, false, BFacets.makeBoolean("Enabled", "Disabled"));
		
		public boolean getBBMD() { return getBoolean(BBMD); }
		
		public void setBBMD(boolean parm) { setBoolean(BBMD, parm, null); }
		
		
		public final static Property bbmdIp = newProperty(0, "", null);
		
		public String getBbmdIp() { return getString(bbmdIp); }
		
		public void setBbmdIp(String parm) { setString(bbmdIp, parm, null); }
		
		public final static Property bbmdPort = newProperty(0, 47808, BFacets.makeInt( 1, 65535));
		
		public int getBbmdPort() { return getInt(bbmdPort); }
		
		public void setBbmdPort(int parm) { setInt(bbmdPort, parm, null); }
		
		// Sent to and read from the gateway as bbmd_register_interval.
		public final static Property timeToLive = newProperty(0, 60000, BFacets.makeInt(BUnit.getUnit("second"),0,65535));
		
		public int getTimeToLive() { return getInt(timeToLive); }
		
		public void setTimeToLive(int parm) { setInt(timeToLive, parm, null); }
		
		public final static Property automaticallyAddObjects = newProperty(0, true, null);
		
		public boolean getAutomaticallyAddObjects() { return getBoolean(automaticallyAddObjects); }
		
		public void setAutomaticallyAddObjects(boolean parm) { setBoolean(automaticallyAddObjects, parm, null); }
		
		public final static Property serialNumber = newProperty(Flags.READONLY, "", null);
		
		public String getSerialNumber() { return getString(serialNumber); }
		
		public void setSerialNumber(String parm) { setString(serialNumber, parm, null); }
		
		
		public final static Property firmwareVersion = newProperty(Flags.READONLY, "", null);
		
		public String getFirmwareVersion() { return getString(firmwareVersion); }
		
		public void setFirmwareVersion(String parm) { setString(firmwareVersion, parm, null); }
		
		
		public final static Property hardwareVersion = newProperty(Flags.READONLY, "", null);
		
		public String getHardwareVersion() { return getString(hardwareVersion); }
		
		public void setHardwareVersion(String parm) { setString(hardwareVersion, parm, null); }
		
		
		// Progress and result text for the last upload or download. Failures appear here rather
		// than being thrown to the caller.
		public final static Property sync = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth",100));
		
		public String getSync() { return getString(sync); }
		
		public void setSync(String parm) { setString(sync, parm, null); }
		
		/*- Actions __________________________________________________________________________ -*/
		
		public final static Action upload = newAction(Flags.ASYNC, null);
		
		public void upload() { invoke(upload, null, null); }
		
		
		public final static Action download = newAction(Flags.ASYNC, null);
		
		public void download() { invoke(download, null, null); }
		
		public final static Action syncDeviceParameters = newAction(Flags.HIDDEN, null);
		
		// Has no ASYNC flag, so post runs it through the inherited path instead of the network
		// worker.
		public void syncDeviceParameters() { invoke(syncDeviceParameters, null, null); }
		/*+ ------------------------------------------------------------ +*/
		
		/*- Type _____________________________________________________________________________ -*/
		
		public Type getType() { return TYPE; }

		// Values set through the Property fields above use the same flags, defaults and facets as
		// the annotations.
		public static final Type TYPE = Sys.loadType(BGatewayParameters.class);
		
		/*+ ------------------------------------------------------------ +*/
		
		public IFuture post( Action action, BValue value, Context cx )
		{
		    // async actions run on the network's worker
		    if( ( getFlags( action ) & Flags.ASYNC ) != 0 )
		    {
		    	// Actions flagged ASYNC (upload and download) are queued on the parent network's
		    	// worker. Without a BMilesightNetwork ancestor they fall back to the normal post
		    	// path.
		    	BMilesightNetwork network = (BMilesightNetwork)DrUtil.getParent(this, BMilesightNetwork.TYPE);
		    	if(network != null)
		    		return network.postAsync1( new Invocation( this, action, value, cx ) );
		    }
		    // Non-ASYNC actions, and ASYNC actions with no BMilesightNetwork ancestor, run through
		    // the inherited post.
		    return super.post(action, value, cx);
		}
		
		// Returns this component as validator only while it is running and only for contexts that
		// carry a user. The code's own sets pass a null context, so values read from the gateway
		// during upload are never checked by valid0.
		public IPropertyValidator getPropertyValidator( Property[] parms, Context cx ) {
			if( this.isRunning() && cx != null && cx.getUser() != null )
				return this;
			else
				return null;
		}
		
		// Single-property form, with the same running and user rule as the array form.
		public IPropertyValidator getPropertyValidator( Property parms, Context cx ) {
			if( this.isRunning() && cx != null && cx.getUser() != null )
				return this;
			else
				return null;
		}
		
		public void changed(Property property, Context cx) {
			// Only user edits on a running component count. The code's own writes, including
			// setSync below, pass a null context and so never schedule another download.
			if( this.isRunning() && cx != null && cx.getUser() != null ) {
				if( property == IP && cx != null && cx.getUser() != null ) {
					// Records an IP edit so the next successful download also moves the device's
					// BACnet address and URL to the new IP.
					this.manualModIP = true;
				}
				// Cancelling the pending ticket before scheduling a new one merges edits. For
				// example, three edits within a second lead to one download, one second after the
				// last edit.
				if( this.downloadTick != null ) this.downloadTick.cancel();
				
				this.downloadTick = Clock.schedule( this, BRelTime.SECOND, this.download, null );
				setSync("Pending Download.");
			}
		}
		
		// Each subscription starts an upload so the properties show the gateway's current values.
		// post queues the action on the network worker.
		public void subscribed() {
			this.setSync("Uploading gateway status");
			this.upload();
		}
		
		public void doUpload( Context cx ) throws Exception {
			// Returns at once if an upload or download is already running. The skipped call leaves
			// sync unchanged.
			if( this.isWorking ) return;
			
			try {
				this.isWorking = true;
				BMilesightGatewayDevice device = (BMilesightGatewayDevice)this.getDevice();
				BAPIConfig api = device.getApiConfig();
				BWrapHttpCommConfig httpCommConfig = api.getHttpConfig();
				
				// Login is checked before any request is sent.
				api.checkLogin(cx);
				
				this.setSync( "Uploading gateway status." );
				String sRes = httpCommConfig.postCgi("yruo_status", "get", "[{\"base\":\"summary\"}]");
				JSONObject jRes = new JSONObject(sRes);
				
				// Status 0 marks success. On any other status the identity fields keep their old
				// values and the upload goes on.
				if(jRes.optInt("status", -1) == 0) {
					JSONObject jData = jRes.getJSONArray("result").getJSONObject(0);
					JSONObject jVal = jData.getJSONArray("get").getJSONObject(0).getJSONObject("value");
					this.setSerialNumber(jVal.optString("sn"));
					this.setFirmwareVersion(jVal.optString("firmware_ver"));
					this.setHardwareVersion(jVal.optString("hardware_ver"));
				}
				
				this.setSync("Uploading Channel Plan (Region).");
				sRes = httpCommConfig.postCgi("yruo_loragw", "get", "[{\"base\":\"ns_general\"}]");
				jRes = new JSONObject(sRes);
				
				if(jRes.optInt("status", -1) == 0) {
					JSONObject jData = jRes.getJSONArray("result").getJSONObject(0);
					int channelPlan = jData.getJSONArray("get").getJSONObject(0).getJSONObject("value").getInt("channel_plan");
					this.updateChannelPlan(channelPlan);
				}
				
				this.setSync("Uploading BACnet Parameters.");
				sRes = httpCommConfig.sendRequest("GET", "/api/bacnet/server", null, null);
				jRes = new JSONObject(sRes);
				JSONObject jData = jRes.optJSONObject("data");
				// Overwrites every BACnet property with the gateway's values, so local edits not
				// yet downloaded are replaced.
				updateBacnetParameters(jData);
				
				int udpPort = jData.optInt("udp_port", -1);
				// Falls back to -1 when the key is absent, and the deviceId > 0 test below treats
				// that as no id.
				int deviceId = jData.optInt("device_id", -1);
				
				this.setSync("Uploading WAN parameters.");
				
				String staticIp = null;
				
				sRes = httpCommConfig.postCgi("yruo_wan", "get", "[{\"base\":\"yruo_wan\"}]");
				jRes = new JSONObject(sRes);
				
				// Unlike the status and region reads, a failed WAN read ends the upload.
				if(jRes.optInt("status", -1) != 0) {
					throw new Exception("Upload WAN parameters failed: "+jRes.opt("result").toString());
				}
				else {
					JSONObject jWan = jRes.optJSONArray("result").optJSONObject(0).optJSONArray("get").optJSONObject(0).optJSONObject("value");
					JSONObject jStatic = jWan.optJSONObject("static");
					if(jStatic != null) {
						// staticIp stays null when the WAN value has no static block or that block
						// has no ip_address.
						staticIp = jStatic.optString("ip_address", null);
					}
				}
				
				// Runs until the first download succeeds. It seeds local settings from the gateway
				// and then pushes them back through download, which syncs the device's address and
				// URL and then sets the initialized flag.
				if(!this.getInitialized()) {
					
					// prefer the gateway's static IP, then the BACnet address, then the URL host
					String ipAddress = staticIp;
					// If the static IP is missing or not IPv4, the device's BACnet IP is tried
					// next. If that also fails, the URL's server host is resolved and its address
					// is used.
					if(!Util.isValidIPv4(ipAddress)) ipAddress = device.getBacnetIp();
					if(!Util.isValidIPv4(ipAddress)) {
						URLParser url = new URLParser(device.getURL());
						ipAddress = String.valueOf(url.getServer().getInetAddress().getHostAddress());
					}
					// If no candidate is a valid IPv4 address, IP keeps its current value.
					if(Util.isValidIPv4(ipAddress)) this.setIP(ipAddress);
					
					this.setAutomaticallyAddObjects(true);
					// This is an action call, which post queues on the network worker rather than
					// running here. If the download starts while isWorking is still set, it
					// returns without doing anything.
					this.download();
				}
				
				// Type 8 in BBacnetObjectIdentifier.make is the BACnet device object type. The
				// local device object takes the gateway's instance only when it differs and is
				// positive, so the -1 fallback leaves it unchanged.
				if(device.getConfig().getDeviceObject().getObjectId().getInstanceNumber() != deviceId) {
					if(deviceId > 0) device.getConfig().getDeviceObject().setObjectId(BBacnetObjectIdentifier.make(8, deviceId));
				}
				
				this.setSync(BMilesightNetwork.lex.get("uploadSuccess"));
			}
			catch(Exception e) {
				// Any exception ends the upload. Properties set by earlier steps are kept, and
				// sync shows the failure text followed by the message.
				this.setSync(BMilesightNetwork.lex.get("uploadFailed") + e.getMessage());
			}
			finally {
				// Clearing the flag here also lets later uploads and downloads run after a
				// failure.
				this.isWorking = false;
			}
			
		}
		
		public void doDownload( Context cx ) throws Exception {
			// Uses the same guard as doUpload, so a download and an upload never run at the same
			// time through these methods.
			if( this.isWorking ) return;
			
			try {
				// This check runs before isWorking is set, so a rejected download leaves the flag
				// clear and sends nothing to the gateway.
				if(this.getBBMD()) {
					if(!Util.isValidIPv4(this.getBbmdIp())) {
						this.setSync(BMilesightNetwork.lex.getText("downloadFailed") + " BBMD IP is not a valid IPv4.");
						return;
					}
				}
				
				this.isWorking = true;
				this.setSync("Downloading...");
				
				BMilesightGatewayDevice device = (BMilesightGatewayDevice)this.getDevice();
				BAPIConfig api = device.getApiConfig();
				BWrapHttpCommConfig httpCommConfig = api.getHttpConfig();
				
				api.checkLogin(cx);
				
				// The 60000 timeout applies only to this region read.
				BFacets timeout = BWrapHttpCommConfig.createTimeout(60000);
				String sRes = httpCommConfig.postCgi("yruo_loragw","get", "[{\"base\":\"ns_general\"}]", timeout);
				JSONObject jRes = new JSONObject(sRes);
				if(jRes.optInt("status", -1) != 0) throw new Exception("Failed to get region(channel plan): " + jRes.opt("result"));

				JSONObject jData = jRes.getJSONArray("result").getJSONObject(0);
				JSONObject jVal = jData.getJSONArray("get").getJSONObject(0).getJSONObject("value");
				int channelPlan = jVal.getInt("channel_plan");
				String channelMask = jVal.optString("channel_mask");
				
				// The region is written only when its ordinal differs from the gateway's plan, and
				// the gateway's current channel mask is sent back unchanged.
				if(this.getRegion().getOrdinal() != channelPlan) {
					this.downloadChannelPlan(this.getRegion().getOrdinal(), channelMask, httpCommConfig);
				}
				
				sRes = httpCommConfig.sendRequest("GET", "/api/bacnet/server", null, null);
				jRes = new JSONObject(sRes);
				jData = jRes.optJSONObject("data");
				
				this.compareBacnetParameters(jData, httpCommConfig);
				
				sRes = httpCommConfig.postCgi("yruo_wan", "get", "[{\"base\":\"yruo_wan\"}]");
				jRes = new JSONObject(sRes);
				
				if(jRes.optInt("status", -1) != 0) {
					throw new Exception("Failed to get WAN parameters.");
				}
				
				// Passes the first get entry, which holds both index and value, because updateIp
				// needs the index to address its write.
				jData = jRes.getJSONArray("result").getJSONObject(0).getJSONArray("get").getJSONObject(0);
				this.updateIp(jData, httpCommConfig);
				
				// The upload started below overwrites this text with its own progress and result.
				this.setSync("Download Successfully.");
				
				// The device's address and URL follow the IP only after a manual IP edit or on the
				// first download. The edit flag is cleared only once the sync has run.
				if(this.manualModIP || !this.getInitialized()) {
					this.doSyncDeviceParameters(cx);
					this.manualModIP = false;
				}
				// Set only after every gateway write has succeeded, so a failed first download
				// leaves the upload seeding path active.
				if(!this.getInitialized()) this.setInitialized(true);
				
				int deviceId = this.getBacnetDeviceId();
				if(device.getConfig().getDeviceObject().getObjectId().getInstanceNumber() != deviceId) {
					if(deviceId > 0) device.getConfig().getDeviceObject().setObjectId(BBacnetObjectIdentifier.make(8, deviceId));
				}
				
				// The flag must be cleared first because doUpload returns at once while it is set.
				// The upload runs within this call, reads back what the gateway now holds, and
				// catches its own errors.
				this.isWorking = false;
				this.doUpload(null);
			}
			catch(Exception e) {
				// Any failed step ends the download. Writes already sent to the gateway stay in
				// place, and sync shows the failure text followed by the message.
				this.setSync(BMilesightNetwork.lex.getText("downloadFailed") + e.getMessage());
			}
			finally {
				this.isWorking = false;
			}
		}
		
		
		
		// Runs directly from doDownload, or as the hidden action. It changes only the local device
		// component and sends nothing to the gateway.
		public void doSyncDeviceParameters(Context cx) {
			BMilesightGatewayDevice device = (BMilesightGatewayDevice)this.getDevice();
			
			String newIp = this.getIP();
			if(Util.isValidIPv4(newIp)) {
				BBacnetAddress address = device.getAddress();
				// The address type is set to ADDRSS_IP, and the MAC is built from IP together with
				// the BACnet port rather than the BBMD port.
				address.setAddressType(ADDRSS_IP);
				address.setMac(Util.bacnetAddressToBytes(newIp, this.getBacnetPort()), cx);
				
				// Only the host part of the URL is swapped for the new IP, and the URL is written
				// only when the result differs.
				String newUrl = URLParser.replaceIP(device.getURL(), newIp);
				if(!device.getURL().equals(newUrl)) {
					device.setURL(newUrl);
				}
			}
			
			// Brings the device object instance in line with bacnetDeviceId, skipping non-positive
			// ids.
			int deviceId = this.getBacnetDeviceId();
			if(device.getConfig().getDeviceObject().getObjectId().getInstanceNumber() != deviceId) {
				if(deviceId > 0) device.getConfig().getDeviceObject().setObjectId(BBacnetObjectIdentifier.make(8, deviceId));
			}
		}
		
		private void updateIp(JSONObject jData, BWrapHttpCommConfig httpCommConfig) throws Exception {
			JSONObject jVal = jData.optJSONObject("value");
			
			String gatewayIp = jVal.optString("ip_address");
			// Nothing is written when the gateway's WAN ip_address already equals IP, or when IP
			// is not a valid IPv4 address, for example when it is empty.
			if(this.getIP().equals(gatewayIp) || !Util.isValidIPv4(this.getIP())) return;
			
			String index = jData.optString("index");
			String port = jVal.optString("port");
			int protocol = jVal.optInt("protocol");
			// Any non-zero protocol is replaced by 0 and logged as a static IP setting.
			if(protocol != 0) {
				Util.log.info("LAN is set to static IP.");
				protocol = 0;
			}
			int mtu = jVal.optInt("mtu");
			String pri_dns = jVal.optString("pri_dns");
			String sec_dns = jVal.optString("sec_dns");
			int enable_nat = jVal.optInt("enable_nat");
			
			JSONArray arrReq = new JSONArray().put(new JSONObject().put("base", "yruo_wan").put("index", index).put("value", new JSONObject()
					.put("port", port).put("protocol", protocol).put("ip_address", this.getIP()).put("netmask", "255.255.255.0").put("gateway", Util.getGatewayIp(this.getIP()))
					.put("mtu", mtu).put("pri_dns", pri_dns).put("sec_dns", sec_dns).put("enable_nat", enable_nat)
					));
			
			// A failed write ends the download, so it is not reported as a success.
			String sRes = httpCommConfig.postCgi("yruo_wan", "set", arrReq.toString());
			JSONObject jRes = new JSONObject(sRes);
			if(jRes.optInt("status", -1) != 0) {
				throw new Exception("Failed to update gateway IP.");
			}
		}
		
		// Writes entry index 1 of ns_general with the plan code, the given mask and enable set to
		// true. For example, plan 8 with mask M gives channel_plan 8 and channel_mask M. A
		// non-zero status throws, which ends the download.
		private void downloadChannelPlan(int channelPlan, String channelMask, BWrapHttpCommConfig httpCommConfig) throws Exception {
			this.setSync("Downloading channel plan(region).");
			String s = "[{\"base\":\"ns_general\",\"index\":1,\"value\":{\"channel_plan\":%d,\"channel_mask\":\"%s\",\"enable\":true}}]";
			s = String.format(s, channelPlan, channelMask);
			
			String sRes = httpCommConfig.postCgi("yruo_loragw", "set", s);
			JSONObject jRes = new JSONObject(sRes);
			if(jRes.optInt("status", -1) != 0) {
				throw new Exception("Failed to download region(channel plan)");
			}
			
		}
		
		// Limits the region choices to the group that the gateway's current plan belongs to, then
		// selects that plan. For example, plan 8 offers EU868, IN865 and RU864 with IN865
		// selected. A code outside the listed ones, such as 6, gets BEnumRange.DEFAULT and region
		// ordinal 6.
		private void updateChannelPlan(int channelPlan) {
			BEnumRange range;
			switch(channelPlan) {
			case 0:
			case 8:
			case 9:
				range = BEnumRange.make(new int[] {0, 8, 9}, new String[] {"EU868", "IN865", "RU864"});
				break;
			case 1:
			case 2:
			case 4:
			case 5:
			case 10:
			case 11:
			case 12:
				range = BEnumRange.make(new int[] {1, 2, 4, 5, 10, 11, 12}, new String[] {"US915", "AU915", "AS923_1", "KR920", "AS923_2", "AS923_3", "AS923_4"});
				break;
			case 3:
				range = BEnumRange.make(new int[] {3}, new String[] {"CN470"});
				break;
			default:
				range = BEnumRange.DEFAULT;
			}
			
			this.setFacets(region, BFacets.makeEnum(range));
			this.setRegion(BDynamicEnum.make(channelPlan));
		}
		
		// Missing keys fall back to the optX defaults of an empty string, 0 or false. For example,
		// with no bbmd_enable key, BBMD becomes false.
		private void updateBacnetParameters(JSONObject jData) {
			this.setBacnetDeviceName(jData.optString("device_name"));
			this.setBacnetDeviceId(jData.optInt("device_id"));
			this.setBacnetPort(jData.optInt("udp_port"));
			this.setBBMD(jData.optInt("bbmd_enable") == 1);
			this.setBbmdIp(jData.optString("bbmd_ip"));
			this.setBbmdPort(jData.optInt("bbmd_port"));
			this.setTimeToLive(jData.optInt("bbmd_register_interval"));
			this.setAutomaticallyAddObjects(jData.optBoolean("auto_add_objects"));
		}
		
		// Copies each differing local value into the gateway's own JSON object, so fields this
		// class does not manage are sent back as the gateway returned them. For example, BBMD
		// enabled locally against bbmd_enable 0 on the gateway puts 1.
		private void compareBacnetParameters(JSONObject jData, BWrapHttpCommConfig httpCommConfig) throws Exception {
			if(!this.getBacnetDeviceName().equals(jData.optString("device_name"))) {
				jData.put("device_name", this.getBacnetDeviceName());
			}
			if(this.getBacnetDeviceId() != jData.optInt("device_id")) {
				jData.put("device_id", this.getBacnetDeviceId());
			}
			if(this.getBacnetPort() != jData.optInt("udp_port")) {
				jData.put("udp_port", this.getBacnetPort());
			}
			if((this.getBBMD() ? 1 : 0) != jData.optInt("bbmd_enable")) {
				jData.put("bbmd_enable", this.getBBMD() ? 1 : 0);
			}
			if(!this.getBbmdIp().equals(jData.optString("bbmd_ip"))) {
				jData.put("bbmd_ip", this.getBbmdIp());
			}
			if(this.getBbmdPort() != jData.optInt("bbmd_port")) {
				jData.put("bbmd_port", this.getBbmdPort());
			}
			if(this.getTimeToLive() != jData.optInt("bbmd_register_interval")) {
				jData.put("bbmd_register_interval", this.getTimeToLive());
			}
			if(this.getAutomaticallyAddObjects() != jData.optBoolean("auto_add_objects")) {
				jData.put("auto_add_objects", this.getAutomaticallyAddObjects());
			}
			
			this.setSync("Downloading BACnet parameters.");
			JSONObject jReq = new JSONObject().put("data", jData);
			// The PUT is sent even when no field differs. A non-empty error field in the reply
			// throws and ends the download.
			String sRes = httpCommConfig.sendRequest("PUT", "/api/bacnet/server", null, jReq.toString());
			JSONObject jRes = new JSONObject(sRes);
			String err = jRes.optString("error", "");
			if(!err.isEmpty()) {
				throw new Exception("Failed to write BACnet parameters: "+err);
			}
		}
		
		// Skips validation when the component has no parent or sits in a proxy component space.
		// Otherwise each proposed value is checked, and valid0 rejects the whole set by throwing.
		public void validateSet(Validatable   validatable , Context   context )
		{
			BComponent parent = this.getParentComponent();
			if ( parent == null || parent.getSpace() instanceof BProxyComponentSpace )
				return;
			Property[] mods = validatable.getModifiedProperties();
			for ( Property mod : mods )
			{
				BValue newValueObj = validatable.getProposedValue( mod );
				valid0( mod, newValueObj );
			}
		}

		// Single-property form, without the parent or proxy check.
		public void validateSet(BComplex   container , Property   property , BValue   newValue , Context   context )
		{
			valid0( property, newValue );
		}
		
		// Only the device name, IP and BBMD IP are checked, and every other property passes. The
		// BBMD IP check reads the stored BBMD value, not one proposed in the same set.
		private void valid0(Property property, BValue newValue) {
			if(property == bacnetDeviceName) {
				if(newValue.toString().isEmpty()) {
					throw new RuntimeException("Device Name cannot be empty.");
				}
			}
			else if(property == IP) {
				if(!Util.isValidIPv4(newValue.toString())) {
					throw new RuntimeException("IP is not a valid IPv4 address.");
				}
			}
			else if(property == bbmdIp) {
				if(this.getBBMD()) {
					if(!Util.isValidIPv4(newValue.toString())) {
						throw new RuntimeException("BBMD IP is not a valid IPv4 address.");
					}
				}
			}
		}

		/*+ ------------------------------------------------------------ +*/
		/*- BComponent _______________________________________________________________________ -*/
		
		@Override
		public BIcon getIcon() {
		    return icon;
		}

		private static final BIcon icon = BIcon.std("gear.png");

		// Shared busy flag for doUpload and doDownload. It is not synchronized, so it relies on
		// the actions running one at a time on the network worker.
		private boolean isWorking = false;
		
		// The pending one-second download from changed. It is kept so a later edit can cancel and
		// replace it.
		Clock.Ticket downloadTick;
		
		// Address type written into the device's BACnet address by doSyncDeviceParameters.
		private static final int ADDRSS_IP = 2;
		
		// Set by a user edit of IP, and cleared only after a download has synced the device
		// parameters.
		private boolean manualModIP = false;
}
