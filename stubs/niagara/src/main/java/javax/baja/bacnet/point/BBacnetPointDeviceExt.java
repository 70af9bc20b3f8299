/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.point;

import javax.baja.driver.point.BPointDeviceExt;

/** A BACnet device's points container. */
public class BBacnetPointDeviceExt extends BPointDeviceExt
{
}
