/*
 * Manager edit dialog that, after the base class builds its input pane, shows or hides fields
 * according to boolean editors found at fixed positions. The first BBooleanFE in the dialog picks
 * the widget row whose children are indexed.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.tridium.workbench.fieldeditors.BBooleanFE;
import com.drariria.milesightBacnet.ui.util.Util;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.mgr.BMgrEditDialog;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;

@NiagaraType
public class BRemoteMgrEditDialog extends BMgrEditDialog {

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRemoteMgrEditDialog.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BRemoteMgrEditDialog() { }

  public BRemoteMgrEditDialog(MgrEdit edit,
                               boolean selectAll,
                               MgrEdit.TagTableCellRenderer cellRenderer)
    throws Exception
  {
    super(edit, selectAll, cellRenderer);
  }

  @Override
  protected void loadInputPane(MgrEditRow[] rows) throws Exception {
    super.loadInputPane(rows);
    // Runs after super so the editors exist and hold their loaded values; visibility follows the
    // values present at load time.
    showHideWidgets(this);
  }

  // Boolean editors at fixed positions toggle the visibility of the rows that depend on them.
  private static void showHideWidgets(BMgrEditDialog dialog) {
    // Siblings are indexed by position: the editor at 5 shows or hides 6 and 7, and the editor at
    // 9 shows or hides 10 through 31 plus 40 and 41, e.g. false at 9 hides 24 widgets. Without a
    // BBooleanFE nothing changes; otherwise the row needs at least ten children, or 42 when index
    // 9 is a boolean editor.
    BWidget fe = Util.findFirstWidget(dialog, BBooleanFE.TYPE);
    if (fe != null) {
      BWidget[] siblingWidgets = fe.getParentWidget().getChildWidgets();
      if (siblingWidgets[5] instanceof BBooleanFE) {
        boolean enabled = ((BBoolean) ((BWbEditor) siblingWidgets[5]).getCurrentValue()).getBoolean();
        siblingWidgets[6].setVisible(enabled);
        siblingWidgets[7].setVisible(enabled);
      }

      if (siblingWidgets[9] instanceof BBooleanFE) {
        boolean enabled = ((BBoolean) ((BWbEditor) siblingWidgets[9]).getCurrentValue()).getBoolean();
        for (int i = 10; i < 32; i++) {
          siblingWidgets[i].setVisible(enabled);
        }

        siblingWidgets[40].setVisible(enabled);
        siblingWidgets[41].setVisible(enabled);
      }
    }
  }

}
