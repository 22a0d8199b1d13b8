package com.welrania.utils.collections;

import com.welrania.utils.data.ClassUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map, in which the keys are classes. When querying the map with a certain key K, the map checks if there is exactly
 * a key entry for K. If not it checks all superclasses and interfaces implemented by K and returns the data for the
 * entry that is found first.
 *
 * @param <K> Any object superclass.
 * @param <V> The data to store per class.
 */
public class ClassBasedMap<K, V> {

	private final Map<Class<? extends K>, V> mainMap = new ConcurrentHashMap<>();
	/**
	 * Maps a queried class to the stored supertype that answered it. Only hits are cached, so
	 * misses rescan every time.
	 */
	private final Map<Class<? extends K>, Class<?>> cacheReduction = new ConcurrentHashMap<>();

	public synchronized V put(Class<? extends K> key, V value) {
		V oldValue = mainMap.put(key, value);
		// Any new entry can change which supertype matches first, so every cached redirect is
		// dropped.
		this.cacheReduction.clear();
		return oldValue;
	}

	/**
	 * Keys and values go into ConcurrentHashMap, so null for either throws NullPointerException.
	 */
	public V get(Class<? extends K> key) {
		V value = mainMap.get(key);
		if (value == null) {
			Class<?> newKey = cacheReduction.get(key);
			if (newKey == null) {
				// The first type with an entry wins, in the order ClassUtils.getAllTypes returns.
				// The scan holds the lock of put and remove, so no redirect outlives their clear.
				synchronized (this) {
					for (Class<?> klass : ClassUtils.getAllTypes(key)) {
						value = mainMap.get(klass);
						if (value != null) {
							this.cacheReduction.put(key, klass);
							break;
						}
					}
				}
			} else {
				value = mainMap.get(newKey);
			}
		}
		return value;
	}

	public synchronized V remove(Class<? extends K> key) {
		V value = mainMap.remove(key);
		if (null != value) {
			this.cacheReduction.clear();
		}
		return value;
	}
}
