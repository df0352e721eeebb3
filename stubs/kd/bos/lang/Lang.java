package kd.bos.lang;

/**
 * 平台替身：语言。
 */
public enum Lang {
    zh_CN, en_US, zh_TW
}
