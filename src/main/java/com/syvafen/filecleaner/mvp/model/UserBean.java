/*
 * Serializable user-account record with profile, token, id and expiry data. Most fields have a
 * getter and a setter that store values unchanged. openid, token and activiteFlag have getters
 * only, so they change only through direct field writes, and activiteFlag stays 0 until written
 * that way.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

public class UserBean implements Serializable {

    private String head;
    /**
     * expireTime and isForever are separate fields and nothing here links them, so a validity
     * check has to read both.
     */
    private long expireTime;//过期时间戳
    private boolean isForever;//是否永久有效
    private String idcode;//用户识别码
    private String openid;

    private long createTime;//建立时间戳
    private String nickName;//昵称
    private long pk_id;//用户id
    private String token;//token
    private String mobile;//手机

    private int activiteFlag = 0;

    public int getActiviteFlag() {
        return activiteFlag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getHead() {
        return head;
    }

    public String getIdcode() {
        return idcode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public long getPk_id() {
        return pk_id;
    }

    public String getToken() {
        return token;
    }

    /**
     * With setForever this forms the bean property forever, while the field is named isForever.
     */
    public boolean isForever() {
        return isForever;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setForever(boolean forever) {
        isForever = forever;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPk_id(long pk_id) {
        this.pk_id = pk_id;
    }
}
