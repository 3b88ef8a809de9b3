/*
 * Plain mutable holder for one app or package-file entry. It covers identity, file location,
 * version, three size texts, three timestamps, an access flag, a selection flag and an age bucket.
 * Each field is stored and returned unchanged through its getter and setter, with no checks, so
 * callers own every value and its meaning.
 */
package com.syvafen.filecleaner.mvp.model;

public class AppBean {

    private long id;

    private String path;

    private String fileName;

    private String name;

    private String packageName;

    private String versionName; // 版本名

    private int versionCode; // 版本代码

    /**
     * The three sizes are strings, so any unit formatting is done before storing, and they cannot
     * be compared or summed without parsing.
     */
    private String cacheSize; // 缓存大小

    private String dataSize; // 数据大小

    private String codeSize; // 应用大小

    private String desc; // 描述

    private boolean isHaveAccess = false; // 判断应用有无使用权限

    /**
     * The three timestamps are raw longs; this class never converts them, so their unit and epoch
     * are whatever the filling code used.
     */
    private long firstInstallTime;

    private long lastUpdateTime;

    private long lastUsedTime;

    private int apkStats;

    /**
     * Has no initializer, so a new bean starts unselected (false).
     */
    private boolean select;

    /**
     * Age bucket holding one of the four constants below. It starts as inOneMonth (0), so a bean
     * counts as recent until setTimeType is called.
     */
    private int timeType = inOneMonth;

    /**
     * The buckets go up with age: 0 is within one month, 1 over one month, 2 over three months, 3
     * over six months.
     */
    public static final int inOneMonth = 0;
    public static final int overOneMonth = 1;
    public static final int overThreeMonth = 2;
    public static final int overSixMonth = 3;

    /**
     * These static getters only return the public constants, so AppBean.getOverOneMonth() and
     * AppBean.overOneMonth both give 1.
     */
    public static int getInOneMonth() {
        return inOneMonth;
    }

    public static int getOverOneMonth() {
        return overOneMonth;
    }

    public static int getOverSixMonth() {
        return overSixMonth;
    }

    public static int getOverThreeMonth() {
        return overThreeMonth;
    }

    public int getTimeType() {
        return timeType;
    }

    /**
     * Not validated: a value outside 0..3 is stored as given, and nothing here maps it back to a
     * bucket.
     */
    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public boolean isHaveAccess() {
        return isHaveAccess;
    }

    /**
     * Together with isHaveAccess() this forms the bean property haveAccess, while the field itself
     * is named isHaveAccess.
     */
    public void setHaveAccess(boolean haveAccess) {
        isHaveAccess = haveAccess;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getApkStats() {
        return apkStats;
    }

    public void setApkStats(int apkStats) {
        this.apkStats = apkStats;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCodeSize() {
        return codeSize;
    }

    public void setCodeSize(String codeSize) {
        this.codeSize = codeSize;
    }

    public String getDataSize() {
        return dataSize;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Builds a debug string by concatenation, wrapping string fields in single quotes; a null path
     * prints as path='null'. isHaveAccess and timeType are not included.
     */
    @Override
    public String toString() {
        return "AppBean{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", cacheSize='" + cacheSize + '\'' +
                ", dataSize='" + dataSize + '\'' +
                ", codeSize='" + codeSize + '\'' +
                ", desc='" + desc + '\'' +
                ", firstInstallTime=" + firstInstallTime +
                ", lastUpdateTime=" + lastUpdateTime +
                ", lastUsedTime=" + lastUsedTime +
                ", apkStats=" + apkStats +
                ", select=" + select +
                '}';
    }
}
