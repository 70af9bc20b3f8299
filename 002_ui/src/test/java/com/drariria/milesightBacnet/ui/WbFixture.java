package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.tridium.json.JSONObject;

import gatewaystub.GatewayServer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.ui.Command;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.view.BWbComponentView;

import niagarastub.Station;
import niagarastub.Workbench;

/**
 * A running station with a gateway device on the gateway stand-in, and the person at the
 * Workbench: dialogs take their answers from a queue, and what panes show is kept.
 */
final class WbFixture implements AutoCloseable
{
  WbFixture() throws Exception
  {
    gateway = GatewayServer.start(0, "admin", "secret123");
    BStation station = Station.make();
    station.getDrivers().add("MilesightNetwork", network);
    Station.start(station);
    dev.setURL(gateway.getUrl());
    dev.setPassword(BPassword.make("secret123"));
    network.add("gw", dev, 0, null, Workbench.USER);
    idle();
    Workbench.ask = p -> { prompts.add(p); return answers.isEmpty() ? "cancel" : answers.poll(); };
    Workbench.show = shown::add;
    Workbench.hyperlink = ord -> shown.add("hyperlink " + ord);
  }

  <T extends BWbComponentView> T open(T view, BComponent target) throws Exception
  {
    Workbench.call(() -> { view.loadValue(target, null); return null; });
    return view;
  }

  /** Runs the manager's command with that label, answering its dialogs in order, and waits for its work. */
  void run(BAbstractManager m, String label, String... dialogAnswers) throws Exception
  {
    Command command = null;
    for (MgrController.IMgrCommand c : m.getController().getCommands()) if (((Command)c).getLabel().equals(label)) command = (Command)c;
    run(command, dialogAnswers);
  }

  void run(Command command, String... dialogAnswers) throws Exception
  {
    answers.addAll(List.of(dialogAnswers));
    Command c = command;
    Workbench.call(() -> c.invoke());
    idle();
  }

  void addOnGateway(String name, String devEUI, int codec)
  {
    JSONObject body = new JSONObject().put("name", name).put("devEUI", devEUI).put("payloadCodecID", codec)
      .put("applicationID", dev.getApiConfig().getApplicationId()).put("timeout", 1440);
    dev.send(BString.make(new JSONObject().put("method", "POST").put("uri", "/api/urdevices").put("body", body.toString()).toString()));
  }

  boolean shows(String text) { return shown.stream().anyMatch(s -> s.contains(text)); }

  static void idle() throws Exception { assertTrue(Station.waitIdle(30_000), "station still busy"); }

  static void await(BooleanSupplier condition) throws Exception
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

  final GatewayServer gateway;
  final BMilesightNetwork network = new BMilesightNetwork();
  final BMilesightGatewayDevice dev = new BMilesightGatewayDevice();
  final Deque<String> answers = new ArrayDeque<>();
  final List<String> prompts = new CopyOnWriteArrayList<>();
  final List<String> shown = new CopyOnWriteArrayList<>();
}
