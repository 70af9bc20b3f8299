/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.bacnet.ui.device;

import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.driver.BDevice;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.sys.Property;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

import niagarastub.Registry;

/** BACnet devices: every registered concrete BACnet device type can be made. */
public class BacnetDeviceModel extends MgrModel
{
  public BacnetDeviceModel(BBacnetDeviceManager manager) { super(manager); }

  @Override
  public MgrTypeInfo[] getNewTypes()
  {
    List<Type> types = Registry.typesExtending(BBacnetDevice.class);
    return MgrTypeInfo.makeArray(types.toArray(new Type[0]));
  }

  @Override
  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[] {
      new MgrColumn.Name(MgrColumn.EDITABLE),
      new MgrColumn.Type(0),
      new DeviceExtsColumn(new BBacnetDevice()),
      new MgrColumn.Prop(BDevice.status, 0),
      new MgrColumn.PropPath("Address", new Property[] { BBacnetDevice.address, BBacnetAddress.macAddress }, MgrColumn.EDITABLE) };
  }
}
