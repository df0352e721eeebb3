/*
 * Walks the notice feature from start to finish and prints each result as JSON. seed resets the
 * data store and logs users in. sendAndRecall drives the send and recall WebAPI plugins.
 * editNotice works one edit form through save, language switch, preview, send, reopen, copy and
 * F7. main then opens the detail form. The public helpers are shared with the tests, and each test
 * calls seed before it runs. Data rows, logins, caches and pushed messages are all global, so the
 * order of steps matters: editNotice ends logged in as SUB_ADMIN, and showDetail logs ADMIN back
 * in.
 */
package kd.bos.message.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboEdit;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.message.plugin.MsgNoticeDeleteWebApiPlugin;
import kd.bos.message.plugin.MsgNoticeWebApiPlugin;
import kd.bos.notification.NotificationClientCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

/**
 * 示例：扮演宿主平台。写入替身平台的数据，调用两个 WebAPI 插件，打开并操作消息通知编辑与详情表单，打印返回与其效果。
 */
public class MsgNoticeExample {

    /**
     * User 1 has admintype "10". User 5 has admintype "20" and sits in org 200. For user 5 the
     * edit test expects the F7 to list only users 3 and 5, and expects the toall and usertype
     * fields to be hidden.
     */
    public static final long ADMIN = 1L;
    public static final long SUB_ADMIN = 5L;
    /**
     * fillNotice types these exact HTML strings, one per language, and the tests compare the saved
     * content rows and the message-center content against them character for character.
     */
    public static final String ZH_CONTENT = "<p>今晚<b>22点</b>系统升级。</p>";
    public static final String EN_CONTENT = "<p>The system is upgraded at <b>22:00</b> tonight.</p>";

    /**
     * seed must run first because it clears the store. showDetail logs in again for each language,
     * which undoes the SUB_ADMIN login that editNotice leaves behind.
     */
    public static void main(String[] args) {
        seed();
        sendAndRecall();
        long noticeId = editNotice();

        System.out.println("== 显示消息通知 ==");
        // No content is saved for zh_TW, so the zh_TW pass prints whatever the detail form falls
        // back to. The detail test expects that fallback to reach the en_US text.
        for (Lang lang : new Lang[] {Lang.en_US, Lang.zh_TW}) {
            FormView view = showDetail(noticeId, lang);
            print(lang + " 下的标题、内容", Arrays.asList(view.getFormShowParameter().getCaption(),
                view.<RichTextEditor>getControl("richtexteditorap").getText()));
        }
        // With a null id the detail form gives only the tip "消息id为空。", as the detail test asserts.
        print("没有消息id的提示", showDetail(null, Lang.zh_CN).getTips());
    }

    /**
     * 写入组织、用户类型、用户（手机号码、组织、用户类型、启用、管理员类型）、启用的语言，管理员登录
     */
    public static void seed() {
        // Clears the stored rows so that each call, including each test's setup, starts from the
        // same data. The caches and pushed-message lists live elsewhere and are not reset here.
        DataStore.clear();
        // Orgs 100 and 200 hold users 1 and 2, and users 3, 4 and 5, respectively. Only user 3 has
        // usertype 2, and user 4 is disabled. Usertype 3 is invisible, so the usertype F7 offers
        // only 1 and 2.
        row("bos_adminorg", "id", 100L);
        row("bos_adminorg", "id", 200L);
        row("bos_usertype", "id", 1L, "isvisible", true);
        row("bos_usertype", "id", 2L, "isvisible", true);
        row("bos_usertype", "id", 3L, "isvisible", false);
        row("bos_user", "id", ADMIN, "phone", "13800000001", "org", 100L, "usertype", 1L, "enable", true, "admintype", "10");
        row("bos_user", "id", 2L, "phone", "13800000002", "org", 100L, "usertype", 1L, "enable", true);
        row("bos_user", "id", 3L, "phone", "13800000003", "org", 200L, "usertype", 2L, "enable", true);
        row("bos_user", "id", 4L, "phone", "13800000004", "org", 200L, "usertype", 1L, "enable", false);
        row("bos_user", "id", SUB_ADMIN, "phone", "13800000005", "org", 200L, "usertype", 1L, "enable", true, "admintype", "20");
        // The enabled languages feed the edit form's language combo in this order. The isdefault
        // flag makes zh_CN the language a new notice opens in.
        row("inte_enabledlang", "number", "zh_CN", "name", "简体中文", "isdefault", true);
        row("inte_enabledlang", "number", "en_US", "name", "English", "isdefault", false);
        // Logging user 2 in first makes both users 1 and 2 online; the recall test expects both to
        // receive the ignore notification. The last login, ADMIN, is the user whose rights and
        // language the forms use.
        RequestContext.login(2L, Lang.zh_CN);
        RequestContext.login(ADMIN, Lang.zh_CN);
    }

