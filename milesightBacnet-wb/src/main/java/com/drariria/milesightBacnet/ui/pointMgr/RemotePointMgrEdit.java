/*
 * Provides the edit step for remote points. It shows a custom dialog with a tag-aware cell
 * renderer, and it checks each edited row before the base class applies it. The checks read cells
 * by fixed column index, so they depend on the column order of the manager's model. Event settings
 * are checked only when event reporting is on, while the state count and relinquish default are
 * always checked.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.ext.BLimitEnable;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BValue;
import javax.baja.ui.BDialog;
import javax.baja.util.BNameList;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrEditDialog;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;

public class RemotePointMgrEdit extends MgrEdit {

    public RemotePointMgrEdit(BAbstractManager manager, String title) {
        super(manager, title);
    }

    public boolean prompt() throws Exception {
        // The dialog covers all rows, or only the selected ones, as getSelectAll decides, and it
        // draws tag cells with TagTableCellRenderer.
        BMgrEditDialog dialog = new BRemoteMgrEditDialog(this, getSelectAll(), new TagTableCellRenderer(this));
        dialog.setScreenSizeToPreferredSize();
        dialog.setBoundsCenteredOnOwner();
        dialog.open();

        // Only OK counts as acceptance. Cancel or closing the dialog returns false.
        return dialog.getResult() == BDialog.OK;
    }
    public void validate(MgrEditRow row)
            throws Exception {
        // Column 4 holds the event-enable flag. Every check up to column 15 is skipped unless it
        // is a BBoolean set to true.
        BValue val = row.getCell(4);
        if (val instanceof BBoolean) {
           boolean eventEnable = ((BBoolean) val).getBoolean();
           if (eventEnable) {
               // A negative ordinal here means no notification class was picked.
               val = row.getCell(5);
               if (val instanceof BDynamicEnum) {
                   BDynamicEnum notificationClass = (BDynamicEnum) val;
                   if (notificationClass.getOrdinal() < 0) {
                       throw new Exception("No valid notification class is selected.\n" +
                               "Manage notification classes in Alarms if there's no item in the list.");
                   }
               }
               val = row.getCell(6);
               if (val instanceof BAlarmTransitionBits) {
                   BAlarmTransitionBits event = (BAlarmTransitionBits) val;
                   // At least one alarm transition bit must be set.
                   if (event.getBits() == 0) throw new Exception("No event is selected.");
               }
               val = row.getCell(7);
               if (val instanceof BLimitEnable) {
                   BLimitEnable limitEvent = (BLimitEnable) val;
                   if (!limitEvent.getLowLimitEnable() && !limitEvent.getHighLimitEnable())
                       throw new Exception("Both high and low limits are not selected.");
                   // The limit values are compared only when both limits are enabled. With one
                   // limit enabled they are not checked.
                   if (limitEvent.getLowLimitEnable() && limitEvent.getHighLimitEnable()) {
                       val = row.getCell(10);
                       BValue val2 = row.getCell(11);
                       BValue val3 = row.getCell(12);
                       if (val instanceof BDouble && val2 instanceof BDouble && val3 instanceof BDouble) {
                           double highLimit = ((BDouble) val).getDouble();
                           double lowLimit = ((BDouble) val2).getDouble();
                           double deadBand = ((BDouble) val3).getDouble();
                           if (highLimit <= lowLimit)
                               throw new Exception("High Limit <= Low Limit");
                           // The deadband must be under half the band: high 80 and low 20 allow a
                           // deadband below 30, so 30 is rejected.
                           if (deadBand >= (highLimit - lowLimit) / 2.0)
                               throw new Exception("Dead Band >= (High Limit - Low Limit) / 2");
                       }
                   }
               }
               val = row.getCell(14);
               BValue val2 = row.getCell(15);
               if (val instanceof BEnumRange && val2 instanceof BEnumRange) {
                   BEnumRange alarmValueArray = (BEnumRange) val;
                   BEnumRange faultValueArray = (BEnumRange) val2;
                   // Any ordinal found in both the alarm and fault value arrays is rejected.
                   // Either array being empty passes.
                   for (int ordinal1 : alarmValueArray.getOrdinals())
                       for (int ordinal2: faultValueArray.getOrdinals())
                           if (ordinal1 == ordinal2) throw
                                   new Exception("The same item is in both Alarm Value Array and Fault Value Array");
               }
           }
        }
        val = row.getCell(21);
        if (val instanceof BNameList) {
            BNameList nl = (BNameList) val;
            int len = nl.getNames().length;
            // Column 21 holds the state names, and 2 to 16 names are accepted: 1 or 17 names fail.
            if (len < 2 || len > 16)
                throw new Exception("2 <= Number of states <= 16");
        }
        val = row.getCell(22);
        if (val instanceof BDynamicEnum) {
            BDynamicEnum de = (BDynamicEnum) val;
            // Column 22 holds the relinquish default, and its ordinal must be 1 or more.
            if (de.getOrdinal() < 1)
                throw new Exception("Not a valid Relinquish Default");
        }
        // The base checks run only after every rule above passes.
        super.validate(row);
    }
}
