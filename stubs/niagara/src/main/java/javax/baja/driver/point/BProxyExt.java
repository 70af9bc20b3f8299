/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.driver.point;

import javax.baja.control.ext.BAbstractProxyExt;

/** The proxy ext of a driver point. */
public abstract class BProxyExt extends BAbstractProxyExt
{
}
