/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.config;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

/** A remote device's own BACnet device object. */
public class BBacnetDeviceObject extends BComponent
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.make(8, 0), null);

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
}
