/*
 * Holds three fixed URL strings used for version checks, account activation and order submission.
 */
package com.dorvino.android.utils;

/**
 * 配置文件
 */
public class Constant {
    public static final String UPDATE_URL = "http://server.example:8080/ServerApp/version";
    public static final String ANA_ACTIVATE_URL = "http://server.example:8080/ServerApp/account";
    public static final String ANA_SEND_ORDER_URL = "http://server.example:8080/ServerApp/shoporder";
}
