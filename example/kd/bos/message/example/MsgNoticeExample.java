package kd.bos.message.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.lang.Lang;
import kd.bos.message.plugin.MsgNoticeDeleteWebApiPlugin;
import kd.bos.message.plugin.MsgNoticeWebApiPlugin;
import kd.bos.notification.NotificationClientCache;
import kd.bos.orm.DataStore;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

/**
 * 示例：扮演宿主平台。写入替身平台的数据，调用两个 WebAPI 插件，打印返回与其效果。
 */
public class MsgNoticeExample {

    public static final long ADMIN = 1L;
    public static final long SUB_ADMIN = 5L;

    public static void main(String[] args) {
        seed();
        sendAndRecall();
    }

    /**
     * 写入组织、用户类型、用户、启用的语言，管理员登录
     */
    public static void seed() {
        DataStore.clear();
        row("bos_adminorg", "id", 100L, "name", "总部");
        row("bos_adminorg", "id", 200L, "name", "华南分部");
        row("bos_usertype", "id", 1L, "name", "职员", "isvisible", true);
        row("bos_usertype", "id", 2L, "name", "外部用户", "isvisible", true);
        row("bos_usertype", "id", 3L, "name", "系统用户", "isvisible", false);
        row("bos_user", "id", ADMIN, "name", "管理员", "phone", "13800000001", "org", 100L, "usertype", 1L, "enable", true, "admintype", "10");
        row("bos_user", "id", 2L, "name", "张三", "phone", "13800000002", "org", 100L, "usertype", 1L, "enable", true);
        row("bos_user", "id", 3L, "name", "李四", "phone", "13800000003", "org", 200L, "usertype", 2L, "enable", true);
        row("bos_user", "id", 4L, "name", "王五", "phone", "13800000004", "org", 200L, "usertype", 1L, "enable", false);
        row("bos_user", "id", SUB_ADMIN, "name", "分部管理员", "phone", "13800000005", "org", 200L, "usertype", 1L, "enable", true, "admintype", "20");
        row("inte_enabledlang", "id", 1L, "number", "zh_CN", "name", "简体中文", "isdefault", true);
        row("inte_enabledlang", "id", 2L, "number", "en_US", "name", "English", "isdefault", false);
        RequestContext.login(2L, Lang.zh_CN);
        RequestContext.login(ADMIN, Lang.zh_CN);
    }

    private static void row(String entityName, Object... keyValues) {
        DynamicObject row = new DynamicObject(entityName);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        DataStore.save(row);
    }

    /**
     * 发送系统通知的请求体：用户、用户类型、组织、手机号码各选一些人，标题与内容有中英文
     */
    public static Map<String, Object> sendBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("title", "系统升级通知");
        body.put("content", "今晚22点系统升级。");
        body.put("validTime", "30");
        body.put("showType", "2");
        body.put("userIds", Collections.singletonList(2L));
        body.put("userTypeIds", Collections.singletonList("2"));
        body.put("orgIds", Collections.singletonList(100L));
        body.put("phones", Arrays.asList("13800000003", "13800000002"));
        body.put("messageTitle", langs("系统升级通知", "System upgrade"));
        body.put("messageContent", langs("今晚22点系统升级。", "The system is upgraded at 22:00 tonight."));
        return body;
    }

    private static Map<String, String> langs(String zhCN, String enUS) {
        Map<String, String> value = new HashMap<>();
        value.put("zh_CN", zhCN);
        value.put("en_US", enUS);
        return value;
    }

    private static void sendAndRecall() {
        System.out.println("== W1 发送系统通知 ==");
        ApiResult sent = new MsgNoticeWebApiPlugin().doCustomService(sendBody());
        print("返回", sent);
        print("消息中心的消息", MessageCenterServiceHelper.getMessage((Long) sent.getData()));
        Map<String, Object> noTitle = sendBody();
        noTitle.put("title", "");
        print("标题为空时返回", new MsgNoticeWebApiPlugin().doCustomService(noTitle));

        System.out.println("== W2 撤回消息 ==");
        // 宿主在会话 session-1 中打开了这条消息的详情页
        String msgId = sent.getData().toString();
        DistributeSessionlessCache.put(msgId, "session-1", "{\"action\":\"closeMessage\",\"msgId\":" + msgId + "}");
        print("撤回（有会话打开详情页）", recall(msgId));
        print("消息中心中还有该消息", MessageCenterServiceHelper.getMessage(Long.parseLong(msgId)) != null);
        print("推送", PushMessagePublisher.getSentMessages());

        Map<String, Object> toAll = sendBody();
        toAll.put("toAll", true);
        String secondId = new MsgNoticeWebApiPlugin().doCustomService(toAll).getData().toString();
        // 宿主已把第二条消息的通知推给在线用户
        RequestContext.getOnlineUserIds().forEach(userId -> NotificationClientCache.addNotification(userId + "", secondId));
        print("撤回（无会话打开详情页）", recall(secondId));
        for (Long userId : RequestContext.getOnlineUserIds()) {
            print("在线用户 " + userId + " 收到的忽略通知", NotificationServiceHelper.getIgnoreNotifications(userId + ""));
            print("在线用户 " + userId + " 客户端缓存的通知", NotificationClientCache.getNotifications(userId + ""));
        }
        print("撤回不存在的消息", recall("999"));
    }

    private static ApiResult recall(String msgId) {
        return new MsgNoticeDeleteWebApiPlugin().doCustomService(Collections.singletonMap("msgId", msgId));
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + SerializationUtils.toJsonString(value));
    }
}
