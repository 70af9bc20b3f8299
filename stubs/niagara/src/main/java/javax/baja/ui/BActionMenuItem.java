/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

/** A menu item that runs a command. */
public class BActionMenuItem extends BWidget
{
  public BActionMenuItem(Command command) { this.command = command; }
  public BActionMenuItem() { this(null); }
  public Command getCommand() { return command; }
  public boolean getEnabled() { return command == null || command.isEnabled(); }
  private final Command command;
}
