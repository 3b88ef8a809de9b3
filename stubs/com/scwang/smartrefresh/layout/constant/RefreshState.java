package com.scwang.smartrefresh.layout.constant;

/**
 * Part of the SmartRefreshLayout replacement (not served): the states of a RefreshLayout.
 */
public enum RefreshState {
    None, Loading, LoadFinish
}
