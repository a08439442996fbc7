/*
 * Handles the app's image files on external storage. It downloads into a cache folder, saves and
 * reads bitmaps, copies files into the public Pictures folder, and launches the gallery, camera
 * and crop screens. Paths are built from ROOT_PATH, which is fixed when the class loads. File
 * methods report failure by returning an empty string instead of throwing. The launch methods use
 * request codes 0, 1 and 2, so the caller's onActivityResult can tell the results apart.
 */
package com.talrivan.vcard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.imagefactory.ImageFactoryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUtils {

	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/vcard/";
	/** 编辑贺卡时生成的图片 */
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	/** 下载的图片 */
	public static final String BIG_IMAGE_PATH = ROOT_PATH + "download/";

	private static final int LARGE_SIZE = 640;

	/**
	 * 下载图片到本地，已下载过的直接返回本地路径。按url的路径(不含域名)保存，所以不同域名下的同一文件只下载一次
	 * 
	 * @return 本地路径，失败时为""
	 */
	public static String getBigImage(String url, Context context) {
		File file = null;
		File tmp = null;
		try {
			String path = new URL(url).getPath();
			// For example, a URL path of /a/b.png gives the file _a_b.png. The query string is not
			// part of the name.
			file = new File(BIG_IMAGE_PATH + path.replace('/', '_'));
			if (file.isFile()) {
				return file.getPath();
			}
			FileUtils.createDirFile(BIG_IMAGE_PATH);
			// Downloads into a .tmp file and renames it only after a non-empty copy, so a broken
			// download is not taken for a cached file.
			tmp = new File(file.getPath() + ".tmp");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			copy(conn.getInputStream(), new FileOutputStream(tmp));
			if (tmp.length() > 0 && tmp.renameTo(file)) {
				return file.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on any failure, including an empty download or a failed rename. The partial file
		// is removed.
		if (tmp != null) {
			tmp.delete();
		}
		return "";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when reading or writing throws.
			in.close();
			out.close();
		}
	}

	/** 按最大宽高采样读取图片 */
	public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit. For example, 3000x2000 into 800x800 tries
		// 1, 2 and 4, and ends at 750x500.
		while (opts.outWidth / sampleSize > maxWidth || opts.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getBitmapFromFile(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 保存图片，返回保存的路径，失败时为"" */
	public static String savePhotoToSDCard(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return "";
		}
		try {
			File file = new File(path);
			// Creates any missing parent folders first.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 以随机文件名保存到下载目录或编辑目录 */
	public static String savePhotoToSDCard(Bitmap bitmap, boolean isBig) {
		// Names come from the millisecond clock, so two saves in the same millisecond use the same
		// path.
		return savePhotoToSDCard(bitmap, (isBig ? BIG_IMAGE_PATH : IMAGE_PATH) + System.currentTimeMillis() + ".png");
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// An image counts as large when either side is over 640 px.
		return bitmap.getWidth() > LARGE_SIZE || bitmap.getHeight() > LARGE_SIZE;
	}

	/** 裁剪图片，结果在onActivityResult(requestCode 2)中返回 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra(ImageFactoryActivity.EXTRA_PATH, path);
		activity.startActivityForResult(intent, 2);
	}

	/** 删除编辑贺卡时生成的图片，不删下载的图片 */
	public static void deleteImageFile() {
		File[] files = new File(IMAGE_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** 复制到相册目录，返回新路径，失败时为"" */
	public static String copyFileUsing(String srcPath) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vcard");
		File dst = new File(dir, "vcard_" + System.currentTimeMillis() + ".png");
		try {
			dir.mkdirs();
			// The bytes are copied unchanged, under a .png name in Pictures/vcard.
			copy(new FileInputStream(srcPath), new FileOutputStream(dst));
			return dst.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 从相册选图，结果在onActivityResult(requestCode 0)中返回 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 0);
	}

	/** 拍照，照片保存到IMAGE_PATH + fileName，结果在onActivityResult(requestCode 1)中返回 */
	public static String takePicture(Activity activity, String fileName) {
		FileUtils.createDirFile(IMAGE_PATH);
		String path = IMAGE_PATH + fileName;
		// The target path is stored in preferences as well as returned, so it can be read back
		// when the camera result arrives.
		SharePrefenceManager.setTakePhotoPath(activity, path);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 1);
		return path;
	}
}
