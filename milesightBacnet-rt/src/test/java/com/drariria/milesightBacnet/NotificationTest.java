/*
 * Tests notification classes under the gateway's alarm extension against the stub. Upload makes
 * and updates classes from the stub, marks local ones the stub lacks as stale, and refreshes the
 * class choices on point params; a user add takes the lowest free instance and a default recipient
 * and reaches the stub, as do renames and removals, while a removal the gateway refuses throws and
 * keeps the class.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static com.drariria.milesightBacnet.StationFixture.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;
import com.drariria.milesightBacnet.alarm.BMilesightRecipient;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.points.BNumericPointParams;

import gatewaystub.GatewayState;

import javax.baja.bacnet.alarm.BBacnetAlarmDeviceExt;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatus;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Notification classes. */
class NotificationTest
{
  @Test
  void uploadMakesUpdatesAndMarksStaleThenUpdatesPointFacets() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BSubDevice room = PointTest.subDevice(f, "room", "1A2B3C0100000001", 1);
      BNumericPointParams params = new BNumericPointParams();
      PointTest.point(room, "temp", new BNumericWritable(), params, "x");
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)dev.getAlarms();
      BMilesightNotificationClass local = new BMilesightNotificationClass();
      local.setInstanceId(7);
      alarms.add("localOnly", local);
      // The local device's instance 4040 is what upload puts in place of the gateway's own device
      // id in recipient lists.
      f.network.getLocalDevice().setObjectId(BBacnetObjectIdentifier.make(8, 4040));
      GatewayState gw = f.gateway.state();
      // A second recipient, device 808, is appended to stub class 1, so upload must keep both in
      // order.
      synchronized (gw) { gw.notificationClass("1").getJSONArray("recipient_list").put(new org.json.JSONObject().put("device_identifier", 808)); }
      alarms.invoke(BMilesightNotificationClassContainer.upload, null, USER);
      idle();
      BMilesightNotificationClass seeded = (BMilesightNotificationClass)alarms.get("Default$20Alarms");
      assertEquals(100, seeded.getToOffnormalPriority());
      BMilesightRecipient[] recipients = seeded.getRecipients().getChildren(BMilesightRecipient.class);
      assertEquals(4040, recipients[0].getDeviceIdentifier(), "the gateway's own id becomes the station's");
      assertEquals(808, recipients[1].getDeviceIdentifier());
      // The stub still lists its own id 101 first, so the swap exists only on the station and
      // nothing was sent back.
      synchronized (gw) { assertEquals(101, gw.notificationClass("1").getJSONArray("recipient_list").getJSONObject(0).getInt("device_identifier"), "no download"); }
      assertEquals(BStatus.ok, seeded.getStatus());
      // The class with instance 7 exists only locally, so upload marks it stale instead of
      // removing it.
      assertEquals(BStatus.stale, local.getStatus());
      BEnumRange range = (BEnumRange)params.getSlotFacets(BNumericPointParams.notificationClass).get(BFacets.RANGE);
      // The range ordinals are instance ids, which is why the local class appears at ordinal 7.
      assertEquals("Default$20Alarms", range.getTag(0));
      assertEquals("localOnly", range.getTag(7));
    }
  }

  @Test
  void userAddTakesTheLowestFreeInstanceAndADefaultRecipientThenRenameAndRemove() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      f.network.getLocalDevice().setObjectId(BBacnetObjectIdentifier.make(8, 2001));
      // Process id 7 and the local instance 2001 are what the default recipient of a user-added
      // class carries.
      dev.getAlarms().set(BBacnetAlarmDeviceExt.niagaraProcessId, BLong.make(7));
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)dev.getAlarms();
      alarms.upload();
      idle();
      BMilesightNotificationClass three = new BMilesightNotificationClass();
      three.setInstanceId(3);
      alarms.add("three", three);
      BMilesightNotificationClass one = new BMilesightNotificationClass();
      one.setInstanceId(1);
      alarms.add("one", one);

      BMilesightNotificationClass fire = new BMilesightNotificationClass();
      // Instances 1 and 3 are taken by the local adds above and 0 by the uploaded class, so the
      // lowest free instance is 2.
      alarms.add("Fire", fire, 0, null, USER);
      idle();
      assertEquals(2, fire.getInstanceId());
      // getId is the key the stub stores the class under, here 3, and is separate from the
      // instance.
      assertEquals(3, fire.getId());
      GatewayState gw = f.gateway.state();
      synchronized (gw) {
        org.json.JSONObject r = gw.notificationClass("3").getJSONArray("recipient_list").getJSONObject(0);
        assertEquals(2001, r.getInt("device_identifier"));
        assertEquals(7, r.getInt("process_identifier"));
      }

      alarms.rename(fire.getPropertyInParent(), "Smoke", USER);
      idle();
      synchronized (gw) { assertEquals("Smoke", gw.notificationClass("3").getString("object_name")); }

      // download with the name three sends that local class, which the stub stores under the new
      // key 4.
      alarms.download(BString.make("three"));
      idle();
      synchronized (gw) { assertNotNull(gw.notificationClass("4"), "added on download"); }

      // A user removal deletes key 3 on the stub at once, with no idle wait before the check.
      alarms.remove(alarms.getProperty("Smoke"), USER);
      synchronized (gw) { assertNull(gw.notificationClass("3")); }
    }
  }

  @Test
  void aRemovalTheGatewayRefusesKeepsTheClass() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)f.addGateway("gw").getAlarms();
      alarms.upload();
      idle();
      BMilesightNotificationClass seeded = (BMilesightNotificationClass)alarms.get("Default$20Alarms");
      // With id 99 in place of its stub key the removal fails, so the class stays, turns stale
      // with a Failed to remove sync text, and stub class 1 is untouched.
      seeded.setId(99);
      assertThrows(RuntimeException.class, () -> alarms.remove(seeded.getPropertyInParent(), USER));
      assertNotNull(alarms.get("Default$20Alarms"));
      assertEquals(BStatus.stale, seeded.getStatus());
      assertTrue(seeded.getSync().startsWith("Failed to remove: "), seeded.getSync());
      synchronized (f.gateway.state()) { assertNotNull(f.gateway.state().notificationClass("1")); }
    }
  }
}
