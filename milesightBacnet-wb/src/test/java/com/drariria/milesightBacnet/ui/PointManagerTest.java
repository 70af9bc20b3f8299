/*
 * Tests the point manager of one sub-device. Discovery lists the device's objects from the
 * gateway, Add creates proxy points from the selected leaves, and Export Points sets which objects
 * the gateway keeps. The helpers subDevice, index and addLearned are also used by the remote point
 * manager tests, so changing them affects both files. One test calls the reference conversion in
 * Util directly, with no station at all.
 */
package com.drariria.milesightBacnet.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.discover.BPointLeaf;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.points.BBooleanPointParams;
import com.drariria.milesightBacnet.points.BNumericPointParams;
import com.drariria.milesightBacnet.points.bacnetPE.BMilesightBooleanProxyExt;
import com.drariria.milesightBacnet.ui.pointMgr.BMilesightPointManager;
import com.drariria.milesightBacnet.util.Util;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.stream.IntStream;

import javax.baja.bacnet.point.BBacnetNumericProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.sys.BComponent;

import org.junit.jupiter.api.Test;

/** The point manager of a sub-device. */
class PointManagerTest
{
  @Test
  void discoverAddLearnedPointsAndChooseTheExportedOnes() throws Exception
  {
    try (WbFixture f = new WbFixture()) {
      BSubDevice room = subDevice(f, "room", "1A2B3C0100000001");
      BMilesightPointManager m = f.open(new BMilesightPointManager(), room);
      f.run(m, "Discover");
      // Discovery ends on another thread, so the test polls until all 6 leaves are there.
      WbFixture.await(() -> m.getLearn().getRoots().length == 6);
      Object[] roots = m.getLearn().getRoots();
      // Leaves are found by object name, so the test does not depend on the order in which
      // discovery lists them.
      int temp = index(roots, "room_temperature"), occupancy = index(roots, "room_occupancy");
      m.getLearn().setSelectedRoots(temp, occupancy);
      // The Add dialog gets an empty answer and then "ok".
      f.run(m, "Add", "", "ok");

      BNumericPoint t = (BNumericPoint)room.get("room_temperature");
      // A numeric leaf becomes a point with a BACnet numeric proxy. The boolean leaf below gets
      // the module's own boolean proxy instead.
      assertTrue(t.getProxyExt() instanceof BBacnetNumericProxyExt);
      assertEquals(((BPointLeaf)roots[temp]).getObjectId(), ((BBacnetNumericProxyExt)t.getProxyExt()).getObjectId());
      assertEquals(((BPointLeaf)roots[temp]).getDataId(), ((BNumericPointParams)t.get("Milesight")).getId());
      BBooleanPoint o = (BBooleanPoint)room.get("room_occupancy");
      assertTrue(o.getProxyExt() instanceof BMilesightBooleanProxyExt);
      assertEquals("Occupied", ((BBooleanPointParams)o.get("Milesight")).getActiveText());

      // The answer is a comma-separated list of the objects to keep. Keeping 4 of the 6 removes 2,
      // and the gateway and a fresh discovery both drop to 4.
      f.run(m, "Export Points", "temperature,humidity,state,label");
      assertTrue(f.shows("Added 0, removed 2"), f.shown.toString());
      synchronized (f.gateway.state()) { assertEquals(4, f.gateway.state().objectsOf("1A2B3C0100000001").size()); }
      WbFixture.await(() -> m.getLearn().getRoots().length == 4);
      // Putting battery back into the list adds just that one object, which brings the count to 5.
      f.run(m, "Export Points", "temperature,humidity,battery,state,label");
      assertTrue(f.shows("Added 1, removed 0"), f.shown.toString());
      synchronized (f.gateway.state()) { assertEquals(5, f.gateway.state().objectsOf("1A2B3C0100000001").size()); }
    }
  }

  static BSubDevice subDevice(WbFixture f, String name, String devEUI) throws Exception
  {
    f.addOnGateway(name, devEUI, 1);
    BSubDeviceContainer points = (BSubDeviceContainer)f.dev.getPoints();
    points.upload();
    WbFixture.idle();
    return (BSubDevice)points.get(name);
  }

  @Test
  void anExportedPointsReferenceWithNoObjectKeepsItsName()
  {
    // "humidity" matches a payload entry whose lora_name is "humidity", so it becomes that entry's
    // id "7". "gone" matches nothing and stays as it was.
    JSONObject point = new JSONObject().put("reference", new JSONArray().put("humidity").put("gone"));
    Util.convertReferenceFromNameToPayload(point, new JSONArray().put(new JSONObject().put("lora_name", "humidity").put("id", "7")));
    // The converted reference is expected to be stored as a String array, not as the JSONArray
    // that was put in.
    assertArrayEquals(new String[] { "7", "gone" }, (String[])point.get("reference"));
  }

  static int index(Object[] leaves, String name)
  {
    // Returns the first leaf whose object name matches. If there is none, getAsInt throws
    // NoSuchElementException.
    return IntStream.range(0, leaves.length).filter(i -> ((BPointLeaf)leaves[i]).getObjectName().equals(name)).findFirst().getAsInt();
  }

  /** Adds the named discovered points through the manager, as the person does. */
  static void addLearned(WbFixture f, BMilesightPointManager m, String... names) throws Exception
  {
    f.run(m, "Discover");
    // This waits for any leaves at all rather than a fixed count, so it works whatever the device
    // exposes.
    WbFixture.await(() -> m.getLearn().getRoots().length > 0);
    int[] rows = java.util.Arrays.stream(names).mapToInt(n -> index(m.getLearn().getRoots(), n)).toArray();
    m.getLearn().setSelectedRoots(rows);
    f.run(m, "Add", "", "ok");
    // Each named point must now exist as a component under the manager's target.
    for (String n : names) assertTrue(m.getTarget().get(n) instanceof BComponent);
  }
}
