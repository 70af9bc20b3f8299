/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.datatypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.baja.sys.BComponent;

import niagarastub.Station;

/** A driver's worker: one thread that runs posted work in order while the component runs. */
public class BNWorker extends BComponent
{
  public synchronized void post(Runnable r)
  {
    Runnable t = Station.tracked(Station.logged(r));
    if (thread == null) pending.add(t); else thread.execute(t);
  }

  @Override
  public synchronized void started()
  {
    thread = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "NWorker:" + getSlotPath());
      t.setDaemon(true);
      return t;
    });
    pending.forEach(thread::execute);
    pending.clear();
  }

  @Override
  public synchronized void stopped()
  {
    if (thread != null) thread.shutdownNow();
    thread = null;
  }

  private ExecutorService thread;
  private final List<Runnable> pending = new ArrayList<>();
}