    /**
     * keyValues alternates field name and value. An odd count throws
     * ArrayIndexOutOfBoundsException on keyValues[i + 1], and a non-String name throws
     * ClassCastException.
     */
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
        // Each call builds a new mutable map, so callers can override keys such as title or toAll
        // without affecting other callers. With the seeded data the send test expects recipients
        // [2, 3, 1]: user 2 from userIds, user 3 from usertype 2, user 1 from org 100. The phones
        // add no one new.
        Map<String, Object> body = new HashMap<>();
        body.put("title", "系统升级通知");
        body.put("content", "今晚22点系统升级。");
        // validTime and showType are strings here. The send test expects 30 to arrive as timeOut
        // 30L in the message's systemNotice params.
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

    /**
     * The tests also use this as the expected value of contents(), keyed by locale id.
     */
    public static Map<String, String> langs(String zhCN, String enUS) {
        Map<String, String> value = new HashMap<>();
        value.put("zh_CN", zhCN);
        value.put("en_US", enUS);
        return value;
    }

    private static void sendAndRecall() {
        System.out.println("== 发送系统通知 ==");
        // getData() holds the new message id as a Long. It is cast for the message-center lookup
        // and turned into a String for recall.
        ApiResult sent = new MsgNoticeWebApiPlugin().doCustomService(sendBody());
        print("返回", sent);
        print("消息中心的消息", MessageCenterServiceHelper.getMessage((Long) sent.getData()));
        Map<String, Object> noTitle = sendBody();
        noTitle.put("title", "");
        print("标题为空时返回", new MsgNoticeWebApiPlugin().doCustomService(noTitle));

        System.out.println("== 撤回消息 ==");
        // 宿主在会话 session-1 中打开了这条消息的详情页
        String msgId = sent.getData().toString();
        // The cache type is the message id, the key is the session, and the value is what gets
        // pushed. The delete test expects one push to session-1 with exactly this value, after
        // which the entries for that id are gone.
        DistributeSessionlessCache.put(msgId, "session-1", "{\"action\":\"closeMessage\",\"msgId\":" + msgId + "}");
        print("撤回（有会话打开详情页）", recall(msgId));
        print("推送", PushMessagePublisher.getSentMessages());

        Map<String, Object> toAll = sendBody();
        // A Boolean true here. The send test passes the String "true", and the plugin accepts
        // both.
        toAll.put("toAll", true);
        String secondId = new MsgNoticeWebApiPlugin().doCustomService(toAll).getData().toString();
        // 宿主已把第二条消息的通知推给在线用户
        RequestContext.getOnlineUserIds().forEach(userId -> NotificationClientCache.addNotification(userId + "", secondId));
        // With no session cached for this id, the recall test expects the id to be added to each
        // online user's ignore notifications and removed from the client cache.
        print("撤回（无会话打开详情页）", recall(secondId));
        for (Long userId : RequestContext.getOnlineUserIds()) {
            print("在线用户 " + userId + " 收到的忽略通知、客户端缓存的通知", Arrays.asList(
                NotificationServiceHelper.getIgnoreNotifications(userId + ""), NotificationClientCache.getNotifications(userId + "")));
        }
        // "999" is numeric but was never sent, so the expected reply is "撤回失败，消息ID不存在。".
        print("撤回不存在的消息", recall("999"));
    }

    /**
     * Returns the id of the notice that was saved and sent, for main's detail view. It leaves
     * SUB_ADMIN as the logged-in user.
     */
    private static long editNotice() {
        System.out.println("== 新建消息通知 ==");
        FormView view = open("msg_notice", null, false);
        print("语言下拉框", view.<ComboEdit>getControl("inte_syslang").getComboItems());
        print("当前语言", view.getModel().getValue("inte_syslang"));

        System.out.println("== 保存 ==");
        // Saving before fillNotice is refused with a tip about the empty title, and the model id
        // stays 0.
        view.click("bar_save");
        print("未填标题保存的提示", view.getTips());
        fillNotice(view);
        view.click("bar_save");
        // The model's id is only set once a save succeeds. The refusal helper in the edit test
        // relies on an id of 0 to detect a refused save.
        long noticeId = (Long) view.getModel().getValue("id");
        print("各语言内容", contents(noticeId));

        System.out.println("== 切换内容语言 ==");
        // fillNotice leaves en_US selected. Switching back to zh_CN brings ZH_CONTENT into the
        // editor, which shows that each language keeps its own text.
        view.getModel().setValue("inte_syslang", "zh_CN");
        print("切换到 zh_CN 后的富文本编辑器", view.<RichTextEditor>getControl("contenteditor").getText());

        System.out.println("== 预览 ==");
        // Show type 1 opens the msg_notice_modal form with the title in the current language.
        view.click("preview");
        print("展示形式1打开的表单", view.getShownForms());
        // Each change is saved before preview because preview and send refuse data that is unsaved
        // or changed since the last save. Show type 2 yields a showNotification client action.
        view.getModel().setValue("showtype", "2");
        view.click("bar_save");
        view.click("preview");
        print("展示形式2的客户端指令", view.getActions());
        view.getModel().setValue("showtype", "3");
        view.click("bar_save");
        view.click("preview");
        // Tips accumulate over the view's life, so the newest one is last.
        print("展示形式3的提示", view.getTips().get(view.getTips().size() - 1));

        System.out.println("== 发送 ==");
        view.click("bar_send");
        print("发送提示", view.getSuccessNotifications());
        // The sent notice row stores the message-center id in messageid. That is the only link
        // from the notice to the message.
        DynamicObject notice = BusinessDataServiceHelper.loadSingle(noticeId, "msg_notice");
        print("消息中心的消息", MessageCenterServiceHelper.getMessage(notice.getLong("messageid")));
        print("保存、发送按钮可见", view.isVisible("bar_save") || view.isVisible("bar_send"));

        System.out.println("== 打开已发送的消息通知 ==");
        // A sent notice reopens showing the default language's content, ZH_CONTENT, with save and
        // send hidden.
        FormView saved = open("msg_notice", noticeId, false);
        print("富文本编辑器", saved.<RichTextEditor>getControl("contenteditor").getText());
        print("保存、发送按钮可见", saved.isVisible("bar_save") || saved.isVisible("bar_send"));

        System.out.println("== 复制 ==");
        // copy=true opens the source's data as a new notice. Saving gives it a larger id with the
        // same language contents, and send is shown again.
        FormView copy = open("msg_notice", noticeId, true);
        copy.click("bar_save");
        print("复制后保存的各语言内容", contents((Long) copy.getModel().getValue("id")));

        System.out.println("== 选择用户、用户类型 ==");
        // For the admin, the user F7 lists all five users, including disabled user 4. The usertype
        // F7 lists 1 and 2.
        print("F7 用户", f7(view, "user"));
        print("F7 用户类型", f7(view, "usertype"));
        // Only forms opened after this login use the sub-admin's rights. The earlier view keeps
        // the admin range it was opened with.
        RequestContext.login(SUB_ADMIN, Lang.zh_CN);
        FormView subAdminView = open("msg_notice", null, false);
        print("子系统管理员可见全部发送、用户类型", subAdminView.isVisible("toall") || subAdminView.isVisible("usertype"));
        print("子系统管理员 F7 用户", f7(subAdminView, "user"));
        return noticeId;
    }

