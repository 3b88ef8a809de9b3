package com.syvafen.filecleaner.mvp.model;

import java.io.Serializable;

/**
 * Every answer of the app's server: a status (200 is success), a message and the data.
 */
public class BaseResponse<T> implements Serializable {
    /**
     * Only 200 means success; data may be null otherwise.
     */
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
