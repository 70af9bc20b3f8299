/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver.point;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/** The proxy ext of a driver point (nothing is polled here). */
public abstract class BProxyExt extends BAbstractProxyExt
{
  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public void setDeviceFacets(BFacets v) { set(deviceFacets, v, null); }
}
