/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import javax.baja.sys.BSimple;

/** Days of the week as bits, Sunday in bit 0 up to Saturday in bit 6. */
public final class BDaysOfWeekBits extends BSimple
{
  public static BDaysOfWeekBits make(int bits) { return new BDaysOfWeekBits(bits & 0x7F); }
  private BDaysOfWeekBits(int bits) { this.bits = bits; }
  public int getBits() { return bits; }
  @Override public String toString() { return String.valueOf(bits); }
  @Override public BSimple decodeFromString(String s) { return make(Integer.decode(s.trim())); }
  public static final BDaysOfWeekBits DEFAULT = new BDaysOfWeekBits(0x7F);
  private final int bits;
}
