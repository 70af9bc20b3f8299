/*
 * Tests BACnet points of a sub-device against the stub. Point discovery yields one leaf per stub
 * object of that device with its type, facets and point type; uploading point parameters fills
 * each params kind, the point facets and the proxy object id; user edits are downloaded later and
 * read back, and a taken instance id fails. The params JSON mapping is checked without a gateway.
 * The helpers subDevice, point, id and instance build gateways, sub-devices and points and look up
 * stub ids, and other tests use them too.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.USER;
import static com.drariria.milesightBacnet.StationFixture.addOnGateway;
import static com.drariria.milesightBacnet.StationFixture.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drariria.milesightBacnet.discover.BPointLeaf;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.driverExt.BSubDeviceContainer;
import com.drariria.milesightBacnet.points.BBooleanPointParams;
import com.drariria.milesightBacnet.points.BEnumPointParams;
import com.drariria.milesightBacnet.points.BNumericPointParams;
import com.drariria.milesightBacnet.points.BPointParams;
import com.drariria.milesightBacnet.points.BStringPointParams;
import com.tridium.json.JSONObject;

import gatewaystub.GatewayState;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.point.BBacnetBooleanProxyExt;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.job.BJob;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;

import org.junit.jupiter.api.Test;

/** Point discovery, point parameters upload and download. */
class PointTest
{
  @Test
  void pointDiscoveryMakesOneLeafPerObjectOfTheDevice() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BSubDevice room = subDevice(f, "room", "1A2B3C0100000001", 1);
      // A second device on the same codec makes the job keep only room's objects.
      subDevice(f, "other", "1A2B3C0100000002", 1);
      BJob job = (BJob)room.submitDiscoverPointJob().get();
      StationFixture.await(() -> job.getJobState().isComplete());
      BPointLeaf[] leaves = job.getChildren(BPointLeaf.class);
      // Of room's six objects, leaf 3 carries the true text Occupied, leaf 4 a state range with
      // Fault at ordinal 3, and leaf 5 is a character string value.
      assertEquals(6, leaves.length);
      assertEquals("analogInput", type(leaves[0]));
      assertEquals("celsius", String.valueOf(leaves[0].getFacets().get(BFacets.UNITS)));
      assertEquals("NumericPoint", leaves[0].getPointType());
      assertEquals("Occupied", leaves[3].getFacets().gets(BFacets.TRUE_TEXT, null));
      assertEquals("Fault", ((BEnumRange)leaves[4].getFacets().get(BFacets.RANGE)).getTag(3));
      assertEquals("characterStringValue", type(leaves[5]));
      assertEquals("StringPoint", leaves[5].getPointType());
      synchronized (f.gateway.state()) {
        // Leaves follow the stub's object order for the EUI, so leaf 0 has the instance of the
        // first stub object.
        assertEquals(f.gateway.state().objectsOf("1A2B3C0100000001").get(0).getInt("instance_id"), leaves[0].getObjectId().getInstanceNumber());
      }
    }
  }

  @Test
  void uploadPointParametersFillsEachKindAndThePointFacets() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BSubDevice ctl = subDevice(f, "ctl", "1A2B3C0200000001", 2);
      GatewayState gw = f.gateway.state();
      BControlPoint valve = point(ctl, "valve", new BNumericWritable(), new BNumericPointParams(), id(gw, ctl, "ctl_valve"));
      BControlPoint relay = point(ctl, "relay", new BBooleanWritable(), new BBooleanPointParams(), id(gw, ctl, "ctl_relay"));
      // A data id matching no stub object leaves the object name empty instead of failing the
      // upload.
      BControlPoint unknown = point(ctl, "unknown", new BStringPoint(), new BStringPointParams(), "no-such-id");
      ctl.invoke(BSubDevice.uploadPointParameters, null, USER);
      idle();
      BNumericPointParams vp = (BNumericPointParams)valve.get("Milesight");
      assertEquals("ctl_valve", vp.getObjectName());
      assertEquals("percent", vp.getUnit().getUnitName());
      assertEquals("percent", String.valueOf(valve.getFacets().get(BFacets.UNITS)));
      // The slots present depend on object kind: an analog output gains relinquishDefault, a
      // binary output feedbackValue but no alarmValue.
      assertNotNull(vp.get("relinquishDefault"), "an analog output has a relinquish default");
      BBooleanPointParams rp = (BBooleanPointParams)relay.get("Milesight");
      assertEquals("On", relay.getFacets().gets(BFacets.TRUE_TEXT, null));
      assertNotNull(rp.get("feedbackValue"));
      assertNull(rp.get("alarmValue"), "a binary output has no alarm value");
      assertEquals("Uploaded from gateway Success", rp.getSync());
      assertEquals("", ((BPointParams)unknown.get("Milesight")).getObjectName());
      // Upload also moves the proxy ext's object instance to the stub's instance for that object.
      assertEquals(instance(gw, ctl, "ctl_relay"), ((BBacnetProxyExt)relay.getProxyExt()).getObjectId().getInstanceNumber());
    }
  }

  @Test
  void userEditOfParamsIsDownloadedAfterASecondAndReadBack() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BSubDevice room = subDevice(f, "room", "1A2B3C0100000001", 1);
      GatewayState gw = f.gateway.state();
      String stateId = id(gw, room, "room_state");
      BControlPoint state = point(room, "state", new BEnumPoint(), new BEnumPointParams(), stateId);
      room.uploadPointParameters();
      idle();
      BEnumPointParams sp = (BEnumPointParams)state.get("Milesight");
      // Only the READONLY bit is masked; it must be clear once the upload finished.
      assertEquals(0, sp.getFlags(BPointParams.objectName) & Flags.READONLY, "editable at steady state");
      sp.set(BPointParams.objectName, BString.make("room_mode"), USER);
      sp.set(BPointParams.instanceId, BInteger.make(42), USER);
      // Both edits wait for the delayed download; afterwards the stub holds the new name and
      // instance 42 under the same data id.
      assertEquals("Pending Download.", sp.getSync());
      idle();
      synchronized (gw) {
        assertEquals("room_mode", gw.bacnetObject(stateId).getString("name"));
        assertEquals(42, gw.bacnetObject(stateId).getInt("instance_id"));
      }
      assertEquals("Downloaded successfully.", sp.getSync());
      assertEquals(42, ((BBacnetProxyExt)state.getProxyExt()).getObjectId().getInstanceNumber(), "read back");

      int taken = instance(gw, room, "room_humidity");
      BControlPoint temp = point(room, "temp", new BNumericWritable(), new BNumericPointParams(), id(gw, room, "room_temperature"));
      room.uploadPointParameters();
      idle();
      BPointParams tp = (BPointParams)temp.get("Milesight");
      // room_humidity already holds this instance, so the download of temp fails and says so in
      // the sync text.
      tp.set(BPointParams.instanceId, BInteger.make(taken), USER);
      idle();
      assertTrue(tp.getSync().startsWith("Download failed: "), tp.getSync());
    }
  }

  @Test
  void paramsJsonBothWays() throws Exception
  {
    BNumericPointParams n = new BNumericPointParams();
    // The params are attached to a point of a sub-device that is in no station, which is enough
    // for fromJson and toJson.
    point(new BSubDevice(), "n", new BNumericWritable(), n, "1");
    n.fromJson("{\"type\":\"analog_value_object\",\"notification_class\":2,\"event_enable\":5,\"limit_enable\":2,"
      + "\"cov_enable\":1,\"cov_increment\":\"0.5\",\"high_limit\":\"30.5\",\"instance_id\":4}");
    assertTrue(n.getEventEnabled());
    assertTrue(n.getLimitEvent().getHighLimitEnable() && !n.getLimitEvent().getLowLimitEnable());
    JSONObject out = n.toJson(null);
    // limit_enable 2 reads as high limit on and low off and is written back as 2; cov_increment
    // and high_limit go in and out as strings.
    assertEquals(2, out.getInt("limit_enable"));
    assertEquals("0.5", out.getString("cov_increment"));
    assertEquals("30.5", out.getString("high_limit"));
    assertEquals(2, out.getInt("notification_class"));
    n.setEventEnabled(false);
    n.setCovEnabled(false);
    // With events off the output replaces the stored class 2 by -1, and with COV off it omits the
    // increment entirely.
    out = n.toJson(null);
    assertEquals(-1, out.getInt("notification_class"));
    assertEquals(0, out.getInt("event_enable"));
    assertTrue(!out.has("cov_increment"));
    // That output carried no increment, so turning COV on again falls back to 0.0.
    n.fromJson(out.toString());
    n.setCovEnabled(true);
    assertEquals("0.0", n.toJson(null).getString("cov_increment"), "a point read without an increment");

    BEnumPointParams e = new BEnumPointParams();
    point(new BSubDevice(), "e", new BEnumPoint(), e, "2");
    e.fromJson("{\"type\":\"multistate_input_object\",\"state_text\":[\"Low\",\"High\"],\"alarm_value_array\":[2],\"fault_value_array\":[],\"notification_class\":-1,\"event_enable\":1}");
    assertTrue(!e.getEventEnabled());
    out = e.toJson(null);
    assertEquals("[\"Low\",\"High\"]", out.getJSONArray("state_text").toString());
    assertEquals("[2]", out.getJSONArray("alarm_value_array").toString());
    assertTrue(!out.has("feedback_value"), "an input has no feedback value");
    e.setEventEnabled(true);
    // A flags value of 0 means no flag at all, so these event slots carry no read-only or hidden
    // flag while events are on.
    assertEquals(0, e.getFlags(BEnumPointParams.notificationClass), "event settings are editable while events are on");
    BBooleanPointParams b = new BBooleanPointParams();
    b.setEventEnabled(true);
    assertEquals(0, b.getFlags(BBooleanPointParams.notifyType));
  }

  /**
   * Reuses the network's gw gateway or adds one, adds the named device on the stub, uploads the
   * sub-device container and waits, then returns the sub-device that upload made under the name.
   */
  static BSubDevice subDevice(StationFixture f, String name, String devEUI, int codec) throws Exception
  {
    BMilesightGatewayDevice dev = (BMilesightGatewayDevice)f.network.get("gw");
    if (dev == null) dev = f.addGateway("gw");
    addOnGateway(dev, name, devEUI, codec);
    BSubDeviceContainer points = (BSubDeviceContainer)dev.getPoints();
    points.upload();
    idle();
    return (BSubDevice)points.get(name);
  }

  /** A point with a BACnet proxy ext and "Milesight" params of the given data id, as the point manager adds them. */
  static BControlPoint point(BSubDevice sub, String name, BControlPoint pt, BPointParams params, String dataId)
  {
    // Boolean writables get a boolean proxy ext and any other point a numeric one; the params are
    // set up before the point joins the sub-device.
    pt.setProxyExt(pt instanceof BBooleanWritable ? new BBacnetBooleanProxyExt() : new javax.baja.bacnet.point.BBacnetNumericProxyExt());
    params.setId(dataId);
    pt.add("Milesight", params);
    sub.add(name, pt);
    return pt;
  }

  /**
   * Returns the id of the stub object named name under the sub-device's EUI; findFirst().get()
   * throws if none matches.
   */
  static String id(GatewayState gw, BSubDevice sub, String name)
  {
    synchronized (gw) {
      return gw.objectsOf(sub.getDevEUI()).stream().filter(o -> o.getString("name").equals(name)).findFirst().get().getString("id");
    }
  }

  /**
   * Resolves the data id through id, whose lock on the same monitor is reentrant, then reads the
   * instance the stub holds for it.
   */
  static int instance(GatewayState gw, BSubDevice sub, String name)
  {
    synchronized (gw) { return gw.bacnetObject(id(gw, sub, name)).getInt("instance_id"); }
  }

  /**
   * Gives the object type tag of the leaf's id, such as analogInput, so tests compare types by
   * name.
   */
  private static String type(BPointLeaf leaf)
  {
    BBacnetObjectIdentifier oid = leaf.getObjectId();
    return javax.baja.bacnet.enums.BBacnetObjectType.tagOf(oid.getObjectType());
  }
}
