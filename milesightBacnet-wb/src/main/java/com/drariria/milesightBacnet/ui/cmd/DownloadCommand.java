/*
 * Sends the names of the selected sub-devices to the target container's download action as one
 * comma-separated string, then resets the manager's progress to 0.
 */
package com.drariria.milesightBacnet.ui.cmd;

import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.ui.BAbstractNotifyManager;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrController;

public class DownloadCommand extends MgrController.MgrCommand {
    public DownloadCommand(BWidget owner, MgrController controller)
    {
        super(owner, BMilesightNetwork.lex, "download");
        setFlags(15);
        this.controller = controller;
    }
    
    @Override
    public CommandArtifact doInvoke() throws Exception {
        StringBuilder sb = new StringBuilder();
        BComponent[] sel = controller.getSelectedComponents();
        // Selected components that are not BSubDevice are skipped; each name is unescaped and
        // followed by a comma, so devices named a and b give "a,b," and an empty selection sends
        // an empty string.
        for(BComponent component: sel) {
            if(component instanceof BSubDevice) {
                sb.append(SlotPath.unescape(component.getName())).append(',');
            }
        }
        BComponent owner = controller.getManager().getTarget();
        owner.invoke(owner.getAction("download"), BString.make(sb.toString()));
        ((BAbstractNotifyManager)controller.getManager()).progress(0.0);
        return null;
    }
    
    final MgrController controller;
}
