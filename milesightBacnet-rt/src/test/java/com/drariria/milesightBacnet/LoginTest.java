/*
 * Tests logging in to the stub gateway. A login stores a JWT and cookie, an expiry about
 * sessionSeconds ahead, an application with the name the stub records, and the stub's codec
 * version; a second gateway finds the existing application instead of making one; a wrong password
 * makes checkLogin throw without leaving a future expiry; and once the stub drops its sessions the
 * next send fails and clears the expiry, while the send after it logs in again.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BAPIConfig;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;

import gatewaystub.GatewayState;

import javax.baja.security.BPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Logging in to the gateway. */
class LoginTest
{
  @Test
  void loginGetsTokensExpiryApplicationAndCodecVersion() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      BAPIConfig api = dev.getApiConfig();
      GatewayState gw = f.gateway.state();
      assertNotNull(api.getJwt());
      assertNotNull(api.getCookieTd());
      // Expected expiry is now plus sessionSeconds in milliseconds, so 3600 s would put it 3 600
      // 000 ms ahead; the 10 000 ms window absorbs the time the login took.
      long expected = System.currentTimeMillis() + gw.sessionSeconds * 1000L;
      assertTrue(Math.abs(dev.getTokenExpires().getMillis() - expected) < 10_000, "expiry from ysexpires");
      synchronized (gw) {
        assertEquals("Niagara", gw.application(api.getApplicationId()).getString("name"), "application created");
        assertEquals(gw.payloadVersion, dev.getPayloadCodec().getVersion());
      }
    }
  }

  @Test
  void anExistingApplicationIsFoundNotCreatedAgain() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      int id = f.addGateway("gw1").getApiConfig().getApplicationId();
      // The count is taken after the first gateway made the application, so an equal count after
      // the second proves nothing was added.
      int count = f.gateway.state().applications.size();
      assertEquals(id, f.addGateway("gw2").getApiConfig().getApplicationId());
      assertEquals(count, f.gateway.state().applications.size());
    }
  }

  @Test
  void aWrongPasswordFailsToLogin() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      dev.set(BMilesightGatewayDevice.password, BPassword.make("wrong-pass"), USER);
      Exception e = assertThrows(Exception.class, () -> dev.getApiConfig().checkLogin(null));
      assertTrue(e.getMessage().startsWith("Failed to login"), e.getMessage());
      assertFalse(dev.getTokenExpires().isAfter(BAbsTime.now()));
    }
  }

  @Test
  void aLostSessionFailsOnceThenLogsInAgain() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      String req = "{\"core\":\"yruo_status\",\"func\":\"get\",\"body\":\"[{\\\"base\\\":\\\"summary\\\"}]\"}";
      // Emptying tdSessions on the stub drops the session the device still holds, so its token is
      // no longer accepted.
      synchronized (f.gateway.state()) { f.gateway.state().tdSessions.clear(); }
      assertThrows(RuntimeException.class, () -> dev.send(BString.make(req)));
      assertEquals(BAbsTime.DEFAULT, dev.getTokenExpires());
      assertTrue(dev.send(BString.make(req)).getString().contains("STUB0000000001"));
    }
  }
}
