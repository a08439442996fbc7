/*
 * Round-trips a GIF in memory: GifEncoder writes three solid-colour 40×30 frames, then GifHelper
 * decodes those bytes. The test checks the frame count and, for each frame, its size and the
 * colour at its centre.
 */
package com.talrivan.vcard.ui.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talrivan.vcard.ui.gif.encoder.GifEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifHelperTest {

	@Test
	public void encodedGifReadsBackWithFramesSizeAndColours() {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GifEncoder ge = new GifEncoder();
		ge.start(out);
		ge.setQuality(100);
		ge.setRepeat(0);
		for (int i = 0; i < colors.length; i++) {
			// RGB_565 holds pure red, green and blue exactly, so the exact colour comparison below
			// can hold.
			Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
			frame.eraseColor(colors[i]);
			ge.addFrame(frame);
		}
		ge.finish();

		GifHelper helper = new GifHelper();
		assertEquals(0, helper.read(new ByteArrayInputStream(out.toByteArray())));
		GifHelper.GifFrame[] frames = helper.getFrames();
		assertEquals(3, frames.length);
		for (int i = 0; i < frames.length; i++) {
			assertEquals(40, frames[i].image.getWidth());
			assertEquals(30, frames[i].image.getHeight());
			// (20, 15) is the frame's centre; matching colors[i] also proves the frames come back
			// in the order they were encoded.
			assertEquals(colors[i], frames[i].image.getPixel(20, 15));
		}
	}
}
