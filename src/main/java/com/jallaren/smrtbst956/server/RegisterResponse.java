package com.jallaren.smrtbst956.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's answer, lines of key=value: "uid", the account number, and "next_connect", the
 * seconds until the device should connect again.
 */
public class RegisterResponse {
	public String Uid;
	private long mNextConnectTime;

	RegisterResponse(InputStream in, long now) throws IOException {
		Properties props = new Properties();
		props.load(in);
		Uid = props.getProperty("uid");
		String delay = props.getProperty("next_connect");
		if (Uid == null || delay == null) {
			throw new IOException("incomplete response");
		}
		mNextConnectTime = now + Long.parseLong(delay.trim()) * 1000;
	}

	/**
	 * When to connect next, in milliseconds since the epoch, or in seconds when inSeconds is set.
	 */
	public long getNextConnectTime(boolean inSeconds) {
		return inSeconds ? mNextConnectTime / 1000 : mNextConnectTime;
	}
}
