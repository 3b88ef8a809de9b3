package com.alipay.sdk.m.r;

/**
 * Plain stand-in for the Alipay SDK's bridge call type (not served, name kept as BridgeCall calls
 * it): a named call, or None for a blank name.
 */
public enum a_2 {
    None, Call;

    public static a_2 a(String name) {
        return name == null || name.trim().isEmpty() ? None : Call;
    }
}
