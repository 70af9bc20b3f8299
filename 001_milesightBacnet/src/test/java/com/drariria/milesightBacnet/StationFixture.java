package com.drariria.milesightBacnet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;

import gatewaystub.GatewayServer;

import java.util.function.BooleanSupplier;

import javax.baja.security.BPassword;
import javax.baja.sys.BStation;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

import niagarastub.Station;

/** A running station with a MilesightNetwork, and the gateway stand-in on a free loopback port. */
public final class StationFixture implements AutoCloseable
{
  public static final Context USER = new BasicContext(new BUser("admin"));
  public static final String PASSWORD = "secret123";

  public final GatewayServer gateway;
  public final BMilesightNetwork network = new BMilesightNetwork();

  public StationFixture() throws Exception
  {
    gateway = GatewayServer.start(0, "admin", PASSWORD);
    BStation station = Station.make();
    station.getDrivers().add("MilesightNetwork", network);
    Station.start(station);
  }

  /** A gateway device added by the user, pointing at the gateway stand-in; its first upload is awaited. */
  public BMilesightGatewayDevice addGateway(String name) throws Exception
  {
    BMilesightGatewayDevice dev = new BMilesightGatewayDevice();
    dev.setURL(gateway.getUrl());
    dev.setPassword(BPassword.make(PASSWORD));
    network.add(name, dev, 0, null, USER);
    idle();
    return dev;
  }

  public static void idle() throws Exception
  {
    assertTrue(Station.waitIdle(30_000), "station still busy");
  }

  public static void await(BooleanSupplier condition) throws Exception
  {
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
    Station.stop();
    gateway.stop();
  }
}
