/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sync;

import javax.baja.sys.BComponentSpace;

/** A client-side mirror of a station's space. */
public class BProxyComponentSpace extends BComponentSpace
{
}
