package com.welrania.utils.data;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

/**
 * Stores instances of {@link Id} in a cache for easy re-use. Cached ids are
 * kept for the lifetime of the application.
 */
public abstract class IdCache {

    /**
     * Shared by all threads and never cleared, so every distinct id stays reachable for the life
     * of the application.
     */
    private static Object2ObjectMap<Id, Id> cache = new Object2ObjectOpenHashMap<>(10000);
    
    public static Id get(Id id) {
        if (id == null) {
            return null;
        }
        Id i;
        synchronized (cache) {
            // Returns the instance stored first, so equal ids resolve to a single shared instance.
            i = cache.putIfAbsent(id, id);
        }
        if (i == null) {
            return id;
        }
        return i;
    }
    
    public static Id get(String id) {
        if (id == null) {
            return null;
        }
        return get(Id.create(id));
    }
}
