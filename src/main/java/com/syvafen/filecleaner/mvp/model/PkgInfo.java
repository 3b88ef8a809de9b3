/*
 * Serializable record of one installed package: package name, display name and install time as a
 * long, each copied in and out by plain setters and getters with no checks.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

public class PkgInfo implements Serializable {

    /**
     * pkgName : 包名
     * name : 应用名
     * installTime : 安装时间
     */

    private String pkgName;
    private String name;
    private long installTime;

    public long getInstallTime() {
        return installTime;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }


}
