/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.job;

import javax.baja.sys.Context;

/** A job whose work is one run method. */
public abstract class BSimpleJob extends BJob
{
  public abstract void run(Context cx) throws Exception;

  @Override public void doRun(Context cx) throws Exception { run(cx); }
}
