/*
 * Opens the payload view on the gateway's codec container and works its manager, which the view
 * holds. Upload is tried twice: once cancelled, which must add no rows, and once confirmed. An
 * online upgrade follows. An offline upgrade then reads a zip built on the fly and must add the
 * codec it holds.
 */
package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BPayloadCodecContainer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BEdgePane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The payload view and manager. */
class PayloadViewTest
{
  @Test
  void versionUploadAndUpgrades(@TempDir Path dir) throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BPayloadCodecContainer codecs = f.dev.getPayloadCodec();
      BPayloadView view = f.open(new BPayloadView(), codecs);
      // The view's content is an edge pane, with the version label on top and the manager in the
      // center.
      BEdgePane pane = (BEdgePane)view.getContent();
      assertEquals("Version: v1.0.0", ((BLabel)pane.get("top")).getText());
      BPayloadManager m = (BPayloadManager)pane.get("center");

      // Cancelling the Upload dialog must leave the table empty; only "ok" fills the 3 rows.
      f.run(m, "Upload", "cancel");
      assertEquals(0, m.getModel().getRows().length);
      f.run(m, "Upload", "ok");
      assertEquals(3, m.getModel().getRows().length);
      f.run(m, "Upgrade Online");
      assertTrue(f.shows("notify: Message Upgraded successfully, Version: v1.1.0"), f.shown.toString());

      // The zip is built in memory with one codec entry and written to a temporary file, because
      // the offline upgrade is given a file path.
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream z = new ZipOutputStream(zip)) {
        z.putNextEntry(new ZipEntry("meter.json"));
        z.write("{\"name\":\"Power Meter\",\"devEUIPrefix\":\"1A2B3C04\",\"type\":\"default\",\"objects\":[]}".getBytes());
      }
      Path file = dir.resolve("codecs.zip");
      Files.write(file, zip.toByteArray());
      f.run(m, "Upgrade Offline", file.toString());
      assertTrue(f.shows("Success: 1"), f.shown.toString());
      // The slot name escapes the space in "Power Meter" as $20.
      assertNotNull(codecs.get("Power$20Meter"));
    }
  }
}
