/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.driver.BDriverContainer;

/** The root of a station: its Services and Drivers. */
public class BStation extends BComponent
{
  public static final Property Services = newProperty(0, new BServiceContainer(), null);
  public static final Property Drivers = newProperty(0, new BDriverContainer(), null);

  public BServiceContainer getServices() { return (BServiceContainer)get(Services); }
  public BDriverContainer getDrivers() { return (BDriverContainer)get(Drivers); }
}
