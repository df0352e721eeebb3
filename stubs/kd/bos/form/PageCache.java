package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台替身（stand-in）：页面缓存。
 */
public class PageCache {

    private final Map<String, String> cache = new HashMap<>();

    public String get(String key) {
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public String getBigObject(String key) {
        return cache.get(key);
    }

    public void putBigObject(String key, String value) {
        cache.put(key, value);
    }
}
