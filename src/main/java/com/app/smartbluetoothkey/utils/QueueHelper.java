/*
 * Holds byte arrays in a LinkedList locked on itself; reading or removing from an empty queue
 * throws NoSuchElementException.
 */
package com.app.smartbluetoothkey.utils;

import java.util.LinkedList;

public class QueueHelper {
    LinkedList<byte[]> mList = new LinkedList<byte[]>();

    /**
     * Head insert plus tail removal makes addData first-in first-out. addDataInHead puts data at
     * the tail, so it comes out next.
     */
    public void addData(byte[] data) {
        synchronized (mList) {
            mList.addFirst(data);
        }
    }

    public void addDataInHead(byte[] data) {
        synchronized (mList) {
            mList.addLast(data);
        }
    }

    public byte[] getFirst() {
        synchronized (mList) {
            return mList.getLast();
        }
    }

    public byte[] removeFirst() {
        synchronized (mList) {
            return mList.removeLast();
        }
    }

    public void clear() {
        synchronized (mList) {
            mList.clear();
        }
    }

    public int size() {
        synchronized (mList) {
            return mList.size();
        }
    }
}
