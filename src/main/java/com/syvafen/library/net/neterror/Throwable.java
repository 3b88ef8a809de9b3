package com.syvafen.library.net.neterror;

/**
 * A failed server call as the app shows it: a code (the HTTP status, or -1 when the server could
 * not be reached) and a message.
 */
public class Throwable extends Exception {
    /**
     * -1 when the server could not be reached.
     */
    public final int code;

    /**
     * The cause is written with its full name, because this class takes the simple name Throwable.
     */
    public Throwable(java.lang.Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }
}
