/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver;

import javax.baja.sys.BComponent;

/** A driver network holding devices. */
public abstract class BDeviceNetwork extends BComponent
{
}
