/*
 * Tests that user edits to a notification class's recipient list are sent to the gateway as a
 * whole recipient_list, and that a single recipient converts to and from the gateway's JSON. The
 * first test goes through a running station and reads the gateway's stored state afterwards; the
 * second calls the conversion methods directly.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static com.drariria.milesightBacnet.StationFixture.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;
import com.drariria.milesightBacnet.alarm.BMilesightRecipient;
import com.drariria.milesightBacnet.alarm.BMilesightRecipientContainer;
import com.tridium.json.JSONObject;

import gatewaystub.GatewayState;

import javax.baja.sys.BTime;
import javax.baja.util.BDaysOfWeekBits;

import org.junit.jupiter.api.Test;

/** Recipients. */
class RecipientTest
{
  @Test
  void userChangesOfRecipientsDownloadTheClass() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)f.addGateway("gw").getAlarms();
      // The classes must be uploaded and the station left idle before the recipient list can be
      // looked up by slot name.
      alarms.upload();
      idle();
      BMilesightRecipientContainer list = ((BMilesightNotificationClass)alarms.get("Default$20Alarms")).getRecipients();
      BMilesightRecipient first = list.getChildren(BMilesightRecipient.class)[0];
      first.set(BMilesightRecipient.startTime, BTime.make(8, 30, 0), USER);
      // Local bits 1 to 5 are set here. The gateway is expected to hold them as bits 0 to 4,
      // because the gateway counts from Monday.
      first.set(BMilesightRecipient.validDay, BDaysOfWeekBits.make(0b0111110), USER);
      BMilesightRecipient second = new BMilesightRecipient();
      second.setDeviceIdentifier(3001);
      // Adding with USER, like the two sets above, is what makes the change count as a user edit
      // and trigger a download.
      list.add("second", second, 0, null, USER);
      idle();
      GatewayState gw = f.gateway.state();
      org.json.JSONArray sent;
      // The gateway state is read under its own lock because the server thread writes to it.
      synchronized (gw) { sent = gw.notificationClass("1").getJSONArray("recipient_list"); }
      assertEquals(2, sent.length());
      assertEquals("8:30", sent.getJSONObject(0).getString("from_time"));
      // The expected value is 0b0111110 shifted right by one, which is 0b0011111.
      assertEquals(0b0011111, sent.getJSONObject(0).getInt("valid_day"), "Monday first on the gateway");
      assertEquals(3001, sent.getJSONObject(1).getInt("device_identifier"));

      // Removing the second recipient must shrink the list sent to the gateway back to one entry.
      list.remove(list.getChildren(BMilesightRecipient.class)[1].getPropertyInParent(), USER);
      idle();
      synchronized (gw) { assertEquals(1, gw.notificationClass("1").getJSONArray("recipient_list").length()); }
      BMilesightRecipient last = list.getChildren(BMilesightRecipient.class)[0];
      // Removing the only remaining recipient is refused with an exception.
      assertThrows(RuntimeException.class, () -> list.remove(last.getPropertyInParent(), USER));
    }
  }

  @Test
  void recipientJsonBothWays()
  {
    BMilesightRecipient r = new BMilesightRecipient();
    // The times are written without zero padding, so "7:5" means 7:05.
    r.fromJSONObject(new JSONObject("{\"device_identifier\":5,\"valid_day\":65,\"from_time\":\"7:5\",\"to_time\":\"17:45\","
      + "\"process_identifier\":9,\"transitions\":5,\"confirmed_notify\":1}"));
    // Gateway 65 is bits 0 and 6, which are Monday and Sunday there. Locally that is Sunday as bit
    // 0 and Monday as bit 1, giving 3.
    assertEquals(3, r.getValidDay().getBits(), "Monday and Sunday");
    assertEquals(BTime.make(7, 5, 0), r.getStartTime());
    // An end time of "17:45" is read as the last second of that minute, and it is written back
    // without the seconds.
    assertEquals(BTime.make(17, 45, 59), r.getEndTime());
    JSONObject out = r.toJSONObject(null);
    assertEquals(65, out.getInt("valid_day"));
    assertEquals("7:5", out.getString("from_time"));
    assertEquals("17:45", out.getString("to_time"));
    assertEquals(9, out.getLong("process_identifier"));
    assertEquals(5, out.getInt("transitions"));
    assertEquals(1, out.getInt("confirmed_notify"));
    // A new recipient writes a process_identifier of 0.
    assertEquals(0, new BMilesightRecipient().toJSONObject(null).getLong("process_identifier"));
  }
}
