/*
 * Serializable reply to an update check: a flag plus a linked list of upgrade entries. The
 * accessor names differ from the fields: getUpgrades and setUpgrades use upgradeMsg, and
 * isForceUpgrade and setForceUpgrade use upgrade. Code that binds by field name therefore sees
 * upgradeMsg and upgrade, while code that binds by bean property sees upgrades and forceUpgrade.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;
import java.util.LinkedList;

public class CheckVersion implements Serializable {
    /**
     * Holds the same serialVersionUID value as Version; the two are still separate, unrelated
     * types.
     */
    private static final long serialVersionUID = -7241422035310338721L;

    /**
     * Null until set; getUpgrades returns this same list, not a copy, so edits through it change
     * the bean.
     */
    private LinkedList<UpgradesBean> upgradeMsg;
    private boolean upgrade;


    public LinkedList<UpgradesBean> getUpgrades() {
        return upgradeMsg;
    }

    public boolean isForceUpgrade() {
        return upgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.upgrade = forceUpgrade;
    }

    public void setUpgrades(LinkedList<UpgradesBean> upgrades) {
        this.upgradeMsg = upgrades;
    }

    /**
     * Non-static inner class, so each entry holds a hidden reference to a CheckVersion, needs one
     * to be created, and serializing an entry also serializes that outer object.
     */
    public class UpgradesBean implements Serializable {

        private String url;
        private String version;
        private int forceflag;
        private String updateid;
        private int updatenum;
        private String updatemsg;

        public int getForceflag() {
            return forceflag;
        }

        public String getUpdateid() {
            return updateid;
        }

        public String getUpdatemsg() {
            return updatemsg;
        }

        public int getUpdatenum() {
            return updatenum;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setForceflag(int forceflag) {
            this.forceflag = forceflag;
        }

        public void setUpdateid(String updateid) {
            this.updateid = updateid;
        }

        public void setUpdatemsg(String updatemsg) {
            this.updatemsg = updatemsg;
        }

        public void setUpdatenum(int updatenum) {
            this.updatenum = updatenum;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
