/*
 * Wraps one private SharedPreferences file, "accounts", behind static helpers for login data, the
 * chosen car, car lists and per-car settings. init must run first: it opens the file, caches one
 * shared Editor that every writer reuses and commits synchronously, and then calls updateKey.
 * updateKey rewrites several static key names, both here and in OrderHandler, by appending the
 * current car code. Once that code changes, the same getters and setters address the new car's
 * settings. Car lists are stored as JSON strings through Gson.
 */
package com.app.smartbluetoothkey.handle;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.smartbluetoothkey.bean.CarBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences工具类
 * 让值写入和读取在同一处------保存在配置文件中
 *
 */

public class SPHandler {

    private static  final String FILE_SETTINGS = "accounts";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_USER_PHONE = "KEY_USER_PHONE_1";
    public static final String KEY_USER_PASSWORD = "KEY_USER_PASSWORD";
    /**
     * Not final, because updateKey replaces this and the other non-final keys with car-specific
     * names.
     */
    public static String KEY_ZDKS_DB = "KEY_ZDKS_DB";
    public static String KEY_ZDKS_DB_NAME = "KEY_ZDKS_DB_NAME";
    public static String KEY_ZDSS_DB = "KEY_ZDSS_DB";
    public static String KEY_ZDSS_DB_NAME = "KEY_ZDSS_DB_NAME";
    public static final String KEY_CAR_NUM = "KEY_CAR_NUM";
    public static final String KEY_CAR_BRAND = "KEY_CAR_BRAND";
    public static final String KEY_CAR_LOGO = "KEY_CAR_LOGO";
    public static final String KEY_CAR_ID = "KEY_CAR_ID";
    public static final String KEY_CAR_BRAND_ID = "KEY_CAR_BRAND_ID";
    public static final String KEY_CAR_SERIES = "KEY_CAR_SERIES";
    public static final String KEY_CAR_SERIES_ID = "KEY_CAR_SERIES_ID";
    public static final String KEY_CAR_TYPE = "KEY_CAR_TYPE";
    public static final String KEY_CAR_TYPE_ID = "KEY_CAR_TYPE_ID";
    public static final String KEY_CAR_WHOLD = "carall";
    public static final String KEY_BOND_DEVICE = "KEY_BOND_DEVICE";
    public static final String KEY_CAR_MAC = "KEY_CAR_MAC";
    public static final String KEY_OBD_TYPE = "KEY_OBD_TYPE";
    public static final String KEY_OBD_OPERATE = "KEY_OBD_OPERATE";
    public static final String KEY_APP_SID = "KEY_APP_SID";
    public static final String KEY_NP = "NP";
    public static String ZDKS_NO_OFF = "ZDKS_NO_OFF";
    public static String ZDGS_NO_OFF = "ZDGS_NO_OFF";
    public static final String BLE_SEED_KEY  = "BLE_SEED_KEY";
    public static final String DEADLINE = "DEADLINE";
    public static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";
    public static final String DEVICE_MAC_KEY = "DEVICE_MAC_KEY";
    public static final String CAR_ORDER_NAME_KEY = "CAR_ORDER_NAME_KEY";
    public static final String CAR_ORDER_TIME_KEY = "CAR_ORDER_TIME_KEY";
    public static final String DEAD_LINE = "DEAD_LINE";
    public static final String SIM_NO = "SIM_NO";
    public static final String CAR_ORDER_RESULT_KEY = "CAR_ORDER_RESULT_KEY";
    public static final String KEY_SHARE_COUNT="control_share_count";

    public static String YYY_KS_NO_OFF = "YYY_KS_NO_OFF";
    //车辆code
    public static final String KEY_CAR_DID = "carDId";
    public static final String CAR_ID_LIST = "CarIDList";

    public static final String KEY_CATE_CODE = "cateCode";

    //默认获取共享偏好实例
    public static SharedPreferences sSharedPreference;
    /**
     * One Editor is created in init and shared by every writer, so a commit from any method also
     * writes puts still pending from other methods.
     */
    public static SharedPreferences.Editor mEditor;

    public static void init(Context context){
        // Call this before any other method; until then both static fields are null and every call
        // throws NullPointerException.
        sSharedPreference = context.getSharedPreferences(FILE_SETTINGS,Context.MODE_PRIVATE);
        mEditor = sSharedPreference.edit();
        updateKey();
    }

    //按当前车辆code重新生成与车辆相关的key
    public static void updateKey(){
        // Despite the variable name, this is the car code saved by putChooseCar; when no code is
        // stored the suffix is empty and the plain base names are used.
        String userId = sSharedPreference.getString(SPHandler.KEY_CAR_DID, "");
        // Each name is built from the literal, not from the current field value, so repeated calls
        // never stack suffixes: car code "C7" gives "ZDKS_NO_OFFC7" every time.
        ZDKS_NO_OFF = "ZDKS_NO_OFF" + userId;
        ZDGS_NO_OFF = "ZDGS_NO_OFF" + userId;
        OrderHandler.open_win_action_key = "open_win_action_key" + userId;
        OrderHandler.close_win_action_key = "close_win_action_key" + userId;
        OrderHandler.open_box_action_key = "open_box_action_key" + userId;
        OrderHandler.find_car_action_key = "find_car_action_key" + userId;

        YYY_KS_NO_OFF = "YYY_KS_NO_OFF" + userId;

        KEY_ZDKS_DB = "KEY_ZDKS_DB" + userId;
        KEY_ZDSS_DB = "KEY_ZDSS_DB" + userId;
        KEY_ZDKS_DB_NAME = "KEY_ZDKS_DB_NAME" + userId;
        KEY_ZDSS_DB_NAME = "KEY_ZDSS_DB_NAME" + userId;
    }

