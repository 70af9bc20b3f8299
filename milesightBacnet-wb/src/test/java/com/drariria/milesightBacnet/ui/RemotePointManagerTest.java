/*
 * Tests the remote point manager, which works on the BACnet object settings of points already
 * added to a sub-device. Points are added first through the point manager helpers. Upload then
 * pulls changes made on the gateway, and Edit and Download push changes back to it. The second
 * test sends one invalid edit after another and expects one error message for each, and no change
 * stored.
 */
package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.points.BNumericPointParams;
import com.drariria.milesightBacnet.ui.pointMgr.BMilesightPointManager;
import com.drariria.milesightBacnet.ui.pointMgr.BMilesightRemotePointManager;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

/** The remote point manager of a sub-device. */
class RemotePointManagerTest
{
  @Test
  void uploadEditAndDownloadTheSelectedRows() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      // The alarm upload provides the class that the Edit below names.
      f.dev.getAlarms().invoke(f.dev.getAlarms().getAction("upload"), null);
      BSubDevice room = PointManagerTest.subDevice(f, "room", "1A2B3C0100000001");
      PointManagerTest.addLearned(f, f.open(new BMilesightPointManager(), room), "room_temperature", "room_humidity");
      BNumericPointParams temp = (BNumericPointParams)((javax.baja.sys.BComponent)room.get("room_temperature")).get("Milesight");
      JSONObject onGateway;
      // This keeps the live gateway object and changes it under its lock, so later reads under the
      // same lock see what the module wrote.
      synchronized (f.gateway.state()) { onGateway = f.gateway.state().bacnetObject(temp.getId()); onGateway.put("description", "changed on the gateway"); }

      BMilesightRemotePointManager m = f.open(new BMilesightRemotePointManager(), room);
      f.run(m, "Upload");
      // Upload copies the gateway's description into the point's local settings.
      assertEquals("changed on the gateway", temp.getDescription());

      m.getController().setSelectedRows(0);
      // The "Limit Event" field takes its own comma-separated flag list inside one
      // semicolon-separated pair.
      f.run(m, "Edit", "Event Enabled=true; Notification Class=Default$20Alarms; Event=1; Limit Event=lowLimitEnable=true,highLimitEnable=true;"
        + " High Limit=30; Low Limit=10; Deadband=2", "ok");
      synchronized (f.gateway.state()) {
        // The class chosen by name arrives as number 0. With both limit flags on, limit_enable is
        // 3, two bits set.
        assertEquals(0, onGateway.getInt("notification_class"));
        assertEquals(3, onGateway.getInt("limit_enable"));
      }
      // The description is changed only locally and reaches the gateway through Download.
      temp.setDescription("local text");
      f.run(m, "Download");
      synchronized (f.gateway.state()) { assertEquals("local text", onGateway.getString("description")); }
    }
  }

  @Test
  void editsAreValidated() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BSubDevice room = PointManagerTest.subDevice(f, "room", "1A2B3C0100000001");
      PointManagerTest.addLearned(f, f.open(new BMilesightPointManager(), room), "room_temperature", "room_state");
      BMilesightRemotePointManager m = f.open(new BMilesightRemotePointManager(), room);
      // Row 0 is the temperature point and row 1 is room_state.
      m.getController().setSelectedRows(0);
      // Each edit below breaks one rule in turn. Here the notification class is missing, then no
      // event is chosen, then both limit flags are off, then High is 10 below Low 20, then the
      // deadband is 10 with limits 30 and 10.
      f.run(m, "Edit", "Event Enabled=true; Event=1", "ok");
      f.run(m, "Edit", "Event Enabled=true; Notification Class=0; Event=0", "ok");
      f.run(m, "Edit", "Event Enabled=true; Notification Class=0; Event=1; Limit Event=lowLimitEnable=false,highLimitEnable=false", "ok");
      f.run(m, "Edit", "Event Enabled=true; Notification Class=0; Event=1; Limit Event=lowLimitEnable=true,highLimitEnable=true;"
        + " High Limit=10; Low Limit=20", "ok");
      f.run(m, "Edit", "Event Enabled=true; Notification Class=0; Event=1; Limit Event=lowLimitEnable=true,highLimitEnable=true;"
        + " High Limit=30; Low Limit=10; Deadband=10", "ok");
      m.getController().setSelectedRows(1);
      // A single state text falls short of the two states required.
      f.run(m, "Edit", "State Text=One", "ok");
      // The same value in both arrays is refused.
      f.run(m, "Edit", "Event Enabled=true; Notification Class=0; Event=1; Alarm Value Array=Warning; Fault Value Array=Warning", "ok");
      for (String error : new String[] { "No valid notification class", "No event is selected", "Both high and low limits",
        "High Limit <= Low Limit", "Dead Band >=", "2 <= Number of states", "in both Alarm Value Array and Fault Value Array" })
        assertTrue(f.shows(error), error + " in " + f.shown);
      // No edit was applied, so event reporting is still off.
      assertEquals(false, ((BNumericPointParams)((javax.baja.sys.BComponent)room.get("room_temperature")).get("Milesight")).getEventEnabled());
    }
  }
}
