/*
 * Tests that sub-devices sync both ways with the gateway: paged upload, user-driven download and
 * read-back, devEUI checks, busy and missing-application notices, removal that deletes on the
 * gateway first, and CSV bulk import. Each test runs a fresh StationFixture, waits with idle()
 * after each action, and checks the gateway's stored state under its lock.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static com.drariria.milesightBacnet.StationFixture.addOnGateway;
import static com.drariria.milesightBacnet.StationFixture.events;
import static com.drariria.milesightBacnet.StationFixture.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;

import gatewaystub.GatewayState;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.baja.status.BStatus;
import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Sub-devices upload, download, delete, bulk import and template. */
class SubDeviceTest
{
  @Test
  void uploadPagesMakesRenamesUpdatesAndMarksStale() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BSubDeviceContainer points = (BSubDeviceContainer)dev.getPoints();
      // The 25 devices get devEUIs ending 00 to 18 in hex, more than a single page holds, as the
      // test name implies.
      for (int i = 0; i < 25; i++) addOnGateway(dev, "dev" + i, String.format("1A2B3C01000000%02X", i), 1);
      BSubDevice local = new BSubDevice();
      local.setDevEUI("1A2B3C01000000FF");
      // These adds pass no USER context, so they create local components without downloading.
      points.add("onlyHere", local);
      BSubDevice renamed = new BSubDevice();
      renamed.setDevEUI("1A2B3C0100000000");
      points.add("oldName", renamed);
      List<String> notify = events(points, "notify");

