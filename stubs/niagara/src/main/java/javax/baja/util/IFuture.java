/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

/** The pending result of a posted call. */
public interface IFuture
{
}
