/*
 * Provides the Workbench manager view for sub-device containers: a grid of sub-devices whose
 * columns, creatable type and commands come from the nested Model and Controller. Model builds the
 * columns and hands the custom editor columns the manager's current value. Controller builds the
 * upload, download, template and bulk import commands and adds the inherited new and edit
 * commands. Edit dialogs made by makeEdit, including the one promptForNew builds, are MyMgrEdit
 * instances, which normalize and check the DevEUI and application key cells. The oldOrd field is
 * shared by the template and bulk import commands so their file choosers reopen at the last picked
 * file.
 */
package com.drariria.milesightBacnet.ui;

import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.ui.cmd.ActionCommand;
import com.drariria.milesightBacnet.ui.cmd.BulkImportCommand;
import com.drariria.milesightBacnet.ui.cmd.DownloadCommand;
import com.drariria.milesightBacnet.ui.cmd.GetTemplateCommand;
import com.drariria.milesightBacnet.ui.col.CustomEditorCol;
import com.drariria.milesightBacnet.ui.col.LinkCol;
import com.drariria.milesightBacnet.ui.fe.BDevEuiFE;
import com.drariria.milesightBacnet.ui.fe.BPayloadPickerFE;
import com.drariria.milesightBacnet.ui.util.Util;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Manager for sub-devices connected under Milesight BACnet network
 */
