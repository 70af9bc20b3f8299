/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.bacnet.ui.device;

import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/** Discovered BACnet devices (none are discovered here: no BACnet traffic). */
public class BacnetDeviceLearn extends MgrLearn
{
  public BacnetDeviceLearn(BBacnetDeviceManager manager) { super(manager); }

  /** A discovered device can become any of the model's BACnet device types. */
  @Override
  public MgrTypeInfo[] toTypes(Object discovery) { return getManager().getModel().getNewTypes(); }
}
