/*
 * Checks the delete command from the custom component menu: cancelling the confirmation keeps the
 * component, and confirming removes the sub-device both locally and on the gateway. A payload
 * codec stays, because the station refuses its removal and the menu passes that refusal on as an
 * exception.
 */
package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drariria.milesightBacnet.driverExt.BPayloadCodec;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.ui.util.BCustomComponentMenuAgent;

import javax.baja.sys.BComponent;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.transfer.BTransferWidget;

import org.junit.jupiter.api.Test;

/** Confirmed delete from the component menu. */
class MenuDeleteTest
{
  @Test
  void deleteAsksThenRemovesThroughTheStationRules() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BSubDeviceContainer points = (BSubDeviceContainer)f.dev.getPoints();
      f.addOnGateway("s1", "1A2B3C0100000001", 1);
      points.upload();
      // Both the sub-devices and the codecs are uploaded first, so that s1 and a codec exist
      // locally for the menu to act on.
      f.dev.getPayloadCodec().upload();
      WbFixture.idle();

      BComponent s1 = (BComponent)points.get("s1");
      // The second argument is the answer given to the confirmation prompt, so "cancel" must leave
      // s1 in place.
      f.run(delete(s1), "cancel");
      assertNotNull(points.get("s1"));
      f.run(delete(s1), "ok");
      assertNull(points.get("s1"));
      synchronized (f.gateway.state()) { assertNull(f.gateway.state().device("1A2B3C0100000001")); }

      BPayloadCodec codec = f.dev.getPayloadCodec().getChildren(BPayloadCodec.class)[0];
      // Confirming goes through the same removal rules as the station, so a codec deletion throws
      // and the codec keeps its parent.
      assertThrows(RuntimeException.class, () -> f.run(delete(codec), "ok"));
      assertNotNull(codec.getParent());
    }
  }

  private static javax.baja.ui.Command delete(BComponent target)
  {
    // The menu agent builds its menu for the owner's selection, so the target is selected on a
    // fresh transfer widget before the "delete" item is fetched.
    BTransferWidget owner = new BTransferWidget();
    owner.setSelection(target);
    BMenu menu = BCustomComponentMenuAgent.INSTANCE.makeMenu(owner, target, null);
    return ((BActionMenuItem)menu.get("delete")).getCommand();
  }
}
