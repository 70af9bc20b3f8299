/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import niagarastub.Station;

/** Time in ticks, and actions invoked later. */
public final class Clock
{
  private Clock() { }

  public static long ticks() { return System.nanoTime() / 1_000_000L; }

  public static long millis() { return System.currentTimeMillis(); }

  /** Invokes the action on the component once, after the delay, with a null context. */
  public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(Station.timer().schedule(Station.logged(() -> component.invoke(action, arg, null)), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }
    public void cancel() { f.cancel(false); }
    private final ScheduledFuture<?> f;
  }
}
