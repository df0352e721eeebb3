package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.message.PushMessage;

/**
 * 平台替身：消息推送，推送过的消息留在这里。
 */
public class PushMessagePublisher {

    private static final List<PushMessage> SENT = new ArrayList<>();

    public static void sendPushMessage(PushMessage pushMessage) {
        SENT.add(pushMessage);
    }

    public static List<PushMessage> getSentMessages() {
        return SENT;
    }
}
