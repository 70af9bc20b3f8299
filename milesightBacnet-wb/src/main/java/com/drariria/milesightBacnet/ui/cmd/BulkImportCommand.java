/*
 * Lets the user pick a CSV file and sends its raw bytes to the target container's bulkImport,
 * starting the chooser at the manager's remembered ord and storing the picked one back for the
 * next chooser.
 */
package com.drariria.milesightBacnet.ui.cmd;

import com.tridium.workbench.ord.BFileOrdChooser;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.ui.BSubDeviceManager;
import com.drariria.milesightBacnet.util.PostUtil;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBlob;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.workbench.mgr.MgrController;

/**
 * Command for bulk importing template setting files (Csv format)
 */

public class BulkImportCommand extends MgrController.MgrCommand {
    public BulkImportCommand(BWidget owner) {
        super(owner, BMilesightNetwork.lex, "bulkImport");
        setFlags(15);
        manager = (BSubDeviceManager) owner;
    }
    
    @Override
    public CommandArtifact doInvoke() throws Exception {
        BSubDeviceContainer container = (BSubDeviceContainer) manager.getTarget();
        BFileOrdChooser fileOrdChooser = new BFileOrdChooser();
        fileOrdChooser.addFilter(new ExtFileFilter("Bulk Import Device Template(*.csv)", "csv"));
        BOrd ord = fileOrdChooser.openChooser(manager, container, manager.getOldOrd(), null);
        // A null ord means the chooser was cancelled: nothing is read or imported, and the base
        // doInvoke result is still returned.
        if (ord != null) {
            BIFile file = (BIFile) ord.get();
            // The ord is remembered before the file is read, so a failed read or import still
            // leaves the next chooser at this file.
            manager.setOldOrd(ord);
            byte[] data = PostUtil.readFile(file);
            container.bulkImport(BBlob.make(data));
            manager.progress(0.0);
        }
        return super.doInvoke();
    }
    
    final BSubDeviceManager manager;
}
