/*
 * Serializable profile of a WeChat user (openid, nickname, avatar, unionid, sex, location) plus
 * wid and uid. Each String setter trims surrounding whitespace and keeps null as null, so stored
 * strings never have leading or trailing blanks.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

public class WXInfo implements Serializable {


    private String wid;

    /**
     * 微信openid
     */
    private String openid;

    /**
     * 微信昵称
     */
    private String nickname;

    /**
     * 图像
     */
    private String headimgurl;

    /**
     * 微信unionId
     */
    private String unionid;

    /**
     * 性别
     */
    private int sex;
    private String uid;
    private String city;

    private String country;
    private String province;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getProvince() {
        return province;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWid() {
        return wid;
    }

    /**
     * Null is kept as null because trim on null would throw; a city of only spaces becomes the
     * empty string.
     */
    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public void setCountry(String country) {
        this.country = country == null ? null : country.trim();
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl == null ? null : headimgurl.trim();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public void setOpenid(String openid) {
        this.openid = openid == null ? null : openid.trim();
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    /**
     * Any int is stored as given, with no range check or mapping.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Same trim-on-set rule as the other strings, so " abc " is stored as "abc".
     */
    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid == null ? null : unionid.trim();
    }

    public void setWid(String wid) {
        this.wid = wid == null ? null : wid.trim();
    }
}
