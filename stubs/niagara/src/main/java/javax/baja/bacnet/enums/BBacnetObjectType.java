/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;

/** BACnet object types, numbered as the BACnet standard numbers them. */
public final class BBacnetObjectType extends BFrozenEnum
{
  private BBacnetObjectType(int ordinal) { super(ordinal); }

  public static String tagOf(int ordinal) { return analogInput.getRange().getTag(ordinal); }
  public static int ordinalOf(String tag) { return analogInput.getRange().get(tag).getOrdinal(); }

  /**
   * Only twelve object types are declared in this stub, while Niagara's enum also covers the many
   * other object types the BACnet standard numbers, such as schedule and trend log.
   */
  public static final BBacnetObjectType analogInput = new BBacnetObjectType(0);
  public static final BBacnetObjectType analogOutput = new BBacnetObjectType(1);
  public static final BBacnetObjectType analogValue = new BBacnetObjectType(2);
  public static final BBacnetObjectType binaryInput = new BBacnetObjectType(3);
  public static final BBacnetObjectType binaryOutput = new BBacnetObjectType(4);
  public static final BBacnetObjectType binaryValue = new BBacnetObjectType(5);
  public static final BBacnetObjectType device = new BBacnetObjectType(8);
  public static final BBacnetObjectType multiStateInput = new BBacnetObjectType(13);
  public static final BBacnetObjectType multiStateOutput = new BBacnetObjectType(14);
  public static final BBacnetObjectType notificationClass = new BBacnetObjectType(15);
  public static final BBacnetObjectType multiStateValue = new BBacnetObjectType(19);
  public static final BBacnetObjectType characterStringValue = new BBacnetObjectType(40);
}
