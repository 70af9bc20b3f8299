/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

import com.tridium.driver.util.DrUtil;

/** A device of a driver network, with a status and the cause of a fault. */
public abstract class BDevice extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, Sys.loadType(BDeviceNetwork.class)); }

  /** Marks the device faulty because of its configuration. */
  public void configFail(String cause)
  {
    set(status, BStatus.fault);
    setString(faultCause, cause, null);
  }
}