      points.invoke(BSubDeviceContainer.upload, null, USER);
      idle();
      // There are 25 gateway devices, one of which matches "oldName" by devEUI, plus the
      // local-only "onlyHere", giving 26.
      assertEquals(26, points.getChildren(BSubDevice.class).length);
      // A component whose devEUI matches a gateway device takes the gateway's name instead of
      // getting a duplicate.
      assertEquals("dev0", renamed.getName());
      assertEquals("OTAA-ClassA", renamed.getProfileName());
      assertEquals(BStatus.ok, ((BSubDevice)points.get("dev24")).getStatus());
      // A component with no match on the gateway is kept but marked stale.
      assertEquals(BStatus.stale, local.getStatus());
      assertTrue(notify.contains("Uploaded successfully."), notify.toString());
    }
  }

  @Test
  void userAddEditAndRenameAreDownloadedThenReadBack() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      // The codecs are uploaded first so that the name "Room Controller" can be resolved to a
      // codec ID on download.
      dev.getPayloadCodec().upload();
      idle();
      BSubDeviceContainer points = (BSubDeviceContainer)dev.getPoints();
      BSubDevice sub = new BSubDevice();
      sub.setDevEUI("1A2B3C0200000001");
      sub.getPayloadCodec().setNameSelect("Room Controller");
      points.add("ctl", sub, 0, null, USER);
      idle();
      GatewayState gw = f.gateway.state();
      // 2 is the ID the gateway holds for the selected codec name.
      synchronized (gw) { assertEquals(2, gw.device("1A2B3C0200000001").getInt("payloadCodecID")); }
      assertEquals("OTAA-ClassA", sub.getProfileName(), "read back after the add");

      sub.set(BSubDevice.description, BString.make("boiler"), USER);
      idle();
      // A rename is downloaded too, becoming the device's name on the gateway.
      points.rename(sub.getPropertyInParent(), "boiler", USER);
      idle();
      synchronized (gw) {
        assertEquals("boiler", gw.device("1A2B3C0200000001").getString("description"));
        assertEquals("boiler", gw.device("1A2B3C0200000001").getString("name"));
      }
      assertEquals(BStatus.ok, sub.getStatus());
    }
  }

  @Test
  void devEuiRulesAndGatewayRefusalsOnDownload() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BSubDeviceContainer points = (BSubDeviceContainer)f.addGateway("gw").getPoints();
      BSubDevice sub = new BSubDevice();
      sub.setDevEUI("1A2B3C0100000001");
      sub.setApplicationKey("not-hex");
      points.add("a", sub, 0, null, USER);
      idle();
      // An application key that is not hex is refused by the gateway. The component is still added
      // locally, with the refusal recorded in its sync text.
      assertTrue(sub.getSync().startsWith("Failed to add: "), sub.getSync());
      assertEquals(BStatus.stale, sub.getStatus(), "not on the gateway after the read-back");

      BSubDevice twin = new BSubDevice();
      twin.setDevEUI("1A2B3C0100000001");
      // A devEUI already used by a sibling is rejected when added.
      assertThrows(RuntimeException.class, () -> points.add("b", twin, 0, null, USER));
      // The devEUI must be exactly 16 hex digits, so a short value and a value containing a
      // non-hex letter are both rejected.
      assertThrows(RuntimeException.class, () -> sub.set(BSubDevice.devEUI, BString.make("1A2B3C01"), USER));
      assertThrows(RuntimeException.class, () -> sub.set(BSubDevice.devEUI, BString.make("1A2B3C010000000G"), USER));
    }
  }

  @Test
  void busyAndMissingApplicationEndInANotification() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BSubDeviceContainer points = (BSubDeviceContainer)dev.getPoints();
      List<String> notify = events(points, "notify");
      // The busy flag is set by hand here, so the upload must report Busy without clearing a flag
      // it does not own.
      points.setIsCommunicating(true);
      points.invoke(BSubDeviceContainer.upload, null, USER);
      idle();
      assertTrue(points.getIsCommunicating(), "the running job keeps its busy flag");
      points.setIsCommunicating(false);
      // An application ID of -1 makes the upload stop with a notification instead of calling the
      // gateway.
      dev.getApiConfig().setApplicationId(-1);
      points.invoke(BSubDeviceContainer.upload, null, USER);
      idle();
      assertEquals(2, notify.size(), notify.toString());
      assertTrue(notify.get(0).contains("Busy"), notify.get(0));
      assertTrue(notify.get(1).endsWith("Application ID has not been created."), notify.get(1));
    }
  }

  @Test
  void userRemovalDeletesOnTheGatewayFirst() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BSubDeviceContainer points = (BSubDeviceContainer)dev.getPoints();
      addOnGateway(dev, "s1", "1A2B3C0100000001", 1);
      addOnGateway(dev, "s2", "1A2B3C0100000002", 1);
      points.upload();
      idle();
      assertNotNull(points.getAllPayloads());
      BSubDevice s1 = (BSubDevice)points.get("s1");
      // No idle() wait follows, because the gateway delete happens within the remove call itself.
      points.remove(s1.getPropertyInParent(), USER);
      synchronized (f.gateway.state()) { assertNull(f.gateway.state().device("1A2B3C0100000001")); }

      BSubDevice s2 = (BSubDevice)points.get("s2");
      f.gateway.stop();
      // With the gateway down, the delete fails, so the local removal is refused and the component
      // is marked stale.
      assertThrows(RuntimeException.class, () -> points.remove(s2.getPropertyInParent(), USER));
      assertEquals(BStatus.stale, s2.getStatus());
      // forceDelete removes the component locally without reaching the gateway.
      s2.forceDelete(BBoolean.TRUE);
      assertNull(points.get("s2"));
    }
  }

  @Test
  void bulkImportThenUploadAndTemplate() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BSubDeviceContainer points = (BSubDeviceContainer)f.addGateway("gw").getPoints();
      String template = points.fetchTemplate().getString();
      assertTrue(template.startsWith("name,devEUI,"), template);
      List<String> notify = events(points, "notify");
      String csv = "name,devEUI,payloadCodecID\nKitchen,1A2B3C0100000011,1\nHall,1A2B3C0100000012,1\n";
      // Each CSV row after the header becomes one gateway device, and the result is reported in a
      // notification.
      points.bulkImport(BBlob.make(csv.getBytes(StandardCharsets.UTF_8)));
      idle();
      assertTrue(notify.get(0).contains("succCount: 2"), notify.toString());
      // After the import, the devices are uploaded back, so "Hall" exists locally with the
      // imported devEUI.
      assertEquals("1A2B3C0100000012", ((BSubDevice)points.get("Hall")).getDevEUI(), "uploaded 3 s later");
    }
  }
}
