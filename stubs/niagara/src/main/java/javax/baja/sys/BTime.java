/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A time of day. */
public final class BTime extends BSimple
{
  public static BTime make(int hour, int minute, int second) { return new BTime(hour, minute, second); }
  private BTime(int h, int m, int s) { this.h = h; this.m = m; this.s = s; }
  public int getHour() { return h; }
  public int getMinute() { return m; }
  public boolean isAfter(BTime t) { return (h * 3600 + m * 60 + s) > (t.h * 3600 + t.m * 60 + t.s); }

  /** Reads "H:mm" or "H:mm:ss". */
  @Override
  public BSimple decodeFromString(String text)
  {
    String[] p = text.trim().split(":");
    return make(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
  }

  @Override public String toString() { return String.format("%02d:%02d:%02d", h, m, s); }
  public static final BTime DEFAULT = new BTime(0, 0, 0);
  private final int h, m, s;
}
