/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A complex made of properties only; its changes are reported on the component that holds it. */
public abstract class BStruct extends BComplex
{
}
