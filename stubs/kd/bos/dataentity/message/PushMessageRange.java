package kd.bos.dataentity.message;

/**
 * 平台替身：推送范围。
 */
public enum PushMessageRange {
    Session
}
