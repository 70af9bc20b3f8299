package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;

import org.junit.jupiter.api.Test;

/** The notification class manager. */
class NotificationManagerTest
{
  @Test
  void uploadNewEditAndDownload() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)f.dev.getAlarms();
      BNotificationManager m = f.open(new BNotificationManager(), alarms);
      f.run(m, "Upload");
      // Upload brings in the one class the gateway already holds.
      assertEquals(1, m.getModel().getRows().length);
      assertTrue(f.shows("notify: Message Uploaded successfully."), f.shown.toString());

      // A dialog answer is "Field=value" pairs split by semicolons, followed by the button to
      // press.
      f.run(m, "New", "Name=Smoke; Description=smoke detectors; To Offnormal Priority=10", "ok");
      BMilesightNotificationClass smoke = (BMilesightNotificationClass)alarms.get("Smoke");
      // The new class is instance 1 in the station, but the gateway stores it under id "2", one
      // past the id the uploaded class already holds.
      assertEquals(1, smoke.getInstanceId());
      synchronized (f.gateway.state()) { assertEquals(10, f.gateway.state().notificationClass("2").getInt("to_offnormal_priority")); }

      // Row 1 is the class created above, behind the uploaded class in row 0.
      m.getController().setSelectedRows(1);
      f.run(m, "Edit", "To Normal Priority=20", "ok");
      synchronized (f.gateway.state()) { assertEquals(20, f.gateway.state().notificationClass("2").getInt("to_normal_priority")); }

      // The description is changed only in the station, so the gateway sees it only after
      // Download.
      smoke.setDescription("changed here");
      f.run(m, "Download");
      synchronized (f.gateway.state()) { assertEquals("changed here", f.gateway.state().notificationClass("2").getString("description")); }
    }
  }

  @Test
  void aNameOf1To64CharactersIsRequired() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BMilesightNotificationClassContainer alarms = (BMilesightNotificationClassContainer)f.dev.getAlarms();
      BNotificationManager m = f.open(new BNotificationManager(), alarms);
      f.run(m, "New", "Name=", "ok");
      // 65 characters is one past the allowed maximum of 64.
      f.run(m, "New", "Name=" + "n".repeat(65), "ok");
      assertTrue(f.shows("New: Name characters should between 1 - 64"), f.shown.toString());
      for (BMilesightNotificationClass c : alarms.getChildren(BMilesightNotificationClass.class))
        assertEquals("Default$20Alarms", c.getName(), "only the class uploaded when the view opened");
    }
  }
}
