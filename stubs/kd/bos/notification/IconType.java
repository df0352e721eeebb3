package kd.bos.notification;

/**
 * 平台替身：通知图标。
 */
public enum IconType {
    Info
}
