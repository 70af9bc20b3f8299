/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.status.BStatus;

/** A component offering a service; it is operational while running. */
public abstract class BAbstractService extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public abstract Type[] getServiceTypes();

  public boolean isOperational() { return isRunning(); }
}
