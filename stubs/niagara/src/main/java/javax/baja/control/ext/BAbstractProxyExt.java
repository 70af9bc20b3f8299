/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.control.ext;

import javax.baja.sys.BComponent;

/** Binds a control point to where its value comes from. */
public abstract class BAbstractProxyExt extends BComponent
{
}
