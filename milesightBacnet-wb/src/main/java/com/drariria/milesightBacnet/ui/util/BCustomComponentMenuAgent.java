/*
 * Workbench menu agent for four milesightBacnet component types that builds the standard component
 * context menu and then replaces its "delete" entry with an item that runs ConfirmedDeleteCommand.
 * The owner widget is used to build the command, and the original item's disabled state is carried
 * over.
 */
package com.drariria.milesightBacnet.ui.util;

import com.tridium.workbench.nav.BComponentMenuAgent;
import com.drariria.milesightBacnet.ui.cmd.ConfirmedDeleteCommand;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.transfer.BTransferWidget;

@NiagaraType(agent = @AgentOn(types = {"milesightBacnet:PayloadCodec",
                                             "milesightBacnet:SubDevice",
                                             "milesightBacnet:MilesightNotificationClass",
                                             "milesightBacnet:MilesightRecipient"
                                            }))
@NiagaraSingleton
public class BCustomComponentMenuAgent
        extends BComponentMenuAgent
{

  /**
   * Singleton instance.
   */
  public static final BCustomComponentMenuAgent INSTANCE =
      new BCustomComponentMenuAgent();

  /**
   * Create the default menu object used by this {@link BMenuAgent}.
   */
  @Override
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
  {
    // Starting from the base menu keeps every other entry exactly as the standard agent builds it.
    BMenu menu = super.doMakeMenu(owner, target, cx);

    //make delete a confirmed delete
    BValue delMenu = menu.get("delete");
    // The replacement happens only when a "delete" slot exists and holds an action item; otherwise
    // the menu is returned unchanged.
    if(delMenu instanceof BActionMenuItem)
    {
      BActionMenuItem oldMenu = (BActionMenuItem)delMenu;

      // The owner must be a BTransferWidget; any other widget type makes this cast throw
      // ClassCastException.
      ConfirmedDeleteCommand delCmd =
          new ConfirmedDeleteCommand((BTransferWidget) owner);

      // Keeps delete unavailable when the base menu disabled it; otherwise the command's enabled
      // state stays as constructed.
      if(!oldMenu.getEnabled()) delCmd.setEnabled(false);

      menu.set("delete", new BActionMenuItem(delCmd), null);
    }

    return menu;
  }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCustomComponentMenuAgent.class);

  //endregion Type

}
