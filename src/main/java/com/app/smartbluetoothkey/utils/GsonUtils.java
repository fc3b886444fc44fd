/*
 * Turns JSON text from the server into bean objects with Gson, through entry points that differ in
 * their fallback. Most first parse the text with org.json's JSONObject, then give Gson either the
 * re-serialised object or a nested "obj" or caller-named field. getBean instead uses buildGson,
 * whose adapters accept loosely typed values. Errors are printed and never thrown. The single-bean
 * methods return a new default instance on failure, except getBean, which returns null. The list
 * methods return whatever they collected, which may be empty or partial.
 */
package com.app.smartbluetoothkey.utils;

import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.bean.SmsBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    public static ResultBean jsonToResultBean(String json) {
        ResultBean resultBean = null;
        // The JSONObject round trip rejects arrays and other non-object text, which then yields an
        // empty ResultBean.
        try {
            JSONObject jsonObject = new JSONObject(json);
            resultBean = new Gson().fromJson(jsonObject.toString(), ResultBean.class);
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (resultBean == null) resultBean = new ResultBean();
        return resultBean;
    }

    /**
     * A new Gson is built on every getBean call, with adapters for the String, Integer, Double and
     * Long types.
     */
    private static Gson buildGson() {
        // 创建Gson对象
        GsonBuilder builder = new GsonBuilder()
                // 注册服务端返回的基本数据类型字段异常的解析器
                .registerTypeAdapter(String.class, new TypeAdapter<String>() {
                    @Override
                    public void write(JsonWriter out, String value) throws IOException {
                        out.value(value);
                    }

                    @Override
                    public String read(JsonReader reader) throws IOException {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            return null;
                        }
                        // A boolean becomes "true" or "false"; number tokens already come back as
                        // text from nextString, so 12 gives "12".
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            return String.valueOf(reader.nextBoolean());
                        }
                        return reader.nextString();
                    }
                })
                .registerTypeAdapter(Integer.class, new TypeAdapter<Integer>() {
                    @Override
                    public void write(JsonWriter out, Integer value) throws IOException {
                        out.value(value);
                    }

                    @Override
                    public Integer read(JsonReader reader) throws IOException {

                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            // Null and empty strings both read as 0 instead of null; "12" gives
                            // 12, and a non-numeric string throws, which getBean's catch turns
                            // into a null result.
                            return 0;
                        }

                        if (reader.peek() == JsonToken.STRING) {
                            String strVal = reader.nextString();
                            if (strVal == null || strVal.length() <= 0) {
                                return 0;
                            }
                            return Integer.valueOf(strVal);
                        }

                        return reader.nextInt();
                    }
                })
                .registerTypeAdapter(Double.class, new TypeAdapter<Double>() {
                    @Override
                    public void write(JsonWriter out, Double value) throws IOException {
                        out.value(value);
                    }

                    @Override
                    public Double read(JsonReader reader) throws IOException {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            // Same rules as the Integer adapter, with 0.0 for null or empty
                            // strings.
                            return 0.00;
                        }

                        if (reader.peek() == JsonToken.STRING) {
                            String strVal = reader.nextString();
                            if (strVal == null || strVal.length() <= 0) {
                                return 0.0;
                            }
                            return Double.valueOf(strVal);
                        }

                        return reader.nextDouble();
                    }
                })
                .registerTypeAdapter(Long.class, new TypeAdapter<Long>() {
                    @Override
                    public void write(JsonWriter out, Long value) throws IOException {
                        out.value(value);

                    }

                    @Override
                    public Long read(JsonReader reader) throws IOException {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            // Same rules as the Integer adapter, with 0L for null or empty
                            // strings.
                            return 0L;
                        }
                        if (reader.peek() == JsonToken.STRING) {
                            String strVal = reader.nextString();
                            if (strVal == null || strVal.length() <= 0) {
                                return 0L;
                            }
                            return Long.valueOf(strVal);
                        }

                        return reader.nextLong();
                    }
                });

        // serializeNulls affects only writing, where null fields are emitted instead of omitted;
        // it does not change the parsing done in getBean.
        builder.serializeNulls(); // 是否注册空值转换

        return builder.create();
    }

    // 泛型方法
    public static <T> T getBean(String json, Class<T> clasz) {

        // 创建Gson对象
        Gson gson = buildGson();
        // 解析
        T bean = null;
        try {
            bean = gson.fromJson(json, clasz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other single-bean methods, this one returns null on failure instead of a
        // default instance.
        return bean;
    }

    public static SmsBean jsonToSmsBean(String json) {
        SmsBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new Gson().fromJson(jsonObject.toString(), SmsBean.class);
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (bean == null) bean = new SmsBean();
        return bean;
    }

    public static <T> T jsonToBeanDirect(String json, Class<T> clasz) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        T objBean = null;
        try {
            objBean = new Gson().fromJson(jsonObject.toString(), clasz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (objBean == null) try {
            // newInstance needs an accessible no-argument constructor; otherwise the error is
            // printed and null is returned.
            objBean = clasz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objBean;
    }

    public static <T> T jsonToBean(String json, Class<T> clasz) {
        T objBean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only the "obj" member is mapped, so {"obj":{"id":1}} maps {"id":1}; when "obj" is
            // missing or not an object, the null result throws, is caught, and a default instance
            // is returned.
            JSONObject subJsonObj = jsonObject.optJSONObject("obj");
            objBean = new Gson().fromJson(subJsonObj.toString(), clasz);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (objBean == null) try {
            objBean = clasz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objBean;
    }

    // 泛型方法
    public static <T> List<T> jsonToBeans(String json, Class<T> clasz) {
        List<T> listData = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JsonParser parser = new JsonParser();
            // optString gives the array's JSON text; a missing key gives an empty string that does
            // not parse to an array, so the list stays empty.
            JsonArray jsonArray = parser.parse(jsonObject.optString("obj")).getAsJsonArray();
            Gson gson = new Gson();
            // Elements are converted one at a time, so a bad element stops the loop and the list
            // keeps the elements before it.
            for (JsonElement element : jsonArray) {
                T bean = gson.fromJson(element, clasz);
                listData.add(bean);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return listData;
    }

    // 泛型方法
    public static <T> List<T> jsonToList(String keyString, String jsonString, Class<T> clasz) {
        List<T> listData = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonParser parser = new JsonParser();
            // Same as jsonToBeans but reads the caller's key; ("list", json, Item.class) reads the
            // array under "list".
            JsonArray jsonArray = parser.parse(jsonObject.optString(keyString)).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : jsonArray) {
                T bean = gson.fromJson(element, clasz);
                listData.add(bean);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return listData;
    }
}
