package com.syvafen.filecleaner.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to a pay request: the order id (tid) and what the pay SDK needs.
 */
public class WxPayParamBean implements Serializable {
    public String tid;
    public ParamsBean params;

    public static class ParamsBean implements Serializable {
        public String timestamp;
        public String sign;
        public String prepayid;
        public String partnerid;
        public String noncestr;
        /**
         * "package" is a Java keyword, so the JSON field maps to packageX.
         */
        @SerializedName("package")
        public String packageX;
        /** When true, params is a URL to open instead of an SDK order string. */
        public boolean isSign;
        public String params;
    }
}
