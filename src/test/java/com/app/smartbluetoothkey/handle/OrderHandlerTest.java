package com.app.smartbluetoothkey.handle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.CRC16Util;
import com.app.smartbluetoothkey.utils.StringUtils;

import org.junit.Test;

import java.util.Arrays;

/** The frame rules the Bluetooth commands rest on. */
public class OrderHandlerTest {

    @Test
    public void commandFrameIsFramedAndDecodesToItsId() {
        byte[] unlock = OrderHandler.getOrder(OrderHandler.order_id_3, (byte) 0);
        assertEquals(11, unlock.length);
        assertEquals(0x7e, unlock[0]);
        assertEquals(0x0d, unlock[9]);
        assertEquals(0x0a, unlock[10]);
        assertEquals(OrderHandler.order_id_3, OrderHandler.decode(unlock, unlock.length)[3]);

        // a frame with a parameter carries it, and the car's answer (0xA0) decodes to its id the same way
        byte[] answer = OrderHandler.getOrder((byte) 0xA0, (byte) 30);
        byte[] order = OrderHandler.decode(answer, answer.length);
        assertEquals((byte) 0xA0, order[3]);
        assertEquals(30, order[order.length - 2]);
    }

    @Test
    public void rangeDecodeUndoesEncodeAndGetOrder_FramesLikeGetOrder() {
        byte[] plain = {0x7e, 0x00, 0x03, 0x12, 0x34, 0x00, 0x01, 0x0d, 0x0a};
        assertArrayEquals(plain, OrderHandler.decode(OrderHandler.encode(plain.clone(), 1, 6), 1, 6));

        // the frame decodes back to flag, id, msg id, serial and a two-byte CRC, also for a CRC below 0x1000
        for (int id = 0; id < 0x40; id++) {
            byte[] frame = OrderHandler.getOrder_((byte) id, (byte) 0);
            byte[] body = OrderHandler.decode(Arrays.copyOfRange(frame, 1, frame.length - 2), frame.length - 3);
            assertEquals(8, body.length);
            assertEquals(id, body[1]);
            assertEquals(CRC16Util.calcCrc16(body, 0, 6), (body[6] & 0xff) << 8 | body[7] & 0xff);
        }
    }

    @Test
    public void commandCheckIsTheByteSumAndFramesEscape7d7e() {
        assertEquals("0A", ByteUtil.commandCheck("0102030400"));
        assertEquals("00", ByteUtil.commandCheck("FF01"));
        assertEquals("55aa7d017d02", StringUtils.replace(
                StringUtils.replace("55aa7d7e", "7d", "7d01"), "7e", "7d02"));
        // only whole bytes are replaced, not a pair that straddles two bytes
        assertEquals("a7e1", StringUtils.replace("a7e1", "7e", "7d02"));
    }
}
