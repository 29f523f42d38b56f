/*
 * Argument keys for the web view screen, which WebViewFragment reads for URL and zoom, plus a
 * shortcut name key.
 */
package com.pelbetec.yintao.constants;

public interface Params {
	//跳转Webview参数定义
	String WEBVIEW_TITLE = "WEBVIEW_TITLE";
	String WEBVIEW_URL = "WEBVIEW_URL";
	String WEBVIEW_ZOOM = "WEBVIEW_ZOOM";
	String WEBVIEW_AUTO_CLOSE = "WEBVIEW_AUTO_CLOSE";
	//快捷方式参数
    String SHORTCUT_NAME = "name";
}
