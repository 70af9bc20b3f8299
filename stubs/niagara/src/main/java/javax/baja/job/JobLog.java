/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;

/** The messages a job writes while it runs. */
public class JobLog
{
  public synchronized void message(String msg) { items.add(msg); }
  public synchronized String[] getItems() { return items.toArray(new String[0]); }
  private final List<String> items = new ArrayList<>();
}
