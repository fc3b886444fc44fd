/*
 * Builds the framed command packets for the car device and stores the user's chosen variant for
 * each configurable command. getNetOrder maps an action number to an order ID and an optional
 * one-byte parameter. For actions 1, 3, 4 and 5, a saved index picks an entry from parallel ID and
 * time arrays, and the time is multiplied by 10 before sending. getOrder, getOrder3 and getOrder2
 * lay out a header, a random message ID, the shared serial number, a CRC16 and the parameters.
 * They then scramble the middle bytes with encode and add a 7E head and a 0D0A tail.
 */
package com.app.smartbluetoothkey.handle;

import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.CRC16Util;
import com.app.smartbluetoothkey.utils.HexUtil;

public class OrderHandler {

    /**
     * get_sensitivity reads back the stored value and returns 0 when none has been saved.
     */
    public static void save_sensitivity(int value){
        SPHandler.put(sensitivity_key,value);
    }

    public static int get_sensitivity(){
        return SPHandler.sSharedPreference.getInt(sensitivity_key,0);
    }

    public static void save_open_win_action(int value){
        SPHandler.put(open_win_action_key,value);
    }
    public static void save_close_win_action(int value) {
        SPHandler.put(close_win_action_key,value);
    }
    public static void save_open_box_action_key(int value) {
        SPHandler.put(open_box_action_key,value);
    }
    public static void save_find_car_action_key(int value) {
        SPHandler.put(find_car_action_key,value);
    }


    /**
     * The defaults are 0, 1, 2 and 3. Each result is used as an index into its action and time
     * arrays, so a saved value must stay below their lengths: 8, 6, 4 and 5.
     */
    public static int get_open_win_action() {
        return SPHandler.sSharedPreference.getInt(open_win_action_key,0);
    }

    public static int get_close_win_action() {
        return SPHandler.sSharedPreference.getInt(close_win_action_key,1);
    }
    public static int get_open_box_action() {
        return SPHandler.sSharedPreference.getInt(open_box_action_key,2);
    }
    public static int get_find_car_action() {
        return SPHandler.sSharedPreference.getInt(find_car_action_key,3);
    }

    /**
     * The number in each name matches the hex literal, not the decimal one; for example,
     * order_id_10 holds 0x10, which is 16.
     */
    public static byte order_id_1 = 0x01;
    public static byte order_id_2 = 0x02;
    public static byte order_id_21 = 0x21;
    public static byte order_id_3 = 0x03;
    public static byte order_id_4 = 0x04;
    public static byte order_id_5 = 0x05;
    public static byte order_id_6 = 0x06;
    public static byte order_id_7 = 0x07;
    public static byte order_id_8 = 0x08;
    public static byte order_id_9 = 0x09;
    public static byte order_id_10 = 0x10;
    public static byte order_id_11 = 0x11;
    public static byte order_id_12 = 0x12;
    public static byte order_id_14 = 0x14;
    public static byte order_id_13 = 0x13;
    public static byte order_id_15 = 0x15;
    public static byte order_id_16 = 0x16;
    public static byte order_id_17 = 0x17;
    public static byte order_id_18 = 0x18;
    public static byte order_id_19 = 0x19;
    public static byte order_id_20 = 0x20;
    public static byte order_id_23 = 0x23;
    public static byte order_id_25 = 0x25;
    public static byte order_id_26 = 0x26;
    public static byte order_id_27 = 0x27;
    public static byte order_id_28 = 0x28;
    public static byte order_id_29 = 0x29;
    public static byte order_id_31 = 0x31;


    public static String sensitivity_key = "sensitivity_key";

    public static String open_win_action_key = "open_win_action_key";
    public static String close_win_action_key = "close_win_action_key";
    public static String open_box_action_key = "open_box_action_key";
    public static String find_car_action_key = "find_car_action_key";


    /**
     * Parallel to open_win_action_time_list, so index i pairs an ID with a time. For example,
     * index 1 gives ID 0x11 with time 6, which is sent as the parameter 60.
     */
    public static byte[] open_win_action_list = {
            order_id_11,order_id_11,
            order_id_12,order_id_12,
            order_id_14,order_id_12,
            order_id_13,order_id_15

    };
    public static byte[] open_win_action_time_list = {
            3,6,
            3,6,
            0,0,
            0,0
    };

