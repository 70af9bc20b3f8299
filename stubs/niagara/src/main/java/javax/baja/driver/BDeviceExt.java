/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import com.tridium.driver.util.DrUtil;

/** An extension of a device. */
public abstract class BDeviceExt extends BComponent
{
  public BDevice getDevice() { return (BDevice)DrUtil.getParent(this, Sys.loadType(BDevice.class)); }
}
