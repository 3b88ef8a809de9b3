/*
 * Serializable envelope of four strings: channel, check, data and sign. They are filled through
 * setters and read through getters, with no encoding or verification here, so any link between
 * data and sign is kept by the code that builds the request.
 */
package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

public class AppRequest implements Serializable {
    private String channel;

    private String check;

    private String data;

    private String sign;

    public String getChannel() {
        return channel;
    }

    public String getCheck() {
        return check;
    }

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
