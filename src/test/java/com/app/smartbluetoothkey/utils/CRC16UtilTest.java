package com.app.smartbluetoothkey.utils;

import static org.junit.Assert.assertEquals;

import com.app.smartbluetoothkey.handle.OrderHandler;

import org.junit.Test;

/** The CRC the command frames carry: CRC-16/CCITT-FALSE, big-endian after the 6 header bytes. */
public class CRC16UtilTest {

    @Test
    public void ccittFalseOverTheGivenRangeAndCarriedInTheFrame() {
        // the standard check value of CRC-16/CCITT-FALSE, read from offset 2
        assertEquals(0x29B1, CRC16Util.calcCrc16("xx123456789".getBytes(), 2, 9));

        byte[] value = {0x12, 0x34, 0x56};
        byte[] frame = OrderHandler.decode(OrderHandler.getOrder2(OrderHandler.order_id_1, value), 14);
        byte[] covered = {frame[2], frame[3], frame[4], frame[5], frame[6], frame[7], 0x12, 0x34, 0x56};
        int crc = CRC16Util.calcCrc16(covered, 0, covered.length);
        assertEquals((byte) (crc >> 8), frame[8]);
        assertEquals((byte) crc, frame[9]);
    }
}
