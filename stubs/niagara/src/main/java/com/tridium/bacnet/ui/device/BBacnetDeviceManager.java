/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.bacnet.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

/** The BACnet device manager of a network (no BACnet discovery happens here). */
public class BBacnetDeviceManager extends BAbstractManager
{
  @Override protected MgrModel makeModel() { return new BacnetDeviceModel(this); }
  @Override protected MgrLearn makeLearn() { return new BacnetDeviceLearn(this); }
}
