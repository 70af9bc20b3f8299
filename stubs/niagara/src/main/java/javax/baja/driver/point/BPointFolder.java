/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver.point;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import com.tridium.driver.util.DrUtil;

/** A folder of points under a device's points container. */
public class BPointFolder extends BComponent
{
  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, Sys.loadType(BDeviceNetwork.class)); }
}
