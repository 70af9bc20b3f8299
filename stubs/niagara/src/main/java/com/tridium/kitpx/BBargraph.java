/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.kitpx;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

import niagarastub.Workbench;

/** A bar graph; its value is shown as a percentage. */
public class BBargraph extends BWidget
{
  public void setOrientation(BOrientation o) { }
  public void setScaleVisible(boolean v) { }
  public void setValue(double v) { Workbench.show("progress " + (int)v + "%"); }
}
