/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;

/** Removes the owner's selected components from their parents. */
public class DeleteCommand extends Command
{
  public DeleteCommand(BTransferWidget owner) { super(owner, "Delete"); }

  @Override
  public CommandArtifact doInvoke() throws Exception
  {
    for (BComponent c : ((BTransferWidget)getOwner()).getSelection()) ((BComponent)c.getParent()).remove(c.getPropertyInParent(), null);
    return null;
  }
}
