/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver.point;

import javax.baja.driver.BDeviceExt;

/** A device's points container. */
public abstract class BPointDeviceExt extends BDeviceExt
{
}
