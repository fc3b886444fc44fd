/*
 * Converts between the byte and text forms used for device commands: binary strings, uppercase hex
 * strings, and byte or short arrays. It also computes a one-byte additive checksum and splits ints
 * into big-endian bytes. hexStringToArray and commandCheck build on hexStringToU8Array. The byte
 * overload of U8ArrayToHexString widens each byte to an unsigned short before the short overload
 * formats it.
 */
package com.app.smartbluetoothkey.utils;

import java.math.BigInteger;

public class ByteUtil {
    // byte to String
    public static String ByteToString(byte[] b) {
        // Signum 1 reads the bytes as an unsigned magnitude, which drops leading zero bits;
        // padding restores them only up to 16 digits, so {0x01} gives fifteen zeros then 1.
        String string = new BigInteger(1, b).toString(2);
        if (string.length() < 16) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < (16 - string.length()); i++) {
                s.append("0");
            }
            string = s + string;
        }
        return string;
    }


    /**
     * 将16进制字符串专为数字型数组。
     *
     * @param buffer
     * @return 返回 short数组（U8）
     */
    public static short[] hexStringToU8Array(String buffer) {
        // Null, empty or odd-length input returns null because every byte needs exactly two
        // characters.
        if ((buffer == null) || (buffer.length() <= 0) || ((buffer.length() % 2) != 0)) {
            return null;
        }
        int len = buffer.length();

        // 转换为10进制short类型（U8类型）
        short[] output = new short[len / 2];
        short tmp1, tmp2, value;
        for (int i = 0; i < len; i++) {
            char c = buffer.charAt(i);
            // Only '0' to '9' and uppercase 'A' to 'F' pass; lowercase letters lie above 0x46 and
            // the punctuation between 0x39 and 0x41 is rejected, so either makes the whole call
            // return null.
            if ((c < 0x30) || (c > 0x46)) {
                return null;
            } else if ((c > 0x39) && (c < 0x41)) {
                return null;
            }
        }
        for (int i = 0; i < len; i = i + 2) {
            // 取出2个字符转换
            tmp1 = (short) buffer.charAt(i);
            tmp2 = (short) buffer.charAt(i + 1);
            // Letters map to 10 to 15 by subtracting 'A' and adding 10, and digits by subtracting
            // '0'; for "3F", 3 shifted left by 4 is 48, plus 15 gives 63.
            if ((tmp1 >= 0x41)) {
                tmp1 -= 0x41;
                tmp1 += 10;
            } else {
                tmp1 -= 0x30;
            }
            tmp1 <<= 4;
            if ((tmp2 >= 0x41)) {
                tmp2 -= 0x41;
                tmp2 += 10;
            } else {
                tmp2 -= 0x30;
            }
            value = 0;
            value += tmp1;
            value += tmp2;
            output[i / 2] = value;
        }
        return output;
    }

    public static byte[] hexStringToArray(String buffer) {
        if ((buffer == null) || (buffer.length() <= 0) || ((buffer.length() % 2) != 0)) {
            return null;
        }
        short[] tmp = hexStringToU8Array(buffer);
        byte[] array = null;
        if (tmp != null) {
            array = new byte[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                // Values from 128 to 255 wrap to negative bytes, so 0xFF becomes -1.
                array[i] = (byte) tmp[i];
            }
        } else {
            return null;
        }
        return array;
    }


    /**
     * 将数字数组转换程16进制字符串
     *
     * @param buff
     * @return 返回character字符串（U8）
     */
    public static String U8ArrayToHexString(short[] buff) {
        String buffer;
        if ((buff == null) || (buff.length <= 0)) {
            return "";
        }
        buffer = "";
        int len = buff.length;
        int tmp1, tmp2;
        char tmpChar1, tmpChar2;
        for (int i = 0; i < len; i++) {
            // Any value above 255 makes the whole result an empty string.
            if (buff[i] > 255) {
                return "";
            }
            tmp1 = buff[i] / 16;
            tmp2 = buff[i] % 16;
            if ((tmp1 >= 0) && (tmp1 <= 9)) {
                tmp1 += 0x30;
            } else {
                // Adding 0x37 to 10 gives 0x41 ('A'), so digits 10 to 15 print as uppercase A to
                // F.
                tmp1 += 0x37;
            }
            tmpChar1 = (char) tmp1;

            if ((tmp2 >= 0) && (tmp2 <= 9)) {
                tmp2 += 0x30;
            } else {
                tmp2 += 0x37;
            }
            tmpChar2 = (char) tmp2;
            buffer = buffer + tmpChar1;
            buffer = buffer + tmpChar2;
        }

        return buffer;
    }

    public static String U8ArrayToHexString(byte[] buff) {
        short[] data = new short[buff.length];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a byte of -1 into 255, so it passes the 255 limit and prints
            // as "FF".
            data[i] = (short) (buff[i] & 0xFF);
        }
        return U8ArrayToHexString(data);
    }

    /**
     * 16进制字符串求最后两字节校验和并转换成16进制字符
     *
     * @param command
     * @return
     */
    public static String commandCheck(String command) {
        short[] bytes = hexStringToU8Array(command);
        byte command_count = 0;
        // The byte sum wraps modulo 256, so 0xF0 plus 0x20 keeps 0x10 and the result is "10".
        for (int i = 0; i < bytes.length; i++) {
            command_count += bytes[i];
        }
        byte[] bytes1 = new byte[]{command_count};
        return ByteUtil.U8ArrayToHexString(bytes1);
    }

    // int to 4-character hex string
    public static String toHexString4(int b) {
        String s;
        // Pads to four lowercase hex digits, unlike the uppercase output of U8ArrayToHexString;
        // values above 0xFFFF are returned at full length.
        if (b <= 0xF) {
            s = "000" + Integer.toHexString(b);
        } else if (b <= 0xFF) {
            s = "00" + Integer.toHexString(b);
        } else if (b <= 0xFFF) {
            s = "0" + Integer.toHexString(b);
        } else {
            s = Integer.toHexString(b);
        }
        return s;
    }

    // int to 2-character hex string
    public static String toHexString2(int b) {
        String s;
        if (b <= 0xF) {
            s = "0" + Integer.toHexString(b);
        } else {
            s = Integer.toHexString(b);
        }
        return s;
    }


    public static byte[] int2BytesA(int num, int byteCount) {
        if (byteCount <= 0) {
            return null;
        }
        byte[] byteNum = new byte[byteCount];
        // The byte at offset 0 lands in the last slot, so the output is big-endian; num 0x1234
        // with count 2 gives {0x12, 0x34}.
        for (int ix = byteCount; ix > 0; ix--) {
            int offset = (byteCount - ix) * 8;
            byteNum[ix - 1] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * Always four big-endian bytes, so 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray(final int integer) {
        return new byte[]{
                (byte) ((integer >> 24) & 0xff),
                (byte) ((integer >> 16) & 0xff),
                (byte) ((integer >> 8) & 0xff),
                (byte) (integer & 0xff)};
    }
}
