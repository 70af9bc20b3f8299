package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.ui.fe.BPayloadPickerFE;
import com.drariria.milesightBacnet.util.BPayloadCodecName;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.ui.event.BMouseEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sub-device manager. */
class SubDeviceManagerTest
{
  @Test
  void commandsAddEditFetchImportAndLink(@TempDir Path dir) throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      // Codecs are uploaded first so the picker has choices for a new device.
      f.dev.getPayloadCodec().upload();
      WbFixture.idle();
      BSubDeviceContainer points = (BSubDeviceContainer)f.dev.getPoints();
      f.addOnGateway("first", "1A2B3C0100000001", 1);
      BSubDeviceManager m = f.open(new BSubDeviceManager(), points);
      f.run(m, "Upload");
      assertEquals(1, m.getModel().getRows().length);
      assertTrue(f.shows("notify: Message Uploaded successfully.") && f.shows("Progress: open"), f.shown.toString());

      // The Dev EUI is entered in lower case and stored in upper case.
      f.run(m, "New", "Name=kitchen; Dev EUI=1a2b3c0100000002; Description=kitchen sensor", "ok");
      BSubDevice kitchen = (BSubDevice)points.get("kitchen");
      assertEquals("1A2B3C0100000002", kitchen.getDevEUI());
      // "Room Sensor" is preselected because it is the only default codec for this prefix. "Custom
      // Counter" and "None" are offered as well.
      assertEquals("Room Sensor", kitchen.getPayloadCodec().getNameSelect(), "the only default codec for the prefix");
      assertTrue(f.prompts.get(f.prompts.size() - 1).contains("Payload Codec=Room Sensor of [Room Sensor, Custom Counter, None]"));
      // The gateway record gets that codec's id, 1.
      synchronized (f.gateway.state()) { assertEquals(1, f.gateway.state().device("1A2B3C0100000002").getInt("payloadCodecID")); }

      m.getController().setSelectedRows(1);
      f.run(m, "Edit", "Description=by the window", "ok");
      synchronized (f.gateway.state()) { assertEquals("by the window", f.gateway.state().device("1A2B3C0100000002").getString("description")); }

      Path template = dir.resolve("template.csv");
      // The file path answers the save dialog. The template is a CSV whose header starts with name
      // and devEUI.
      f.run(m, "Fetch Template", template.toString());
      assertTrue(Files.readString(template).startsWith("name,devEUI,"));
      Path csv = dir.resolve("devices.csv");
      // One data row names a device and gives its codec id.
      Files.writeString(csv, "name,devEUI,payloadCodecID\nhall,1A2B3C0100000003,1\n");
      f.run(m, "Bulk Import", csv.toString());
      assertNotNull(points.get("hall"));

      BMgrTable table = m.getController().getTable();
      // The double-click lands 10 pixels inside column 2 of row 0 and must open a hyperlink to the
      // first device's slot.
      m.getController().cellDoubleClicked(table, new BMouseEvent(table.getCellBounds(0, 2).x + 10, 0), 0, 2);
      assertTrue(f.shows("hyperlink station:|slot:/Drivers/MilesightNetwork/gw/points/first"), f.shown.toString());
    }
  }

  @Test
  void newRowsNeedA16DigitDevEuiAndAnEmptyOr32DigitAppKey() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BSubDeviceContainer points = (BSubDeviceContainer)f.dev.getPoints();
      BSubDeviceManager m = f.open(new BSubDeviceManager(), points);
      // Each attempt fails a different rule: only 8 digits, a non-hex "G", and an 8-digit
      // application key. None of them creates a device.
      f.run(m, "New", "Name=a; Dev EUI=1A2B3C01", "ok");
      f.run(m, "New", "Name=b; Dev EUI=1A2B3C010000000G", "ok");
      f.run(m, "New", "Name=c; Dev EUI=1A2B3C0100000001; Application Key=00112233", "ok");
      assertEquals(0, points.getChildren(BSubDevice.class).length);
      assertTrue(f.shows("New: Application key is not a 32-digit hexadecimal string"), f.shown.toString());
      // A 32-digit hex key is accepted.
      f.run(m, "New", "Name=d; Dev EUI=1A2B3C0100000001; Application Key=00112233445566778899AABBCCDDEEFF", "ok");
      assertNotNull(points.get("d"));
    }
  }

  @Test
  void thePayloadPickerOffersTheCodecsOfTheDevEuiPrefix() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      f.dev.getPayloadCodec().upload();
      WbFixture.idle();
      BSubDeviceManager m = f.open(new BSubDeviceManager(), f.dev.getPoints());
      // Cancelling still records the prompt, so the preselected codec can be read without creating
      // anything.
      f.run(m, "New", "Dev EUI=1a2b3c02000000aa", "cancel");
      assertTrue(f.prompts.get(f.prompts.size() - 1).contains("Payload Codec=Room Controller of [Room Controller, Custom Counter, None]"),
        f.prompts.get(f.prompts.size() - 1));
      // A prefix with no default codec offers only the shared choices and preselects "None".
      f.run(m, "New", "Dev EUI=FFFF000000000000", "cancel");
      assertTrue(f.prompts.get(f.prompts.size() - 1).contains("Payload Codec=None of [Custom Counter, None]"), f.prompts.get(f.prompts.size() - 1));

      // The picker is given no codec source, only a value to load.
      BPayloadPickerFE alone = new BPayloadPickerFE();
      alone.loadValue(new BPayloadCodecName("Room Sensor"));
      assertTrue(alone.saveValue() instanceof BPayloadCodecName, "a picker with no codec source still saves");
    }
  }
}
