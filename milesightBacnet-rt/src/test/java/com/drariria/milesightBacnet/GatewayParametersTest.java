/*
 * Tests how gateway parameters move between the station and the stub gateway. Upload fills the
 * versions, the region with its allowed choices, the BACnet name and id and the WAN IP, and also
 * sets the device's BACnet address; user edits are sent after a delay and then read back; user
 * edits with an empty name or a malformed IPv4 are refused; a refused IP write or an invalid BBMD
 * IP ends the download with a failure text in the sync status.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BGatewayParameters;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.util.Util;

import gatewaystub.GatewayState;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Gateway parameters upload and download. */
class GatewayParametersTest
{
  @Test
  void uploadReadsStatusRegionBacnetAndWan() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BGatewayParameters p = dev.getGatewayParameters();
      assertEquals("stub-1.0.0", p.getFirmwareVersion());
      assertEquals("stub-hw-1", p.getHardwareVersion());
      assertEquals(0, p.getRegion().getOrdinal());
      // With channel plan 0 the region range offers only ordinals 0, 8 and 9; the last test shows
      // that plan 10 yields another group.
      assertArrayEquals(new int[] { 0, 8, 9 }, range(p).getOrdinals());
      assertEquals("Gateway BACnet", p.getBacnetDeviceName());
      assertEquals(101, p.getBacnetDeviceId());
      assertEquals("127.0.0.1", p.getIP());
      assertEquals(101, dev.getConfig().getObjectId().getInstanceNumber());
      assertEquals(BMilesightNetwork.lex.get("uploadSuccess"), p.getSync());
      assertEquals(2, dev.getAddress().getAddressType(), "the first download syncs the BACnet address");
      assertArrayEquals(Util.bacnetAddressToBytes("127.0.0.1", 47808), dev.getAddress().getMacAddress().getBytes());
    }
  }

  @Test
  void userEditsAreDownloadedOnceAfterASecond() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      GatewayState gw = f.gateway.state();
      BMilesightGatewayDevice dev = f.addGateway("gw");
      synchronized (gw) { gw.wan.put("ip_address", "127.0.0.2"); }
      BGatewayParameters p = dev.getGatewayParameters();
      p.set(BGatewayParameters.bacnetDeviceName, BString.make("Roof"), USER);
      p.set(BGatewayParameters.bacnetDeviceId, BInteger.make(4321), USER);
      p.set(BGatewayParameters.region, BDynamicEnum.make(8), USER);
      p.set(BGatewayParameters.IP, BString.make("127.0.0.1"), USER);
      // Right after the edits nothing has been sent and the sync text only says Pending Download.;
      // the stub changes only after the idle wait.
      assertEquals("Pending Download.", p.getSync());
      StationFixture.idle();
      synchronized (gw) {
        assertEquals("Roof", gw.bacnetServer.getString("device_name"));
        assertEquals(4321, gw.bacnetServer.getInt("device_id"));
        assertEquals(8, gw.channelPlan.getInt("channel_plan"));
        assertEquals("127.0.0.1", gw.wan.getString("ip_address"));
      }
      assertEquals(2, dev.getAddress().getAddressType());
      assertArrayEquals(Util.bacnetAddressToBytes("127.0.0.1", 47808), dev.getAddress().getMacAddress().getBytes());
      assertEquals(f.gateway.getUrl(), dev.getURL());
      assertEquals(4321, dev.getConfig().getObjectId().getInstanceNumber());
      assertEquals(BMilesightNetwork.lex.get("uploadSuccess"), p.getSync(), "read back after the download");
    }
  }

  @Test
  void aRefusedWanIpEndsTheDownloadAsFailed() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BGatewayParameters p = dev.getGatewayParameters();
      // The relay forwards to the stub but rewrites any body containing result [{}] so its status
      // 0 becomes 1, turning such a reply into a failure; the IP update is the step expected to
      // fail.
      try (Relay relay = new Relay(f.gateway.getUrl(), (path, body) ->
        body.contains("\"result\":[{}]") ? body.replace("\"status\":0", "\"status\":1") : body)) {
        dev.setURL(relay.url());
        p.set(BGatewayParameters.IP, BString.make("127.0.0.2"), USER);
        StationFixture.idle();
      }
      assertTrue(p.getSync().endsWith("Failed to update gateway IP."), p.getSync());
    }
  }

  @Test
  void userEditsAreValidated() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BGatewayParameters p = f.addGateway("gw").getGatewayParameters();
      assertThrows(RuntimeException.class, () -> p.set(BGatewayParameters.bacnetDeviceName, BString.make(""), USER));
      assertThrows(RuntimeException.class, () -> p.set(BGatewayParameters.IP, BString.make("127.0.0.256"), USER));
      p.set(BGatewayParameters.BBMD, BBoolean.TRUE, USER);
      assertThrows(RuntimeException.class, () -> p.set(BGatewayParameters.bbmdIp, BString.make("127.0.1"), USER));
    }
  }

  @Test
  void anInvalidBbmdIpStopsTheDownload() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BGatewayParameters p = f.addGateway("gw").getGatewayParameters();
      // Plain setters, unlike the user edits above, accept the bad IP, so the check is first met
      // when download runs; bbmd_enable staying 0 on the stub shows nothing was written.
      p.setBBMD(true);
      p.setBbmdIp("not-an-ip");
      p.download();
      StationFixture.idle();
      assertTrue(p.getSync().endsWith("BBMD IP is not a valid IPv4."), p.getSync());
      synchronized (f.gateway.state()) { assertEquals(0, f.gateway.state().bacnetServer.getInt("bbmd_enable")); }
    }
  }

  @Test
  void theRegionChoicesFollowTheChannelPlanGroup() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      // Plan 10 is put on the stub before the gateway is added, so the first upload already sees
      // it.
      synchronized (f.gateway.state()) { f.gateway.state().channelPlan.put("channel_plan", 10); }
      BGatewayParameters p = f.addGateway("gw").getGatewayParameters();
      assertEquals(10, p.getRegion().getOrdinal());
      // The choices follow the group holding the current plan, which here differs from the 0, 8, 9
      // group of plan 0.
      assertArrayEquals(new int[] { 1, 2, 4, 5, 10, 11, 12 }, range(p).getOrdinals());
      assertEquals("AS923_2", range(p).getTag(10));
    }
  }

  /**
   * Reads the region slot's facets and casts their RANGE entry to BEnumRange.
   */
  private static BEnumRange range(BGatewayParameters p)
  {
    return (BEnumRange)p.getSlotFacets(BGatewayParameters.region).get(BFacets.RANGE);
  }
}
