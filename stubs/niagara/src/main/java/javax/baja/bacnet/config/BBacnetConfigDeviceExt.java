/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.config;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Property;

/** A BACnet device's configuration: its device object. */
public class BBacnetConfigDeviceExt extends BDeviceExt
{
  public static final Property deviceObject = newProperty(0, new BBacnetDeviceObject(), null);

  public BBacnetDeviceObject getDeviceObject() { return (BBacnetDeviceObject)get(deviceObject); }
  public BBacnetObjectIdentifier getObjectId() { return getDeviceObject().getObjectId(); }
}
