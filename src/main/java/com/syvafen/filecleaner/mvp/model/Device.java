/*
 * Serializable device record with id, type, info, uid and jgid. Each String setter trims
 * surrounding whitespace and keeps null as null, so stored strings never have leading or trailing
 * blanks. devicetype is stored unchanged.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

public class Device implements Serializable {

    private String deviceid;

    private int devicetype;

    /**
     * 设备信息
     */
    private String deviceinfo;
    private String uid;

    private String jgid;

    public String getDeviceid() {
        return deviceid;
    }

    public String getDeviceinfo() {
        return deviceinfo;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public String getJgid() {
        return jgid;
    }

    public String getUid() {
        return uid;
    }

    public void setDeviceid(String deviceid) {
        // The null check comes first because trim on null would throw NullPointerException; an id
        // of only blanks becomes the empty string, not null.
        this.deviceid = deviceid == null ? null : deviceid.trim();
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo == null ? null : deviceinfo.trim();
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setJgid(String jgid) {
        this.jgid = jgid == null ? null : jgid.trim();
    }

    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }


}