@NiagaraType(
    agent = @AgentOn(types = { "milesightBacnet:SubDeviceContainer" })
)
public class BSubDeviceManager extends BAbstractNotifyManager {
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BSubDeviceManager.class);
    
    /**
     * Create the grid model.
     */
    protected MgrModel makeModel() {
        return new Model(this);
    }
    
    /**
     * Create the grid controller.
     */
    protected MgrController makeController() {
        return new Controller(this);
    }
    
    /////////////////////////////////////////////////////////////////
    // MgrModel
    /////////////////////////////////////////////////////////////////
    
    /**
     * Mgr model.
     */
    static class Model extends MgrModel
    {
        public Model(BAbstractManager manager)
        {
            super(manager);
        }
    
        /**
         * Only sub-devices can be created from this manager.
         */
        public MgrTypeInfo[] getNewTypes()
        {
            // New offers exactly one type, so every row created here is a BSubDevice.
            return MgrTypeInfo.makeArray(BSubDevice.TYPE);
        }
    
        /**
         * Create the grid columns.
         */
        protected MgrColumn[] makeColumns()
        {
            // The DevEUI and payload codec cells are edited with custom field editors instead of
            // the property's default editor.
            CustomEditorCol devEuiCol = new CustomEditorCol(BSubDevice.devEUI, MgrColumn.EDITABLE, BDevEuiFE.TYPE);
            CustomEditorCol payloadCol = new CustomEditorCol(BSubDevice.payloadCodec, MgrColumn.EDITABLE, BPayloadPickerFE.TYPE);
            // The payload picker column keeps a reference to the DevEUI column.
            payloadCol.setDevEuiCol(devEuiCol);
            // Of the EDITABLE columns, devEuiCol is second and applicationKey is fifth.
            // MyMgrEdit.validate reads them as edit cells 1 and 4, so keep the EDITABLE columns
            // in this order.
            MgrColumn[] columns = {
                new MgrColumn.Name(MgrColumn.EDITABLE),
                new MgrColumn.Prop(BSubDevice.status, MgrColumn.READONLY),
                new LinkCol("Points"),
                devEuiCol,
                
                payloadCol,
                new MgrColumn.Prop(BSubDevice.payloadCodecId, MgrColumn.UNSEEN),
                new MgrColumn.Prop(BSubDevice.description, MgrColumn.EDITABLE),
                new MgrColumn.Prop(BSubDevice.applicationKey, MgrColumn.EDITABLE),
                new MgrColumn.Prop(BSubDevice.sync, MgrColumn.READONLY),
                
                new MgrColumn.Prop(BSubDevice.profileName, MgrColumn.EDITABLE | MgrColumn.READONLY),
                new MgrColumn.Prop(BSubDevice.deviceAddress, MgrColumn.EDITABLE | MgrColumn.READONLY),
                new MgrColumn.Prop(BSubDevice.networkSessionKey, MgrColumn.EDITABLE | MgrColumn.READONLY),
                new MgrColumn.Prop(BSubDevice.applicationSessionKey, MgrColumn.EDITABLE | MgrColumn.READONLY),
                new MgrColumn.Prop(BSubDevice.timeout, MgrColumn.EDITABLE),
            };
            
            // Every column that is a CustomEditorCol, which includes devEuiCol and payloadCol,
            // gets the manager's current value as its owner; this runs each time makeColumns
            // builds a fresh array.
            for(MgrColumn column: columns) {
                if(column instanceof CustomEditorCol) {
                    ((CustomEditorCol) column).setOwner(getManager().getCurrentValue());
                }
            }
            return columns;
        }
    }
    
    /////////////////////////////////////////////////////////////////
    // MgrController
    /////////////////////////////////////////////////////////////////
    
    /**
     * MgrController controller.
     */
    static class Controller extends MgrController
    {
        public Controller(BAbstractManager manager)
        {
            super(manager);
            
            // Upload invokes the container's upload action with no parameter, since setPara is
            // never called here; download gets this controller so it can read the selected rows
            // when invoked.
            cmdUpload = new ActionCommand(manager, BMilesightNetwork.lex, "upload", BSubDeviceContainer.upload);
            cmdDownload = new DownloadCommand(manager, this);
            cmdFetchTemplate = new GetTemplateCommand(manager);
            cmdBulkImport = new BulkImportCommand(manager);
        }
    
        /**
         * update commands for grid
         */
        public void updateCommands()
        {
            super.updateCommands();
          
            // Edit is enabled only for exactly one selected row, overriding the state the base
            // class just set, so zero or two selected rows both disable it.
            int[] sel = getSelectedRows();
            edit.setEnabled(sel.length == 1);
        }
    
        /**
         * Override to add our custom commands.
         */
        protected IMgrCommand[] makeCommands()
        {
            // Six commands: upload and download, then the inherited new and edit commands, then
            // template fetch and bulk import.
            return new IMgrCommand[]
                {
                    cmdUpload,
                    cmdDownload,
                    this.newCommand,
                    this.edit,
                    cmdFetchTemplate,
                    cmdBulkImport
                };
        }
    
        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            // The view column index is mapped to its MgrColumn; double clicks on the Points link
            // column are handled by that column, and every other column keeps the default
            // double-click behavior.
            MgrColumn column = table.columnIndexToMgrColumn(col);
            if(column instanceof LinkCol) {
                ((LinkCol)column).cellDoubleClicked(table, event, row, col);
            } else {
                super.cellDoubleClicked(table, event, row, col);
            }
        }
    
        public MgrEdit makeEdit(String title)
        {
            // Returning MyMgrEdit means every dialog built here, including the one from
            // promptForNew, runs the DevEUI and application key checks.
            return new MyMgrEdit(this.getManager(), title);
        }
    
        public MgrEdit promptForNew(Context cx) throws Exception
        {
            // Builds a one-row dialog titled with the New command's label, holding a fresh
            // BSubDevice from the model and offering only that type; the context argument is not
            // used.
            MgrModel model = getManager().getModel();
            String title = newCommand.getLabel();
            MgrTypeInfo type = MgrTypeInfo.make(BSubDevice.TYPE);
            MgrEdit edit = makeEdit(title);
            edit.addRow(new MgrEditRow(model.newInstance(type), null, MgrTypeInfo.makeArray(BSubDevice.TYPE)));

            return edit;
        }
        
        MgrCommand cmdUpload;
        MgrCommand cmdDownload;
        MgrCommand cmdFetchTemplate;
        MgrCommand cmdBulkImport;
        
    }
    
    /////////////////////////////////////////////////////////////////
    // MgrEdit
    /////////////////////////////////////////////////////////////////
    /**
     * custom MgrEdit
     */
    static class MyMgrEdit extends MgrEdit
    {
        public MyMgrEdit(BAbstractManager manager, String title)
        {
            super(manager, title);
        }
    
        @Override
        public void validate(MgrEditRow row) throws Exception
        {
            super.validate(row);
            // Edit cell 1 is the DevEUI; it is uppercased and written back before checking, so the
            // cell changes even when a check then throws, e.g. 00a1b2c3d4e5f607 becomes
            // 00A1B2C3D4E5F607.
            String sDevEUI = row.getCell(1).toString();
            sDevEUI = sDevEUI.toUpperCase();
            row.setCell(1, BString.make(sDevEUI));
            if(!Util.isValidHex(sDevEUI, 16)) {
                throw new Exception("Dev EUI is not a 16-digit hexadecimal string");
            }
            try {
                // Sixteen hex digits never exceed FFFFFFFFFFFFFFFF, the unsigned 64-bit maximum,
                // so such a string parses; a NumberFormatException means the text is not an
                // unsigned base-16 number and gets the same message as the first check.
                Long.parseUnsignedLong(sDevEUI, 16);
            } catch(NumberFormatException e) {
                throw new Exception("Dev EUI is not a 16-digit hexadecimal string");
            }
            
            // Edit cell 4 is the application key; the lowercased copy is used only for the check
            // and is not written back, and an empty key is accepted.
            String appKey = row.getCell(4).toString();
            appKey = appKey.toLowerCase();
            if(!appKey.isEmpty() && !Util.isValidHex(appKey, 32)) {
                throw new Exception("Application key is not a 32-digit hexadecimal string");
            }
        }
    }
    
    /**
     * get oldOrd
     */
    public BOrd getOldOrd() {
        return oldOrd;
    }
    
    /**
     * set oldOrd
     */
    public void setOldOrd(BOrd ord) {
        this.oldOrd = ord;
    }
    
    // Until a file has been picked, the bulk import and template choosers start at this ord.
    private BOrd oldOrd = BOrd.make("local:|file:");
    
}
