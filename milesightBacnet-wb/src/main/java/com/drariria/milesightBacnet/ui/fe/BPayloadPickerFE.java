/*
 * Edits a payload codec name through a text drop-down listing the codecs that fit the DevEUI typed
 * into a nearby DevEUI editor. On its first load it links that editor's modified event to
 * updateList, so later DevEUI edits refilter the list through loadName. The codec list comes as
 * JSON from the SubDevice container found up the widget tree, or from the owner, and is cached in
 * payloadCodecItems. Saving writes the drop-down text into nameSelect of the passed value.
 */
package com.drariria.milesightBacnet.ui.fe;

import com.tridium.json.JSONArray;
import com.tridium.workbench.util.WbUtil;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.driverExt.PayloadCodec;
import com.drariria.milesightBacnet.ui.util.Util;
import com.drariria.milesightBacnet.util.BPayloadCodecName;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BPayloadPickerFE shows a drop-down list of the {@link PayloadCodec}s
 * that match the current DevEUI, to choose the codec name.
 */
@NiagaraType
@NiagaraActions({
  @NiagaraAction(
    name = "modified",
    parameterType = "BWidgetEvent",
    defaultValue = "new BWidgetEvent()"
  ),
  @NiagaraAction(
    name = "updateList"
  )
})
public class BPayloadPickerFE
        extends BWbFieldEditor implements BIHasOwner
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  // Action "modified"
  public static final Action modified = newAction(0, new BWidgetEvent(), null);
  public void modified(BWidgetEvent parameter) { invoke(modified, parameter, null); }

  // Action "updateList"
  public static final Action updateList = newAction(0, null);
  public void updateList() { invoke(updateList, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPayloadPickerFE.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////
  public BPayloadPickerFE()
  {
    // Drop-down value changes both mark the editor modified directly and fire the modified action;
    // the drop-down's actionPerformed is forwarded to this editor's own.
    setContent(field);

    linkTo("la", field, BDropDown.valueModified, setModified);
    linkTo("l0", field, BDropDown.valueModified, modified);
    linkTo("lb", field, BDropDown.actionPerformed, actionPerformed);
  }

  // Runs on each drop-down value change; logs the event at INFO and marks the editor as having
  // unsaved changes.
  public void doModified(BWidgetEvent event) {
    LOG.info("event: " + event);
    setModified();
  }

////////////////////////////////////////////////////////////////
// BWbFieldEditor Implementation Methods
////////////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean on) {
    // Read-only blocks both typing into the text and opening the list.
    field.getEditor().setEditable(!on);
    field.setDropDownEnabled(!on);
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    payloadCodecName = (BPayloadCodecName)value;

    // Linking is tried only on the first load; devEuiLinked is set even when no DevEUI editor was
    // found, so later loads do not search again.
    if (!devEuiLinked) {
      BWidget parentWidget = getParentWidget();
      if (parentWidget != null) {
        // The search starts at the grandparent widget, so the DevEUI editor must lie under the
        // same grandparent as this editor.
        BDevEuiFE devEuiFE = (BDevEuiFE) Util.findFirstWidget(parentWidget.getParentWidget(), BDevEuiFE.TYPE);
        if (devEuiFE != null) {
          // The slot check stops a second link named lc from being added.
          if (get("lc") == null) {
            linkTo("lc", devEuiFE, BWbPlugin.pluginModified, updateList);
          }
        }
      }
      devEuiLinked = true;
    }

    String payloadName = value.toString();
    loadName(payloadName);
  }

  // Reached through the lc link when the DevEUI editor reports a change, so the list is rebuilt
  // against the new DevEUI text.
  public void doUpdateList(Context cx) {
    String payloadName = getCurrentValue().toString();
    loadName(payloadName);
  }

  // Rebuilds the list from all codecs, then picks the text. A codec is listed when it is custom,
  // or when it has a non-empty prefix and the DevEUI is empty or starts with it, case ignored;
  // e.g. DevEUI a1b2c3 lists a codec with prefix A1B2 but not one with prefix A1B3, and a
  // non-custom codec with an empty prefix is never listed.
  public void loadName(String payloadName) {
    if (!payloadName.isEmpty()) {
      field.setText(payloadName);
    }
    field.getList().removeAllItems();

    try {
      PayloadCodec match = null;
      PayloadCodec[] allItems = getAllPayloads();

      String devEUI = getCurrentDevEUI();
      int defaultCount = 0;
      PayloadCodec lastDefault = null;
      for (PayloadCodec item : allItems) {
        if (
          (devEUI.isEmpty()
            || devEUI.toUpperCase().startsWith(item.getDevEUIPrefix().toUpperCase())
            || item.getIsCustom()) &&
            (!item.getDevEUIPrefix().isEmpty() || item.getIsCustom()))
        {
          field.getList().addItem(item.getIsCustom() ? iconCustom : iconDefault, item.getName());

          if (!payloadName.isEmpty() && item.getName().equals(payloadName)) {
            match = item;
          }

          if (!item.getIsCustom()) {
            defaultCount++;
            lastDefault = item;
          }
        }
      }

      // A listed codec named exactly payloadName sets the text; with no match and no list
      // selection the text becomes None.
      if (match != null) {
        field.setText(match.toString());
      }
      else if (field.getList().getSelectedIndex() < 0) {
        field.setText("None");
      }

      // Exactly one listed non-custom codec overrides both choices above, e.g. one built-in and
      // two custom codecs listed put the built-in codec's text in the field even if payloadName
      // named a custom one.
      if (defaultCount == 1 && lastDefault != null) {
        field.setText(lastDefault.toString());
      }
    }
    catch (Exception e) {
      // Any failure is logged at FINE and leaves the list empty.
      LOG.log(Level.FINE, "Failed to load payloads.", e);
    }
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    payloadCodecName = (BPayloadCodecName) value;
    // The passed value is changed in place and returned, not replaced by a new object.
    payloadCodecName.setNameSelect(saveName());
    return payloadCodecName;
  }

  public String saveName() {
    String name = field.getText();
    PayloadCodec[] allItems = getAllPayloads();
    for (PayloadCodec item : allItems) {
      if (item.getName().equals(name)) {
        name = item.getName();
        break;
      }
    }
    return name;
  }

  @Override
  public void setOwner(BObject owner) {
    this.owner = owner;
  }

  // An editor set here takes priority over the widget-tree search in getCurrentDevEUI.
  public void setDevEuiWidget(BDevEuiFE devEuiWidget) {
    this.devEuiWidget = devEuiWidget;
  }

  private String getCurrentDevEUI() {
    // Reads the first BTextEditor inside the DevEUI editor; a missing editor or text widget gives
    // an empty string, which lists every codec.
    BDevEuiFE widget = devEuiWidget != null ? devEuiWidget : (BDevEuiFE) Util.findFirstWidget(getParentWidget().getParentWidget(), BDevEuiFE.TYPE);
    if (widget == null) {
      return "";
    }

    BTextEditor textEditor = (BTextEditor) Util.findFirstWidget(widget, BTextEditor.TYPE);
    return textEditor == null ? "" : textEditor.getText();
  }

  // The codec list is fetched once and cached for this editor's lifetime. If neither a SubDevice
  // ancestor nor a container owner exists, an empty list is returned and nothing is cached.
  private PayloadCodec[] getAllPayloads() {
    if (payloadCodecItems != null) {
      return payloadCodecItems;
    }
    else {
      // A SubDevice ancestor wins over the owner; the SubDevice is leased before its parent is
      // read and cast to BSubDeviceContainer.
      BObject obj = WbUtil.findAncenstorViaWidgetTree(this, BSubDevice.TYPE);
      String payloadsJson = null;
      if (obj != null) {
        BSubDevice subDevice = (BSubDevice) obj;
        subDevice.lease();
        BSubDeviceContainer container = (BSubDeviceContainer) subDevice.getParent();
        payloadsJson = container.getAllPayloads().toString();
      }
      else if (owner instanceof BSubDeviceContainer) {
        BSubDeviceContainer subDeviceContainer = (BSubDeviceContainer) owner;
        payloadsJson = subDeviceContainer.getAllPayloads().toString();
      }

      if (payloadsJson == null) {
        return new PayloadCodec[0];
      }

      // Each array entry is itself an array turned into one PayloadCodec; an entry that is not an
      // array is passed as null.
      JSONArray payloadsArray = new JSONArray(payloadsJson);

      payloadCodecItems = new PayloadCodec[payloadsArray.length()];
      for (int i = 0; i < payloadCodecItems.length; i++) {
        payloadCodecItems[i] = PayloadCodec.make(payloadsArray.optJSONArray(i));
      }

      return payloadCodecItems;
    }
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final Logger LOG = Logger.getLogger("workbench");
  BPayloadCodecName payloadCodecName;
  BTextDropDown field = new BTextDropDown("", 20, true);
  // Null until the first successful fetch in getAllPayloads, then reused for every list rebuild
  // and save.
  PayloadCodec[] payloadCodecItems;
  boolean devEuiLinked;
  BObject owner;
  BDevEuiFE devEuiWidget;

  // Gold triangle marks built-in codecs in the list, green square marks custom ones.
  private final static BImage iconDefault = BImage.make(BIcon.std("shapes/triangleGold.png"));
  private final static BImage iconCustom = BImage.make(BIcon.std("shapes/squareGreen.png"));

}
