/*
 * Checks PhotoUtils.getBigImage against served files in three steps. A real image lands in a
 * non-empty local file. The same file name under another host returns that same path. A name that
 * can't be fetched returns an empty string.
 */
package com.talrivan.vcard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrivan.vcard.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest {

	@Test
	public void bigImageIsDownloadedOnceWhateverTheHost() throws Exception {
		Jobs.backend();
		Context context = RuntimeEnvironment.getApplication();
		String path = PhotoUtils.getBigImage("http://resource.cards.example/banner.png", context);
		assertTrue(new File(path).length() > 0);
		// the same file under a host that can't be reached comes from the cache
		assertEquals(path, PhotoUtils.getBigImage("http://unreachable.invalid/banner.png", context));
		// A failed fetch gives "" here, not null or an exception.
		assertEquals("", PhotoUtils.getBigImage("http://resource.cards.example/no-such-file.png", context));
	}
}
