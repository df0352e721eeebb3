package kd.bos.dataentity.entity;

/**
 * 平台替身：多语言字段的值。
 */
public class OrmLocaleValue extends LocaleString {
}
