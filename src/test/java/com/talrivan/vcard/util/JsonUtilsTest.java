package com.talrivan.vcard.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void portraitAndNameComeFromTheUserInfo() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", "Li");
		info.put("avatar_large", "http://img.example/li.png");
		HashMap<String, String> user = JsonUtils.getPortraitAndName(new JsonUtils().fromHashMap(info));
		assertEquals("Li", user.get("name"));
		assertEquals("http://img.example/li.png", user.get("portrait"));

		HashMap<String, String> none = JsonUtils.getPortraitAndName("not json");
		assertEquals("", none.get("name"));
		assertEquals("", none.get("portrait"));
	}
}
