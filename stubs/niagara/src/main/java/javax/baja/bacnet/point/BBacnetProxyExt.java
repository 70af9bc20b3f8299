/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/** Binds a point to a BACnet object of its device (no BACnet traffic is sent here). */
public abstract class BBacnetProxyExt extends BProxyExt
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property propertyId = newProperty(0, BDynamicEnum.make(85), null);
  public static final Property propertyArrayIndex = newProperty(0, -1, null);
  public static final Property dataType = newProperty(Flags.READONLY, "", null);
  public static final Property readStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property writeStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property conversion = newProperty(0, "default", null);

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
}
