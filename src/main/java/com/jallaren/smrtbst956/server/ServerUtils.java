package com.jallaren.smrtbst956.server;

import com.jallaren.smrtbst956.utils._MyLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerUtils {
	/**
	 * The registration server's address is the "smrtbst956.server" system property; unset, it
	 * points at this machine.
	 */
	private static final String SERVER_URL_PROPERTY = "smrtbst956.server";
	private static final String DEFAULT_SERVER_URL = "http://localhost:8642/register";

	private static final int TIMEOUT = 15000;

	/**
	 * Posts the request and reads the answer; null on any failure, the server's or the network's.
	 */
	public static RegisterResponse sendRequest(RegisterRequest request) {
		HttpURLConnection conn = null;
		try {
			byte[] body = request.toFormBody().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new RegisterResponse(in, System.currentTimeMillis());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			_MyLog.d("booster connect", "register failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
