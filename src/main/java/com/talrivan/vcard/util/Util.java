/*
 * Groups cards into fixed-width rows, joins item names under a prefix, and turns bitmaps into PNG
 * bytes or reads one from the path that PhotoUtils.getBigImage returns.
 */
package com.talrivan.vcard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talrivan.vcard.data.model.Card;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Util {

	/** 内存不足时释放内存 */
	public static void memoryPanic() {
		System.gc();
	}

	/** 每两张卡组成一行，追加到cardRows，最后一行不满时补null */
	public static void compoundCardForBig(ArrayList<Card[]> cardRows, ArrayList<Card> cards) {
		compoundCards(cardRows, cards, 2);
	}

	/** 每三张gif卡组成一行 */
	public static void compoundCardForGif(ArrayList<Card[]> cardRows, ArrayList<Card> cards) {
		compoundCards(cardRows, cards, 3);
	}

	private static void compoundCards(ArrayList<Card[]> cardRows, ArrayList<Card> cards, int size) {
		// Builds one row per pass. With 5 cards and size 2 the rows are [0,1], [2,3] and [4,null],
		// because a new array's unfilled slots stay null. An empty list adds no rows.
		for (int i = 0; i < cards.size(); i += size) {
			Card[] row = new Card[size];
			for (int j = 0; j < size && i + j < cards.size(); j++) {
				row[j] = cards.get(i + j);
			}
			cardRows.add(row);
		}
	}

	/** {"a","b"}, "card", "," 得到 "card.a,card.b" */
	public static String convertArrayToString(String[] items, String prefix, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			// The separator goes before every item but the first, so an empty array yields an
			// empty string.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(prefix).append('.').append(item);
		}
		return sb.toString();
	}

	/** 转成PNG字节 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling happens only after compress, which still reads the pixels. When needRecycle is
		// true, the caller must not use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** 下载网络图片(阻塞) */
	public static Bitmap getBitmapFromURL(String url) {
		String path = PhotoUtils.getBigImage(url, null);
		// A null or empty path gives null. decodeFile also returns null when the file cannot be
		// decoded.
		return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
	}
}
