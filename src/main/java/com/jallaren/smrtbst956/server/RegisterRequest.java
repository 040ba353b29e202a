package com.jallaren.smrtbst956.server;

import android.content.Context;

import com.jallaren.smrtbst956.DeskBoosterSettings;
import com.jallaren.smrtbst956.data.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the device reports when it registers: its ids, model, language, country and channel, the
 * product ids, and the account number it has, empty before the first registration.
 */
public class RegisterRequest {
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public RegisterRequest(Context context) {
		mParams.put("device_id", SystemUtils.getDevicesId(context));
		mParams.put("subscriber_id", SystemUtils.getSubscriberId(context));
		mParams.put("model", SystemUtils.getMachineModel());
		mParams.put("language", SystemUtils.getLanguageCode(context));
		mParams.put("country", SystemUtils.getCountryCode(context));
		mParams.put("channel", SystemUtils.getChannelId(context));
		mParams.put("platform", DeskBoosterSettings.VAL_DEFAULT_PLATFORM_ID);
		mParams.put("edition", DeskBoosterSettings.VAL_DEFAULT_EDITION_ID);
		mParams.put("business", DeskBoosterSettings.VAL_DEFAULT_BUSINESS_ID);
		mParams.put("uid", DeskBoosterSettings.getAccountNo(context));
	}

	/**
	 * The form body, e.g. "device_id=123&model=Nexus+S&...". A missing value is sent empty.
	 */
	String toFormBody() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return body.toString();
	}
}
