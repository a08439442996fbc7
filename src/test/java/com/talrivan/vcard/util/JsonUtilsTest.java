/*
 * Checks that getPortraitAndName, given text that isn't JSON, returns empty strings for both
 * "name" and "portrait" rather than throwing.
 */
package com.talrivan.vcard.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void userInfoThatIsNotJsonGivesNoPortraitOrName() {
		HashMap<String, String> none = JsonUtils.getPortraitAndName("not json");
		assertEquals("", none.get("name"));
		assertEquals("", none.get("portrait"));
	}
}
