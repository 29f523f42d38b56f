package com.leaf.library.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one request: its encoding, the headers the caller adds, and timeouts (null: the
 * client's own).
 */
public class TRequestConfig {
	private String encode = "UTF-8";
	private Integer timeoutConnection;
	private Integer timeoutSocket;
	private Map<String, Object> headers = new HashMap<String, Object>();

	public String getEncode() {
		return encode;
	}

	public Integer getTimeoutConnection() {
		return timeoutConnection;
	}

	public Integer getTimeoutSocket() {
		return timeoutSocket;
	}

	public Map<String, Object> getHeaders() {
		return headers;
	}
}
