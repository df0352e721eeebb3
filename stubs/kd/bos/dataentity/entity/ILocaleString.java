package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * 平台替身：多语言文本，语言 -> 文本。
 */
public interface ILocaleString extends Map<String, String> {

    /**
     * 当前语言的文本
     */
    String getLocaleValue();
}
