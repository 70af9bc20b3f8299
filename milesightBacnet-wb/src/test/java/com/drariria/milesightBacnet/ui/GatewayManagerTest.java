/*
 * Checks the gateway manager opened on the network: its last three columns are URL, Username and
 * Password, the first row shows the fixture gateway's URL with the password masked, and the
 * gateway device type comes first both among new types and in what learn offers.
 */
package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;

import java.util.ArrayList;
import java.util.List;

import javax.baja.workbench.mgr.MgrColumn;

import org.junit.jupiter.api.Test;

/** The gateway manager on the network. */
class GatewayManagerTest
{
  @Test
  void showsUrlUsernamePasswordAndOffersTheGatewayTypeFirst() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BMilesightGatewayManager m = f.open(new BMilesightGatewayManager(), f.network);
      List<String> names = new ArrayList<>();
      for (MgrColumn c : m.getModel().getColumns()) names.add(c.getDisplayName(null));
      // Only the last three columns are checked, so columns placed before them do not affect the
      // test.
      assertEquals(List.of("URL", "Username", "Password"), names.subList(names.size() - 3, names.size()));
      MgrColumn[] cols = m.getModel().getColumns();
      Object row = m.getModel().getRows()[0];
      // Column display strings are compared, so this checks how the manager renders the value
      // rather than the raw slot value.
      assertEquals(f.gateway.getUrl(), cols[cols.length - 3].toDisplayString(row, cols[cols.length - 3].get(row), null));
      assertEquals("****", cols[cols.length - 1].toDisplayString(row, cols[cols.length - 1].get(row), null));
      assertEquals(BMilesightGatewayDevice.TYPE, m.getModel().getNewTypes()[0].getType());
      // Any learned object, even a plain Object, is expected to map to the gateway device type
      // first.
      assertEquals(BMilesightGatewayDevice.TYPE, m.getLearn().toTypes(new Object())[0].getType());
    }
  }
}
