/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.event;

public class BWidgetEvent extends BInputEvent
{
}
