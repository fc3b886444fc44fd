/*
 * Holds the Bluetooth frame rules for the key device. It recognises incoming frames by fixed
 * four-byte headers, builds encrypted reply frames, and turns command, state and reason codes into
 * display text or numeric codes. Its shared static state is the device type and the seed. setSeed
 * must load the seed before makeSendBufferFromRece runs, because getEncrypt passes the seed to
 * Encrypt.OBDEncrypt. A reply encrypts the received params, maps the received command to its send
 * command, adds a checksum, and lets SendBean assemble the bytes.
 */
package com.app.smartbluetoothkey.info;

import com.app.smartbluetoothkey.bean.communication.ReceBean;
import com.app.smartbluetoothkey.bean.communication.SendBean;
import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.Encrypt;

public class CommInfo
{
    public static final int RECE_ENCRYPT_DATA_LENGTH = 17;
    /**
     * 21 bytes: the 17-byte encrypted payload plus 4 more.
     */
    public static final int RECE_ENCRYPT_ALL_DATA_LENGTH = RECE_ENCRYPT_DATA_LENGTH + 4;
    public static final int SEND_DATA_LENGTH = 10;
    /**
     * A frame must be longer than this many bytes to be checked; the same value is also written as
     * the length field of every reply.
     */
    private static final int COMMAND_POTOCOL_COUNT = 10;
    /**
     * Starts at 0; only the value 2 selects the NP handling.
     */
    private static int blueTooth_type;//蓝牙类型 默认为 旧的
    /**
     * Header matched by checkReceEncrypt, and result 1 of checkReceData.
     */
    private static byte[] mRespData = {(byte) 0x55, (byte) 0xAA, 0x00, 0x10};
    /**
     * Header matched by checkReceNormal, and result 2 of checkReceData.
     */
    private static byte[] mRetData = {(byte) 0x55, (byte) 0xAA, 0x00, (byte) 0x04};
    /**
     * Indexed by command minus 0xA0, so it covers 0xA0 to 0xAC; indices 7 to 11 are blank.
     */
    private static final String[] CMD_STRING_ARR = {"升窗", "降窗", "锁车", "解锁", "寻车",
            "开后备箱", "启动", "", "", "", "", "", "熄火"
    };

    private static final int[] STATE_INTEGER_ARR = {0, 1};
    private static final int[] REASON_INTEGER_ARR = {1, 2, 3, 4};
    private static final String[] STATE_STRING_ARR = {"成功", "失败"};
    private static final String[] REASON_STRING_ARR = {"!", "原因：忙", "原因：不支持", "原因：车辆正在行驶中", "原因：请求加密"};
    private static final String[] PARAM_ERROR_ARR = {"命令参数错误! ", "状态参数错误", "原因参数错误"};

    /**
     * Shared key material for getEncrypt; getSeed returns this same array, not a copy.
     */
    private static byte[] seed = new byte[Encrypt.BT_SEED_SIZE];

    public static int getBlueTooth_type() {
        return blueTooth_type;
    }

    public static void setBlueTooth_type(int blueTooth_type) {
        CommInfo.blueTooth_type = blueTooth_type;
    }

    public static byte[] getSeed() {
        return seed;
    }

    public static void setSeed(String seed) {
        if (null == seed || seed.length() <= 0) {
            return;
        }
        // The string is upper-cased before parsing; input that yields fewer than BT_SEED_SIZE
        // values is ignored and the previous seed stays in place.
        short[] shortSeed= ByteUtil.hexStringToU8Array(seed.toUpperCase());
        if (null == shortSeed || shortSeed.length < Encrypt.BT_SEED_SIZE) {
            return;
        }
        // Only the first BT_SEED_SIZE values are copied, and any extra hex is dropped.
        for (int i = 0; i < Encrypt.BT_SEED_SIZE; i++) {
            CommInfo.seed[i] = (byte) shortSeed[i];
        }
    }

    public static boolean blueTypeIsNp(){
        return blueTooth_type==2;//==2 新的蓝牙
    }


