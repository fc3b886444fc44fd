/*
 * Wraps each server endpoint in a static method that builds form fields and hands them to
 * OkHttpWrapper.post through the private post helper. The address is chosen on every request by
 * base(), so the api.url system property, read again each time, takes priority over MAIN_API even
 * when MAIN_API is assigned later. Each method passes a fixed tag so that one callback can tell
 * the answers apart. uid() and did() read SPHandler at call time, so they reflect the user and car
 * that are saved when the request is made.
 */
package com.app.smartbluetoothkey.net;

import android.app.Activity;
import android.content.Context;

import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 功能描述：服务器接口
 * Every request is a POST of form fields to MAIN_API + "/api/<name>"; the answer goes to the
 * callback with the tag below (or -1 and "" when the server cannot be reached). Requests given only
 * a Context take the user id and the chosen car's device code ("carDId") from SPHandler.
 */
public class HttpApi {

    /**
     * The system property "api.url", when set, is where every request goes, whatever MAIN_API is
     * later set to.
     */
    public static String MAIN_API = apiUrl() != null ? apiUrl() : "https://server.example";

    /**
     * A property of length zero counts as unset.
     */
    private static String apiUrl() {
        String url = System.getProperty("api.url");
        return url == null || url.length() == 0 ? null : url;
    }

    /**
     * Called on every request rather than cached, so a change to the property or to MAIN_API
     * applies to the next call.
     */
    private static String base() {
        String url = apiUrl();
        return url != null ? url : MAIN_API;
    }

    /**
     * keyValues alternates names and values. The map keeps their order, a repeated name keeps its
     * last value, and a trailing name without a value is dropped; for example, ("uid", "7",
     * "code") sends only uid=7.
     */
    private static void post(String name, int tag, OkHttpWrapper.HttpResultCallBack callBack, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        OkHttpWrapper.post(base() + "/api/" + name, params, tag, callBack);
    }

    private static String uid() {
        return SPHandler.getUserId();
    }

    /**
     * Falls back to an empty string when no car device code is stored, and that value is still
     * sent as the did field.
     */
    private static String did() {
        return SPHandler.sSharedPreference.getString(SPHandler.KEY_CAR_DID, "");
    }

    //---------------------------- 账号 ----------------------------

    public static void verifyCellPhone(Context context, String phone, OkHttpWrapper.HttpResultCallBack callBack) {
        post("verifyCellPhone", 10000, callBack, "phone", phone);
    }

    public static void getVerifyCode(Context context, String phone, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getVerifyCode", 10001, callBack, "phone", phone);
    }

    public static void regist(Context context, String phone, String password, String verifyCode, OkHttpWrapper.HttpResultCallBack callBack) {
        post("regist", 10002, callBack, "phone", phone, "password", password, "verifyCode", verifyCode);
    }

    public static void login(Context context, String phone, String password, OkHttpWrapper.HttpResultCallBack callBack) {
        post("login", 10003, callBack, "phone", phone, "password", password);
    }

    public static void findPassword(Context context, OkHttpWrapper.HttpResultCallBack callBack, String phone, String verifyCode, String newPwd) {
        post("findPassword", 10019, callBack, "phone", phone, "verifyCode", verifyCode, "newPwd", newPwd);
    }

    //注销账号
    public static void Expires(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        // Sends only the stored user id, so it must run while the user is still saved in
        // SPHandler.
        post("expires", 10007, callBack, "uid", uid());
    }

    //---------------------------- 车辆 ----------------------------

    public static void getCarList(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getCarList", 10004, callBack, "uid", uid());
    }

    public static void addCar(Context context, OkHttpWrapper.HttpResultCallBack callBack, String deviceCode, String carNo,
                              String brandId, String seriesId, String typeId) {
        // deviceCode is sent under the field name code, the same name that delCar uses for its
        // carCode.
        post("addCar", 10005, callBack, "uid", uid(), "code", deviceCode, "carNo", carNo,
                "brandId", brandId, "seriesId", seriesId, "typeId", typeId);
    }

    //level: 1 品牌, 3 车系, 4 车型
    public static void getCarBrand(Context context, OkHttpWrapper.HttpResultCallBack callBack, String parentId, String level) {
        post("getCarBrand", 10006, callBack, "parentId", parentId, "level", level);
    }

    public static void delCar(Context context, OkHttpWrapper.HttpResultCallBack callBack, String carCode) {
        post("delCar", 10008, callBack, "uid", uid(), "code", carCode);
    }

    //剩余服务天数
    public static void getOverTime(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        // Uses the stored car, whereas RateOfFlowInformation, RateOfBigList, Pay and ControlShare
        // take the device code as an argument.
        post("getOverTime", 20031, callBack, "did", did());
    }

    public static void getCarNetData(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getCarNetData", 20032, callBack, "did", did());
    }

    public static void postLocation(Context context, OkHttpWrapper.HttpResultCallBack callBack, float lon, float lat) {
        // String.valueOf writes the floats in Java's decimal form, for example 113.5f as "113.5".
        post("postLocation", 20033, callBack, "uid", uid(), "lon", String.valueOf(lon), "lat", String.valueOf(lat));
    }

