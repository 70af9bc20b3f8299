/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.job;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/** Work run by the job service on a thread of its own, with state, progress and a log. */
public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property failureCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public int getProgress() { return getInt(progress); }

  public JobLog log() { return log; }

  public void progress(int percent) { setInt(progress, percent, null); }

  /** The job's work; the service records success, or failure with its cause. */
  public abstract void doRun(Context cx) throws Exception;

  void runJob(Context cx)
  {
    set(jobState, BJobState.running);
    try
    {
      doRun(cx);
      set(jobState, BJobState.success);
    }
    catch (Exception e)
    {
      log.message("Failed: " + e);
      setString(failureCause, String.valueOf(e), null);
      set(jobState, BJobState.failed);
    }
  }

  private final JobLog log = new JobLog();
}
