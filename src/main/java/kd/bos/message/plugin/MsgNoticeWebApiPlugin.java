/*
 * Implements a Web API endpoint that turns a request map into a system notice, hands it to the
 * message center and returns the new message id. doCustomService first rejects an empty map. It
 * then runs valid, which collects every problem with the request. Next it fills a MessageInfo with
 * the title, content, display form and timeout. Recipients come from either the toAll flag or
 * getSendUserIds, which merges users found by id, user type, organization and phone. Every failure
 * comes back as ApiResult.fail with code "500".
 */
package kd.bos.message.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.util.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.ILocalStringUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * @desc WebAPI消息提醒（系统通知）
 */
public class MsgNoticeWebApiPlugin implements IBillWebApiPlugin {

    /**
     * Resource project name passed to every ResManager.loadKDString call, so all user-facing
     * messages here are localized from one bundle.
     */
    public static final String BAS_MESSAGE_FORMPLUGIN = "bas-message-formplugin";
    private static Log logger = LogFactory.getLog(MsgNoticeWebApiPlugin.class);

    /**
     * @desc 发送系统通知，参数说明如下：
     *      <ul>
     *      <li><b>toAll</b>: <b><i>可选</i></b>, 是否给全局用户发送值为true/false <br>
     *      <li><b>userIds</b>: <b><i>可选</i></b>, 用户id的集合 <br>
     *      <li><b>userTypeIds</b>: <b><i>可选</i></b>, 用户类型id的集合 <br>
     *      <li><b>phones</b>: <b><i>可选</i></b>, 用户手机号码的集合 <br>
     *      <li><b>orgIds</b>: <b><i>可选</i></b>, 组织id的集合 <br>
     *      <li><b>showType</b>: <b><i>必填</i></b>, 展示形式，取值1/2/3 <br>
     *      <li><b>title</b>: <b><i>必填</i></b>, 通知标题 <br>
     *      <li><b>content</b>: <b><i>必填</i></b>, 通知内容 <br>
     *      <li><b>validTime</b>: <b><i>必填</i></b>, 有效时间，正整数 <br>
     *      <li><b>messageTitle</b>: <b><i>可选</i></b>, 多语言消息标题 <br>
     *      <li><b>messageContent</b>: <b><i>可选</i></b>, 多语言消息内容 <br>
     *      </ul>
     * @param params <br>
     *        key: ["toAll"(是否给全局用户发送),"userIds"(用户id集合),"userTypeIds"(用户类型id集合),"orgIds"(组织id集合),"phones"(电话号码),"showType"(通知展示形式),"title"(通知标题),"content"(通知内容),"validTime"(有效时间),"messageTitle"(消息标题),"messageContent"(消息内容)] <br>
     *        value: ["true/false","userId的集合","userTypeId的集合","orgId的集合","手机号码的集合","1/2/3","标题","内容","数字","标题","内容"] <br>
     * @return 此消息的msgId <br>
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // The whole request is logged before any check, so rejected calls can be traced as well as
        // accepted ones.
        logger.info("MsgNoticeWebApiPlugin--params:" + SerializationUtils.toJsonString(params));
        if (CollectionUtils.isEmpty(params)) {
            // 参数为空
            return ApiResult.fail(ResManager.loadKDString("参数为空", "MsgNoticeWebApiPlugin_0", BAS_MESSAGE_FORMPLUGIN), "500");
        }

        MessageInfo messageInfo = new MessageInfo();
        // 参数校验
        List<String> msgs = valid(params);
        // valid reports all problems at once, and they are joined with commas, so one response can
        // list several errors.
        if (!CollectionUtils.isEmpty(msgs)) {
            //参数不合法
            return ApiResult.fail(StringUtils.join(msgs.toArray(), ","), "500");
        }

        Object showType = params.get("showType");
        Object validTime = params.get("validTime");
        Object title = params.get("title");
        Object content = params.get("content");
        // valid has already added an error for a blank title or content, so by this point both
        // values are present and toString is called on them.
        messageInfo.setTitle(title.toString());
        messageInfo.setContent(content.toString());

        Object messageTitle = params.get("messageTitle");
        Object messageContent = params.get("messageContent");
        // The multilingual title and content are applied only when given as a map; any other type
        // is ignored, and the plain title and content set above still apply.
        if (messageContent instanceof Map) {
            Map<String, String> contentValue = (Map<String, String>)messageContent;
            messageInfo.setMessageContent(ILocalStringUtil.mapValueToLocaleString(contentValue));
        }
        if (messageTitle instanceof Map) {
            Map<String, String> titleValue = (Map<String, String>)messageTitle;
            messageInfo.setMessageTitle(ILocalStringUtil.mapValueToLocaleString(titleValue));
        }

        Map<String, Object> messageParams = new HashMap<>();
        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", showType);
        // validTime has passed the positive-integer pattern, so "30" becomes 30L. This parse runs
        // before the try, so a digit string too long for a long, such as twenty nines, throws out
        // of the method instead of returning a fail result.
        systemNotice.put("timeOut", Long.parseLong(validTime.toString()));
        // The display form and timeout travel nested under the "systemNotice" key of the message
        // parameters.
        messageParams.put("systemNotice", systemNotice);
        messageInfo.setParams(messageParams);
        messageInfo.setType("notice");
        messageInfo.setNotifyType("sysnotice");

        try {
            // 消息发送对象
            Object toAll = params.get("toAll");
            // toAll may be a Boolean or a string, and Boolean.parseBoolean accepts "true" in any
            // letter case. Any other value, for example "yes", falls through to the recipient
            // lists. When toAll is true, the recipient lists are not read.
            if (StringUtils.isNotBlank(toAll) && Boolean.parseBoolean(toAll.toString())) {
                messageInfo.setToAll(true);
            } else {
                List<Long> sendUserIds = getSendUserIds(params);
                // The list is empty when no recipient list was supplied or when every lookup
                // matched nobody.
                if (CollectionUtils.isEmpty(sendUserIds)) {
                    //无可发送的人员对象
                    return ApiResult.fail(ResManager.loadKDString("无可发送的人员对象", "MsgNoticeWebApiPlugin_5", BAS_MESSAGE_FORMPLUGIN), "500");
                }
                messageInfo.setUserIds(sendUserIds);
            }
            // The id returned by the message center is passed back as the success data.
            long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
            return ApiResult.success(msgId);

        } catch (Exception e) {
            // Catches the KDException thrown by getSendUserIds for bad id lists as well as
            // failures from sendMessage, and returns the exception message as the error text.
            logger.info("MsgNoticeWebApiPlugin--error", e);
            return ApiResult.fail(e.getMessage(), "500");
        }
    }

    /**
     * 获取要发送的人员对象<br>
     * @param params
     * @return 要发送的人员对象<br>
     */
    private List<Long> getSendUserIds(Map<String, Object> params) {

        // Each non-empty source adds its ids independently, and duplicates across sources are
        // removed when the list is returned.
        List<Long> sendUserIds = new ArrayList<>();
        // These unchecked casts succeed because valid has already added an error for any present
        // value that is not a List.
        List<Object> userIds = (List<Object>)params.get("userIds");
        List<Object> userTypeIds = (List<Object>)params.get("userTypeIds");
        List<Object> orgIds = (List<Object>)params.get("orgIds");
        List<Object> phones = (List<Object>)params.get("phones");
        if (!CollectionUtils.isEmpty(userIds)) {
            try {
                // Elements are converted through toString, so 1001 and "1001" both give 1001L,
                // while "abc" throws. The catch turns that throw into a KDException, and it does
                // the same for a failure in the query below.
                List<Long> userIdList = userIds.stream().map(userId -> Long.valueOf(userId.toString())).collect(Collectors.toList());
                QFilter userIdFilter = new QFilter("id", "in", userIdList);
                // The existence check covers the whole set. If at least one id matches a bos_user
                // row, every given id is added, including ids with no match. If none match,
                // nothing is added from this source.
                boolean isExist = QueryServiceHelper.exists("bos_user", new QFilter[]{userIdFilter});
                if (isExist) {
                    sendUserIds.addAll(userIdList);
                }
            } catch (Exception e) {
                // 人员ID集合参数类型不正确
                throw new KDException(new ErrorCode("userIds type error", ResManager.loadKDString("人员ID集合参数错误。", "MsgNoticeWebApiPlugin_14", BAS_MESSAGE_FORMPLUGIN)));
            }
        }
        if (!CollectionUtils.isEmpty(userTypeIds)) {
            // User type ids are passed on as strings, with no numeric conversion here.
            List<Long> userIdsByUserTypes = MessageUtils.getUserIdsByUserTypes(userTypeIds.stream().map(Object::toString).collect(Collectors.toList()));
            sendUserIds.addAll(userIdsByUserTypes);
        }
        if (!CollectionUtils.isEmpty(orgIds)) {
            List<Long> orgIdList;
            try {
                // Only the parsing sits inside this try, so errors from the organization user
                // lookup propagate unchanged to doCustomService.
                orgIdList = orgIds.stream().map(orgId -> Long.valueOf(orgId.toString())).collect(Collectors.toList());
            } catch (Exception e) {
                // 组织ID集合参数类型不正确
                throw new KDException(new ErrorCode("orgIds type error", ResManager.loadKDString("组织ID集合参数错误。", "MsgNoticeWebApiPlugin_15", BAS_MESSAGE_FORMPLUGIN)));
            }
            Set<Long> orgUserIds = UserServiceHelper.getAllUsersOfOrg(0, orgIdList, false, false);
            sendUserIds.addAll(orgUserIds);
        }
        if (!CollectionUtils.isEmpty(phones)) {
            // Phone numbers are passed on as strings, with no format check here.
            List<String> phoneList = phones.stream().map(Object::toString).collect(Collectors.toList());
            List<Long> phoneUserIds = MessageUtils.getUserIdsByPhones(phoneList);
            sendUserIds.addAll(phoneUserIds);
        }
        //去重
        return sendUserIds.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 参数校验<br>
     * @param params
     * @return 错误信息<br>
     */
    private List<String> valid(Map<String, Object> params) {
        // Messages are collected rather than returning at the first error, so the caller sees
        // every problem in one response.
        List<String> msgs = new ArrayList<>(0);
        Object showType = params.get("showType");
        Object validTime = params.get("validTime");
        Object title = params.get("title");
        Object content = params.get("content");

        Object userIds = params.get("userIds");
        Object userTypeIds = params.get("userTypeIds");
        Object orgIds = params.get("orgIds");
        Object phones = params.get("phones");

        try {
            // Accepts positive integers without sign or leading zero: "15" passes, while "0",
            // "015", "-3" and "1.5" fail.
            Pattern pattern = Pattern.compile("^[1-9]\\d*$");

            // The four required fields each get their own blank check. None of the recipient
            // fields is required here; a request with none of them is rejected later unless toAll
            // is true.
            if (StringUtils.isBlank(title)) {
                // 标题不能为空
                msgs.add(ResManager.loadKDString("标题不能为空", "MsgNoticeWebApiPlugin_7", BAS_MESSAGE_FORMPLUGIN));
            }
            if (StringUtils.isBlank(content)) {
                // 内容不能为空
                msgs.add(ResManager.loadKDString("内容不能为空", "MsgNoticeWebApiPlugin_8", BAS_MESSAGE_FORMPLUGIN));
            }
            if (StringUtils.isBlank(validTime)) {
                // 有效时间不能为空
                msgs.add(ResManager.loadKDString("有效时间不能为空", "MsgNoticeWebApiPlugin_9", BAS_MESSAGE_FORMPLUGIN));
            }
            if (StringUtils.isBlank(showType)) {
                // 展示形式不能为空
                msgs.add(ResManager.loadKDString("展示形式不能为空", "MsgNoticeWebApiPlugin_10", BAS_MESSAGE_FORMPLUGIN));
            }
            // Length is measured in GBK bytes, where common Chinese characters take two bytes and
            // ASCII takes one, so 16 Chinese or 32 ASCII characters fit. getBytes with a charset
            // name can throw, which is one reason for the surrounding try.
            if (title != null && title.toString().getBytes("GBK").length > 32) {
                //标题长度必须小于等于32个字节。
                msgs.add(ResManager.loadKDString("标题长度必须小于等于32个字节。", "MsgNoticeWebApiPlugin_11", BAS_MESSAGE_FORMPLUGIN));
            }

            // An empty string is not null, so validTime "" produces both the blank message and
            // this one.
            if (validTime != null && !pattern.matcher(validTime.toString()).matches()) {
                //有效时间必须是正整数。
                msgs.add(ResManager.loadKDString("有效时间必须是正整数。", "MsgNoticeWebApiPlugin_12", BAS_MESSAGE_FORMPLUGIN));
            }
            // The comparison uses toString, so both the integer 2 and the string "2" are accepted.
            if (showType != null && !("1".equals(showType.toString()) || "2".equals(showType.toString()) || "3".equals(showType.toString()))) {
                //展示形式参数错误
                msgs.add(ResManager.loadKDString("展示形式参数错误", "MsgNoticeWebApiPlugin_13", BAS_MESSAGE_FORMPLUGIN));
            }

            // Only the container type is checked here; the elements are converted and checked in
            // getSendUserIds.
            if (userIds != null) {
                if (!(userIds instanceof List)) {
                    //人员ID集合参数格式错误。
                    msgs.add(ResManager.loadKDString("人员ID集合参数格式错误。", "MsgNoticeWebApiPlugin_1", BAS_MESSAGE_FORMPLUGIN));
                }
            }
            if (userTypeIds != null) {
                if (!(userTypeIds instanceof List)) {
                    //人员类型ID集合参数格式错误。
                    msgs.add(ResManager.loadKDString("人员类型ID集合参数格式错误。", "MsgNoticeWebApiPlugin_2", BAS_MESSAGE_FORMPLUGIN));
                }
            }
            if (orgIds != null) {
                if (!(orgIds instanceof List)) {
                    //组织ID集合参数格式错误。
                    msgs.add(ResManager.loadKDString("组织ID集合参数格式错误。", "MsgNoticeWebApiPlugin_3", BAS_MESSAGE_FORMPLUGIN));
                }
            }
            if (phones != null) {
                if (!(phones instanceof List)) {
                    //手机号码集合参数格式错误。
                    msgs.add(ResManager.loadKDString("手机号码集合参数格式错误。", "MsgNoticeWebApiPlugin_4", BAS_MESSAGE_FORMPLUGIN));
                }
            }
        } catch (Exception e) {
            // Any unexpected exception becomes one more error message, so valid itself never
            // throws.
            logger.info("MsgNoticeWebApiPlugin--valid--error", e);
            msgs.add(e.getMessage());
        }
        return msgs;
    }
}
