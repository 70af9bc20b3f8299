/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.sys.Topic;

/** A widget that drops down a list. */
public class BDropDown extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);
  public void setDropDownEnabled(boolean on) { }
}
