/*
 * Checks that MyMultipartEntity's progress listener, by the end of writeTo, has reported a count
 * equal both to getContentLength() and to the bytes actually written.
 */
package com.talrivan.vcard.ui.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMultipartEntityTest {

	@Test
	public void reportsFullContentLengthWhenWritten() throws Exception {
		// A one-element array lets the anonymous listener store the latest transferred count for
		// the asserts to read.
		final long[] last = { 0 };
		MyMultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				last[0] = num;
			}
		});
		entity.addPart("id", new StringBody("42"));
		entity.addPart("photo", new StringBody("some image bytes"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertEquals(entity.getContentLength(), last[0]);
		assertEquals(out.size(), last[0]);
	}
}
