package kd.bos.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台替身：平台共享缓存，每个类型下保存 key -> value。
 */
public class DistributeSessionlessCache {

    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    public static void put(String type, String key, String value) {
        CACHE.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(key, value);
    }

    public static Map<String, String> getAll(String type) {
        return CACHE.getOrDefault(type, new HashMap<>());
    }

    public static void remove(String type) {
        CACHE.remove(type);
    }
}
