package com.drariria.milesightBacnet.ui.cmd;

import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.DeleteCommand;
import javax.baja.ui.transfer.BTransferWidget;

/**
 * Delete command that asks for confirmation first
 */
public class ConfirmedDeleteCommand extends DeleteCommand {
    public ConfirmedDeleteCommand(BTransferWidget owner)
    {
        super(owner);
    }
    
    @Override
    public CommandArtifact doInvoke()
            throws Exception {
        // Only an OK response goes on to the delete. Any other response deletes nothing and
        // returns null.
        int resp = BDialog.open(getOwner(), "Warning", "Are you sure you want to delete?",
                BDialog.OK_CANCEL, BDialog.WARNING_ICON);
        if (resp == BDialog.OK) {
            return super.doInvoke();
        } else {
            return null;
        }
    }
    
}
