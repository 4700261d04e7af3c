package com.norbelix.mobile.lbs.location.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Beacon sightings for indoor location: an iBeacon advertisement read by QBeaconManager's layout. */
public class BeaconParserTest {
    private static byte[] advertisement(int prefix0, int prefix1) {
        byte[] flags = { 0x02, 0x01, 0x06 };
        byte[] data = new byte[30];
        data[0] = 0x1A; // length of the manufacturer data structure
        data[1] = (byte) 0xFF;
        data[2] = 0x4C; // company id
        data[3] = 0x00;
        data[4] = (byte) prefix0;
        data[5] = (byte) prefix1;
        for (int i = 0; i < 16; i++) {
            data[6 + i] = (byte) (0xA0 + i);
        }
        data[22] = 0x01; // major 258
        data[23] = 0x02;
        data[24] = 0x00; // minor 7
        data[25] = 0x07;
        data[26] = (byte) 0xC5; // -59 dBm at 1 m
        byte[] all = new byte[flags.length + 27];
        System.arraycopy(flags, 0, all, 0, flags.length);
        System.arraycopy(data, 0, all, flags.length, 27);
        return all;
    }

    @Test
    public void anIBeaconFrameGivesUuidMajorMinorAndPower() {
        QBeacon beacon = new BeaconParser("IBEACON").setLayout(QBeaconManager.IBEACON_FORMAT)
                .parse(advertisement(0x02, 0x15), -70, null);
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", beacon.getId1());
        assertEquals("258", beacon.getId2());
        assertEquals("7", beacon.getId3());
        assertEquals(-59, beacon.getTxPower());
        assertEquals(-70, beacon.getRssi());
    }

    @Test
    public void otherFramesAndCutRecordsAreNoBeacon() {
        BeaconParser parser = new BeaconParser("IBEACON").setLayout(QBeaconManager.IBEACON_FORMAT);
        assertNull(parser.parse(advertisement(0x02, 0x16), -70, null));
        byte[] cut = new byte[20];
        System.arraycopy(advertisement(0x02, 0x15), 0, cut, 0, cut.length);
        assertNull(parser.parse(cut, -70, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aBadLayoutIsRefused() {
        new BeaconParser("X").setLayout("m:2-3=02,i:4-19");
    }
}
