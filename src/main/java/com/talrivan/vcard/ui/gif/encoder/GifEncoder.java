package com.talrivan.vcard.ui.gif.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writes an animated GIF89a. Each frame gets its own palette of up to 256 colours, cut from a
 * sample of its pixels by median cut. Delays are in milliseconds, the unit GifHelper reports.
 */
public class GifEncoder {

	private static final int HSIZE = 5003;

	private OutputStream out;
	private boolean started;
	private boolean firstFrame;
	private int delay;
	private int repeat = -1;
	private int sample = 10;

	private int codeSize, next, accum, accumBits, blockLen;
	private byte[] block = new byte[255];

	public boolean start(OutputStream os) {
		out = os;
		firstFrame = true;
		try {
			out.write("GIF89a".getBytes("US-ASCII"));
			started = true;
		} catch (IOException e) {
			started = false;
		}
		return started;
	}

	/** Delay of the frames added after this call, in milliseconds. */
	public void setDelay(int ms) {
		delay = Math.round(ms / 10.0f);
	}

	/** 0 loops forever; a negative value writes no loop block. */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	/** 1 samples every pixel for the palette; larger values sample every n-th pixel. */
	public void setQuality(int quality) {
		sample = Math.max(1, quality);
	}

	public boolean addFrame(Bitmap im) {
		if (im == null || !started) {
			return false;
		}
		int w = im.getWidth(), h = im.getHeight();
		int[] argb = new int[w * h];
		im.getPixels(argb, 0, w, 0, 0, w, h);
		int[] palette = palette(argb);
		byte[] indexed = map(argb, palette);
		try {
			if (firstFrame) {
				writeShort(w);
				writeShort(h);
				out.write(0x70);
				out.write(0);
				out.write(0);
				if (repeat >= 0) {
					out.write(new byte[] { 0x21, (byte) 0xFF, 11 });
					out.write("NETSCAPE2.0".getBytes("US-ASCII"));
					out.write(new byte[] { 3, 1 });
					writeShort(repeat);
					out.write(0);
				}
				firstFrame = false;
			}
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
			writeShort(delay);
			out.write(new byte[] { 0, 0, 0x2C });
			writeShort(0);
			writeShort(0);
			writeShort(w);
			writeShort(h);
			out.write(0x87);
			for (int i = 0; i < 256; i++) {
				int c = i < palette.length ? palette[i] : 0;
				out.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
			}
			out.write(8);
			writePixels(indexed);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean finish() {
		if (!started) {
			return false;
		}
		started = false;
		try {
			out.write(0x3B);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private int[] palette(int[] argb) {
		int n = (argb.length + sample - 1) / sample;
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			colors[i] = argb[i * sample] & 0xFFFFFF;
		}
		ArrayList<int[]> boxes = new ArrayList<int[]>();
		boxes.add(new int[] { 0, n });
		while (boxes.size() < 256) {
			int best = -1, bestRange = 0, bestShift = 0;
			for (int b = 0; b < boxes.size(); b++) {
				int[] box = boxes.get(b);
				for (int shift = 0; shift <= 16; shift += 8) {
					int min = 255, max = 0;
					for (int i = box[0]; i < box[1]; i++) {
						int c = (colors[i] >> shift) & 0xff;
						min = Math.min(min, c);
						max = Math.max(max, c);
					}
					if (max - min > bestRange) {
						bestRange = max - min;
						best = b;
						bestShift = shift;
					}
				}
			}
			if (best < 0) {
				break;
			}
			int[] box = boxes.get(best);
			long[] keys = new long[box[1] - box[0]];
			for (int i = 0; i < keys.length; i++) {
				int c = colors[box[0] + i];
				keys[i] = ((long) ((c >> bestShift) & 0xff) << 24) | c;
			}
			Arrays.sort(keys);
			for (int i = 0; i < keys.length; i++) {
				colors[box[0] + i] = (int) (keys[i] & 0xFFFFFF);
			}
			int mid = (box[0] + box[1]) / 2;
			boxes.set(best, new int[] { box[0], mid });
			boxes.add(new int[] { mid, box[1] });
		}
		int[] palette = new int[boxes.size()];
		for (int b = 0; b < palette.length; b++) {
			int[] box = boxes.get(b);
			long r = 0, g = 0, bl = 0;
			for (int i = box[0]; i < box[1]; i++) {
				r += (colors[i] >> 16) & 0xff;
				g += (colors[i] >> 8) & 0xff;
				bl += colors[i] & 0xff;
			}
			int count = Math.max(1, box[1] - box[0]);
			palette[b] = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (bl / count);
		}
		return palette;
	}

	private byte[] map(int[] argb, int[] palette) {
		byte[] indexed = new byte[argb.length];
		int[] cache = new int[32768];
		Arrays.fill(cache, -1);
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			int key = (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3);
			if (cache[key] < 0) {
				int bestDist = Integer.MAX_VALUE;
				for (int p = 0; p < palette.length; p++) {
					int dr = r - ((palette[p] >> 16) & 0xff);
					int dg = g - ((palette[p] >> 8) & 0xff);
					int db = b - (palette[p] & 0xff);
					int dist = dr * dr + dg * dg + db * db;
					if (dist < bestDist) {
						bestDist = dist;
						cache[key] = p;
					}
				}
			}
			indexed[i] = (byte) cache[key];
		}
		return indexed;
	}

	/** LZW-compresses 8-bit indices into data sub-blocks. */
	private void writePixels(byte[] pixels) throws IOException {
		final int clear = 256, eoi = 257;
		int[] htab = new int[HSIZE];
		int[] codetab = new int[HSIZE];
		Arrays.fill(htab, -1);
		codeSize = 9;
		next = eoi + 1;
		accum = 0;
		accumBits = 0;
		blockLen = 0;
		output(clear);
		int ent = pixels[0] & 0xff;
		for (int i = 1; i < pixels.length; i++) {
			int c = pixels[i] & 0xff;
			int key = (c << 12) | ent;
			int h = ((c << 4) ^ ent) % HSIZE;
			while (htab[h] != -1 && htab[h] != key) {
				h = (h + 1) % HSIZE;
			}
			if (htab[h] == key) {
				ent = codetab[h];
				continue;
			}
			output(ent);
			if (next < 4096) {
				htab[h] = key;
				codetab[h] = next++;
			} else {
				output(clear);
				Arrays.fill(htab, -1);
				codeSize = 9;
				next = eoi + 1;
			}
			ent = c;
		}
		output(ent);
		output(eoi);
		if (accumBits > 0) {
			writeByte(accum & 0xff);
		}
		flushBlock();
		out.write(0);
	}

	private void output(int code) throws IOException {
		while (next > (1 << codeSize) && codeSize < 12) {
			codeSize++;
		}
		accum |= code << accumBits;
		accumBits += codeSize;
		while (accumBits >= 8) {
			writeByte(accum & 0xff);
			accum >>>= 8;
			accumBits -= 8;
		}
	}

	private void writeByte(int b) throws IOException {
		block[blockLen++] = (byte) b;
		if (blockLen == 255) {
			flushBlock();
		}
	}

	private void flushBlock() throws IOException {
		if (blockLen > 0) {
			out.write(blockLen);
			out.write(block, 0, blockLen);
			blockLen = 0;
		}
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
