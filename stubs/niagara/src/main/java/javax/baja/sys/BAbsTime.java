/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.time.Instant;

/** A point in time in milliseconds since the epoch. */
public final class BAbsTime extends BSimple
{
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }
  private BAbsTime(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  public BAbsTime add(BRelTime t) { return make(millis + t.getMillis()); }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public boolean isNull() { return millis == 0; }
  @Override public String toString() { return millis == 0 ? "null" : Instant.ofEpochMilli(millis).toString(); }
  public static final BAbsTime DEFAULT = new BAbsTime(0);
  private final long millis;
}
