/*
 * Takes an avatar URL and a nickname out of third-party user JSON by trying each site's field name
 * in turn.
 */
package com.talrivan.vcard.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class JsonUtils {

	/** 新浪微博、QQ空间、腾讯微博用户信息中头像和昵称的字段 */
	private static final String[] PORTRAIT_KEYS = { "avatar_large", "figureurl_qq_2", "head" };
	private static final String[] NAME_KEYS = { "screen_name", "nickname", "nick" };

	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/** 从第三方用户信息中取出头像(portrait)和昵称(name) */
	public static HashMap<String, String> getPortraitAndName(String json) {
		JSONObject user;
		try {
			user = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			user = new JSONObject();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("portrait", optFirst(user, PORTRAIT_KEYS));
		map.put("name", optFirst(user, NAME_KEYS));
		return map;
	}

	/**
	 * Returns the value of the first key present, in array order. If none is present, it returns
	 * an empty string.
	 */
	private static String optFirst(JSONObject user, String[] keys) {
		for (String key : keys) {
			if (user.has(key)) {
				return user.optString(key);
			}
		}
		return "";
	}
}
