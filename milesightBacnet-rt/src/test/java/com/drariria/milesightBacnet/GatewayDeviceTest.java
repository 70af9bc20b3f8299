/*
 * Exercises user edits and actions on a gateway device backed by the stub gateway. One test checks
 * that each user edit of URL, username or password resets the token expiry to BAbsTime.DEFAULT,
 * that two further credential values are refused with the earlier values kept, and that a new
 * BACnet IP address rewrites the URL host. The other sends a CGI-style request and a raw HTTP
 * request through send, with apply counted once on the stub and resetComm run between the two
 * sends.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.security.BPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

import org.junit.jupiter.api.Test;

/** Gateway device edits. */
class GatewayDeviceTest
{
  @Test
  void userEditsClearTheTokenAndFollowTheRules() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      assertTrue(dev.getTokenExpires().isAfter(BAbsTime.now()), "logged in");

      Property[] props = { BMilesightGatewayDevice.URL, BMilesightGatewayDevice.username, BMilesightGatewayDevice.password };
      BValue[] values = { BString.make(f.gateway.getUrl() + "/"), BString.make("operator"), BPassword.make("other-pass") };
      for (int i = 0; i < props.length; i++) {
        // The expiry is pushed an hour ahead before each edit, so a DEFAULT result can only come
        // from that edit.
        dev.setTokenExpires(BAbsTime.now().add(BRelTime.makeSeconds(3600)));
        dev.set(props[i], values[i], USER);
        assertEquals(BAbsTime.DEFAULT, dev.getTokenExpires(), props[i] + " clears the token expiry");
      }

      assertThrows(RuntimeException.class, () -> dev.set(BMilesightGatewayDevice.username, BString.make("Admin"), USER));
      assertThrows(RuntimeException.class, () -> dev.set(BMilesightGatewayDevice.password, BPassword.make("abcd"), USER));
      assertEquals("operator", dev.getUsername());
      assertEquals("other-pass", dev.getPassword().getValue());

      dev.getAddress().setAddressType(2);
      dev.getAddress().setMac(Util.bacnetAddressToBytes("127.0.0.9", 47808), USER);
      assertEquals(f.gateway.getUrl().replace("127.0.0.1", "127.0.0.9") + "/", dev.getURL());
    }
  }

  /** The send, apply and resetComm actions. */
  @Test
  void sendPostsCgiOrRawHttpApplyAndResetComm() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      // A body with core, func and body fields is answered with the stub's summary, while one with
      // method and uri below is answered with its BACnet server settings.
      String cgi = dev.send(BString.make("{\"core\":\"yruo_status\",\"func\":\"get\",\"body\":\"[{\\\"base\\\":\\\"summary\\\"}]\"}")).getString();
      assertTrue(cgi.contains("\"sn\":\"STUB0000000001\""), cgi);
      dev.apply();
      StationFixture.idle();
      synchronized (f.gateway.state()) { assertEquals(1, f.gateway.state().applyCount); }
      dev.resetComm();
      String raw = dev.send(BString.make("{\"method\":\"GET\",\"uri\":\"/api/bacnet/server\"}")).getString();
      assertTrue(raw.contains("\"device_name\":\"Gateway BACnet\""), raw);
    }
  }
}
