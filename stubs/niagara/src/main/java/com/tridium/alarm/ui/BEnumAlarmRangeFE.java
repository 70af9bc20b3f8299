/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.alarm.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Picks a subset of the "range" facet's items; the person types the chosen tags or ordinals,
 * separated by commas.
 */
public class BEnumAlarmRangeFE extends BWbFieldEditor
{
  public BEnumAlarmRangeFE()
  {
    BGridPane pane = new BGridPane(1);
    pane.add(null, new BLabel());
    setContent(pane);
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    BObject r = cx == null ? null : cx.getFacet(BFacets.RANGE);
    all = r instanceof BEnumRange ? (BEnumRange)r : (BEnumRange)value;
    ((BLabel)getContent().getChildWidgets()[0]).setText(value.toString());
  }

  @Override
  public void typeText(String text)
  {
    List<Integer> ordinals = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    for (String t : text.split(","))
    {
      if (t.isBlank()) continue;
      int o = all.get(t.trim()).getOrdinal();
      ordinals.add(o);
      tags.add(all.getTag(o));
    }
    chosen = BEnumRange.make(ordinals.stream().mapToInt(Integer::intValue).toArray(), tags.toArray(new String[0]));
    setModified();
  }

  @Override
  public String describe() { return getCurrentValue() + " of " + all; }

  @Override
  protected BObject doSaveValue(BObject value, Context cx) { return chosen != null ? chosen : value; }

  private BEnumRange all = BEnumRange.DEFAULT;
  private BEnumRange chosen;
}
