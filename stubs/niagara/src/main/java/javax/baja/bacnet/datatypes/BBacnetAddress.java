/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/** A BACnet device address: its type (2 for BACnet/IP) and MAC bytes. */
public class BBacnetAddress extends BStruct
{
  public static final Property addressType = newProperty(0, 0, null);
  public static final Property macAddress = newProperty(0, BBacnetOctetString.DEFAULT, null);

  public int getAddressType() { return getInt(addressType); }
  public void setAddressType(int v) { setInt(addressType, v, null); }
  public BBacnetOctetString getMacAddress() { return (BBacnetOctetString)get(macAddress); }
  public void setMac(byte[] mac, Context cx) { set(macAddress, BBacnetOctetString.make(mac), cx); }
}
