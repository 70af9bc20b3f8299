/*
 * Workbench manager view offered on SubDevice components, built on BAbstractNotifyManager. Its
 * model, controller and learn mode come from the MsPoint classes; EditRemotePointCommand casts its
 * owner to this type and asks the controller to rediscover after changes.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.drariria.milesightBacnet.ui.BAbstractNotifyManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent=@AgentOn(types={"milesightBacnet:SubDevice"}))
public class BMilesightPointManager extends BAbstractNotifyManager {

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilesightPointManager.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected MgrModel makeModel()
  {
    // Each factory passes this manager so the built object can reach the view that owns it.
    return new MsPointModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    return new MsPointController(this);
  }

  /**
   * Factory function for this manager's learn mode object.
   */
  @Override
  protected MgrLearn makeLearn()
  {
    return new MsPointLearn(this);
  }

}