    public static byte[] close_win_action_list = {
            order_id_2,order_id_9,
            order_id_9,order_id_10,
            order_id_10,order_id_10
    };
    public static byte[] close_win_action_time_list = {
            0,3,
            7,0,
            3,7
    };

    public static byte[] open_box_action_list = {
            order_id_16,order_id_5,order_id_17,order_id_13
    };
    public static byte[] open_box_action_time_list = {
            0,0,3,0
    };

    public static byte[] find_car_action_list = {
            order_id_28,order_id_28,order_id_26,order_id_4,order_id_27
    };
    /**
     * Floats allow half units: 0.5f times 10 is sent as the parameter 5.
     */
    public static float[] find_car_action_time_list = {
            0.5f,4,4,4,4
    };

    /**
     * Shared by getOrder, getOrder3 and getOrder2, and incremented before each frame. Only its low
     * 16 bits reach the frame; at 65536 both bytes are 0.
     */
    private static int serial_number = 0;

    // 组帧：长度标志、指令、随机消息ID、流水号、CRC、可选参数，编码后加 7E 头和 0D0A 尾
    public static byte[] getOrder(byte id,byte serial_value){
        // Layout without a parameter, 11 bytes: [0] head, [1] flag 00, [2] ID, [3-4] random ID,
        // [5-6] serial, [7-8] CRC, [9-10] tail. With a parameter it is 12 bytes: the flag is 01,
        // the parameter sits at [9] and the tail at [10-11].
        byte[] sends = new byte[11];
        // Zero means no parameter, so this method cannot send a zero-valued parameter; getOrder3
        // uses -1 as that marker instead.
        if(serial_value != 0){
            sends = new byte[12];
            sends[1] = (byte) 0x01;
        }else{
            sends[1] = (byte) 0x00;
        }

        sends[2] = id;
        byte[] bs_msg_id = new byte[2];
        // rn lies in 0..65534 and is split into a high and a low byte; for example, 1000 gives
        // 0x03 and 0xE8.
        int rn = (int) (65535 * Math.random());
        bs_msg_id[0] = (byte) (rn / 256);
        bs_msg_id[1] = (byte) (rn % 256);
        sends[3] = bs_msg_id[0];
        sends[4] = bs_msg_id[1];
        serial_number++;
        bs_msg_id[0] = (byte) (serial_number / 256);
        bs_msg_id[1] = (byte) (serial_number % 256);
        sends[5] = bs_msg_id[0];
        sends[6] = bs_msg_id[1];
        // The parameter is placed at [7] first so that the CRC input covers it. The CRC input
        // holds length minus 5 bytes: indexes 1-6 without a parameter, 1-7 with one. The CRC then
        // overwrites [7], and the parameter is rewritten at [9].
        if(serial_value != 0){
            sends[7] = serial_value;
        }

        byte crc_temp[] = new byte[ sends.length -5];
        for (int s = 0; s < crc_temp.length; s++) {
            crc_temp[s] = sends[s + 1];
        }

        byte[] crc_msg = ByteUtil.int2BytesA(CRC16Util.calcCrc16(crc_temp, 0, crc_temp.length), 2);
        sends[7] = crc_msg[0];
        sends[8] = crc_msg[1];

        if(serial_value != 0){
            sends[9] = serial_value;
        }

        // Reverses and adds 1 to indexes 1 through length-3, everything between the head and the
        // two tail slots. For 11 bytes that is [1-8]; for 12 bytes it is [1-9], parameter
        // included. It also reverses sends in place.
        byte[] res = encode(sends, 1,sends.length-3);

        res[0] = 0x7e;
        res[res.length-2] = 0x0d;
        res[res.length-1] = 0x0a;

        return res;
    }

