/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.enums;

import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.units.BUnit;

/**
 * BACnet engineering units (numbered as the BACnet standard numbers them) and the Niagara unit of
 * each; only a common subset is known here, 95 is "no units".
 */
public final class BBacnetEngineeringUnits extends BEnum
{
  private static final int[] ORDINALS = { 3, 5, 19, 29, 47, 48, 53, 62, 64, 71, 72, 73, 95, 96, 98 };
  private static final String[] UNITS = { "ampere", "volt", "kilowatt hour", "percent relative humidity", "watt", "kilowatt",
    "pascal", "celsius", "fahrenheit", "hour", "minute", "second", "", "parts per million", "percent" };
  private static final BEnumRange RANGE = BEnumRange.make(ORDINALS, UNITS);

  public static BBacnetEngineeringUnits make(int ordinal) { return new BBacnetEngineeringUnits(ordinal); }

  public static BBacnetEngineeringUnits make(BUnit unit)
  {
    for (int i = 0; i < UNITS.length; i++) if (UNITS[i].equals(unit.getUnitName())) return make(ORDINALS[i]);
    return make(NO_UNITS);
  }

  public static BUnit getNiagaraUnits(int ordinal) { return BUnit.getUnit(RANGE.isOrdinal(ordinal) ? RANGE.getTag(ordinal) : ""); }

  private BBacnetEngineeringUnits(int ordinal) { this.ordinal = ordinal; }
  @Override public int getOrdinal() { return ordinal; }
  @Override public BEnumRange getRange() { return RANGE; }

  public static final int NO_UNITS = 95;
  private final int ordinal;
}
