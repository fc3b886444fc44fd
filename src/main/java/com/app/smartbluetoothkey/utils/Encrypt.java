/*
 * Computes the 8-byte reply to a 12-byte challenge, using a 16-byte seed as a lookup table.
 * OBDEncrypt builds indices from sums and products of challenge and seed bytes and copies seed
 * bytes at those indices into the reply. For the last two reply bytes it indexes the seed with
 * getTotal, a sum taken modulo 256. bytesToHexFun2 and toBytes convert between bytes and hex text.
 */
package com.app.smartbluetoothkey.utils;

public class Encrypt {
    /**
     * A caller's seed is used only at exactly this length; null or any other length falls back to
     * SEED.
     */
    public static final int BT_SEED_SIZE = 16;
    public static final byte[] SEED =
            {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /** OBD数据加密 **/
    /**
     * param：seed 前面发来的seed种子（无效时使用默认种子SEED） data：12byte发来的随机数 返回：8byte回复的数据
     */

    public static byte[] OBDEncrypt(byte[] seed, byte[] data) {
        byte[] vi;
        byte[] key;
        byte[] resp = new byte[8];
        // Any other challenge length returns null, which callers must handle.
        if (data.length != 12) {
            System.out.println("请输输入正确的加密数据");
            return null;
        }
        vi = data;
        if (seed == null || seed.length != BT_SEED_SIZE) {
            key = SEED;
        } else {
            key = seed;
        }

        // Every byte is masked with 0xFF, so the values are 0 to 255 and every modulo result used
        // as an index is non-negative.
        int v1 = ((int) vi[0] & 0xFF);
        int v2 = ((int) vi[1] & 0xFF);
        // in2 and in3 range over 0 to 3, so the reads hit challenge bytes 2 to 5; is6 and is7
        // range over 0 to 5 and hit bytes 6 to 11. For v1=3 and v2=5, in2 is 8%4=0 and in3 is
        // 15%4=3, so v61 is vi[2] and v62 is vi[5].
        int in2 = (v1 + v2) % 4;
        int in3 = v1 * v2 % 4;
        int v61 = ((int) vi[in2 + 2] & 0xFF);
        int v62 = ((int) vi[in3 + 2] & 0xFF);
        int ik0 = (v61 + v62) % 16;
        int ik1 = v1 * v2 % 16;
        int sd0 = ((int) key[ik0] & 0xFF);
        int sd1 = ((int) key[ik1] & 0xFF);
        int is6 = (sd0 + sd1) % 6;
        int is7 = sd0 * sd1 % 6;
        int o6 = ((int) vi[is6 + 6] & 0xFF);
        int o7 = ((int) vi[is7 + 6] & 0xFF);

        int o0 = ((int) key[v61 % 16] & 0xFF);
        int o1 = ((int) key[v62 % 16] & 0xFF);
        int o2 = ((int) key[sd0 % 16] & 0xFF);
        int o3 = ((int) key[sd1 % 16] & 0xFF);
        int o4 = ((int) key[o6 % 16] & 0xFF);
        int o5 = ((int) key[o7 % 16] & 0xFF);


        int[] t0 = {v61, v62, sd0, sd1};
        byte[] totalB0 = getTotal(t0);
        int o60 = ((int) totalB0[0] & 0xFF);

        int[] t1 = {sd0, sd1, o6, o7};
        byte[] totalB1 = getTotal(t1);
        int o70 = ((int) totalB1[0] & 0xFF);

        resp[0] = (byte) o0;
        resp[1] = (byte) o1;
        resp[2] = (byte) o2;
        resp[3] = (byte) o3;
        resp[4] = (byte) o4;
        resp[5] = (byte) o5;
        // The two sums from getTotal are reduced modulo 16 so they index the 16-byte key.
        resp[6] = key[o60 % 16];
        resp[7] = key[o70 % 16];

        return resp;
    }

    public static String bytesToHexFun2(byte[] bytes) {
        char[] HEX_CHAR_TABLE = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // A byte is sign-extended to int before the shift, and masking with 0xf keeps only the
            // high nibble, so (byte)0xA5 prints as lowercase "a5".
            buf[index++] = HEX_CHAR_TABLE[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR_TABLE[b & 0xf];
        }
        return new String(buf);
    }

    /**
     * Sums the values, keeps the low 8 bits, formats them as two hex digits and parses them back
     * into one byte; a sum of 300 gives 44, then "2c", then {0x2c}.
     */
    private static byte[] getTotal(int[] arr) {
        int total = 0;
        for (int anInt : arr) {
            total = total + anInt;
        }

        String cov = Integer.toHexString(total % 256);

        if (cov.length() < 2) {
            cov = "0" + cov;
        }

        return toBytes(cov);
    }

    public static byte[] toBytes(String str) {
        // Blank input gives an empty array, an odd length drops the last character, and a non-hex
        // pair throws NumberFormatException.
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }
}
