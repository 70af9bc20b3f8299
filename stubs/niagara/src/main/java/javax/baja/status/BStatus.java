/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.status;

import javax.baja.sys.BSimple;

/** Status bits; no bit set is ok. */
public final class BStatus extends BSimple
{
  public static final int DISABLED = 0x01, FAULT = 0x02, DOWN = 0x04, ALARM = 0x08, STALE = 0x10;
  /**
   * Only five bits have names, so toString leaves out any higher bit; Niagara also defines
   * overridden, null and unackedAlarm bits.
   */
  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale" };

  public static BStatus make(int bits) { return new BStatus(bits); }
  private BStatus(int bits) { this.bits = bits; }
  public int getBits() { return bits; }

  @Override
  public String toString()
  {
    if (bits == 0) return "{ok}";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < NAMES.length; i++) if ((bits & (1 << i)) != 0) sb.append(sb.length() > 0 ? "," : "").append(NAMES[i]);
    return "{" + sb + "}";
  }

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus alarm = new BStatus(ALARM);
  public static final BStatus stale = new BStatus(STALE);
  public static final BStatus DEFAULT = ok;
  private final int bits;
}
