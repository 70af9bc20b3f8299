/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;

/** A text field with a drop-down list of texts; choosing an item or typing sets the text. */
public class BTextDropDown extends BDropDown
{
  public static final Property editor = newProperty(0, new BTextField(), null);
  public static final Property list = newProperty(0, new BList(), null);

  public BTextDropDown(String text, int columns, boolean editable) { setText(text); getEditor().setEditable(editable); }
  public BTextDropDown() { }

  public BTextField getEditor() { return (BTextField)get(editor); }
  public BList getList() { return (BList)get(list); }
  public String getText() { return getEditor().getText(); }

  public void setText(String t)
  {
    getEditor().setText(t);
    getList().setSelectedIndex(getList().getItems().indexOf(t));
  }

  /** What the person types or picks: the text changes and valueModified fires. */
  public void type(String t)
  {
    setText(t);
    fire(valueModified, new BWidgetEvent(), null);
  }
}
