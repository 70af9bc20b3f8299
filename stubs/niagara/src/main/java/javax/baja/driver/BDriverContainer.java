/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver;

import javax.baja.sys.BComponent;

/** The station's Drivers folder. */
public class BDriverContainer extends BComponent
{
}