    /**
     * The same frame as getOrder, but the no-parameter marker is -1 (0xFF), so action 7 can send a
     * parameter of 0.
     */
    public static byte[] getOrder3(byte id,byte serial_value){
        byte[] sends = new byte[11];
        if(serial_value != -1){
            sends = new byte[12];
            sends[1] = (byte) 0x01;
        }else{
            sends[1] = (byte) 0x00;
        }

        sends[2] = id;
        byte[] bs_msg_id = new byte[2];
        int rn = (int) (65535 * Math.random());
        bs_msg_id[0] = (byte) (rn / 256);
        bs_msg_id[1] = (byte) (rn % 256);
        sends[3] = bs_msg_id[0];
        sends[4] = bs_msg_id[1];
        serial_number++;
        bs_msg_id[0] = (byte) (serial_number / 256);
        bs_msg_id[1] = (byte) (serial_number % 256);
        sends[5] = bs_msg_id[0];
        sends[6] = bs_msg_id[1];


        if(serial_value != -1){
            sends[7] = serial_value;
        }


        byte crc_temp[] = new byte[ sends.length -5];
        for (int s = 0; s < crc_temp.length; s++) {
            crc_temp[s] = sends[s + 1];
        }

        byte[] crc_msg = ByteUtil.int2BytesA(CRC16Util.calcCrc16(crc_temp, 0, crc_temp.length), 2);
        sends[7] = crc_msg[0];
        sends[8] = crc_msg[1];


        if(serial_value != -1){
            sends[9] = serial_value;
        }

        byte[] res = encode(sends, 1,sends.length-3);
        res[0] = 0x7e;
        res[res.length-2] = 0x0d;
        res[res.length-1] = 0x0a;

        return res;
    }

    /**
     * Byte [1] carries value.length modulo 256 rather than a flag. The frame is 11+n bytes with
     * the parameters at [9..8+n]. For example, a 3-byte value gives a 14-byte frame whose indexes
     * 1-11 are encoded.
     */
    public static byte[] getOrder2(byte id,byte[] value){
        byte[] sends = new byte[ 11 + value.length];
        sends[1] = (byte) value.length;
        sends[2] = id;
        byte[] bs_msg_id = new byte[2];
        int rn = (int) (65535 * Math.random());
        bs_msg_id[0] = (byte) (rn / 256);
        bs_msg_id[1] = (byte) (rn % 256);
        sends[3] = bs_msg_id[0];
        sends[4] = bs_msg_id[1];
        serial_number++;
        bs_msg_id[0] = (byte) (serial_number / 256);
        bs_msg_id[1] = (byte) (serial_number % 256);
        sends[5] = bs_msg_id[0];
        sends[6] = bs_msg_id[1];
        // CRC 覆盖帧头 6 字节加上参数数据
        byte crc_temp[] = new byte[ value.length + 6];
        for (int s = 0; s < 6; s++) {
            crc_temp[s] = sends[s + 1];
        }
        for (int s = 0; s < value.length; s++) {
            crc_temp[s + 6] = value[s];
        }
        byte[] crc_msg = ByteUtil.int2BytesA(CRC16Util.calcCrc16(crc_temp, 0, crc_temp.length), 2);
        sends[7] = crc_msg[0];
        sends[8] = crc_msg[1];
        for(int s = 0; s < value.length; s++){
            sends[s + 9] = value[s];
        }
        byte[] res = encode(sends, 1,sends.length-3);
        res[0] = 0x7e;
        res[res.length-2] = 0x0d;
        res[res.length-1] = 0x0a;

        return res;
    }

