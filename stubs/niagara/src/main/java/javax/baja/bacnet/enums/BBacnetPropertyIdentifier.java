/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** BACnet property identifiers, numbered as the BACnet standard numbers them (a few of them). */
public final class BBacnetPropertyIdentifier extends BFrozenEnum
{
  private BBacnetPropertyIdentifier(int ordinal) { super(ordinal); }
  public BBacnetPropertyIdentifier() { this(85); }
  public static final Type TYPE = Sys.loadType(BBacnetPropertyIdentifier.class);
  public static final BBacnetPropertyIdentifier objectIdentifier = new BBacnetPropertyIdentifier(75);
  public static final BBacnetPropertyIdentifier objectName = new BBacnetPropertyIdentifier(77);
  public static final BBacnetPropertyIdentifier presentValue = new BBacnetPropertyIdentifier(85);
}
