/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** The space a component tree lives in; the station's own space is not a proxy space. */
public class BComponentSpace extends BObject
{
}
