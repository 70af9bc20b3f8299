/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.point;

import javax.baja.driver.point.BPointFolder;

/** A folder of BACnet points. */
public class BBacnetPointFolder extends BPointFolder
{
}