    public static void postCommandHis(Context context, OkHttpWrapper.HttpResultCallBack callBack, String command) {
        post("postCommandHis", 20045, callBack, "uid", uid(), "did", did(), "command", command);
    }

    //---------------------------- 网络控车 ----------------------------

    public static void SendDeviceCmd(Context context, OkHttpWrapper.HttpResultCallBack callBack, String content) {
        post("sendDeviceCmd", 20046, callBack, "did", did(), "content", content);
    }

    public static void GetOrderList(Context context, OkHttpWrapper.HttpResultCallBack callBack, String content) {
        post("getOrderList", 20047, callBack, "did", did(), "content", content);
    }

    public static void SendDeviceMode(Context context, OkHttpWrapper.HttpResultCallBack callBack, String mode) {
        // mode travels under the field name content, the same field that SendDeviceCmd uses for
        // its command text.
        post("sendDeviceMode", 20051, callBack, "did", did(), "content", mode);
    }

    public static void GetOrderListMode(Context context, OkHttpWrapper.HttpResultCallBack callBack, String mode) {
        post("getOrderListMode", 20052, callBack, "did", did(), "content", mode);
    }

    //---------------------------- 续费 ----------------------------

    public static void RateOfFlowInformation(Context context, OkHttpWrapper.HttpResultCallBack callBack, String carDId) {
        post("rateOfFlowInformation", 20034, callBack, "did", carDId);
    }

    public static void RateOfBigList(Context context, OkHttpWrapper.HttpResultCallBack callBack, String deviceId) {
        post("rateOfBigList", 20041, callBack, "did", deviceId);
    }

    //payType: 1 微信, 2 支付宝
    public static void Pay(Context context, OkHttpWrapper.HttpResultCallBack callBack, int id, String payType, String deviceId) {
        // The numeric id is sent as decimal text. payType and did come from the caller; only uid
        // is read from storage.
        post("pay", 20143, callBack, "uid", uid(), "id", String.valueOf(id), "payType", payType, "did", deviceId);
    }

    //---------------------------- 控制共享 ----------------------------

    //time: 天:时:分:秒
    public static void ControlShare(Context context, OkHttpWrapper.HttpResultCallBack callBack, String carDId, String time) {
        post("controlShare", 20048, callBack, "uid", uid(), "did", carDId, "time", time);
    }

    public static void getControlShareRecord(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getControlShareRecord", 20049, callBack, "uid", uid(), "did", did());
    }

    public static void closeControlShare(Context context, OkHttpWrapper.HttpResultCallBack callBack, String shareId) {
        post("closeControlShare", 20050, callBack, "uid", uid(), "id", shareId);
    }

    /**
     * Sends the same uid and did fields as getControlShareRecord, but to a different endpoint with
     * a different tag.
     */
    public static void getControlShareRecordList(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getControlShareRecordList", 20053, callBack, "uid", uid(), "did", did());
    }

    //---------------------------- 广告、版本 ----------------------------

    public static void getAdvertList(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        // No fields are passed, so the POST carries an empty form.
        post("getAdvertList", 20040, callBack);
    }

    public static void queryAppCustomInfo(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("queryAppCustomInfo", 20042, callBack);
    }

    public static void getAppVersion(Context context, OkHttpWrapper.HttpResultCallBack callBack) {
        post("getAppVersion", 20043, callBack);
    }

    //下载新版本；url 可为服务器下的路径。设置了 api.url 时，完整地址也改到 api.url 下的同一路径
    public static void updateAppVersion(Context context, OkHttpWrapper.HttpResultCallBack callBack, String url, String savePath) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, and
        // that null is how a server path is told apart from a full address.
        HttpUrl parsed = HttpUrl.parse(url);
        String target = url;
        if (parsed == null) {
            // For a relative path, "/apk/app.apk" becomes base() + "/apk/app.apk"; the path is
            // appended exactly as given, so it needs its own leading slash.
            target = base() + url;
        } else if (apiUrl() != null) {
            // Keeps only the path and query of the full URL: with api.url set to B, a URL whose
            // path is /x/app.apk and whose query is v=2 becomes B/x/app.apk?v=2.
            target = apiUrl() + parsed.encodedPath() + (parsed.encodedQuery() == null ? "" : "?" + parsed.encodedQuery());
        }
        OkHttpWrapper.download(target, savePath, 20044, callBack);
    }

    //---------------------------- 测试版 ----------------------------

    public static void queryBluetoothSeed(Activity context, OkHttpWrapper.HttpResultCallBack callBack, String code, String type) {
        // Takes an Activity but sends only code and type; no stored user or car is added.
        post("queryBluetoothSeed", 20060, callBack, "code", code, "type", type);
    }

    public static void listBluetoothDevicePackage(Context context, String categoryId, String versionNo, OkHttpWrapper.HttpResultCallBack callBack) {
        post("listBluetoothDevicePackage", 20061, callBack, "categoryId", categoryId, "versionNo", versionNo);
    }

    public static void listBluetoothDeviceVersion(Context context, String categoryId, OkHttpWrapper.HttpResultCallBack callBack) {
        post("listBluetoothDeviceVersion", 20062, callBack, "categoryId", categoryId);
    }
}
