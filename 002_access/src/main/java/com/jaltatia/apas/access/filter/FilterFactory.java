package com.jaltatia.apas.access.filter;

import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.fw.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and caches access filters.
 *
 */
public abstract class FilterFactory {
    
    /**
     * Cache for use case without contact classes.
     */
    private static final Map<AccessLevel, AccessFilter> SIMPLE_FILTER_CACHE = new HashMap<AccessLevel, AccessFilter>();

    /**
     * Cache for use case with contact classes.
     */
    private static final Map<Pair<AccessLevel, List<String>>, AccessFilter> CONTACT_HACK_FILTER_CACHE 
                = new HashMap<Pair<AccessLevel, List<String>>, AccessFilter>();

    static {
        // The two extreme levels get fixed filters, so getFilter(level) never builds an
        // ElementFilter for them.
        SIMPLE_FILTER_CACHE.put(AccessLevel.EVERYTHING, new AllFilterImpl());
        SIMPLE_FILTER_CACHE.put(AccessLevel.NOTHING, new BlockFilterImpl());        
    }

    /**
     * @param level
     * @return filter
     */
    public static synchronized AccessFilter getFilter(AccessLevel level) {
        // Both caches are plain HashMaps; the synchronized methods make every access go through
        // the class lock.
        AccessFilter result = SIMPLE_FILTER_CACHE.get(level);
        if (result == null) {
            result = new ElementFilter(level);
            SIMPLE_FILTER_CACHE.put(level, result);
        }
        return result;
    }

    /**
     * @param level level 
     * @param contactClassesHack blank contact classes IDs to retain - e.g. [work].
     * @return filter
     */
    public static synchronized AccessFilter getFilter(AccessLevel level, List<String> contactClassesHack) {
        if (contactClassesHack == null) {
            // Null and an empty list differ: an empty list gets its own cache entry, whose filter
            // keeps no bare contacts.
            return getFilter(level); // Without contact classes, the simple cache is used.
        }
        
        Pair<AccessLevel, List<String>> key = getPair(level, contactClassesHack);
        AccessFilter result = CONTACT_HACK_FILTER_CACHE.get(key);
        if (result == null) {
            if (AccessLevel.NOTHING.equals(level)) {
                result = new BlockFilterImpl(contactClassesHack);
            } else if (AccessLevel.EVERYTHING.equals(level)) {                
                // EVERYTHING passes all content, so the contact classes play no part.
                result = new AllFilterImpl();
            } else {
                result = new ElementFilter(level, contactClassesHack.toArray(new String[0]));    
            }
            CONTACT_HACK_FILTER_CACHE.put(key, result);
        }
        return result;
    }
    
    /**
     * Get a pair (level, contact hack)
     * 
     * @param level
     * @param contactClassesHack
     * @return pair
     */
    private static Pair<AccessLevel, List<String>> getPair(AccessLevel level, List<String> contactClassesHack) {
        return new Pair<AccessLevel, List<String>>(level, contactClassesHack);
    }
}
