package kd.bos.form;

import java.util.HashMap;

/**
 * 平台替身：页面缓存。
 */
public class PageCache extends HashMap<String, String> {

    public String getBigObject(String key) {
        return get(key);
    }

    public void putBigObject(String key, String value) {
        put(key, value);
    }
}
