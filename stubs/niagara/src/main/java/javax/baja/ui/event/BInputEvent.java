/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.event;

import javax.baja.sys.BSimple;

/** A user input event. */
public class BInputEvent extends BSimple
{
}
