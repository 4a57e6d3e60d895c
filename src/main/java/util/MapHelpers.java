package util;

import java.util.Map;

/**
 * Fills a map four entries at a time (EmoticonFormatter's emoticon to drawable table).
 */
public final class MapHelpers {

    private MapHelpers() {
    }

    /** Puts key1 -> value1, key2 -> value2, key3 -> value3 and key4 -> value4. */
    @SuppressWarnings("unchecked")
    public static void putEntries(int value1, Map map, String key1, int value2, String key2,
                                  int value3, String key3, int value4, String key4) {
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
    }
}
