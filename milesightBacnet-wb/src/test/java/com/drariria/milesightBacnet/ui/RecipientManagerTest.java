package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.alarm.BMilesightRecipient;
import com.drariria.milesightBacnet.alarm.BMilesightRecipientContainer;

import org.json.JSONArray;

import org.junit.jupiter.api.Test;

/** The recipient manager of a notification class. */
class RecipientManagerTest
{
  @Test
  void newAndEditDownloadTheClassAndAreValidated() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      // The upload action is invoked directly and awaited, so the class and its recipients exist
      // before the manager opens.
      f.dev.getAlarms().invoke(f.dev.getAlarms().getAction("upload"), null);
      WbFixture.idle();
      BMilesightRecipientContainer list = ((BMilesightNotificationClass)f.dev.getAlarms().get("Default$20Alarms")).getRecipients();
      BRecipientManager m = f.open(new BRecipientManager(), list);
      // The gateway's own device instance is entered as a recipient to trigger the check that
      // refuses the gateway itself.
      int gatewayId = f.dev.getConfig().getDeviceObject().getObjectId().getInstanceNumber();

      f.run(m, "New", "Device Identifier=" + gatewayId, "ok");
      f.run(m, "New", "Device Identifier=3001; Start Time=18:00; End Time=08:00", "ok");
      assertTrue(f.shows("Device Identifier cannot be gateway itself") && f.shows("Start Time > End Time"), f.shown.toString());
      // Only the recipient that came with the upload is still there.
      assertEquals(1, list.getChildren(BMilesightRecipient.class).length);

      f.run(m, "New", "Device Identifier=3001; Start Time=08:00; End Time=18:00; Valid Day=62", "ok");
      // Row 1 is the recipient just added, behind the uploaded one.
      m.getController().setSelectedRows(1);
      f.run(m, "Edit", "Transitions=5", "ok");
      JSONArray sent;
      // The gateway state is read while holding its monitor, and the array is kept for the
      // assertions below.
      synchronized (f.gateway.state()) { sent = f.gateway.state().notificationClass("1").getJSONArray("recipient_list"); }
      assertEquals(2, sent.length());
      assertEquals(5, sent.getJSONObject(1).getInt("transitions"));
      // The start time "08:00" reaches the gateway as "8:0", with no leading zeros.
      assertEquals("8:0", sent.getJSONObject(1).getString("from_time"));
      // A Valid Day of 62 is expected to arrive as 31, which is 62 moved one bit to the right.
      assertEquals(31, sent.getJSONObject(1).getInt("valid_day"));
    }
  }
}
