/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.alarm;

import javax.baja.sys.BSimple;

/** Alarm transitions as bits: toOffnormal 1, toFault 2, toNormal 4 (toAlert 8). */
public final class BAlarmTransitionBits extends BSimple
{
  public static BAlarmTransitionBits make(int bits) { return new BAlarmTransitionBits(bits); }
  private BAlarmTransitionBits(int bits) { this.bits = bits; }
  public int getBits() { return bits; }
  @Override public String toString() { return String.valueOf(bits); }
  @Override public BSimple decodeFromString(String s) { return make(Integer.decode(s.trim())); }
  public static final BAlarmTransitionBits EMPTY = new BAlarmTransitionBits(0);
  public static final BAlarmTransitionBits DEFAULT = EMPTY;
  private final int bits;
}
