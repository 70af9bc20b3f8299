package com.drariria.milesightBacnet.ui;

import com.drariria.milesightBacnet.StationFixture;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BComponent;
import javax.baja.ui.Command;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.view.BWbComponentView;

import niagarastub.Workbench;

/**
 * A running station with a gateway device on the gateway stand-in, and the person at the
 * Workbench: dialogs take their answers from a queue, and what panes show is kept.
 */
final class WbFixture extends StationFixture
{
  WbFixture() throws Exception
  {
    dev = addGateway("gw");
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

  void addOnGateway(String name, String devEUI, int codec) { addOnGateway(dev, name, devEUI, codec); }

  boolean shows(String text) { return shown.stream().anyMatch(s -> s.contains(text)); }

  final BMilesightGatewayDevice dev;
  final Deque<String> answers = new ArrayDeque<>();
  final List<String> prompts = new CopyOnWriteArrayList<>();
  final List<String> shown = new CopyOnWriteArrayList<>();
}
