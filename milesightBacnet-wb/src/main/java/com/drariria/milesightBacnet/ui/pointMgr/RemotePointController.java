/*
 * Sets up a manager view over the points of a sub-device, with commands to upload or download
 * their Milesight parameters and to edit them. Upload runs the BSubDevice uploadPointParameters
 * action through ActionCommand. Download walks the current selection and calls download on each
 * control point's Milesight parameters. Editing opens a RemotePointMgrEdit in place of the default
 * editor.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.points.BPointParams;
import com.drariria.milesightBacnet.ui.cmd.ActionCommand;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;

public class RemotePointController extends MgrController {
    public RemotePointController(BAbstractManager manager) {
        super(manager);
        cmdUpload = new ActionCommand(manager, BMilesightNetwork.lex, "upload", BSubDevice.uploadPointParameters);
        cmdDownload = new DownloadCommand(manager);
    }
    protected IMgrCommand[] makeCommands() {
        return new IMgrCommand[]{
                cmdUpload,
                cmdDownload,
                edit
        };
    }

    public void updateCommands() {
        super.updateCommands();
        int[] sel = getSelectedRows();
        // Download acts only on the selection, so it is disabled while no row is selected.
        cmdDownload.setEnabled(sel.length > 0);
    }
    MgrCommand cmdUpload;
    MgrCommand cmdDownload;

    public MgrEdit makeEdit(String title) { return new RemotePointMgrEdit(getManager(), title); }

    class DownloadCommand extends MgrCommand {

        public DownloadCommand(BWidget owner) {

            super(owner, BMilesightNetwork.lex, "download");
            setFlags(15);
        }

        public CommandArtifact doInvoke() throws Exception {
            BComponent[] sel = RemotePointController.this.getSelectedComponents();
            for (BComponent component: sel){
                // Selected items that are not control points, or that have no BPointParams in
                // their Milesight slot, are skipped without any message.
                if (component instanceof BControlPoint) {
                    BValue val = component.get("Milesight");
                    if (val instanceof BPointParams) {
                        BPointParams params = (BPointParams) val;
                        params.download();
                    }
                }
            }
            // Nothing is returned after the downloads are started.
            return null;
        }
    }
}
