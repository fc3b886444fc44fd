/*
 * Gson fills this class from the app customisation reply. obj holds controlAd, whose adList lists
 * the control-page ads, each with a display name, a target url, an open type and an image path.
 * Every field is read only through getters, so values come from JSON fields of the same names. A
 * missing level is left null, so callers check each level before reading the next.
 */
package com.app.smartbluetoothkey.bean;

import java.util.List;

/**
 * 功能描述：App定制信息（控车页广告）
 */
public class QueryAppCustomInfoBean {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private AdPositionBean controlAd;

        public AdPositionBean getControlAd() {
            return controlAd;
        }

        public static class AdPositionBean {
            private List<AdListBean> adList;

            public List<AdListBean> getAdList() {
                return adList;
            }

            /**
             * type 5 opens url in WebActivity, 1 in an outside browser. path is the image, under
             * HttpApi.MAIN_API.
             */
            public static class AdListBean {
                private String name;
                private String url;
                private int type;
                private String path;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public int getType() {
                    return type;
                }

                public String getPath() {
                    return path;
                }
            }
        }

        /**
         * AppCustomBean has no fields, so Gson sets nothing in it.
         */
        public static class AppCustomBean {
        }
    }
}
