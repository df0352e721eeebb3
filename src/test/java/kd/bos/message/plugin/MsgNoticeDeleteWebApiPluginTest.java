/*
 * Tests the recall plugin. Before each test, seed resets the data and the send plugin sends
 * sendBody, so every test recalls a freshly sent message. The tests cover recall with a session
 * showing the message, recall with none, and ids that are missing, non-numeric or unknown.
 */
package kd.bos.message.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.entity.api.ApiResult;
import kd.bos.message.example.MsgNoticeExample;
import kd.bos.message.util.MsgCacheUtil;
import kd.bos.notification.NotificationClientCache;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MsgNoticeDeleteWebApiPluginTest {

    private String msgId;

    @BeforeEach
    void send() {
        MsgNoticeExample.seed();
        msgId = new MsgNoticeWebApiPlugin().doCustomService(MsgNoticeExample.sendBody()).getData().toString();
    }

    @Test
    void recallClosesEachSessionShowingTheMessage() {
        // The cache type is the message id and the value is the push content. Recall should push
        // "close" to session-1, remove the message from the message center and clear that id's
        // entries.
        DistributeSessionlessCache.put(msgId, "session-1", "close");

        assertTrue(recall(msgId).isSuccess());
        assertNull(MessageCenterServiceHelper.getMessage(Long.parseLong(msgId)));
        List<PushMessage> pushed = PushMessagePublisher.getSentMessages();
        // The publisher's list accumulates across every send in the run, so only the last push
        // belongs to this recall.
        PushMessage push = pushed.get(pushed.size() - 1);
        assertEquals("session-1", push.getTarget());
        assertEquals("close", push.getContent());
        assertTrue(MsgCacheUtil.getAll(msgId).isEmpty());
    }

    @Test
    void recallWithoutSessionsIgnoresTheNotificationOfEveryOnlineUser() {
        // Only user 2 holds the notification in the client cache. Both online users, 1 and 2 from
        // seed, are still expected to get an ignore entry, and user 2's cached copy removed.
        NotificationClientCache.addNotification("2", msgId);

        assertTrue(recall(msgId).isSuccess());
        assertTrue(NotificationServiceHelper.getIgnoreNotifications("1").contains(msgId));
        assertTrue(NotificationServiceHelper.getIgnoreNotifications("2").contains(msgId));
        assertFalse(NotificationClientCache.getNotifications("2").contains(msgId));
    }

    @Test
    void refusesMissingNonNumericAndUnknownIds() {
        Map<String, Object> noId = new HashMap<>();
        // The key is present with a null value, which is expected to give the empty-id message.
        // "12a" tests non-numeric input, and "999" is numeric but was never sent.
        noId.put("msgId", null);
        assertEquals("消息ID不能为空。", new MsgNoticeDeleteWebApiPlugin().doCustomService(noId).getMessage());
        assertEquals("消息ID需要为数字。", recall("12a").getMessage());
        assertEquals("撤回失败，消息ID不存在。", recall("999").getMessage());
    }

    private ApiResult recall(String id) {
        return new MsgNoticeDeleteWebApiPlugin().doCustomService(Collections.singletonMap("msgId", id));
    }
}
