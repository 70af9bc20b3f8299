/*
 * Turns one action on the manager's target component into a manager command: doInvoke invokes that
 * action with the parameter stored by setPara, or null if none was set, then resets progress to 0,
 * which needs the owner to be a BAbstractNotifyManager or the cast throws.
 */
package com.drariria.milesightBacnet.ui.cmd;

import com.drariria.milesightBacnet.ui.BAbstractNotifyManager;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

/**
 * Command for invoke specified action in sub-device container
 */
public class ActionCommand extends MgrController.MgrCommand
{
    public ActionCommand(BWidget owner, Lexicon lexicon, String keyBase, Action action)
    {
        super(owner, lexicon, keyBase);
        this.owner = (BAbstractManager)owner;
        this.action = action;
        setFlags(15);
    }
        
    @Override
    public CommandArtifact doInvoke() throws Exception
    {
        BComponent component = owner.getTarget();
        component.invoke(action, para);
        ((BAbstractNotifyManager)owner).progress(0.0);
        return null;
    }
    
    public void setPara(BValue val)
    {
        if(val != null) {
            // A copy is stored so later changes to the caller's value do not alter the parameter;
            // a null argument leaves the stored one unchanged.
            para = val.newCopy();
        }
    }
    
    BAbstractManager owner;
    Action action;
    BValue para;
}