    /**
     * 管理员以 lang 语言登录，打开消息通知详情表单
     */
    public static FormView showDetail(Object msgNoticeId, Lang lang) {
        // Logging in with lang is what selects the language the detail form shows. A null
        // msgNoticeId is passed through unchanged, and the form then shows a tip.
        RequestContext.login(ADMIN, lang);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msg_notice_detail");
        parameter.setCustomParam("msgNoticeId", msgNoticeId);
        return new FormView(parameter, false);
    }

    /**
     * A null pkId opens a new notice. A stored id with copy=false edits that row, and with
     * copy=true it starts a copy.
     */
    public static FormView open(String formId, Object pkId, boolean copy) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return new FormView(parameter, copy);
    }

    /**
     * 填写消息通知：中英文标题、用户与用户类型、有效时间、展示形式，分别输入中英文内容
     */
    public static void fillNotice(FormView view) {
        DataModel model = view.getModel();
        OrmLocaleValue title = new OrmLocaleValue();
        title.putAll(langs("系统升级通知", "System upgrade"));
        model.setValue("title", title);
        // User 2 plus usertype 2 (user 3) is why the send test expects message recipients [2, 3].
        model.setValue("user", basedata("bos_user", 2L));
        model.setValue("usertype", basedata("bos_usertype", 2L));
        model.setValue("validtime", 30);
        model.setValue("showtype", "1");
        RichTextEditor editor = view.getControl("contenteditor");
        editor.setText(ZH_CONTENT);
        model.setValue("inte_syslang", "en_US");
        editor.setText(EN_CONTENT);
    }

    /**
     * Multi-select basedata fields take a collection, so the single loaded row is wrapped in one.
     */
    private static DynamicObjectCollection basedata(String entityName, Long id) {
        DynamicObjectCollection values = new DynamicObjectCollection();
        values.add(BusinessDataServiceHelper.loadSingle(id, entityName));
        return values;
    }

    /**
     * 消息通知保存的各语言内容（语言 -> 内容）
     */
    public static Map<String, String> contents(long noticeId) {
        // Content rows are found by notice_id. If two rows share a localeid, the later one loaded
        // overwrites the earlier in the map.
        Map<String, String> contents = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("msg_notice_content_lang", "localeid, content",
            new QFilter[] {new QFilter("notice_id", "=", noticeId)})) {
            contents.put(row.getString("localeid"), row.getString("content"));
        }
        return contents;
    }

    /**
     * 打开 F7，取其过滤条件放行的资料的 id
     */
    public static List<Long> f7(FormView view, String key) {
        // Loads the rows of the F7's list entity with the F7's own filters applied. The returned
        // ids are therefore what the filter lets through, in load order.
        ListShowParameter parameter = view.showF7(key);
        return Arrays.stream(BusinessDataServiceHelper.load(parameter.getBillFormId(), "id",
                parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0])))
            .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    private static ApiResult recall(String msgId) {
        // The body is an immutable single-entry map holding msgId as a String.
        return new MsgNoticeDeleteWebApiPlugin().doCustomService(Collections.singletonMap("msgId", msgId));
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + SerializationUtils.toJsonString(value));
    }
}
