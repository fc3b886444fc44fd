/*
 * Frame contract: setData decodes bytes and reports success, getData encodes back to bytes.
 */
package com.app.smartbluetoothkey.bean.communication;

/**
 * 功能描述：通信报文实体类
 */
public abstract class CommBean {
	private short[] mHead = new short[2];
	private int mLength;
	private short mCmd;

	public abstract boolean setData(byte[] data);
	public abstract byte[] getData();
}
