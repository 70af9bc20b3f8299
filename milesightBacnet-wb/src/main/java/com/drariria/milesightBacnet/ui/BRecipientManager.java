/*
 * A manager for a recipient container. It lists recipients with an editable device identifier,
 * valid days, time window, process identifier, transitions and confirmed-notify flag. The edit
 * validator walks up to the enclosing gateway device and reads that device's own BACnet instance
 * number. It rejects a recipient that points at that instance number, or whose start time is later
 * than its end time. It extends BAbstractNotifyManager, so topics fired by the container show
 * popups and progress.
 */
package com.drariria.milesightBacnet.ui;

import com.tridium.driver.util.DrUtil;
import com.drariria.milesightBacnet.alarm.BMilesightRecipient;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;

import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * BRecipientManager
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = {"milesightBacnet:MilesightRecipientContainer"}
  )
)
public class BRecipientManager extends BAbstractNotifyManager
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRecipientManager.class);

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

    @Override
    public MgrTypeInfo[] getNewTypes(){
      // Only recipients can be created in this container.
      return MgrTypeInfo.makeArray(BMilesightRecipient.TYPE);
    }

    @Override
    public Type getBaseNewType(){
      return BMilesightRecipient.TYPE;
    }

    public Model( BAbstractManager abstractManager){
      super(abstractManager);
    }

    @Override
    protected MgrColumn[] makeColumns() {
      // The validator depends on this order: cell 1 is the device identifier, and cells 3 and 4
      // are the start and end times.
      return new MgrColumn[]{
        new MgrColumn.Name(MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.deviceIdentifier,MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.validDay, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.startTime, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.endTime, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.processIdentifier, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.transitions, MgrColumn.EDITABLE),
        new MgrColumn.Prop(BMilesightRecipient.confirmedNotify, MgrColumn.EDITABLE),
      };
    }

    @Override
    public int getSubscribeDepth()
    {
      // Asks for a subscription two levels deep from the target, not just the recipient rows.
      return 2;
    }
  }


  static class Controller extends MgrController{

    public Controller(BAbstractManager manager) {
      super(manager);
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
        // device id must not be the gateway's own device id
        BComponent owner = getManager().getTarget();
        // DrUtil.getParent searches up from the target for an ancestor of the gateway device type,
        // and the cast assumes one is found.
        BMilesightGatewayDevice gateway = (BMilesightGatewayDevice)DrUtil.getParent(owner, BMilesightGatewayDevice.TYPE);
        // The gateway and its config are leased so their values are current before the instance
        // number is read. The config is leased two levels deep to reach its device object.
        gateway.lease();
        BBacnetConfigDeviceExt config = gateway.getConfig();
        config.lease(2);
        // For example, if the gateway's device object instance is 1001, a recipient with device
        // identifier 1001 is rejected, while 1002 passes.
        int gatewayId = config.getDeviceObject().getObjectId().getInstanceNumber();
        BValue vDeviceId = row.getCell(1);
        // A cell that is not an integer skips this check.
        if(vDeviceId instanceof BInteger){
          int recipientId = ((BInteger) vDeviceId).getInt();
          if(recipientId == gatewayId){
            throw new Exception("Device Identifier cannot be gateway itself");
          }
        }
        // start time should not be after end time
        BValue vT1 = row.getCell(3);
        BValue vT2 = row.getCell(4);
        if(vT1 instanceof BTime && vT2 instanceof BTime){
          BTime t1 = ((BTime)vT1);
          BTime t2 = ((BTime)vT2);
          // Equal times pass. A start of 08:00 with an end of 07:59 is rejected.
          if(t1.isAfter(t2)) {
            throw new Exception("Start Time > End Time");
          }
        }
        // The inherited validation runs only after both checks pass.
        super.validate( row );
      }

    }

  }


}
