/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** A queued action call: running it calls the component's do&lt;Action&gt; directly. */
public class Invocation implements Runnable
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target; this.action = action; this.arg = arg; this.cx = cx;
  }

  @Override
  public void run()
  {
    try
    {
      target.doInvoke(action, arg, cx);
    }
    catch (Exception e)
    {
      Logger.getLogger("baja.invocation").warning("Action failed: " + action + " on " + target.getSlotPath() + ": " + e);
    }
  }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
