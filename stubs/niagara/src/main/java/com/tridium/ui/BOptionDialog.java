/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.ui;

import javax.baja.gx.BImage;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

/** A dialog around a content widget with buttons. */
public class BOptionDialog extends BDialog
{
  public BOptionDialog(BWidget owner, String title, BWidget content, int buttons, BImage icon, Object commands)
  {
    super(owner, title, content);
  }
}
