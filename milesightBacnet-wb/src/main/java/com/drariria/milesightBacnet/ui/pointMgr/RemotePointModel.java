/*
 * Supplies the table model for the remote-point view, where each row is a control point. Its
 * columns show and edit the fields of that point's "Milesight" parameters through PropNamePath.
 * Name, Sync and the hidden Id, Payload Id and Object Type are read-only or hidden, and the
 * remaining columns are editable. RemotePointMgrEdit checks the edited rows by cell position.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.drariria.milesightBacnet.ui.col.PropNamePath;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * Columns for the remote-point view. Each "Milesight.x" path reads a field of the "Milesight"
 * BPointParams slot that MsPointModel.newInstance adds.
 */
public class RemotePointModel extends MgrModel {
    public RemotePointModel(BAbstractManager manager) {
        super(manager);
    }

    /**
     * Counting only the EDITABLE columns from zero gives Event Enabled 4, Notification Class 5,
     * Event 6, Limit Event 7, High Limit 10, Low Limit 11, Deadband 12, Alarm Value Array 14,
     * Fault Value Array 15, State Text 21 and Relinquish Default 22. Those are exactly the cells
     * RemotePointMgrEdit.validate reads.
     */
    protected MgrColumn[] makeColumns() {

        // RemotePointMgrEdit.validate reads edit cells by position, so inserting, removing or
        // reordering columns here can shift the indices it relies on.
        MgrColumn[] cols = new MgrColumn[] {
                new MgrColumn.Name(MgrColumn.READONLY),
                new PropNamePath("Sync", "Milesight.sync", MgrColumn.READONLY),
                new PropNamePath("Id", "Milesight.id", MgrColumn.UNSEEN),
                new PropNamePath("Object Name", "Milesight.objectName", MgrColumn.EDITABLE),
                new PropNamePath("Payload Id", "Milesight.payloadId", MgrColumn.UNSEEN),
                new PropNamePath("Object Type", "Milesight.objectType", MgrColumn.UNSEEN),
                new PropNamePath("Description", "Milesight.description", MgrColumn.EDITABLE),
                new PropNamePath("Cov Enabled", "Milesight.covEnabled", MgrColumn.EDITABLE),
                new PropNamePath("Cov Increment", "Milesight.covIncrement", MgrColumn.EDITABLE),
                new PropNamePath("Event Enabled", "Milesight.eventEnabled", MgrColumn.EDITABLE),
                new PropNamePath("Notification Class", "Milesight.notificationClass", MgrColumn.EDITABLE),
                new PropNamePath("Event", "Milesight.event", MgrColumn.EDITABLE),
                new PropNamePath("Limit Event", "Milesight.limitEvent", MgrColumn.EDITABLE),
                new PropNamePath("Time Delay", "Milesight.timeDelay", MgrColumn.EDITABLE),
                new PropNamePath("NotifyType", "Milesight.notifyType", MgrColumn.EDITABLE),
                new PropNamePath("High Limit", "Milesight.highLimit", MgrColumn.EDITABLE),
                new PropNamePath("Low Limit", "Milesight.lowLimit", MgrColumn.EDITABLE),
                new PropNamePath("Deadband", "Milesight.deadband", MgrColumn.EDITABLE),
                new PropNamePath("Alarm Value", "Milesight.alarmValue", MgrColumn.EDITABLE),
                new PropNamePath("Alarm Value Array", "Milesight.alarmValueArray", MgrColumn.EDITABLE),
                new PropNamePath("Fault Value Array", "Milesight.faultValueArray", MgrColumn.EDITABLE),
                new PropNamePath("Unit", "Milesight.unit", MgrColumn.EDITABLE),
                new PropNamePath("Polarity", "Milesight.polarity", MgrColumn.EDITABLE),
                new PropNamePath("Active Text", "Milesight.activeText", MgrColumn.EDITABLE),
                new PropNamePath("Inactive Text", "Milesight.inactiveText", MgrColumn.EDITABLE),
                new PropNamePath("Feedback Value", "Milesight.feedbackValue", MgrColumn.EDITABLE),
                new PropNamePath("State Text", "Milesight.stateText", MgrColumn.EDITABLE),
                new PropNamePath("Relinquish Default", "Milesight.relinquishDefault", MgrColumn.EDITABLE),
                new PropNamePath("Instance Id", "Milesight.instanceId", MgrColumn.EDITABLE),
                new MgrColumn.Path(MgrColumn.UNSEEN)
        };
        // A fresh array is built on each call, so no column state is shared between calls.
        return cols;
    }

    /**
     * Depth 2 reaches the "Milesight" slot under each point, so its fields show live values.
     */
    public int getSubscribeDepth() { return 2; }

}
