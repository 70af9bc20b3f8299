/*
 * A device manager for the network component that reuses the BACnet device manager but puts the
 * gateway device type first wherever a type is offered. This applies both when adding a new device
 * and when adding one found by discovery. The model also replaces the stock device-extension
 * column with one built from a gateway device, and appends editable URL, username and password
 * columns after the stock columns.
 */
package com.drariria.milesightBacnet.ui;

import com.tridium.bacnet.ui.device.BBacnetDeviceManager;
import com.tridium.bacnet.ui.device.BacnetDeviceLearn;
import com.tridium.bacnet.ui.device.BacnetDeviceModel;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.ui.col.PropNamePath;
import com.drariria.milesightBacnet.ui.util.Util;

import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * BMilesightGatewayManager
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = "milesightBacnet:MilesightNetwork"
  )
)
public class BMilesightGatewayManager extends BBacnetDeviceManager{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilesightGatewayManager.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected MgrModel makeModel(){
    return new MilesightModel(this);
  }

  @Override
  protected MgrLearn makeLearn(){
    return new MilesightLearn(this);
  }

  //////////////////////////////////////////////////////////////////////////
  // Inner classes
  //////////////////////////////////////////////////////////////////////////

  static class MilesightModel extends BacnetDeviceModel{

    public MilesightModel(BBacnetDeviceManager manager){
      super(manager);
    }

    @Override
    public MgrTypeInfo[] getNewTypes(){
      MgrTypeInfo[] types = super.getNewTypes();
      // Util.moveTop reorders the inherited type list so the gateway device type heads it.
      return Util.moveTop(types,BMilesightGatewayDevice.TYPE);
    }

    @Override
    protected MgrColumn[] makeColumns(){
      Array<MgrColumn> colArray = new Array<>(MgrColumn.class);
      MgrColumn[] columns = super.makeColumns();
      // Only the first DeviceExtsColumn is replaced, in place, so the column keeps its position in
      // the table.
      for(int i = 0;i < columns.length;i++){
        if(columns[i] instanceof DeviceExtsColumn){
          // The column is built from a new gateway device, so it lists that device type's
          // extensions instead of a generic BACnet device's.
          columns[i] = new DeviceExtsColumn(new BMilesightGatewayDevice());
          break;
        }
      }
      // The inherited columns, including the replacement, come first, and the three extra columns
      // follow them in this order.
      colArray.addAll(columns);
      colArray.add(new PropNamePath("URL","URL", MgrColumn.EDITABLE));
      colArray.add(new PropNamePath("Username","username", MgrColumn.EDITABLE));
      colArray.add(new PropNamePath("Password","password", MgrColumn.EDITABLE));
      // trim returns an array holding exactly the collected columns.
      return colArray.trim();
    }

  }

  static class MilesightLearn extends BacnetDeviceLearn{

    public MilesightLearn(BBacnetDeviceManager mgr){
      super(mgr);
    }

    @Override
    public MgrTypeInfo[] toTypes(Object dis){
      MgrTypeInfo[] types = super.toTypes(dis);
      // The same reordering is applied to discovered entries, so the gateway type heads the types
      // offered for them too.
      return Util.moveTop(types,BMilesightGatewayDevice.TYPE);
    }

  }

}
