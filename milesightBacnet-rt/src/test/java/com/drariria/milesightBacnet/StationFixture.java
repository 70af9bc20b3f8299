/*
 * Sets up a started station holding one MilesightNetwork, plus a GatewayServer on a free port that
 * checks the admin user and PASSWORD. The helpers add gateway devices, push devices straight onto
 * the gateway, collect fired topics and wait for the station to settle. Tests pass USER when a
 * change must count as a user change; closing stops the station and then the gateway.
 */
package com.drariria.milesightBacnet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;

import gatewaystub.GatewayServer;

import com.tridium.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Subscriber;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

import niagarastub.Station;

/** A running station with a MilesightNetwork, and the gateway stand-in on a free loopback port. */
public class StationFixture implements AutoCloseable
{
  /**
   * Passing this context to add, set, rename or remove marks the change as made by a user. The
   * tests rely on that to trigger downloads to the gateway.
   */
  public static final Context USER = new BasicContext(new BUser("admin"));
  public static final String PASSWORD = "secret123";

  public final GatewayServer gateway;
  public final BMilesightNetwork network = new BMilesightNetwork();

  public StationFixture() throws Exception
  {
    // Port 0 makes the server take a free port, which getUrl() reports.
    gateway = GatewayServer.start(0, "admin", PASSWORD);
    BStation station = Station.make();
    station.getDrivers().add("MilesightNetwork", network);
    // The network is added before the station starts, so it is present from the start.
    Station.start(station);
  }

  /** A gateway device added by the user, pointing at the gateway stand-in; its first upload is awaited. */
  public BMilesightGatewayDevice addGateway(String name) throws Exception
  {
    BMilesightGatewayDevice dev = new BMilesightGatewayDevice();
    dev.setURL(gateway.getUrl());
    dev.setPassword(BPassword.make(PASSWORD));
    // The device is added with USER, and idle() then waits until the station has no pending work.
    network.add(name, dev, 0, null, USER);
    idle();
    return dev;
  }

  /** Adds a device on the gateway through the device's raw send, as the gateway's own UI would. */
  public static void addOnGateway(BMilesightGatewayDevice dev, String name, String devEUI, int codecId)
  {
    JSONObject body = new JSONObject().put("name", name).put("devEUI", devEUI).put("payloadCodecID", codecId)
      .put("applicationID", dev.getApiConfig().getApplicationId()).put("timeout", 1440).put("appKey", "");
    // The request goes as a JSON envelope of method, uri and a body held as a string. The device's
    // send passes it to the gateway, so the local station components are not touched.
    dev.send(BString.make(new JSONObject().put("method", "POST").put("uri", "/api/urdevices").put("body", body.toString()).toString()));
  }

  /** Collects the values fired on a component's topic. */
  public static List<String> events(BComponent c, String topic)
  {
    // A copy-on-write list is used because events arrive on the station's threads while the test
    // reads the list.
    List<String> out = new CopyOnWriteArrayList<>();
    new Subscriber()
    {
      @Override
      public void event(BComponentEvent e)
      {
        // Only fired topics whose slot name matches are kept, recorded as the string form of the
        // value.
        if (e.getId() == BComponentEvent.TOPIC_FIRED && e.getSlot().getName().equals(topic)) out.add(String.valueOf(e.getValue()));
      }
    }.subscribe(c);
    return out;
  }

  public static void idle() throws Exception
  {
    // The station has 30 s to become idle, or the test fails.
    assertTrue(Station.waitIdle(30_000), "station still busy");
  }

  public static void await(BooleanSupplier condition) throws Exception
  {
    // The condition is polled every 50 ms for up to 30 s. A condition that is already true returns
    // at once, without sleeping.
    long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean())
    {
      assertTrue(System.currentTimeMillis() < end, "condition not met in time");
      Thread.sleep(50);
    }
  }

  @Override
  public void close()
  {
    // The station stops first, so no component is still talking to the gateway while it shuts
    // down.
    Station.stop();
    gateway.stop();
  }
}
