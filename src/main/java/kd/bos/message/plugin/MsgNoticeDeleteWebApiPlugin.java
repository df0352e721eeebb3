/*
 * Recalls a message through a web API call: the request's msgId must be present and numeric, is
 * deleted through the message center, and on a success code any open views of it are closed.
 * Closing pushes one session-scoped message per cached entry for the id and then clears that
 * cache, or, when nothing is cached, tells every online user to ignore the notification. Every
 * failure returns a localized message with the code string "500".
 */
package kd.bos.message.plugin;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.util.MsgCacheUtil;
import kd.bos.message.util.MsgSessionUtil;
import kd.bos.notification.NotificationClientCache;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 消息撤回插件
 */
public class MsgNoticeDeleteWebApiPlugin implements IBillWebApiPlugin {
    /**
     * Resource project name passed to every localized-string lookup in this class.
     */
    public static final String BAS_MESSAGE_FORMPLUGIN = "bas-message-formplugin";
    private static Log logger = LogFactory.getLog(MsgNoticeDeleteWebApiPlugin.class);


    /**
     * 撤回消息 逻辑：从mc撤回成功后，关闭当前已经弹出的message view，判断入参msgId为数字。
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        // Logged before any check, so rejected requests are recorded too.
        logger.info("MsgNoticeDeleteWebApiPlugin--params:" + SerializationUtils.toJsonString(map));
        if (CollectionUtils.isEmpty(map)) {
            return ApiResult.fail(ResManager.loadKDString("参数为空",
                "MsgNoticeDeleteWebApiPlugin_0", BAS_MESSAGE_FORMPLUGIN), "500");
        }
        Object msgId = map.get("msgId");
        if (msgId == null || StringUtils.isBlank(msgId.toString())) {
            return ApiResult.fail(ResManager.loadKDString("消息ID不能为空。",
                "MsgNoticeDeleteWebApiPlugin_1", BAS_MESSAGE_FORMPLUGIN), "500");
        }
        if (!StringUtils.isNumeric(msgId.toString())) {
            return ApiResult.fail(ResManager.loadKDString("消息ID需要为数字。",
                "MsgNoticeDeleteWebApiPlugin_4", BAS_MESSAGE_FORMPLUGIN), "500");
        }
        try {
            // The raw map value goes into a one-element list unchanged, so a string or numeric id
            // is passed as the caller sent it.
            Map<String, Object> resultMap =
                MessageCenterServiceHelper.deleteMessage(Collections.singletonList(msgId));
            if (Objects.nonNull(resultMap)) {
                Object resultCode = resultMap.get("code");
                // Only a code whose text is "0" counts as success; e.g. {code=0} or {code="0"}
                // closes views and returns the id, while {code="1"}, a missing code or a null map
                // falls through to the not-found failure.
                if (Objects.nonNull(resultCode) && "0".equals(resultCode.toString())) {
                    closeForm(msgId + "");
                    return ApiResult.success(msgId);
                }
            }
            return ApiResult.fail(ResManager.loadKDString("撤回失败，消息ID不存在。",
                "MsgNoticeDeleteWebApiPlugin_3", BAS_MESSAGE_FORMPLUGIN), "500");
        } catch (Exception e) {
            // Any exception from deletion or view closing is logged and reported as a generic
            // recall failure.
            logger.info("MsgNoticeDeleteWebApiPlugin--error", e);
            return ApiResult.fail(ResManager.loadKDString("撤回失败",
                "MsgNoticeDeleteWebApiPlugin_2", BAS_MESSAGE_FORMPLUGIN), "500");
        }
    }

    /**
     * 推送消息通知 关闭消息详情页
     */
    private void closeForm(String msgId) {
        Map<String, String> msgFormCache = MsgCacheUtil.getAll(msgId);
        logger.info("MsgNoticeDeleteWebApiPlugin--closeForm sessionInfo:"
            + SerializationUtils.toJsonString(msgFormCache));
        if (!CollectionUtils.isEmpty(msgFormCache)) {
            msgFormCache.forEach((k, v) -> {
                PushMessage pushMessage = new PushMessage(PushMessageRange.Session, k, v);
                PushMessagePublisher.sendPushMessage(pushMessage);
            });
            // The cached entries are removed once pushed, and the return skips the online-user
            // broadcast.
            MsgCacheUtil.remove(msgId);
            return;
        }
        List<Long> list = MsgSessionUtil.getOnLineUserIds();
        logger.info("MsgNoticeDeleteWebApiPlugin--closeForm getOnLineUserIds"
            + SerializationUtils.toJsonString(list));
        // Used only when nothing is cached: each online user gets an ignore notification for this
        // id, and the notification is dropped from that user's client cache.
        list.forEach(userId -> {
            NotificationServiceHelper.sendIgnoreNotification(userId + "", msgId);
            NotificationClientCache.removeNotification(userId + "", msgId);
        });
    }
}
