package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BGatewayParameters;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.security.BPassword;

import org.junit.jupiter.api.Test;

/** Adding a gateway under the network. */
class NetworkTest
{
  @Test
  void addingAGatewayChecksThePasswordTakesTheUrlFromTheBacnetIpAndUploads() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice shortPwd = new BMilesightGatewayDevice();
      shortPwd.setPassword(BPassword.make("abcd"));
      // The add throws before the child is kept, while the five-character password below is
      // accepted.
      assertThrows(RuntimeException.class, () -> f.network.add("bad", shortPwd, 0, null, USER));
      assertNull(f.network.get("bad"));

      BMilesightGatewayDevice byIp = new BMilesightGatewayDevice();
      byIp.setPassword(BPassword.make("12345"));
      byIp.getAddress().setAddressType(2);
      byIp.getAddress().setMac(Util.bacnetAddressToBytes("127.0.0.7", 47808), null);
      f.network.add("byIp", byIp, 0, null, USER);
      // Only the host goes into the URL; port 47808 is dropped.
      assertEquals("http://127.0.0.7", byIp.getURL());

      BGatewayParameters params = f.addGateway("gw").getGatewayParameters();
      assertTrue(params.getInitialized());
      assertEquals("STUB0000000001", params.getSerialNumber());
    }
  }
}
