package kd.bos.servicehelper.workflow;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 平台替身：消息中心，发送的消息以新 id 保存在内存中，可删除（撤回）。
 */
public class MessageCenterServiceHelper {

    private static final Map<Long, MessageInfo> MESSAGES = new LinkedHashMap<>();
    private static long sequence = 800000L;

    public static long sendMessage(MessageInfo messageInfo) {
        MESSAGES.put(++sequence, messageInfo);
        return sequence;
    }

    /**
     * 删除消息，全部删除成功时 code 为 "0"
     */
    public static Map<String, Object> deleteMessage(List<Object> msgIds) {
        boolean deleted = true;
        for (Object msgId : msgIds) {
            deleted &= MESSAGES.remove(Long.valueOf(msgId.toString())) != null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", deleted ? "0" : "1");
        return result;
    }

    public static MessageInfo getMessage(long msgId) {
        return MESSAGES.get(msgId);
    }
}
