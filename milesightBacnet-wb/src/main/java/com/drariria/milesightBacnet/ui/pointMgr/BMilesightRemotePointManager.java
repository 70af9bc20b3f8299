/*
 * Second Workbench manager view on SubDevice components, using RemotePointModel and
 * RemotePointController. It overrides no learn factory, so it keeps whatever learn mode its base
 * class supplies.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.drariria.milesightBacnet.ui.BAbstractNotifyManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent=@AgentOn(types={"milesightBacnet:SubDevice"}))
public class BMilesightRemotePointManager extends BAbstractNotifyManager {

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilesightRemotePointManager.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected MgrModel makeModel()
  {
    // Both factories hand this manager to the objects they build.
    return new RemotePointModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    return new RemotePointController(this);
  }

}
