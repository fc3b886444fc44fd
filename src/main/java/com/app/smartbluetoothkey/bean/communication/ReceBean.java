/*
 * Decodes and encodes a reply frame: two head bytes, a two-byte big-endian length, then that many
 * bytes holding command, state, reason, optional parameters and a one-byte checksum. setData runs
 * the size and checksum checks before writing any field, so a rejected frame leaves the object
 * unchanged; parameters are kept as a hex string through ByteUtil.
 */
package com.app.smartbluetoothkey.bean.communication;

import com.app.smartbluetoothkey.utils.ByteUtil;

public class ReceBean extends CommBean {
	/**
	 * LENGTH_LEN is the size of the length field; STATE_LEN counts the command, state, reason and
	 * checksum bytes inside the length.
	 */
	private final static int LENGTH_LEN = 2;
	private final static int STATE_LEN = 4;
	/**
	 * Eight bytes is a frame whose length is 4, carrying no parameters.
	 */
	private final static int MIN_DATA_LEN = 8;
	private short[] mHead = new short[2];
	private int mLength;
	private short mCmd;
	private short mState;
	private short mReason;
	private String mParams;
	private short mCrc;
	
	public ReceBean (){}

	public ReceBean(short[] mHead, int mLength, short mCmd, short mState, short mReason, String mParams,
			short mCrc) {
		this.mHead = mHead;
		this.mLength = mLength;
		this.mCmd = mCmd;
		this.mState = mState;
		this.mReason = mReason;
		this.mParams = mParams;
		this.mCrc = mCrc;
	}

	/**
	 * Only rejects null or arrays shorter than 8 bytes; the declared length is checked afterwards
	 * in setData.
	 */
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
		int sum = 0x00;
		
		if (false == checkData(data)) {
			return false;
		}
		
		// Length is read big-endian and unsigned: bytes 0x01 0x02 give 258. The array must then
		// hold at least 4 + len bytes; trailing bytes beyond that are ignored.
		int len = (short)(data[mHead.length] & 0xff) << 8;
		len += (short)(data[mHead.length + 1] & 0xff);
		if (data.length < (mHead.length + LENGTH_LEN + len)) {
			return false;
		}

		int i = 0;
		// Sums from the first length byte up to the byte before the checksum. Example: length 00
		// 04, cmd 01, state 00, reason 00 sums to 5, so the checksum byte must be 0x05.
		for (i = mHead.length; i < (mHead.length + LENGTH_LEN + len - 1); i++) {
			sum += (short)(data[i] & 0xff);
		}
		
		short crc = (short)(data[(mHead.length + LENGTH_LEN + len - 1)] & 0xff);
		//校验和为一个字节：长度域到数据域累加和的低8位
		if (crc != (short)(sum % 256)) {
			return false;
		}

		// The head is copied only after the checksum passes. It is written into mHead in place, so
		// an array given to the constructor or setmHead is overwritten.
		for (i = 0; i < mHead.length; i++) {
			mHead[i] = (short)(data[i] & 0xff);
		}
		mLength = len;
		mCmd = (short)(data[(mHead.length + LENGTH_LEN)] & 0xff);
		mState = (short)(data[(mHead.length + LENGTH_LEN + 1)] & 0xff);
		mReason = (short)(data[(mHead.length + LENGTH_LEN + 2)] & 0xff);
		mCrc = crc;
		
		// Parameters start right after the reason byte, at index 7, and number len - 4; when len
		// is 4 or less, mParams keeps its previous value, null on a new object.
		if (len > STATE_LEN) {
			byte[] p = new byte[len - STATE_LEN];
			System.arraycopy(data, mHead.length + LENGTH_LEN + STATE_LEN - 1, p, 0, len - STATE_LEN);
			mParams = ByteUtil.U8ArrayToHexString(p);
		}
		return true;
	}

	@Override
	public byte[] getData() {
		// Builds from mLength, as setData stored it, and writes mCrc as stored without
		// recomputing it. Example: mLength 6 gives 10 bytes, with params at 7 and 8 and the
		// checksum at 9.
		int len = mLength;
		byte[] ret =  null;
		// Every offset is derived from mHead.length, so a head array of another size from the
		// constructor or setmHead shifts all fields.
		ret = new byte[len + mHead.length + LENGTH_LEN];
		for (int i = 0; i < mHead.length; i++) {
			ret[i] = (byte)mHead[i];
		}
		ret[mHead.length] = (byte)(mLength >> 8);
		ret[mHead.length + 1] = (byte)(mLength & 0xff);
		ret[mHead.length + LENGTH_LEN] = (byte)mCmd;
		ret[mHead.length + LENGTH_LEN + 1] = (byte)mState;
		ret[mHead.length + LENGTH_LEN + 2] = (byte)mReason;
		ret[mLength + mHead.length + LENGTH_LEN - 1] = (byte)mCrc;
		// The parameter count must equal mLength - 4, a null array counting as zero; otherwise
		// null is returned although the buffer was already filled.
		short[] p = ByteUtil.hexStringToU8Array(mParams);
		if (( (null != p) ? p.length : 0) != (mLength - STATE_LEN)) {
			return null;
		}
		for (int j = 0; j < (mLength - STATE_LEN); j++) {
			//按大端法存
			ret[mHead.length + LENGTH_LEN + 3 + j] = (byte)p[j];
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

	public short getmState() {
		return mState;
	}

	public short getmReason() {
		return mReason;
	}

	public void setmState(short mState) {
		this.mState = mState;
	}

	public void setmReason(short mReason) {
		this.mReason = mReason;
	}
	
	
	
}
