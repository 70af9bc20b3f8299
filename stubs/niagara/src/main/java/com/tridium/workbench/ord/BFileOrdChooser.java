/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.workbench.ord;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.ui.file.ExtFileFilter;

import niagarastub.Workbench;

/** Asks the person for a local file; the "save" facet chooses a file to write. */
public class BFileOrdChooser extends BObject
{
  public void addFilter(ExtFileFilter f) { filters.add(f); }

  public BOrd openChooser(BWidget owner, BObject base, BOrd start, BFacets facets)
  {
    boolean save = facets != null && facets.getb("save", false);
    String path = Workbench.ask((save ? "save to file " : "open file ") + filters + " (start " + start + ")");
    return path.isEmpty() || path.equalsIgnoreCase("cancel") ? null : BOrd.make("local:|file:" + path);
  }

  private final List<ExtFileFilter> filters = new ArrayList<>();
}
