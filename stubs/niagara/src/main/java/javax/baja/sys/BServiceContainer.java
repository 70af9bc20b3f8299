/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** The station's services. */
public class BServiceContainer extends BComponent
{
}