    /**
     * 加密算法
     *
     * @param fbuf 待加密数据
     * @return 加密数据
     */
    private static byte[] getEncrypt(short[] fbuf) {
        // Each value is narrowed to a byte, so 0xFF becomes -1 in Java while its bit pattern is
        // kept.
        byte[] data = new byte[fbuf.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) fbuf[i];
        }
        return Encrypt.OBDEncrypt(seed, data);//OBD加密算法
    }

    //获得需要发送的数据
    public static byte[] makeSendBufferFromRece(ReceBean receBean) {
        if (receBean == null) {
            return null;
        }

        receBean.getmParams();
        //对接收的参数进行加密
        byte[] encrypt = getEncrypt(ByteUtil.hexStringToU8Array(receBean.getmParams()));

        //将加密字节转成字符串
        String strencrypt = ByteUtil.U8ArrayToHexString(encrypt);

        int encryptLen = encrypt.length;
        int tempLen = COMMAND_POTOCOL_COUNT;
        short WCMDtemp = getSendCmdByReceCmd(receBean.getmCmd());

        // The checksum sums the length field, the send command and each encrypted byte, then takes
        // the result mod 256. Bytes are signed, so 0xFF counts as -1: length 10, command 0x23 (35)
        // and bytes 0x01, 0xFF give 10+35+1-1 = 45.
        int uValue = tempLen + WCMDtemp;
        for (int i = 0; i < encryptLen; i++) {
            uValue += encrypt[i];
        }

        short SChk = (short) ((uValue) % 256);

        // The received head is reused, and the encrypted bytes travel as a hex string.
        SendBean sendBean = new SendBean(receBean.getmHead(), tempLen, WCMDtemp, strencrypt, SChk);

        return sendBean.getData();
    }

    //验证接收得蓝牙数据是否正确
    private static int checkReceData(byte[] ReceData) {
        //SYC1+SYC2+RLEN+RPARAM+RCK
        if (ReceData == null || ReceData.length <= COMMAND_POTOCOL_COUNT) {
            // A null or too-short frame gives 0; 1 means the mRespData header and 2 the mRetData
            // header, tested in that order.
            return 0;
        }

        int i;
        int len = mRespData.length;
        for (i = 0; i < len; i++) {
            if (ReceData[i] != mRespData[i]) {
                break;
            }
        }
        if (i >= len) {
            return 1;
        }

        len = mRetData.length;
        for (i = 0; i < len; i++) {
            if (ReceData[i] != mRetData[i]) {
                break;
            }
        }
        if (i >= len) {
            return 2;
        }
        return 0;
    }

    public static boolean checkReceEncrypt(byte[] ReceData) {
        boolean bok = false;
        if (ReceData == null || ReceData.length <= COMMAND_POTOCOL_COUNT) {
            return false;
        }

        int i;
        int len = mRespData.length;
        for (i = 0; i < len; i++) {
            if (ReceData[i] != mRespData[i]) {
                break;
            }
        }

        if (i >= len) {
            if (blueTypeIsNp()) {
                // For NP devices, byte 5 must be 1, the failure state, and byte 6 must be 4, whose
                // text in REASON_STRING_ARR is the encryption request; other device types need
                // only the header.
                if (ReceData[5] == STATE_INTEGER_ARR[1] && ReceData[6] == REASON_INTEGER_ARR[3]) {
                    bok = true;
                }
            } else {
                bok = true;
            }
        }
        return bok;
    }

    public static boolean checkReceNormal(byte[] ReceData) {
        boolean bok = false;
        if (ReceData == null || ReceData.length <= COMMAND_POTOCOL_COUNT) {
            return false;
        }

        int i;
        int len = mRetData.length;
        for (i = 0; i < len; i++) {
            if (ReceData[i] != mRetData[i]) {
                break;
            }
        }

        if (i >= len) {
            bok = true;
        }
        return bok;
    }

    public static String getInfo(short cmd, short state, short reason) {
        String info = "";
        // Accepts 0xA0 through 0xAC. For example, 0xA3 with state 0 and reason 0 gives "解锁成功!".
        if (cmd < CommInfo.getMinCmdValue() || cmd > CommInfo.getMinCmdValue() + CMD_STRING_ARR.length - 1) {
            info = PARAM_ERROR_ARR[0];
            return info;
        }
        //状态判断
        if (state < 0 || state > 1) {
            info = PARAM_ERROR_ARR[1];
            return info;
        }
        //原因值判断
        if (reason < 0 || reason > 4) {
            info = PARAM_ERROR_ARR[2];
            return info;
        }

        info = CMD_STRING_ARR[cmd - getMinCmdValue()] + STATE_STRING_ARR[state] + REASON_STRING_ARR[reason];

        return info;

    }

    //根据接收的状态获得接收的值
    public static int getInfoValue(short cmd, short state, short reason) {
        int index = -1;
        if (state < 0 || state > STATE_INTEGER_ARR.length - 1) {
            return index;
        }
        // Unlike state, this bound lets reason reach 4, the array length; reason only gates the
        // result and is never added to it.
        if (reason < 0 || reason > REASON_INTEGER_ARR.length) {
            return index;
        }

        int cmdvluue = 0;
        // 0xAC maps to 9, and 0x95 to 20 or 30. Other commands use their offset from 0xA0, so 0xA3
        // with state 1 gives 3 + 10 = 13. Commands below 0xA0 are not rejected and yield negative
        // values.
        if (cmd == 0xAC) {
            cmdvluue = cmd - CommInfo.getMinCmdValue() - 3;
        } else if (cmd == 0x95) {
            return 20 + state*10;
        } else {
            cmdvluue = cmd - CommInfo.getMinCmdValue();
        }

        return cmdvluue + state * 10;
    }

    public static short getMinCmdValue(){
        return 0xA0;
    }

    //接收命令对应的发送命令
    public static short getSendCmdByReceCmd(short cmd){
        short sendCmd;
        // Every explicit case equals the default, cmd minus 0x80, so 0xA8 becomes 0x28; the cases
        // only name the commands.
        switch (cmd) {
            case (short) 0xA8:
                sendCmd = (short) 0x28;
                break;
            case (short) 0xAC:
                sendCmd = (short) 0x2C;
                break;
            case (short) 0xA0:
                sendCmd = (short) 0x20;
                break;//升窗
            case (short) 0xA1:
                sendCmd = (short) 0x21;
                break;//降窗
            case (short) 0xA2:
                sendCmd = (short) 0x22;
                break;//锁车
            case (short) 0xA3:
                sendCmd = (short) 0x23;
                break;//解锁
            case (short) 0xA4:
                sendCmd = (short) 0x24;
                break;//寻车
            case (short) 0xA5:
                sendCmd = (short) 0x25;
                break;//开后备箱
            case (short) 0xA6:
                sendCmd = (short) 0x26;
                break;//启动
            default :
                sendCmd = (short) (cmd-0x80);
                break;
        }
        return sendCmd;
    }
}
