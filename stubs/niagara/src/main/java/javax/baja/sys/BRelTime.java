/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** A duration in milliseconds. */
public final class BRelTime extends BSimple
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }
  private BRelTime(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  @Override public String toString() { return millis + "ms"; }
  public static final BRelTime SECOND = new BRelTime(1000);
  public static final BRelTime DEFAULT = new BRelTime(0);
  private final long millis;
}
