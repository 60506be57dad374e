/*
 * An LruCache of bitmaps keyed by string that keeps its owning ImageCache.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;

class BitmapLruCache extends LruCache<String, Bitmap> {
	
	final ImageCache owner;

	BitmapLruCache(ImageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
}
