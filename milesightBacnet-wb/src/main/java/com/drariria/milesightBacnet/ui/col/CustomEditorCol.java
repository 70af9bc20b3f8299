/*
 * Builds the cell editor for one manager-table column from a given editor type and loads it with
 * the selected cells' shared value. If the editor accepts an owner, it receives the object set
 * through setOwner. A payload picker editor is tied to the editor that another column, set through
 * setDevEuiCol, built in its own earlier toEditor call. Both setters must run before toEditor, and
 * the other column must build its editor first, or the pairing is skipped.
 */
package com.drariria.milesightBacnet.ui.col;

import com.drariria.milesightBacnet.ui.fe.BDevEuiFE;
import com.drariria.milesightBacnet.ui.fe.BIHasOwner;
import com.drariria.milesightBacnet.ui.fe.BPayloadPickerFE;

import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;

//
// 用于自定义类型字段编辑器对象
//
public class CustomEditorCol extends MgrColumn.Prop
{
	BObject owner;
	javax.baja.sys.Type editorType;
	/**
	 * Last editor built by toEditor; another column reads it through its devEuiCol field, so it
	 * must already be set when that column builds.
	 */
	BWbEditor editor;
	CustomEditorCol devEuiCol;
	
    public CustomEditorCol(Property prop, int flags, javax.baja.sys.Type editorType)
    {
        super(prop, flags);
        this.editorType = editorType;
    }

    @Override
    public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor oldEditor)
    {
    	// Only row 0's value is loaded; if any selected row holds a different class, null is
    	// returned and no editor is offered.
    	BValue value = rows[0].getCell(col);

        // first make sure all the same types
        for (int i = 1; i < rows.length; ++i)
            if (rows[i].getCell(col).getClass() != value.getClass()) return null;

        // get editor
        editor = (BWbEditor)editorType.getInstance();
        if(editor instanceof BIHasOwner) {
        	((BIHasOwner)editor).setOwner(owner);
        }
        editor.loadValue(value);

        // configure
        if (editor instanceof BPayloadPickerFE)
        {
        	BPayloadPickerFE payloadPickerFE = (BPayloadPickerFE)editor;
        	
        	if(devEuiCol!=null && devEuiCol.editor instanceof BDevEuiFE) {
        		BDevEuiFE devEuiFE = (BDevEuiFE)devEuiCol.editor;
        		payloadPickerFE.setDevEuiWidget(devEuiFE);
        		// The link and first refresh happen only while no slot named "lc" exists on the
        		// picker, so a repeat does not add a second link.
        		if(payloadPickerFE.get("lc")==null) {
        			payloadPickerFE.linkTo("lc", devEuiFE, BWbPlugin.pluginModified,BPayloadPickerFE.updateList);
        			payloadPickerFE.setDevEuiWidget(devEuiFE);
        			payloadPickerFE.updateList();
        		}
        	}
        	// Runs whether or not a paired editor was found.
        	payloadPickerFE.updateList();
        }

        return editor;
    }

	public void setOwner(BObject owner)
	{
		this.owner = owner;
	}

	public void setDevEuiCol(CustomEditorCol devEuiCol) {
		this.devEuiCol = devEuiCol;
	}
}
