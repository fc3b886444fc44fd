/*
 * Decodes and encodes a request frame: two head bytes, a two-byte big-endian length, then that
 * many bytes holding a command, parameters and a one-byte checksum of everything from the length
 * field up to it. setData fills fields only after the size and checksum checks pass; getData lays
 * the stored fields back out and returns null when the parameter count disagrees with mLength.
 */
package com.app.smartbluetoothkey.bean.communication;

import com.app.smartbluetoothkey.utils.ByteUtil;

public class SendBean extends CommBean {
	private final static int LENGTH_LEN = 2;
	/**
	 * Six bytes is a frame with length 2: the command plus the checksum, no parameters.
	 */
	private final static int MIN_DATA_LEN = 6;
	private short[] mHead = new short[2];
	private String mParams = "";
	private int mLength;
	private short mCmd;
	private short mCrc;
	
	public SendBean (){}

	public SendBean(short[] mHead, int mLength, short mCmd, String mParams, short mCrc) {
		this.mHead = mHead;
		this.mLength = mLength;
		this.mCmd = mCmd;
		this.mParams = mParams;
		this.mCrc = mCrc;
	}

	private boolean checkData(byte[] data) {

		if (null == data) {
			return false;
		}
		if (data.length < MIN_DATA_LEN) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean setData(byte[] data) {
		int len;
		int sum = 0x00;
		
		if (false == checkData(data)) {
			return false;
		}
		
		// Same big-endian unsigned length and low-8-bit checksum rule as the reply frame, but the
		// length here covers only command, parameters and checksum.
		len = (short) (data[mHead.length] & 0xff) << 8;
		len += (short)(data[mHead.length + 1] & 0xff);
		if (data.length < (mHead.length + LENGTH_LEN + len)) {
			return false;
		}

		int i = 0;
		for (i = mHead.length; i < (mHead.length + LENGTH_LEN + len - 1); i++) {
			sum += (short)(data[i] & 0xff);
		}
		
		short crc = (short)(data[(mHead.length + LENGTH_LEN + len - 1)] & 0xff);
		//校验和为一个字节：长度域到数据域累加和的低8位
		if (crc != (short)(sum % 256)) {
			return false;
		}

		for (i = 0; i < mHead.length; i++) {
			mHead[i] = (short)(data[i] & 0xff);
		}
		mLength = len;
		mCmd = (short)(data[(mHead.length + LENGTH_LEN)] & 0xff);
		mCrc = crc;
		
		// Everything between command and checksum is parameters: len - 2 bytes from index 5.
		// Example: length 5 gives parameter bytes at 5, 6 and 7 and the checksum at 8.
		byte[] p = new byte[len - 2];
		System.arraycopy(data, mHead.length + LENGTH_LEN + 1, p, 0, len - 2);
		mParams = ByteUtil.U8ArrayToHexString(p);
		
		return true;
	}

	@Override
	public byte[] getData() {
		int len = mLength;
		byte[] ret =  null;
		ret = new byte[len + mHead.length + LENGTH_LEN];
		for (int i = 0; i < mHead.length; i++) {
			ret[i] = (byte)mHead[i];
		}
		ret[mHead.length] = (byte)(mLength >> 8);
		ret[mHead.length + 1] = (byte)(mLength & 0xff);
		ret[mHead.length + LENGTH_LEN] = (byte)mCmd;
		// The stored mCrc is written last as is, not recomputed from the other fields.
		ret[mLength + mHead.length + LENGTH_LEN - 1] = (byte)mCrc;
		short[] p = ByteUtil.hexStringToU8Array(mParams);
		if (( (null != p) ? p.length : 0) != (mLength - 2)) {
			return null;
		}
		// mHead.length + MIN_DATA_LEN - 3 is 5 for a two-entry head, the index after the command
		// where setData reads parameters.
		for (int j = 0; j < (mLength - 2); j++) {
			//按大端法存
			ret[mHead.length + MIN_DATA_LEN - 3 + j] = (byte)p[j];
		}
		return ret;
	}
	
	public short[] getmHead() {
		return mHead;
	}
	public void setmHead(short[] mHead) {
		this.mHead = mHead;
	}
	public int getmLength() {
		return mLength;
	}
	public void setmLength(int mLength) {
		this.mLength = mLength;
	}
	public short getmCmd() {
		return mCmd;
	}
	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}
	public String getmParams() {
		return mParams;
	}
	public void setmParams(String mParams) {
		this.mParams = mParams;
	}
	public short getmCrc() {
		return mCrc;
	}
	public void setmCrc(short mCrc) {
		this.mCrc = mCrc;
	}
	
	
	
}
