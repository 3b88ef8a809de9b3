/*
 * Serializable reply to an update check: a force flag plus a linked list of upgrade entries with
 * url, version text, force flag, id, number and message. Here the field names match the accessors
 * (upgrades, forceUpgrade), unlike CheckVersion, which has the same shape under the field names
 * upgradeMsg and upgrade.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Version implements Serializable {
    /**
     * Shares its value with CheckVersion; a serialVersionUID only governs compatibility between
     * serialized forms of the same class.
     */
    private static final long serialVersionUID = -7241422035310338721L;

    /**
     * Null until set, and returned as is by getUpgrades, so callers that change the list change
     * the stored one.
     */
    private LinkedList<UpgradesBean> upgrades;
    private boolean forceUpgrade;


    public LinkedList<UpgradesBean> getUpgrades() {
        return upgrades;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setUpgrades(LinkedList<UpgradesBean> upgrades) {
        this.upgrades = upgrades;
    }

    /**
     * Non-static inner class: each entry keeps a hidden reference to its Version, needs one to be
     * created, and carries it along when serialized.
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
