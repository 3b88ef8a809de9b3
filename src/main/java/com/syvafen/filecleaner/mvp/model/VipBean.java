/*
 * Serializable plan-offer reply with a list of plan entries and a needClick flag, both with
 * getters only. Each entry holds display texts, a product id, a day count, prices, payment options
 * and trial values. showCycTips, buttonText, topTitle, alipay, firstPayPrice, weixin, trial and
 * trialFirstDay have no setters, so only direct field writes fill them.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：vip优惠套餐实体
 */
public class VipBean implements Serializable {

    private List<ListBean> list;

    private boolean needClick;

    public List<ListBean> getList() {
        return list;
    }

    public boolean isNeedClick() {
        return needClick;
    }

    /**
     * Non-static inner class, so each plan keeps a reference to its VipBean and needs one to be
     * created.
     */
    public class ListBean implements Serializable {
        private int activityType;
        private boolean showCycTips;
        private String buttonText;
        private String pid;
        private String title;
        private String topTitle;
        private int days;
        private boolean alipay;
        /**
         * Prices are doubles, so a value such as 0.1 is held approximately; round before comparing
         * or displaying it.
         */
        private double firstPayPrice;
        private boolean weixin;
        private double oldPrice;
        private String remarks;
        private int trial;
        private int trialFirstDay;

        public int getActivityType() {
            return activityType;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getDays() {
            return days;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public String getPid() {
            return pid;
        }

        /**
         * Callers that ask for the price get firstPayPrice, not oldPrice.
         */
        public double getPrice() {
            return firstPayPrice;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getTitle() {
            return title;
        }

        public String getTopTitle() {
            return topTitle;
        }

        public int getTrial() {
            return trial;
        }

        public int getTrialFirstDay() {
            return trialFirstDay;
        }

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isShowCycTips() {
            return showCycTips;
        }

        public boolean isWeixin() {
            return weixin;
        }

        public void setActivityType(int activityType) {
            this.activityType = activityType;
        }


        public void setDays(int days) {
            this.days = days;
        }


        public void setOldPrice(double oldPrice) {
            this.oldPrice = oldPrice;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }


        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
