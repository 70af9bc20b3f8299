/*
 * Sets up the point manager for one BSubDevice. The constructor leases the sub-device and its
 * enclosing BMilesightGatewayDevice, then builds a remote-point edit command bound to that gateway
 * and the sub-device's DevEUI. Discovery asks the sub-device for a point discovery job and hands
 * the job to the learn pane, which shows its results.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.tridium.driver.util.DrUtil;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BSubDevice;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public class MsPointController extends MgrController {
    public MsPointController(BAbstractManager manager) {
        super(manager);
        // The manager's target must be a BSubDevice, and a BMilesightGatewayDevice must be among
        // its ancestors, or these casts fail.
        BSubDevice subDevice = (BSubDevice) manager.getTarget();
        subDevice.lease();
        BMilesightGatewayDevice device = (BMilesightGatewayDevice) DrUtil.getParent(subDevice, BMilesightGatewayDevice.TYPE);
        device.lease();
        cmdRemotePointEdit = new EditRemotePointCommand(manager, device, subDevice.getDevEUI());
    }

    protected IMgrCommand[] makeCommands() {
        return new IMgrCommand[]{
                newCommand,
                edit,
                learnMode,
                cmdRemotePointEdit,
                discover,
                cancel,
                add,
                quickAdd,
                match,
                quickMatch,
                templateMode
        };
    }

    public CommandArtifact doDiscover(Context cx) throws Exception {
        super.doDiscover(cx);
        BSubDevice subDevice = (BSubDevice) getTarget();
        // The sub-device submits the job itself and returns its ord, so the learn pane can follow
        // and show the job while it runs.
        BOrd ord = subDevice.submitDiscoverPointJob();
        getManager().getLearn().setJob(ord);
        return null;
    }

    MgrCommand cmdRemotePointEdit;
}
