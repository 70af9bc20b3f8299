/* Stand-in for the Niagara framework (not Tridium code): the host program's part, not a framework API. */
package niagarastub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BComponentSpace;
import javax.baja.sys.BStation;

/**
 * Runs a station: starts its tree (started() top-down, then atSteadyState()), and owns the threads
 * the framework runs work on: the action thread for posted actions, the Clock's timer and one
 * thread per job. Counts queued work so callers can wait until it is done.
 */
public final class Station
{
  private Station() { }

  /** A new station with a job service in its Services; add drivers, then start() it. */
  public static BStation make()
  {
    BStation station = new BStation();
    station.getServices().add("JobService", new BJobService());
    return station;
  }

  public static void start(BStation station)
  {
    current = station;
    station.start();
    station.steadyState();
    steady = true;
  }

  public static void stop()
  {
    BStation s = current;
    steady = false;
    if (s != null) s.stop();
    current = null;
    TIMER.getQueue().clear();
    busy = new AtomicInteger();
  }

  public static BStation current() { return current; }
  public static boolean isSteady() { return steady; }
  public static BComponentSpace space() { return SPACE; }

  /** Runs r on the framework's action thread. */
  public static void post(Runnable r) { ACTIONS.execute(tracked(logged(r))); }

  public static ScheduledThreadPoolExecutor timer() { return TIMER; }

  public static void startJob(Runnable r)
  {
    Thread t = new Thread(tracked(logged(r)), "Job");
    t.setDaemon(true);
    t.start();
  }

  /** Counts r as queued work until it has run. */
  public static Runnable tracked(Runnable r)
  {
    AtomicInteger count = busy;
    count.incrementAndGet();
    return () -> {
      try { r.run(); } finally { count.decrementAndGet(); }
    };
  }

  public static Runnable logged(Runnable r)
  {
    return () -> {
      try { r.run(); } catch (RuntimeException e) { Logger.getLogger("baja").log(Level.WARNING, "Task failed", e); }
    };
  }

  /**
   * Waits until no queued work and no running job is left, and no scheduled action is due within
   * the next five seconds; false on timeout.
   */
  public static boolean waitIdle(long timeoutMillis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeoutMillis;
    int quiet = 0;
    while (System.currentTimeMillis() < end)
    {
      boolean soon = TIMER.getQueue().stream().anyMatch(r -> ((Delayed)r).getDelay(TimeUnit.MILLISECONDS) < 5000);
      boolean idle = busy.get() == 0 && !soon && TIMER.getActiveCount() == 0;
      quiet = idle ? quiet + 1 : 0;
      if (quiet >= 3) return true;
      Thread.sleep(50);
    }
    return false;
  }

  public static void addTopicListener(Consumer<BComponentEvent> l) { LISTENERS.add(l); }

  /** Tells the listeners of topics fired by components of the station. */
  public static void topicFired(BComponentEvent e)
  {
    if (e.getSourceComponent().getSpace() != null) LISTENERS.forEach(l -> l.accept(e));
  }

  private static volatile BStation current;
  private static volatile boolean steady;
  private static final BComponentSpace SPACE = new BComponentSpace();
  /** Queued work of the running station; a stopped station's leftovers are dropped with it. */
  private static volatile AtomicInteger busy = new AtomicInteger();
  private static final List<Consumer<BComponentEvent>> LISTENERS = new CopyOnWriteArrayList<>();
  private static final ExecutorService ACTIONS = Executors.newSingleThreadExecutor(r -> daemon(r, "Actions"));
  private static final ScheduledThreadPoolExecutor TIMER = new ScheduledThreadPoolExecutor(1, r -> daemon(r, "Clock"));

  static
  {
    TIMER.setRemoveOnCancelPolicy(true);
  }

  private static Thread daemon(Runnable r, String name)
  {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    return t;
  }
}
