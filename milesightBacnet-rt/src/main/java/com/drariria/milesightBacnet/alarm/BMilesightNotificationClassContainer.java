/*
 * Keeps the notification-class children under a gateway device in step with the gateway's
 * notification list, using the gateway's HTTP CGI calls. Upload reads the gateway list and matches
 * entries to children by instance id. It creates children that are missing, marks unmatched ones
 * stale, and then pushes the class names as enum facets onto every notification point under the
 * device. Download sends selected or all children to the gateway, adding entries it lacks and
 * updating the rest, then queues an upload to read the result back. When a user adds or renames a
 * child, a download follows; when a user removes one, checkRemove first deletes it in the gateway,
 * and post routes the ASYNC actions onto the network's async worker.
 */
package com.drariria.milesightBacnet.alarm;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig;
import com.drariria.milesightBacnet.points.BIHasNotification;
import com.drariria.milesightBacnet.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.bacnet.alarm.BBacnetAlarmDeviceExt;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

@NiagaraType
@NiagaraActions({
        // ASYNC on upload and download is the flag that post tests to send these actions to the
        // network's async worker.
        @NiagaraAction(name = "upload", flags = Flags.ASYNC),
        @NiagaraAction(name = "download",
                parameterType = "BString",
                defaultValue = "BString.DEFAULT",
                flags = Flags.ASYNC),
        @NiagaraAction(name = "updatePointNotification")
})
@NiagaraTopics({
        @NiagaraTopic(name = "notify", eventType = "BString"),
        @NiagaraTopic(name = "progressGateway", eventType = "BDouble", flags = Flags.HIDDEN)
})
public class BMilesightNotificationClassContainer
    extends BBacnetAlarmDeviceExt 
{

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Upload all data and update UI.
   */
  public void upload() {
    invoke(upload, null, null);
  }
  /**
   * Slot:upload.
   * Upload all data and update UI.
   */
  public static final Action upload = newAction(Flags.ASYNC, null);
  
  /**
   * Download specific the Notification Class.
   * @param names The slot name. Use "," to separate name
   */
  public void download(BString names) {
    // The argument is a comma-separated list of child slot names; an empty or blank string makes
    // doDownload send every child.
    invoke(download, names, null);
  }
  /**
   * Slot:download.
   * Download specific the Notification Class.
   * (le: Notification name)
   */
  public static final Action download = newAction(Flags.ASYNC, BString.DEFAULT, null);

  /**
   * Update the notificationClass facets of all points.
   */
  public void updatePointNotification() {
    // This action has no ASYNC flag, so post passes it straight to super.post instead of the
    // network queue.
    invoke(updatePointNotification, null, null);
  }
  /**
   * Slot:updatePointNotification.
   * Update the notificationClass facets of all points.
   */
  public static final Action updatePointNotification = newAction(0, null);
  
  //----------------------------------------------------------------------------
  // Topic Firing
  //----------------------------------------------------------------------------
  
  /**
   * Fire Notified message.
   * @param s Notified message
   */
  public void fireNotify(BString s) 
  { 
    fire(notify, s, null); 
  }
  /**
   * Slot:notify.
   * Fire Notified message.
   */
  public static final Topic notify = newTopic(0, null);

  /**
   * FireProgress, 0-100%
   * @param d Progress 0-100%
   */
  public void fireProgressGateway(BDouble d) 
  { 
    // doUpload fires 100 here from its finally block, whether the upload succeeded or failed.
    fire(progressGateway, d, null); 
  }
  /**
   * Slot:progressGateway
   */
  public static final Topic progressGateway = newTopic(Flags.HIDDEN, null);

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BMilesightNotificationClassContainer.class);

  @Override
  public void added(Property property, Context context) 
  {
    super.added(property, context);
    // doUpload adds its children with no context, so this guard stops those children from being
    // renumbered and pushed back to the gateway; only additions made by a user while the station
    // runs get through.
    if (!isRunning() || (context == null) || (context.getUser() == null) ) { return; }
    BValue value = get(property);
	  if (!(value instanceof BMilesightNotificationClass)) { return; }
	  
    // Fix instance_id 
    BMilesightNotificationClass nc = (BMilesightNotificationClass) value;
    // Finds the smallest instance id that no other child uses, skipping the new child itself; for
    // example, if the others use 0, 1 and 3, the loop stops at 2.
    BMilesightNotificationClass[] children = getChildren(BMilesightNotificationClass.class);
    boolean dup;
    int id = 0;
    for(;;id++) {
      dup = false;
      for(BMilesightNotificationClass child: children) {
        if (child == value) continue;
        if ( child.getInstanceId() == id) {
          dup = true;
          break;
        }
      }
      if ( ! dup ) break;
    }
    // The id is one above the instance id (instance 2 gets id 3), and checkRemove sends that id as
    // the index in del_notification.
    nc.setId(id+1);
    nc.setInstanceId(id);
    
    BMilesightRecipient[] recipients = nc.getRecipients().getChildren(BMilesightRecipient.class);
    // A class with no recipients gets one default recipient: the network's local device instance
    // and the alarm extension's process id; this code expects the parent to be a gateway device.
    if (recipients.length == 0) {
      BMilesightGatewayDevice dev = (BMilesightGatewayDevice) getParent();
      BMilesightNetwork network = (BMilesightNetwork) DrUtil.getParent(this, BMilesightNetwork.TYPE);
      int thisInstanceId = network.getLocalDevice().getObjectId().getInstanceNumber();
      int processId = (int) dev.getAlarms().getNiagaraProcessId();
      
      BMilesightRecipient recipient = new BMilesightRecipient();
      recipient.setDeviceIdentifier(thisInstanceId);
      recipient.setProcessIdentifier(processId);
      nc.getRecipients().add("recipient?", recipient);
    }
    
    // Sends only this child to the gateway, through the queued download action.
    download(BString.make(nc.getName()));
  }

  @Override
  public void removed(Property property, BValue oldValue, Context context) 
  {
    // Removing a class changes the enum range, so the point facets are rebuilt.
    if (oldValue instanceof BMilesightNotificationClass) {
      updatePointNotification();
    }
  }
  
  @Override
  public void subscribed() 
  {
    // Upload with a short delay after subscription
    Clock.schedule(this, BRelTime.makeSeconds(3), upload, null);
  }

  @Override
  public void renamed(Property property, String oldName, Context context) 
  {
    // Uses the same user-and-running guard as added; the renamed child is then sent again under
    // its new name.
    if (!isRunning() || (context == null) || (context.getUser() == null) ) { return; }
    BValue value = get(property);
	  if (!(value instanceof BMilesightNotificationClass)) { return; }
    String name = ((BMilesightNotificationClass)value).getName();
    download(BString.make(name));
  }

  @Override
  public void checkRemove(Property property, Context context) 
  {
    // Runs before the child is removed; because the catch below rethrows any exception, a failure
    // here blocks the removal.
    if ((context == null) ||(context.getUser() == null) || !isRunning()) { return; }

    BValue value = get(property);
	  if (!(value instanceof BMilesightNotificationClass)) { return; }
    BMilesightNotificationClass nc = (BMilesightNotificationClass) value;
    
    try {
      BMilesightGatewayDevice device = (BMilesightGatewayDevice) getParent();
      BWrapHttpCommConfig http = device.getApiConfig().getHttpConfig();

      // A 5-second timeout applies to both gateway requests in this method.
      BFacets header = BWrapHttpCommConfig.createTimeout(5_000);

      device.getApiConfig().checkLogin(context);

      // Check whether it exists in the gateway
      String siteRequest = "[{\"base\": \"objects\", \"offset\": 0, \"limit\": 9999, \"search\": \"\"}]";
      // Lists up to 9999 gateway entries so the child can be matched by instance_id.
      String siteResponse = http.postCgi("yruo_bacnet", "get_notification", siteRequest, header);
      JSONObject jRes = new JSONObject(siteResponse);
      JSONObject jResult = jRes.optJSONArray("result").optJSONObject(0);
      JSONArray jNotifications = jResult.optJSONArray("objects");
      boolean found = false;
      for (int i = 0; i < jNotifications.length(); i++) {
        JSONObject jN = jNotifications.getJSONObject(i);
        int instanceId = jN.optInt("instance_id");
        if (nc.getInstanceId() == instanceId) {
          found = true;
          break;
        }
      }
      // If the gateway has no entry with this instance id, nothing is sent and the local removal
      // goes ahead.
      if (! found) return;
      
      // Remove
      siteRequest = "[{\"base\":\"object\",\"index\":\"" + nc.getId() + "\"}]";
      // The delete request refers to the entry by the child's id property, not by its instance_id.
      siteResponse = http.postCgi("yruo_bacnet", "del_notification", siteRequest, header);
    
      jRes = new JSONObject(siteResponse);
      jResult = jRes.optJSONArray("result").optJSONObject(0);
      String error = jResult.optString("error", null);
      // A missing or empty error field counts as success.
      if (!(error == null || error.isEmpty()))
        throw new RuntimeException("Failed to delete Notification Class: " + error);
      fireNotify(BString.make("Notification Class is successfully deleted."));
    } catch(Exception e) {
      // On failure, the child that remains shows stale status and the failure text in its sync
      // property.
      nc.setStatus(BStatus.stale);
      nc.setSync(BMilesightNetwork.lex.getText("removeFailed", new Object[]{e.getMessage()}));
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isChildLegal(BComponent child) 
  {
    return (child instanceof BMilesightNotificationClass);
  }

  @Override
  public IFuture post(Action action, BValue argument, Context cx)
  {
    // Matches ASYNC, which is set on upload and download. Those actions are queued on the
    // network's async worker. Without a network ancestor they fall back to the normal post.
    if ((getFlags(action) & Flags.ASYNC) != 0)
    {
      BMilesightNetwork network = (BMilesightNetwork)DrUtil.getParent(this, BMilesightNetwork.TYPE);
      if (network != null)
        return network.postAsync1(new Invocation(this, action, argument, cx));
    }
    return super.post(action, argument, cx);
  }
  
  /**
   *  Action upload method.
   * @param cx
   * @throws Exception
   */
  public void doUpload(Context cx) throws Exception
  {
    try {
      BMilesightGatewayDevice gatewayDevice = Util.getDevice(this);
      BWrapHttpCommConfig http = gatewayDevice.getApiConfig().getHttpConfig();

      gatewayDevice.getApiConfig().checkLogin(cx);

      BMilesightNotificationClass[] notifications = getChildren(BMilesightNotificationClass.class);
      // Children still in this list after the loop had no match in the gateway reply and are
      // marked stale.
      List<BMilesightNotificationClass> leftList = new ArrayList<>(Arrays.asList(notifications));

      // Get all notification classes
      String siteRequest = "[{\"base\": \"objects\", \"offset\": 0, \"limit\": 9999, \"search\": \"\"}]";
      String siteResponse = http.postCgi("yruo_bacnet", "get_notification", siteRequest);

      JSONObject jRes = new JSONObject(siteResponse);

      // A reply without a status field reads as -1 and is treated as an error, the same as any
      // nonzero status.
      int status = jRes.optInt("status", -1);
      if (status != 0) {
        throw new Exception("Invalid response in get_notification");
      }
      JSONObject jResult = jRes.optJSONArray("result").optJSONObject(0);

      JSONArray jNotifications = jResult.optJSONArray("objects");

      for (int i = 0; i < jNotifications.length(); i++) {
        JSONObject jN = jNotifications.getJSONObject(i);
        
        int instanceId = jN.optInt("instance_id");
        String sName = jN.optString("object_name");
        // Gateway object names are escaped so they can be used as slot names; the '?' suffix on
        // add lets Niagara make the name unique.
        sName = SlotPath.escape(sName);
        // Only children that existed when the upload began are searched; a new child is created
        // for each gateway entry that has no match.
        BMilesightNotificationClass notification = Util.findAlarm(notifications, instanceId);
        if (notification == null) {
          notification = new BMilesightNotificationClass();
          add(sName+'?', notification);
        }
        notification.fromJSONObject(jN);
        notification.setStatus(BStatus.ok);
        // Sync text and the notify event are set only when a user started the upload, not when the
        // scheduled upload runs.
        if (cx != null && cx.getUser() != null) {
          notification.setSync(BMilesightNetwork.lex.get("uploadSuccess"));
        }
        leftList.remove(notification);
      }

      for (BMilesightNotificationClass notificationClass : leftList) {
        notificationClass.setStatus(BStatus.stale);
      }
      // --------------------------------------
      // Notification
      if (cx != null && cx.getUser() != null) {
        fireNotify(BString.make(BMilesightNetwork.lex.get("uploadSuccess")));
      }
      // Point facets are rebuilt only after a successful upload; the catch below does not rethrow,
      // so failures are reported only to user contexts.
      updatePointNotification();
    }
    catch (Exception e)
    {
      // --------------------------------------
      // Notification
      if (cx != null && cx.getUser() != null) {
        fireNotify(BString.make(BMilesightNetwork.lex.get("uploadFailed") + e.getMessage()));
      }
    }
    finally
    {
      // Progress
      fireProgressGateway(BDouble.make(100));
    }
  }
  
  /**
   * Action publish configurations.
   * @param bsNames Slot names, use "," to separate names. Empty string to publish all
   * @param cx 
   * @throws Exception
   */
  public void doDownload(BString bsNames, Context cx) throws Exception
  {
    // Setup for checking login
    BMilesightGatewayDevice gatewayDevice = Util.getDevice(this);
    BWrapHttpCommConfig http = gatewayDevice.getApiConfig().getHttpConfig();

    BMilesightNotificationClass[] notifications;
    // Surrounding whitespace is trimmed, so a blank argument selects every child.
    String ss = bsNames.getString().trim();
    if (ss.isEmpty()) {
      notifications = getChildren(BMilesightNotificationClass.class);
    } else {
      Array<BMilesightNotificationClass> array = new Array<>(BMilesightNotificationClass.class);
      // The parts are not trimmed after splitting, so "a, b" looks up " b"; a name that does not
      // match a child is logged and skipped.
      String[] names = ss.split(",");
      for (String name : names) {
        BValue val = get(name);
        if (val instanceof BMilesightNotificationClass) {
          array.add((BMilesightNotificationClass) val);
        } else {
          Util.log.warning("Notification is not found: " + getSlotPath() + '/' + name);
        }
      }
      // trim returns an array sized exactly to the matched children.
      notifications = array.trim();
    }

    // Download
    try {
      // Login happens inside the try, so a login failure is reported through notify like any other
      // download error.
      gatewayDevice.getApiConfig().checkLogin(cx);

      String siteRequest = "[{\"base\": \"objects\", \"offset\": 0, \"limit\": 9999, \"search\": \"\"}]";
      String siteResponse = http.postCgi("yruo_bacnet", "get_notification", siteRequest);
      JSONObject jRes = new JSONObject(siteResponse);

      int status = jRes.optInt("status", -1);
      if (status != 0) {
        throw new Exception("Invalid response in get_notification");
      }

      JSONObject jResult = jRes.optJSONArray("result").optJSONObject(0);
      JSONArray jNotifications = jResult.optJSONArray("objects");

      for (BMilesightNotificationClass notification : notifications) {

        // A child with no matching gateway entry is added to the gateway; one with a match is
        // updated from that entry.
        JSONObject jN = notification.findJSON(jNotifications);
        if (jN == null) {
          notification.addInGateway(http);
        } else {
          notification.updateInGateway(http, jN);
        }
      }

      // Queues an upload so the children reflect the gateway's state after the changes.
      upload();
      fireNotify(BString.make(BMilesightNetwork.lex.get("downloadSuccess")));
    } catch (Exception e) {
      // The message appends the exception's toString, not just its message.
      fireNotify(BString.make(BMilesightNetwork.lex.get("downloadFailed") + e));
    }
  }

  // Callable over box, fox and web transports without permission checks.
  @NiagaraRpc(
          permissions = "unrestricted", transports = {
      @Transport(type = TransportType.box),
      @Transport(type = TransportType.fox),
      @Transport(type = TransportType.web)
  }
  )
  public int getNewInstanceId() 
  {
    // Returns the smallest unused instance id starting at 0; for example, children with ids 0, 1
    // and 2 give 3. Unlike added, no child is skipped.
    BMilesightNotificationClass[] children = getChildren(BMilesightNotificationClass.class);
    
    for(int i = 0; i < 999999999; i++) {
      // Check if i is exists
      boolean dup = false;
      for(BMilesightNotificationClass dp: children) {
        if (dp.getInstanceId() == i) {
          dup = true; 
          break;
        }
      }
      if (!dup) return i;
    }
    // no room
    return 999999999;
  }
  
  public void doUpdatePointNotification(Context cx)
  {
    // Update the facets of the 'notificationClass' property of all points
    // under the device, using the notification classes of this container
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice)this.getParent();
    // With no parent there are no points to update.
    if (dev == null) return;
    BFacets facets = getNotificationClassFacets();
    processPoints(dev, facets);
  }
  
  // ============================
  // Recursively
  // ============================
  private void processPoints(BComponent comp, BFacets facets)
  {
    // Check and update the facets for the current component
    if (comp instanceof BIHasNotification) {
      // Only components that implement BIHasNotification and have a notificationClass property are
      // changed; the enum range is merged into that slot's existing facets.
      Property property = comp.getProperty("notificationClass");
      if (property != null) {
        BFacets newFacets = comp.getSlotFacets(property);
        newFacets = BFacets.make(newFacets, facets);
        comp.setFacets(property, newFacets);
        ((BIHasNotification)comp).setInitialized(true);
      }
    }

    // Iterate through child components and apply the same logic
    for (BComponent childComponent : comp.getChildComponents()) {
      // Walks the whole component tree under the device, depth first.
      processPoints(childComponent, facets);
    }
  }
  
  public BFacets getNotificationClassFacets()
  {
    BMilesightNotificationClass[] children = getChildren(BMilesightNotificationClass.class);
    // Each enum ordinal is a child's instance id and its tag is the child's slot name; for
    // example, Fire with id 0 and HVAC with id 2 give the range {0: Fire, 2: HVAC}.
    int[] ordinals = new int[children.length];
    String[] names = new String[children.length];
    for(int i = 0; i < ordinals.length; i++) {
      ordinals[i] = children[i].getInstanceId();
      names[i] = children[i].getName();
    }

    BEnumRange range = BEnumRange.make(ordinals, names);
    return BFacets.makeEnum(range);
  }
}
