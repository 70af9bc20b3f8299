/*
 * A base workbench manager that reacts to topics fired on the component it shows. A "notify" topic
 * pops up a notification pane with the topic value as its message, and a numeric "progressGateway"
 * topic drives a modal progress bar dialog. progress() keeps one shared dialog in progressDialog:
 * a value at or below 0 opens a fresh dialog, values strictly between 0 and 100 move its bar, and
 * 100 or more closes it. BPayloadManager calls progress(0) itself right after starting a long
 * action, so the dialog is already open when the first topic arrives.
 */
package com.drariria.milesightBacnet.ui;

import com.tridium.kitpx.BBargraph;
import com.tridium.ui.BOptionDialog;
import com.drariria.milesightBacnet.ui.util.Util;

import javax.baja.gx.BFont;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BLayout;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.util.BNotifyPane;

/**
 * BAbstractNotifyManager
 *
 */
@NiagaraType
public class BAbstractNotifyManager extends BAbstractManager
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractNotifyManager.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /////////////////////////////////////////////////////////////////////////
  // Component lifecycle
  /////////////////////////////////////////////////////////////////////////

  BDialog progressDialog;

  /**
   * Invoked when a component in the space changes.
   */
  @Override
  public void handleComponentEvent( BComponentEvent event)
  {
    // The superclass runs first, so the manager's normal handling of the event still happens
    // before any popup.
    super.handleComponentEvent(event);

    // Only TOPIC_FIRED events on a slot named "notify" raise a popup. The value is turned into text
    // with String.valueOf, so any value type can be shown.
    if(event.getId() == BComponentEvent.TOPIC_FIRED && "notify".equals(event.getSlot().getName())){
      String message = String.valueOf(event.getValue());
      message = Util.formatString(message, 100);

      BGridPane grid = new BGridPane(1);

      BLabel label1 = new BLabel("Message");
      label1.setFont(BFont.make("SansSerif",20,1));
      BLabel label2 = new BLabel(message);
      label2.setHalign(BHalign.left);
      label2.setFont(BFont.make("SansSerif",18));
      grid.add(null,label1);
      grid.add(null,label2);
      BNotifyPane pane = new BNotifyPane();
      pane.setCenter(grid);
      pane.open(10000);
    }else if(event.getId() == BComponentEvent.TOPIC_FIRED && "progressGateway".equals(event.getSlot().getName())){
      BValue value = event.getValue();
      // Non-numeric values on this topic are ignored, so they neither open nor move the dialog.
      if(value instanceof BNumber){
        double dVal = ((BNumber) value).getDouble();
        progress(dVal);
      }
    }
  }

  public void progress(double progress){
    // The fraction is dropped before the range checks, so 99.7 is treated as 99 and keeps the
    // dialog open, and 0.5 becomes 0 and reopens it.
    progress = (int)progress;
    if(progress <= 0){
      if(progressDialog != null){ progressDialog.close();progressDialog = null;}
      // Any open dialog is closed first, so a repeated 0 restarts with one new dialog instead of
      // leaving two on screen.
      progressDialog = createProgressDialog();progressDialog.open();
    }else if(progress >= 100){
      if(progressDialog != null){ progressDialog.close();progressDialog = null;}
    }else{
      // If no 0 arrived earlier, no dialog exists and mid-range values are dropped.
      if(progressDialog != null) {
        // The cast holds because createProgressDialog passes the bargraph as the dialog's content.
        BBargraph bargraph = (BBargraph) progressDialog.getContent();
        bargraph.setValue(progress);
      }
    }
  }

  private BDialog createProgressDialog() {
    BBargraph bargraph = new BBargraph();
    bargraph.setLayout(BLayout.makeAbs(0, 0, 360, 30));
    bargraph.setOrientation(BOrientation.horizontal);
    bargraph.setScaleVisible(false);
    BDialog dialog = new BOptionDialog(this,
      "Progress",
      bargraph,
      0,
      BDialog.INFO_ICON,
            null);
    dialog.setBoundsCenteredOnOwner();
    return dialog;
  }

}
