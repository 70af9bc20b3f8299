/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.ui.BWidget;

/** A list of text items, one of which may be selected. */
public class BList extends BWidget
{
  public void removeAllItems() { items.clear(); selected = -1; }
  public void addItem(BImage icon, String text) { items.add(text); }
  public int getSelectedIndex() { return selected; }
  public void setSelectedIndex(int i) { selected = i; }
  public List<String> getItems() { return items; }
  private final List<String> items = new ArrayList<>();
  private int selected = -1;
}
