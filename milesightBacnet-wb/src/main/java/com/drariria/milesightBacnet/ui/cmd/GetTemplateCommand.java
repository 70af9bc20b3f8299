/*
 * Fetches the template CSV text from the target container, asks where to save it with a save-mode
 * file chooser, and writes the text there, sharing the last picked ord with bulk import through
 * the manager.
 */
package com.drariria.milesightBacnet.ui.cmd;

import com.tridium.workbench.ord.BFileOrdChooser;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.ui.BSubDeviceManager;

import java.io.OutputStream;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.workbench.mgr.MgrController;

/**
 * Command for getting and saving the bulk importing template file to target location
 */
public class GetTemplateCommand extends MgrController.MgrCommand {
    public GetTemplateCommand(BWidget owner) {
        super(owner, BMilesightNetwork.lex, "getTemplate");
        setFlags(15);
        manager = (BSubDeviceManager) owner;
    }
    
    @Override
    public CommandArtifact doInvoke() throws Exception {
        BSubDeviceContainer container = (BSubDeviceContainer) manager.getTarget();
        // The template is fetched before the chooser opens, so it is fetched even when the user
        // then cancels.
        BString sFileContents = container.fetchTemplate();
        
        BFileOrdChooser fileOrdChooser = new BFileOrdChooser();
        fileOrdChooser.addFilter(new ExtFileFilter("Bulk Import Device Template(*.csv)", "csv"));
        // The save facet set to true opens the chooser for saving a file rather than opening one.
        BFacets saveFacets = BFacets.make("save", BBoolean.TRUE);
        BOrd ord = fileOrdChooser.openChooser(manager, container, manager.getOldOrd(), saveFacets);
        if (ord != null) {
            BIFile file = (BIFile) ord.get();
            manager.setOldOrd(ord);
            // getBytes without a charset encodes with the platform default charset;
            // try-with-resources closes the stream even if the write throws.
            try (OutputStream os = file.getOutputStream()) {
                os.write(sFileContents.getString().getBytes());
                os.flush();
            }
        }
        return super.doInvoke();
    }

    final BSubDeviceManager manager;
}
