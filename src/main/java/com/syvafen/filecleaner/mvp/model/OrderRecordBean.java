/*
 * Serializable subscription-record reply holding one agreement block and a list of record entries.
 * The list field, named list, has only a getter, getRecords, so it is filled only by code that
 * writes the field directly.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：订阅纪录实体
 */
public class OrderRecordBean implements Serializable {
    private AgreementDTO agreement;
    private List<RecordsBean> list;


    public AgreementDTO getAgreement() {
        return agreement;
    }

    public List<RecordsBean> getRecords() {
        return list;
    }

    public void setAgreement(AgreementDTO agreement) {
        this.agreement = agreement;
    }

    /**
     * Static nested class, so it can be built without an enclosing OrderRecordBean. All four
     * values, balance included, are strings.
     */
    public static class AgreementDTO implements Serializable{
        private String nextDay;

        private String payChannel;

        private String topText;

        private String balance;

        public String getBalance() {
            return balance;
        }

        public String getNextDay() {
            return nextDay;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public String getTopText() {
            return topText;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setNextDay(String nextDay) {
            this.nextDay = nextDay;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setTopText(String topText) {
            this.topText = topText;
        }
    }

    /**
     * Non-static inner class with getters only, so each record keeps a reference to its
     * OrderRecordBean. getTitle returns remarks and getTime returns createtime. Here balance is a
     * double, unlike the string balance in AgreementDTO.
     */
    public class RecordsBean implements Serializable {
        private double balance;

        private String orderid;
        private String remarks;
        private String createtime;

        public double getBalance() {
            return balance;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getTitle() {
            return remarks;
        }

        public String getTime() {
            return createtime;
        }


    }
}
