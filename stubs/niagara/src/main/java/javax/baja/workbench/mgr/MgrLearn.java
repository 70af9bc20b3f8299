/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Subscriber;

/** The discovery side of a manager: a job's results become discovered rows to add from. */
public class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public MgrColumn[] getColumns()
  {
    if (columns == null) { columns = makeColumns(); for (MgrColumn c : columns) c.manager = manager; }
    return columns;
  }

  public BImage getIcon(Object discovery) { return BImage.make(BIcon.std("object.png")); }
  public MgrTypeInfo[] toTypes(Object discovery) throws Exception { return manager.getModel().getNewTypes(); }
  public void toRow(Object discovery, MgrEditRow row) throws Exception { }
  public boolean isExisting(Object discovery, BComponent component) { return false; }

  /** Watches the job; jobComplete runs once it has ended. */
  public void setJob(BOrd ord)
  {
    BJob job = (BJob)ord.get();
    Subscriber s = new Subscriber()
    {
      @Override
      public void event(BComponentEvent e)
      {
        if (e.getSlot() == BJob.jobState && job.getJobState().isComplete()) { unsubscribe(job); jobComplete(job); }
      }
    };
    s.subscribe(job);
    if (job.getJobState().isComplete()) { s.unsubscribe(job); jobComplete(job); }
  }

  public void jobComplete(BJob job) { }

  public void updateRoots(Object[] roots) { this.roots = roots.clone(); selected = new int[0]; }

  public Object[] getRoots() { return roots.clone(); }
  public int[] getSelectedRoots() { return selected.clone(); }
  public void setSelectedRoots(int... rows) { selected = rows.clone(); }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private Object[] roots = new Object[0];
  private int[] selected = new int[0];
}
