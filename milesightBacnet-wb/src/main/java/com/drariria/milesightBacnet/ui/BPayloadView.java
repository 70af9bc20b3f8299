/*
 * A workbench view for the payload codec container that shows a version label above an embedded
 * BPayloadManager. Loading a value sets the label from the container's version and then hands the
 * same value to the manager. Component events go only to the manager, which shows popups, drives
 * the progress dialog and updates its table.
 */
package com.drariria.milesightBacnet.ui;

import com.drariria.milesightBacnet.driverExt.BPayloadCodecContainer;

import javax.baja.gx.BFont;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BPayloadView
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = "milesightBacnet:PayloadCodecContainer"
  )
)
public class BPayloadView extends BWbComponentView
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPayloadView.class);

  //endregion Type

  //region Constructor

  public BPayloadView()
  {
    // The label sits at the top edge and the manager fills the center.
    BEdgePane edgePane = new BEdgePane();
    edgePane.setTop(versionLabel = new BLabel());
    edgePane.setCenter(manager = new BPayloadManager());
    setContent(edgePane);
    versionLabel.setFont(BFont.make("SansSerif",16));
  }

  private final BLabel versionLabel;
  private final BPayloadManager manager;

  //endregion Constructor

  //region Life cycle


  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BPayloadCodecContainer container = (BPayloadCodecContainer)value;
    // The version text is set only here, so the events forwarded below do not refresh it.
    versionLabel.setText("Version: "+container.getVersion());
    manager.doLoadValue(value,cx);
  }

  @Override
  public void handleComponentEvent( BComponentEvent event)
  {
    // The superclass is not called, so every component event reaches only the embedded manager.
    manager.handleComponentEvent(event);
  }

  //endregion Life cycle

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
