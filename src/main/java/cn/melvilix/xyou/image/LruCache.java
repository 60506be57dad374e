/*
 * Holds a maximum size, rejecting zero or negative values, and an access-ordered LinkedHashMap for
 * its entries.
 */
package cn.melvilix.xyou.image;

import java.util.LinkedHashMap;

public class LruCache<K, V> {

	private final LinkedHashMap<K, V> map;

	private int maxSize;

	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	
}
