/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

/** A menu; its items are its children. */
public class BMenu extends BWidget
{
}
