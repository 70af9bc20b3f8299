/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.point;

public class BBacnetBooleanProxyExt extends BBacnetProxyExt
{
}
