/*
 * Tests the payload codec container against the stub. Upload brings the children in line with the
 * stub's codecs and supports lookups by name and by device EUI; login schedules an upload when the
 * stub's version changed; online and offline upgrades report through notify events; removing a
 * codec, upgrading while busy and an offline upgrade with a bad checksum are refused.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static com.drariria.milesightBacnet.StationFixture.events;
import static com.drariria.milesightBacnet.StationFixture.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BPayloadCodec;
import com.drariria.milesightBacnet.driverExt.BPayloadCodecContainer;

import gatewaystub.GatewayState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.sys.BBlob;

import org.junit.jupiter.api.Test;

/** Payload codecs. */
class PayloadCodecTest
{
  @Test
  void uploadMakesUpdatesAndRemovesCodecsThenLooksThemUp() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BPayloadCodecContainer codecs = f.addGateway("gw").getPayloadCodec();
      // A local codec with id 99 that the stub lacks must be gone after upload.
      codecs.add("gone", new BPayloadCodec("Gone", 99, "", false));
      GatewayState gw = f.gateway.state();
      synchronized (gw) { gw.payloadCodec(1).put("name", "Room Sensor 2"); }
      codecs.invoke(BPayloadCodecContainer.upload, null, USER);
      idle();
      assertNull(codecs.get("gone"));
      BPayloadCodec[] all = codecs.getChildren(BPayloadCodec.class);
      assertEquals(3, all.length);
      assertEquals("Room Sensor 2", all[0].getPayloadName());
      assertTrue(all[2].getIsCustom());
      // findIdByName gives the codec id, or -1 when no codec has that name.
      assertEquals(2, codecs.findIdByName("Room Controller", null));
      assertEquals(-1, codecs.findIdByName("Nope", null));
      // For the lowercase EUI the result lists Room Controller, whose prefix matches regardless of
      // case, the custom codec despite its other prefix, and a None row with id 0; rows read name,
      // id, prefix and custom flag.
      assertEquals("[[\"Room Controller\",2,\"1A2B3C02\",0],[\"Custom Counter\",3,\"1A2B3C03\",1],[\"None\",0,\"\",1]]",
        codecs.getSupported("1a2b3c0200000001"));
    }
  }

  @Test
  void loginSchedulesAnUploadWhenTheGatewayVersionChanged() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BPayloadCodecContainer codecs = f.addGateway("gw").getPayloadCodec();
      // Right after login the version is already v1.0.0 but no codecs exist yet, so the test waits
      // for the later upload to bring 3.
      assertEquals("v1.0.0", codecs.getVersion());
      assertEquals(0, codecs.getChildren(BPayloadCodec.class).length);
      StationFixture.await(() -> codecs.getChildren(BPayloadCodec.class).length == 3);
    }
  }

  @Test
  void upgradeOnlineAndOffline() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BPayloadCodecContainer codecs = f.addGateway("gw").getPayloadCodec();
      // Index 0 will hold the online upgrade's message and index 1 the offline one's.
      List<String> notify = events(codecs, "notify");
      codecs.upgradeOnline();
      idle();
      // The offline upgrade takes a zip holding codec.json; the new codec shows up only with the
      // later upload.
      codecs.upgradeOffline(BBlob.make(zip("{\"name\":\"Power Meter\",\"devEUIPrefix\":\"1A2B3C04\",\"type\":\"default\",\"objects\":[]}")));
      idle();
      assertEquals("Upgraded successfully, Version: v1.1.0", notify.get(0));
      assertEquals("Success: 1\nFailed: 0\nError: ", notify.get(1));
      assertNotNull(codecs.get("Power$20Meter"), "uploaded 3 s later");
    }
  }

  @Test
  void deletionBusyAndChecksumRules() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BPayloadCodecContainer codecs = dev.getPayloadCodec();
      codecs.upload();
      idle();
      BPayloadCodec first = codecs.getChildren(BPayloadCodec.class)[0];
      assertThrows(RuntimeException.class, () -> codecs.remove(first.getPropertyInParent(), USER));

      List<String> notify = events(codecs, "notify");
      // Setting the busy flag by hand makes the online upgrade fail with Busy, and that failure
      // must leave the flag to the operation that owns it.
      codecs.setIsCommunicating(true);
      codecs.invoke(BPayloadCodecContainer.upgradeOnline, null, USER);
      idle();
      assertTrue(codecs.getIsCommunicating(), "the running operation keeps its busy flag");
      codecs.setIsCommunicating(false);
      assertTrue(notify.get(0).startsWith("Failed to upgrade online: ") && notify.get(0).contains("Busy"), notify.get(0));

      // The relay replaces every checksum in file-import bodies with 0, so the offline upgrade
      // fails its checksum check and adds nothing.
      try (Relay relay = new Relay(f.gateway.getUrl(), (path, body) ->
        path.equals("/cgi-bin/file-import") ? body.replaceAll("\"checksum\":\"[0-9a-f]+\"", "\"checksum\":\"0\"") : body)) {
        dev.setURL(relay.url());
        codecs.upgradeOffline(BBlob.make(zip("{\"name\":\"Power Meter\",\"type\":\"default\",\"objects\":[]}")));
        idle();
      }
      assertEquals("Failed to local upgrade: java.lang.Exception: Checksum error.", notify.get(1));
      assertNull(codecs.get("Power$20Meter"));
    }
  }

  /**
   * Builds a zip in memory with one codec.json entry; closing the ZipOutputStream before
   * toByteArray writes the central directory, without which the bytes are not a readable zip.
   */
  private static byte[] zip(String codecJson) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(out)) {
      z.putNextEntry(new ZipEntry("codec.json"));
      z.write(codecJson.getBytes(StandardCharsets.UTF_8));
    }
    return out.toByteArray();
  }
}
