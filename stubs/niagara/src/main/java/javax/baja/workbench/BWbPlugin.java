/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

/** A Workbench widget that reports when the person modified it. */
public class BWbPlugin extends BWidget
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  public void setModified() { fire(pluginModified, null, null); }

  public void doSetModified() { setModified(); }
}
