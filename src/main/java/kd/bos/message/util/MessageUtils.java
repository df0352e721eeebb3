/*
 * Builds system notices for the message center and resolves recipient user IDs from user types,
 * phone numbers, individual users and admin organizations. sendMessage takes the saved notice's
 * title and content, adds the per-language content loaded by getNoticeContent, and sets display
 * parameters. It then either targets everyone or merges user IDs from three multi-select fields,
 * removes duplicates and refuses to send when none remain. Both user lookups go through
 * getUserIds, which queries bos_user with a single filter. The size check is separate and is not
 * called by sendMessage.
 */
package kd.bos.message.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 消息通知工具
 */
public class MessageUtils {

    /**
     * Resource project name under which the localized error text is looked up.
     */
    private static final String BAS_MESSAGE_FORMPLUGIN = "bas-message-formplugin";

    /**
     * 消息内容大小上限：1M
     */
    private static final int MESSAGE_CONTENT_LIMIT = 1024 * 1024;

    /**
     * 获取消息通知各语言的内容
     */
    public static Map<Object, DynamicObject> getNoticeContent(Long noticeId) {
        return BusinessDataServiceHelper.loadFromCache("msg_notice_content_lang", new QFilter[] {
                new QFilter("notice_id", "=", noticeId)
        });
    }

    /**
     * 消息内容是否超过1M
     */
    public static boolean isMessageContentBeyondLimit(String content) {
        // Counts UTF-8 bytes, not characters: 400,000 three-byte Chinese characters make 1,200,000
        // bytes, which exceeds 1,048,576. A null content counts as within the limit.
        return content != null && content.getBytes(StandardCharsets.UTF_8).length > MESSAGE_CONTENT_LIMIT;
    }

    /**
     * 获取用户类型下的用户ID
     */
    public static List<Long> getUserIdsByUserTypes(List<String> userTypeIds) {
        return getUserIds(new QFilter("usertype", "in", userTypeIds));
    }

    /**
     * 获取手机号码对应的用户ID
     */
    public static List<Long> getUserIdsByPhones(List<String> phones) {
        return getUserIds(new QFilter("phone", "in", phones));
    }

    private static List<Long> getUserIds(QFilter filter) {
        // Only id is selected; when no user matches, the result is an empty list.
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[] {filter});
        List<Long> userIds = new ArrayList<>(users.length);
        for (DynamicObject user : users) {
            userIds.add(user.getLong("id"));
        }
        return userIds;
    }

    /**
     * 发送已保存的消息通知到消息中心，返回消息ID
     */
    public static long sendMessage(DynamicObject notice) {
        MessageInfo messageInfo = new MessageInfo();
        ILocaleString title = notice.getLocaleString("title");
        messageInfo.setTitle(title.getLocaleValue());
        messageInfo.setContent(notice.getString("content"));
        messageInfo.setMessageTitle(title);
        // 各语言的消息内容
        ILocaleString messageContent = new LocaleString();
        // Each content row of this notice adds its text under that row's localeid.
        getNoticeContent(notice.getLong("id")).values()
            .forEach(value -> messageContent.put(value.getString("localeid"), value.getString("content")));
        messageInfo.setMessageContent(messageContent);

        Map<String, Object> messageParams = new HashMap<>();
        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", notice.getString("showtype"));
        // validtime is passed to the message center as the popup timeout.
        systemNotice.put("timeOut", notice.getLong("validtime"));
        messageParams.put("systemNotice", systemNotice);
        messageInfo.setParams(messageParams);
        messageInfo.setType("notice");
        messageInfo.setNotifyType("sysnotice");

        // 消息发送对象
        if (notice.getBoolean("toall")) {
            messageInfo.setToAll(true);
        } else {
            // Example: users [1,2], user types resolving to [2,3] and orgs resolving to [3] merge
            // to [1,2,2,3,3], which becomes [1,2,3] after distinct.
            List<Long> sendUserIds = new ArrayList<>(getBasedataIds(notice, "user"));
            // The user-type filter is built from string IDs, so the basedata Long IDs are
            // converted here.
            sendUserIds.addAll(getUserIdsByUserTypes(getBasedataIds(notice, "usertype").stream()
                .map(Object::toString).collect(Collectors.toList())));
            sendUserIds.addAll(UserServiceHelper.getAllUsersOfOrg(0, getBasedataIds(notice, "adminorg"), false, false));
            //去重
            sendUserIds = sendUserIds.stream().distinct().collect(Collectors.toList());
            // Thrown before anything is sent, so a notice with no resolvable recipient produces no
            // message.
            if (sendUserIds.isEmpty()) {
                //无可发送的人员对象
                throw new KDException(new ErrorCode("no receiver", ResManager.loadKDString("无可发送的人员对象",
                    "MessageUtils_0", BAS_MESSAGE_FORMPLUGIN)));
            }
            messageInfo.setUserIds(sendUserIds);
        }
        // The returned long is the message ID assigned by the message center.
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 多选基础资料字段中各资料的ID
     */
    private static List<Long> getBasedataIds(DynamicObject notice, String key) {
        List<Long> ids = new ArrayList<>();
        // Assumes the field is a multi-select basedata collection; an unset field gives an empty
        // list.
        DynamicObjectCollection values = (DynamicObjectCollection) notice.get(key);
        if (values != null) {
            values.forEach(value -> ids.add(value.getLong("id")));
        }
        return ids;
    }
}
