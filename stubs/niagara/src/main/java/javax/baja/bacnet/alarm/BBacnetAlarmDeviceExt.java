/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.alarm;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Property;

/** A BACnet device's alarm extension, with the process id the station receives notifications on. */
public class BBacnetAlarmDeviceExt extends BDeviceExt
{
  public static final Property niagaraProcessId = newProperty(0, 0L, null);

  public long getNiagaraProcessId() { return getLong(niagaraProcessId); }
}
