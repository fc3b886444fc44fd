package com.app.smartbluetoothkey.handle;

import static org.junit.Assert.assertEquals;

import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.StringUtils;

import org.junit.Test;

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
    public void commandCheckIsTheByteSumAndFramesEscape7d7e() {
        assertEquals("0A", ByteUtil.commandCheck("0102030400"));
        assertEquals("00", ByteUtil.commandCheck("FF01"));
        assertEquals("55aa7d017d02", StringUtils.replace(
                StringUtils.replace("55aa7d7e", "7d", "7d01"), "7e", "7d02"));
        // only whole bytes are replaced, not a pair that straddles two bytes
        assertEquals("a7e1", StringUtils.replace("a7e1", "7e", "7d02"));
    }
}
