/*
 * Builds two in-memory caches: a strong LruCache with maxSize 4 MiB and an access-ordered
 * soft-reference map capped at 30 entries. Both are static, so each new instance replaces them.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 二级缓存， 软引用和强引用
 */
public class ImageCache {
	private static LruCache<String, Bitmap> bitmapCache;
	private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;

	public ImageCache() {
		bitmapCache = new BitmapLruCache(this, 1024 * 1024 * 4);
		softCache = new SoftReferenceCache(this, 30, 0.75f, true);
	}

	
}
