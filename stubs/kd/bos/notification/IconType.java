package kd.bos.notification;

/**
 * 平台替身（stand-in）：通知图标。
 */
public enum IconType {
    Info
}
