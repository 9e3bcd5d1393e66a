package com.fanzhou.ui;

/**
 * 应用内网页与原生之间的协议分发。
 */
public class WebClient {
    /** 应用内 WebView 在系统 UserAgent 后追加的标识。 */
    public static final String USER_AGENT_SUFFIX = " ElnorenMobile";
}
