/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Marker for framework interface types. */
public interface BInterface
{
}
