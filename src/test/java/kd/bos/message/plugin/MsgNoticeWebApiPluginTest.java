/*
 * Tests the send WebAPI plugin. It covers the union of all recipient selectors, the toAll
 * shortcut, validation messages joined with commas, ids that are not numbers, and a result with no
 * recipients. seed runs before each test, so the sendBody selectors resolve against the same five
 * users.
 */
package kd.bos.message.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.message.example.MsgNoticeExample;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MsgNoticeWebApiPluginTest {

    private final MsgNoticeWebApiPlugin plugin = new MsgNoticeWebApiPlugin();

    @BeforeEach
    void seed() {
        MsgNoticeExample.seed();
    }

    @Test
    void sendsToTheUnionOfAllRecipientsWithoutRepeats() {
        // Expected recipients are [2, 3, 1]: user 2 from userIds, user 3 from usertype 2, user 1
        // from org 100. Phones 3 and 2 are already included, so they are not repeated.
        ApiResult result = plugin.doCustomService(MsgNoticeExample.sendBody());

        assertTrue(result.isSuccess());
        MessageInfo message = MessageCenterServiceHelper.getMessage((Long) result.getData());
        assertEquals(Arrays.asList(2L, 3L, 1L), message.getUserIds());
        assertEquals("System upgrade", message.getMessageTitle().get("en_US"));
        assertEquals(30L, ((Map<?, ?>) message.getParams().get("systemNotice")).get("timeOut"));
    }

    @Test
    void sendsToAllWithoutLookingForUsers() {
        Map<String, Object> body = MsgNoticeExample.sendBody();
        // toAll is given as the String "true". Nonexistent user 99 causes no failure, since no
        // users are looked up.
        body.put("toAll", "true");
        body.put("userIds", Collections.singletonList(99L));

        MessageInfo message = MessageCenterServiceHelper.getMessage((Long) plugin.doCustomService(body).getData());
        assertTrue(message.isToAll());
    }

    @Test
    void refusesMissingAndMalformedParams() {
        assertEquals("参数为空", plugin.doCustomService(new HashMap<>()).getMessage());

        Map<String, Object> blank = new HashMap<>();
        blank.put("title", " ");
        // A whitespace-only title counts as empty. With every other key absent, all four
        // required-field messages come back in this order.
        assertEquals("标题不能为空,内容不能为空,有效时间不能为空,展示形式不能为空", plugin.doCustomService(blank).getMessage());

        Map<String, Object> malformed = MsgNoticeExample.sendBody();
        // 17 CJK characters exceed 32 bytes in any common encoding (34 at two bytes each, 51 in
        // UTF-8). Values given as plain strings where lists are expected are format errors.
        malformed.put("title", "一二三四五六七八九十一二三四五六七");
        malformed.put("validTime", "0");
        malformed.put("showType", "4");
        malformed.put("userIds", "2");
        malformed.put("userTypeIds", "2");
        malformed.put("orgIds", "100");
        malformed.put("phones", "13800000002");
        assertEquals("标题长度必须小于等于32个字节。,有效时间必须是正整数。,展示形式参数错误,人员ID集合参数格式错误。,"
            + "人员类型ID集合参数格式错误。,组织ID集合参数格式错误。,手机号码集合参数格式错误。", plugin.doCustomService(malformed).getMessage());
    }

    @Test
    void refusesIdsThatAreNotNumbers() {
        Map<String, Object> body = MsgNoticeExample.sendBody();
        body.put("userIds", Collections.singletonList("abc"));
        // Only userIds is wrong at first. Once it is fixed, the orgIds error surfaces on its own.
        assertEquals("人员ID集合参数错误。", plugin.doCustomService(body).getMessage());

        body.put("userIds", Collections.singletonList(2L));
        body.put("orgIds", Collections.singletonList("abc"));
        assertEquals("组织ID集合参数错误。", plugin.doCustomService(body).getMessage());
    }

    @Test
    void failsWhenNobodyIsLeft() {
        // No selector matches anyone: user 99 does not exist, usertype 3 has no users, the org
        // list is empty and the phone is unknown. The result is error code "500".
        Map<String, Object> body = MsgNoticeExample.sendBody();
        body.put("userIds", Collections.singletonList(99L));
        body.put("userTypeIds", Collections.singletonList("3"));
        body.put("orgIds", Collections.emptyList());
        body.put("phones", Collections.singletonList("13900000000"));

        ApiResult result = plugin.doCustomService(body);
        assertEquals("无可发送的人员对象", result.getMessage());
        assertEquals("500", result.getErrorCode());
    }
}
