package kd.bos.dataentity.message;

/**
 * 平台替身：推送给客户端的消息。
 */
public class PushMessage {

    private final PushMessageRange range;
    private final String target;
    private final String content;

    public PushMessage(PushMessageRange range, String target, String content) {
        this.range = range;
        this.target = target;
        this.content = content;
    }

    public String getTarget() {
        return target;
    }

    public String getContent() {
        return content;
    }
}
