/*
 * A manager for the notification class container. Its table lists notification classes with
 * read-only status, id, sync and instance id, editable description, priorities and ack flag, and a
 * link column for each class's recipients. The controller offers upload and download commands next
 * to the stock new and edit commands. It sends double clicks on the link column to that column and
 * checks name length in the edit dialog. Because it extends BAbstractNotifyManager, topics fired
 * by the container also show popups and progress.
 */
package com.drariria.milesightBacnet.ui;

import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClassContainer;
import com.drariria.milesightBacnet.ui.cmd.ActionCommand;
import com.drariria.milesightBacnet.ui.cmd.DownloadCommand;
import com.drariria.milesightBacnet.ui.col.LinkCol;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * BNotificationManager
 */
@NiagaraType(
  agent = @AgentOn(
    types = {"milesightBacnet:MilesightNotificationClassContainer"}
  )
)
public class BNotificationManager extends BAbstractNotifyManager
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNotificationManager.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected MgrModel makeModel(){
    return new Model(this);
  }

  @Override
  protected MgrController makeController(){
    return new Controller(this);
  }

  //////////////////////////////////////////////////////////////////////////
  // Inner classes
  //////////////////////////////////////////////////////////////////////////
  static class Model extends MgrModel{

    public Model( BAbstractManager abstractManager){
      super(abstractManager);
    }

    @Override
    public MgrTypeInfo[] getNewTypes(){
      // Only one type can be created, so new rows are always notification classes.
      return MgrTypeInfo.makeArray(BMilesightNotificationClass.TYPE);
    }

    @Override
    public Type getBaseNewType(){
      return BMilesightNotificationClass.TYPE;
    }

    @Override
    protected MgrColumn[] makeColumns(){
      // The Name column must stay first, because Edit.validate reads the name from cell 0.
      return new MgrColumn[]{
        new MgrColumn.Name(MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightNotificationClass.status,MgrColumn.READONLY),
        new MgrColumn.Prop(BMilesightNotificationClass.id,MgrColumn.READONLY),
        new MgrColumn.Prop(BMilesightNotificationClass.description, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightNotificationClass.sync,MgrColumn.READONLY),
        new MgrColumn.Prop(BMilesightNotificationClass.instanceId,MgrColumn.READONLY),
        new MgrColumn.Prop(BMilesightNotificationClass.toOffnormalPriority, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightNotificationClass.toNormalPriority, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightNotificationClass.toFaultPriority, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightNotificationClass.ackRequired,MgrColumn.EDITABLE),
        new LinkCol("Recipients", "/recipients"),
      };
    }

  }

  static class Controller extends MgrController
  {
    public Controller( BAbstractManager manager)
    {
      super(manager);
      // Upload invokes the notification class container's upload action on the target.
      cmdUpload = new ActionCommand(manager, BMilesightNetwork.lex,"upload", BMilesightNotificationClassContainer.upload);
      // The download command is given the controller as well as the manager.
      cmdDownload = new DownloadCommand(manager, this);
    }

    final MgrCommand cmdUpload;
    final MgrCommand cmdDownload;

    @Override
    protected IMgrCommand[] makeCommands(){
      // Only these four commands are shown, in this order.
      return new IMgrCommand[]{ cmdUpload, cmdDownload, newCommand, edit};
    }

    @Override
    public void cellDoubleClicked( BMgrTable table, BMouseEvent event,  int row,  int col){
      // The table's column index is mapped to its model column before the type check.
      MgrColumn column = table.columnIndexToMgrColumn( col );
      if(column instanceof LinkCol){
        ((LinkCol)column).cellDoubleClicked( table, event, row, col );
        // Returning here stops the default double-click handling from also running for link cells.
        return;
      }
      super.cellDoubleClicked( table, event, row, col );
    }


    @Override
    public MgrEdit makeEdit( String description)
    {
      return new Edit(getManager(),description);
    }

    static class Edit extends MgrEdit
    {
      public Edit( BAbstractManager manager,  String title){
        super(manager,title);
      }

      @Override
      public void validate( MgrEditRow row) throws Exception{
        // Cell 0 is the Name column. A non-string value skips the length check.
        BValue val = row.getCell(0);
        if(val instanceof BString){
          String sName = val.toString();
          // For example, an empty name or one of 65 characters is rejected, while one of 64
          // characters passes.
          if(sName.isEmpty() || sName.length() > 64){
            throw new Exception("Name characters should between 1 - 64");
          }
        }
        // The inherited validation runs only after the name has passed.
        super.validate( row );
      }
    }


  }


}
