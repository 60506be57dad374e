/*
 * Access-ordered LinkedHashMap of soft bitmap references. After each put, the least recently used
 * entry is dropped once the map holds more than 30.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;

import cn.melvilix.xyou.util.Logger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftReferenceCache extends LinkedHashMap<String, SoftReference<Bitmap>> {
	
	final ImageCache owner;
	SoftReferenceCache(ImageCache owner, int initialCapacity,float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.owner = owner;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
		// For example, the 31st insert makes the size 31, so the eldest entry is removed and the
		// size returns to 30.
		if (size() > 30) {
			Logger.debug("ImageMemoryCache", "should remove the eldest from SoftReference");
			return true;
		}
		return false;
	}

}
