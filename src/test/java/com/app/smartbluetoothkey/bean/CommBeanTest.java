package com.app.smartbluetoothkey.bean;

import static org.junit.Assert.assertArrayEquals;

import com.app.smartbluetoothkey.bean.communication.ReceBean;
import com.app.smartbluetoothkey.bean.communication.SendBean;

import org.junit.Test;

/** The encrypted-exchange frames the car's packets are read into and built from. */
public class CommBeanTest {

    @Test
    public void parsedFramesAreBuiltBackUnchanged() {
        // head, length 6, cmd, state, reason, two params, checksum (sum from the length field)
        byte[] rece = {0x55, (byte) 0xaa, 0x00, 0x06, 0x01, 0x02, 0x03, 0x04, 0x05, 0x15};
        ReceBean receBean = new ReceBean();
        receBean.setData(rece);
        assertArrayEquals(rece, receBean.getData());

        // head, length 4, cmd, two params, checksum
        byte[] send = {0x55, (byte) 0xaa, 0x00, 0x04, 0x11, 0x12, 0x13, 0x3a};
        SendBean sendBean = new SendBean();
        sendBean.setData(send);
        assertArrayEquals(send, sendBean.getData());
    }
}