    //登录成功后保存登录的信息
    public static void putLoginInfo(String uid,String phone ,String password){
        // Three puts and then one commit, so all three values reach the file in a single write.
        mEditor.putString(SPHandler.KEY_USER_ID, uid);
        mEditor.putString(SPHandler.KEY_USER_PHONE, phone);
        mEditor.putString(SPHandler.KEY_USER_PASSWORD, password);

        //提交数据
        mEditor.commit();
    }

    //获取用户编号
    public static String getUserId(){
        return sSharedPreference.getString(KEY_USER_ID,"");
    }

    //用户退出时清除登录的信息
    public static void clearLoginInfo(){
        // Only the user ID is blanked; the phone and password entries stay stored.
        mEditor.putString(KEY_USER_ID, "");
        mEditor.commit();
    }

    /**
     * 按值的类型保存，null 存为空字符串，不支持的类型不写入
     * @param key
     * @param object
     */
    public static void put(String key, Object object) {

        // Null is turned into an empty string, so the key exists afterwards and holds a String
        // value.
        if (object == null) {
            object = "";
        }

        if (object instanceof String) {
            mEditor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            mEditor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            mEditor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            mEditor.putLong(key, (Long) object);
        }
        // This runs even when no branch matched, for example for a Double, and it also flushes any
        // puts still pending on the shared editor.
        mEditor.commit();
    }

    //设置当前车辆
    public static void putChooseCar(CarBean carBean) {

        // A null car leaves the stored car unchanged. Saving a new car code does not call
        // updateKey, so the per-car keys keep pointing at the previous car until updateKey runs.
        if (carBean==null) {
            return;
        }

        //车牌
        put(KEY_CAR_NUM, carBean.getCarNo());
        //车辆code
        put(KEY_CAR_DID, carBean.getCode());
        //车分类
        put(KEY_CATE_CODE, carBean.getCateCode());

    }

    //将实体存入到sp中
    public static void setDataList(String tag, List<CarBean> datalist){
        // The whole list is stored as one JSON string under tag; getDataList reads it back with
        // the same key.
        put(tag, new Gson().toJson(datalist));
    }

    //从sp中根据key取出实体
    public static  List<CarBean> getDataList(String tag){
        List<CarBean> datalist = new ArrayList<CarBean>();
        // A missing key returns an empty mutable list instead of null.
        String strJson = sSharedPreference.getString(tag,null);
        if (strJson==null)
            return datalist;
        Gson gson = new Gson();
        // TypeToken keeps the generic element type, so Gson builds CarBean objects rather than
        // maps.
        datalist = gson.fromJson(strJson, new TypeToken<List<CarBean>>(){}.getType());

        return datalist;
    }

    public static boolean getZDGS_NO_OFF() {
        // Reads under the car-specific name set by updateKey and returns false when nothing was
        // saved.
        return sSharedPreference.getBoolean(ZDGS_NO_OFF, false);
    }

    //读取保存的实际值，默认取列表第二项
    public static int getZDKS_DB() {
        // Falls back to the second entry of Command.db_list when this car has no saved value.
        return sSharedPreference.getInt(KEY_ZDKS_DB, Command.db_list[1]);
    }

    //读取保存的名称，默认取列表第二项
    public static String getZDKS_DB_NAME() {
        return sSharedPreference.getString(KEY_ZDKS_DB_NAME, Command.db_list_name[1]);
    }

    //按下标从列表中取实际值保存
    public static void setZDKS_DB(int post) {
        // post must be a valid index into Command.db_list or the array access throws; the array
        // element is stored, not the index.
        mEditor.putInt(KEY_ZDKS_DB, Command.db_list[post]);
        mEditor.commit();
    }

    //按下标从列表中取名称保存
    public static void setZDKS_DB_NAME(int post) {
        // This is saved separately from setZDKS_DB, so callers pass the same index to both to keep
        // the value and the name matching.
        mEditor.putString(KEY_ZDKS_DB_NAME, Command.db_list_name[post]);
        mEditor.commit();
    }

    //读取保存的实际值，默认取列表第二项
    public static int getZDSS_DB() {
        // The value comes from db_list_ss, while the name comes from the shared db_list_name, just
        // as in the ZDKS pair.
        return sSharedPreference.getInt(KEY_ZDSS_DB, Command.db_list_ss[1]);
    }

    //读取保存的名称，默认取列表第二项
    public static String getZDSS_DB_NAME() {
        return sSharedPreference.getString(KEY_ZDSS_DB_NAME, Command.db_list_name[1]);
    }

    //按下标从列表中取实际值保存
    public static void setZDSS_DB(int post) {
        // Same index rule as setZDKS_DB, applied to Command.db_list_ss.
        mEditor.putInt(KEY_ZDSS_DB, Command.db_list_ss[post]);
        mEditor.commit();
    }

    //按下标从列表中取名称保存
    public static void setZDSS_DB_NAME(int post) {
        mEditor.putString(KEY_ZDSS_DB_NAME, Command.db_list_name[post]);
        mEditor.commit();
    }
}
