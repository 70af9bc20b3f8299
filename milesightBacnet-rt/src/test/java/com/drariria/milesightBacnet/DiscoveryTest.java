/*
 * Checks that the sub-device discovery job of a gateway holding 22 devices ends in success at
 * progress 100 with one leaf per device, the last leaf carrying the device name d21 with its codec
 * payload name and application name.
 */
package com.drariria.milesightBacnet;

import static com.drariria.milesightBacnet.StationFixture.addOnGateway;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drariria.milesightBacnet.discover.BSubDeviceLeaf;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;

import org.junit.jupiter.api.Test;

/** The sub-device discovery job. */
class DiscoveryTest
{
  @Test
  void discoveryJobMakesOneLeafPerGatewayDevice() throws Exception
  {
    try (StationFixture f = new StationFixture()) {
      BMilesightGatewayDevice dev = f.addGateway("gw");
      // The EUI takes i as two hex digits, so i = 21 gives 1A2B3C0100000015; every device uses
      // codec 1.
      for (int i = 0; i < 22; i++) addOnGateway(dev, "d" + i, String.format("1A2B3C01000000%02X", i), 1);
      BJob job = (BJob)dev.submitDiscoverSubDeviceJob().get();
      StationFixture.await(() -> job.getJobState().isComplete());
      assertEquals(BJobState.success, job.getJobState());
      assertEquals(100, job.getProgress());
      BSubDeviceLeaf[] leaves = job.getChildren(BSubDeviceLeaf.class);
      assertEquals(22, leaves.length);
      assertEquals("d21", leaves[21].getDeviceName());
      assertEquals("Room Sensor", leaves[21].getPayloadName());
      assertEquals("Niagara", leaves[21].getAppName());
    }
  }
}
