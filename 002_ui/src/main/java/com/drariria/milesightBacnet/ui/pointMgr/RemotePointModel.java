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

    protected MgrColumn[] makeColumns() {

        // RemotePointMgrEdit.validate reads edit cells by position, so inserting, removing or
        // reordering columns here can shift the indices it relies on.
        MgrColumn[] cols = new MgrColumn[] {
                new MgrColumn.Name(4),
                new PropNamePath("Sync", "Milesight.sync", 4),
                new PropNamePath("Id", "Milesight.id", 2),
                new PropNamePath("Object Name", "Milesight.objectName", 1),
                new PropNamePath("Payload Id", "Milesight.payloadId", 2),
                new PropNamePath("Object Type", "Milesight.objectType", 2),
                new PropNamePath("Description", "Milesight.description", 1),
                new PropNamePath("Cov Enabled", "Milesight.covEnabled", 1),
                new PropNamePath("Cov Increment", "Milesight.covIncrement", 1),
                new PropNamePath("Event Enabled", "Milesight.eventEnabled", 1),
                new PropNamePath("Notification Class", "Milesight.notificationClass", 1),
                new PropNamePath("Event", "Milesight.event", 1),
                new PropNamePath("Limit Event", "Milesight.limitEvent", 1),
                new PropNamePath("Time Delay", "Milesight.timeDelay", 1),
                new PropNamePath("NotifyType", "Milesight.notifyType", 1),
                new PropNamePath("High Limit", "Milesight.highLimit", 1),
                new PropNamePath("Low Limit", "Milesight.lowLimit", 1),
                new PropNamePath("Deadband", "Milesight.deadband", 1),
                new PropNamePath("Alarm Value", "Milesight.alarmValue", 1),
                new PropNamePath("Alarm Value Array", "Milesight.alarmValueArray", 1),
                new PropNamePath("Fault Value Array", "Milesight.faultValueArray", 1),
                new PropNamePath("Unit", "Milesight.unit", 1),
                new PropNamePath("Polarity", "Milesight.polarity", 1),
                new PropNamePath("Active Text", "Milesight.activeText", 1),
                new PropNamePath("Inactive Text", "Milesight.inactiveText", 1),
                new PropNamePath("Feedback Value", "Milesight.feedbackValue", 1),
                new PropNamePath("State Text", "Milesight.stateText", 1),
                new PropNamePath("Relinquish Default", "Milesight.relinquishDefault", 1),
                new PropNamePath("Instance Id", "Milesight.instanceId", 1),
                new MgrColumn.Path(2)
        };
        return cols;
    }

    /**
     * Depth 2 reaches the "Milesight" slot under each point, so its fields show live values.
     */
    public int getSubscribeDepth() { return 2; }

}
