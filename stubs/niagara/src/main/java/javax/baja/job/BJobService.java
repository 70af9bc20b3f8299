/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import niagarastub.Station;

/** Runs submitted jobs, each on its own thread, as children of this service. */
public class BJobService extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BJobService.class);

  @Override public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /** Adds the job under this service, starts it and returns its ord. */
  public BOrd submit(BJob job, Context cx)
  {
    add("job?", job);
    Station.startJob(() -> job.runJob(cx));
    return job.getNavOrd();
  }
}
