/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet;

import javax.baja.bacnet.export.BLocalBacnetDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Property;

/** A BACnet network with the station's local device. */
public class BBacnetNetwork extends BDeviceNetwork
{
  public static final Property localDevice = newProperty(0, new BLocalBacnetDevice(), null);

  public BLocalBacnetDevice getLocalDevice() { return (BLocalBacnetDevice)get(localDevice); }
}
