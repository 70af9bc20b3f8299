/*
 * Shows an enum range by reusing the alarm enum range editor and rewriting its label. After the
 * base editor loads the value, the first child of the content, cast to BLabel, is left aligned and
 * given the range's display tags, one per line.
 */
package com.drariria.milesightBacnet.ui.fe;

import com.tridium.alarm.ui.BEnumAlarmRangeFE;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;

@NiagaraType
public class BRangeSelectFE extends BEnumAlarmRangeFE
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRangeSelectFE.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Display the tags of the selected range, left aligned.
   */
  protected void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
    BEnumRange range = (BEnumRange)value;
    BLabel label = (BLabel)getContent().getChildWidgets()[0];
    label.setHalign(BHalign.left);
    label.setText(makeDisplayString(range, cx));
  }

  /**
   * Tags follow getOrdinals order with newlines only between them, e.g. ordinals 3 and 7 tagged a
   * and b give a, newline, b; an empty range gives an empty string.
   */
  private static String makeDisplayString(BEnumRange range, Context cx)
  {
    // one display tag per line
    StringBuilder buf = new StringBuilder();
    int[] ordinals = range.getOrdinals();
    for (int i=0; i<ordinals.length; ++i)
    {
      if (i > 0) buf.append('\n');
      buf.append(range.getDisplayTag(ordinals[i], cx));
    }
    return buf.toString();
  }
}
