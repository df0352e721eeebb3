package kd.bos.form;

/**
 * 平台替身：表单的打开方式。
 */
public enum ShowType {
    Modal
}
