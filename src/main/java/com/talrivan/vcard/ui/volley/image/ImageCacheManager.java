/*
 * Serves Volley's ImageLoader from two cache levels: an in-memory LruCache and a folder of PNG
 * files under the app cache. init must run before any other call, because it creates both caches
 * and the loader. Lookups try memory first and copy disk hits into memory. New bitmaps are written
 * to both.
 */
package com.talrivan.vcard.ui.volley.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talrivan.vcard.util.PhotoUtils;

import java.io.File;

/**
 * 图片缓存：先查内存缓存，再查磁盘缓存，都没有时由Volley下载
 */
public class ImageCacheManager implements ImageLoader.ImageCache {

	private static ImageCacheManager sInstance = new ImageCacheManager();

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruImageCache mDiskCache;
	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// Capacity is one eighth of the heap limit, in bytes, to match sizeOf. For example, a 64
		// MB limit gives 8 MB, and a bitmap of 100 rows at 400 bytes each counts as 40000.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mDiskCache = new DiskLruImageCache(new File(context.getCacheDir(), "images"));
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), this);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public DiskLruImageCache getDiskLruImageCache() {
		return mDiskCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			bitmap = mDiskCache.get(url);
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
		mDiskCache.put(url, bitmap);
	}

	/**
	 * As an inner class, it lets removeAllCache also empty the enclosing memory cache.
	 */
	public class DiskLruImageCache {

		private File mDir;

		DiskLruImageCache(File dir) {
			mDir = dir;
			mDir.mkdirs();
		}

		private File getFile(String key) {
			// Files are named by the key's hash code in hex, so keys with equal hash codes share
			// one file.
			return new File(mDir, Integer.toHexString(key.hashCode()));
		}

		Bitmap get(String key) {
			File file = getFile(key);
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		}

		void put(String key, Bitmap bitmap) {
			PhotoUtils.savePhotoToSDCard(bitmap, getFile(key).getPath());
		}

		public long getCurrentCacheSize() {
			long size = 0;
			File[] files = mDir.listFiles();
			// An unreadable or missing folder gives a size of 0.
			if (files != null) {
				for (File file : files) {
					size += file.length();
				}
			}
			return size;
		}

		public void removeAllCache() {
			File[] files = mDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			mMemoryCache.evictAll();
		}
	}
}
