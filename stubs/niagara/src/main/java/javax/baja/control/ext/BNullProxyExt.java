/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.control.ext;

/** The proxy ext of a point bound to nothing. */
public class BNullProxyExt extends BAbstractProxyExt
{
}