    /**
     * Actions: -1 sends order 29 and 0 sends order 3, both without a parameter. 1, 3, 4 and 5 use
     * the saved open-box, find-car, open-window and close-window variants. 2 sends order 2, 6
     * sends order 25 with 1, and 7 sends order 25 with 0. Any other action yields the empty
     * string; results are returned as lowercase hex.
     */
    public static String getNetOrder(int action){
        String action_res = "";

        // This check stands apart from the chain below, but -1 matches none of that chain, so its
        // result is kept.
        if(action == -1){
            byte[] sends = getOrder(order_id_29,(byte)0);
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        if(action == 0){
            byte[] sends = getOrder(order_id_3,(byte)0);
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }else if(action == 1){
            int index = get_open_box_action();
            // For example, saved index 2 selects ID 0x17 with time 3, which is sent as the
            // parameter 30.
            byte[] sends = getOrder(open_box_action_list[index],(byte) (10* open_box_action_time_list[index]));
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }else if(action == 2){
            byte[] sends = getOrder(order_id_2,(byte)0);
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }else if(action == 3){
            int index = get_find_car_action();
            // For example, with the default index 3, ID 0x04 is sent with 4 × 10 = 40.
            byte[] sends = getOrder(find_car_action_list[index],(byte) (10* find_car_action_time_list[index]));
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        else if(action == 4){
            int index = get_open_win_action();
            byte[] sends = getOrder(open_win_action_list[index],(byte) (10* open_win_action_time_list[index]));
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        else if(action == 5){
            int index = get_close_win_action();
            byte[] sends = getOrder(close_win_action_list[index],(byte) (10* close_win_action_time_list[index]));
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        else if(action == 6){
            byte[] sends = getOrder(order_id_25,(byte)1);
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        else if(action == 7){
            byte[] sends = getOrder3(order_id_25,(byte)0);
            action_res = ByteUtil.U8ArrayToHexString(sends);
        }
        return action_res.toLowerCase();
    }
    /**
     * Builds a frame as hex text with a fixed message ID 0b63 and serial 0001 rather than random
     * ones; the discarded Math.random calls leave serial_number untouched. The CRC comes after the
     * optional parameter, not before it as in getOrder. Every byte is then encoded and wrapped in
     * 7E ... 0D0A.
     */
    public static byte[] getOrder_(byte id,byte serial_value){

        String code = "";
        if(serial_value != 0){
            code += "01";
        }else{
            code += "00";
        }

        code += ByteUtil.toHexString2(id);
        Math.random();
        Math.random();

        code += ("0b63");

        code += ("0001");


        if(serial_value != 0){
            code += ByteUtil.toHexString2(serial_value);
        }

        byte[] base = ByteUtil.hexStringToArray(code.toUpperCase());

        //crc校验
        byte[] crc_msg = ByteUtil.hexStringToArray( (code +
                ByteUtil.toHexString4(CRC16Util.calcCrc16(base,0,base.length))).toUpperCase() );

        byte[] res = encode(crc_msg, crc_msg.length);
        String hex_res = HexUtil.encodeHexStr(res);
        hex_res = "7E" + hex_res + "0D0A";
        return ByteUtil.hexStringToArray(hex_res.toUpperCase());
    }

    /**
     * Reverses array[start..end] in place, both ends inclusive. For example, start 1 and end 8
     * give middle 4 and swap the pairs (1,8), (2,7), (3,6) and (4,5). In an odd-length range the
     * middle element is swapped with itself.
     */
    public static void Reverse(byte[] array, int start , int end) // start从0开始，end数组长度-1结束；
    {
        int middle = (start + end) / 2;// 中间元素的下标
        for(int i = start; i <= middle; i++) // 元素对称交换，下标start ~ middle
        {
            int j = end - i + start; // j从end往middle逆向变化
            byte temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Takes 1 from each of the first offset bytes, wrapping 0x00 to 0xFF, then reverses them. This
     * undoes encode(source, offset) and returns a new array of length offset.
     */
    public static byte[] decode(byte[] source, int offset) {
        byte[] tmp = new byte[offset];
        int i = 0;

        //每个字节值-1
        while(i<offset) {
            tmp[i] =  (byte) (source[i] - 1);
            i++;
        }

        Reverse(tmp,0,tmp.length-1);

        return tmp;
    }

    /**
     * Bytes outside start..end are copied unchanged; those inside have 1 taken away and are
     * reversed, undoing encode(source, start, end).
     */
    public static byte[] decode(byte[] source, int start , int end) {

        byte[] tmp = new byte[source.length];

        int i = 0;
        while(i< source.length) {

            if(i<start || i>end){
                tmp[i] = source[i];
            }else{
                tmp[i] =  (byte) (source[i] - 1);
            }
            i++;
        }

        Reverse(tmp,start,end);

        return tmp;
    }

    /**
     * Reverses the caller's array in place before copying, then returns a new array whose first
     * offset bytes are each raised by 1, with 0xFF wrapping to 0x00.
     */
    public static byte[] encode(byte[] source, int offset) {
        Reverse(source,0,offset-1);
        byte[] tmp = new byte[offset];
        int i = 0;
        while(i<offset) {
            tmp[i] =  (byte) (source[i] + 1);
            i++;
        }
        return tmp;
    }

    /**
     * The reversal changes source itself; the returned copy keeps bytes outside start..end and
     * adds 1 to those inside.
     */
    public static byte[] encode(byte[] source, int start , int end) {

        Reverse(source,start,end);

        byte[] tmp = new byte[source.length];

        int i = 0;
        while(i< source.length) {
            if(i<start || i>end){
                tmp[i] = source[i];
            }else{
                tmp[i] =  (byte) (source[i] + 1);
            }
            i++;
        }
        return tmp;
    }

}
