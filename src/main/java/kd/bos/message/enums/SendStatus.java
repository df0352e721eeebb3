/*
 * Enumerates notice send states, each carrying the string code returned by getCode.
 */
package kd.bos.message.enums;

/**
 * 消息通知发送状态
 */
public enum SendStatus {

    /**
     * 已发送
     */
    SENT("1");

    private final String code;

    SendStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
