/*
 * Tests the edit form. It covers the language combo and recipient range on open, per-language
 * content through save, refused saves with their tips, preview for each show type, the rule that
 * preview and send need a saved and unchanged notice, send, copy and F7 filters. Each test starts
 * from seed, logged in as ADMIN. The helpers build a new, a filled or a saved notice, and refusal
 * checks that a save left the id at 0.
 */
package kd.bos.message.plugin;

import static kd.bos.message.example.MsgNoticeExample.EN_CONTENT;
import static kd.bos.message.example.MsgNoticeExample.ZH_CONTENT;
import static kd.bos.message.example.MsgNoticeExample.contents;
import static kd.bos.message.example.MsgNoticeExample.f7;
import static kd.bos.message.example.MsgNoticeExample.fillNotice;
import static kd.bos.message.example.MsgNoticeExample.langs;
import static kd.bos.message.example.MsgNoticeExample.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboEdit;
import kd.bos.lang.Lang;
import kd.bos.message.example.MsgNoticeExample;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MsgNoticeEditPluginTest {

    @BeforeEach
    void seed() {
        MsgNoticeExample.seed();
    }

    @Test
    void opensANewNoticeInTheDefaultLanguageWithTheRangeForTheAdmin() {
        FormView view = newNotice();
        assertEquals("zh_CN", view.getModel().getValue("inte_syslang"));
        // The combo items follow the enabled-language rows, and the default zh_CN is selected on
        // open.
        assertEquals(Arrays.asList("zh_CN", "en_US"), view.<ComboEdit>getControl("inte_syslang").getComboItems()
            .stream().map(item -> item.getValue()).collect(Collectors.toList()));
        assertTrue(view.isVisible("toall") && view.isEnable("user") && view.isVisible("bar_send"));
        view.getModel().setValue("toall", true);
        // Once toall is set, the adminorg, usertype and user range fields are expected to be
        // disabled.
        assertFalse(view.isEnable("adminorg") || view.isEnable("usertype") || view.isEnable("user"));

        RequestContext.login(MsgNoticeExample.SUB_ADMIN, Lang.zh_CN);
        FormView subAdminView = newNotice();
        assertFalse(subAdminView.isVisible("toall") || subAdminView.isVisible("usertype"));
    }

    @Test
    void opensASentNoticeWithTheDefaultLanguagesContentAndNoSaveOrSend() {
        FormView sent = savedNotice();
        sent.click("bar_send");

        FormView view = open("msg_notice", id(sent), false);
        assertEquals(ZH_CONTENT, editor(view).getText());
        assertFalse(view.isVisible("bar_save") || view.isVisible("bar_send"));
    }

    @Test
    void switchingTheLanguageKeepsTheTextOfEach() {
        FormView view = filledNotice();
        view.getModel().setValue("inte_syslang", "zh_CN");
        assertEquals(ZH_CONTENT, editor(view).getText());
        view.getModel().setValue("inte_syslang", "en_US");
        assertEquals(EN_CONTENT, editor(view).getText());
    }

    @Test
    void saveWritesOneContentRowPerLanguage() {
        FormView view = savedNotice();
        view.click("bar_save");

        // en_US is current after fillNotice, so the model's content field holds EN_CONTENT, while
        // the content rows hold one entry per language.
        assertEquals(EN_CONTENT, view.getModel().getValue("content"));
        assertEquals(langs(ZH_CONTENT, EN_CONTENT), contents(id(view)));

        view.getModel().setValue("inte_syslang", "zh_CN");
        // Clearing the zh_CN text and saving again must leave the en_US row unchanged.
        editor(view).setText("");
        view.click("bar_save");
        assertEquals(EN_CONTENT, contents(id(view)).get("en_US"));
    }

    @Test
    void saveRefusesAnInvalidNotice() {
        FormView untitled = newNotice();
        untitled.click("bar_save");
        assertEquals("“消息标题”不能为空。", lastTip(untitled));

        OrmLocaleValue zhTitle = new OrmLocaleValue();
        zhTitle.put("zh_CN", "系统升级通知");
        // Because en_US is enabled, a title filled only in zh_CN is refused with a request for the
        // English title.
        assertEquals("请填写English的“消息标题”。", refusal(view -> view.getModel().setValue("title", zhTitle)));
        // 1024 * 1024 'a' characters plus "b" make 1,048,577 ASCII characters, one over the limit.
        // They are typed while en_US is current, so the tip names English.
        assertEquals("English语言下的“消息内容”大小超过1M限制。",
            refusal(view -> editor(view).setText(new String(new char[1024 * 1024]).replace('\0', 'a') + "b")));
        // A validtime of 0 counts as not filled.
        assertEquals("请填写“有效时间（分钟）”。", refusal(view -> view.getModel().setValue("validtime", 0)));
        // Emptying both user and usertype leaves no recipients at all, since adminorg is never
        // filled.
        Consumer<FormView> noRange = view -> {
            view.getModel().setValue("user", new DynamicObjectCollection());
            view.getModel().setValue("usertype", new DynamicObjectCollection());
        };
        assertEquals("请选择至少一项发布范围。", refusal(noRange));
        // This is an event attribute that DelTagsUtil's allow-list also refuses. The save gives
        // "非法攻击。".
        assertEquals("非法攻击。", refusal(view -> editor(view).setText("<img src=x onerror=alert(1)>")));

        FormView toAll = filledNotice();
        noRange.accept(toAll);
        // toall makes up for the empty range, so the same notice saves and gets an id.
        toAll.getModel().setValue("toall", true);
        toAll.click("bar_save");
        assertTrue(id(toAll) > 0);
    }

    @Test
    void previewFollowsTheShowType() {
        FormView view = savedNotice();
        view.click("preview");
        // Show type 1 opens msg_notice_modal with the title passed in the current language, en_US.
        assertEquals("msg_notice_modal", view.getShownForms().get(0).getFormId());
        assertEquals("System upgrade", view.getShownForms().get(0).getCustomParams().get("title"));

        resave(view, "2");
        view.click("preview");
        assertTrue(SerializationUtils.toJsonString(view.getActions().get("showNotification"))
            .contains("\"content\":\"The system is upgraded at 22:00 tonight.\""));

        resave(view, "3");
        view.click("preview");
        // Show type 3, "列表提示", cannot be previewed and only adds a tip.
        assertEquals("不支持预览‘列表提示’展现形式。", lastTip(view));
    }

    @Test
    void previewTipsWhenTheChosenLanguageHasNoContent() {
        FormView view = filledNotice();
        // The en_US text is cleared while en_US is current, and the notice is saved under zh_CN.
        // Previewing en_US then finds no content for that language.
        editor(view).setText("");
        view.getModel().setValue("inte_syslang", "zh_CN");
        view.click("bar_save");
        view.getModel().setValue("inte_syslang", "en_US");
        view.click("preview");

        assertEquals("选择的消息语言下没有消息内容。", lastTip(view));
    }

    @Test
    void previewAndSendNeedASavedUnchangedNotice() {
        FormView view = filledNotice();
        view.click("preview");
        // Preview before the first save gives the request to save first.
        assertEquals("请先保存数据。", lastTip(view));

        view.click("bar_save");
        // A change after the save is enough for send to refuse with the changed-content tip.
        view.getModel().setValue("validtime", 60);
        view.click("bar_send");
        assertEquals("存在更改的内容，请先保存数据。", lastTip(view));
    }

    @Test
    void sendHandsTheSavedNoticeToTheMessageCenter() {
        FormView view = savedNotice();
        view.click("bar_send");

        DynamicObject notice = BusinessDataServiceHelper.loadSingle(id(view), "msg_notice");
        // After a send, sendstatus is "1". The recipients are user 2 plus user 3, who has usertype
        // 2, and the content carries both languages.
        assertEquals("1", notice.getString("sendstatus"));
        MessageInfo message = MessageCenterServiceHelper.getMessage(notice.getLong("messageid"));
        assertEquals(Arrays.asList(2L, 3L), message.getUserIds());
        assertEquals(langs(ZH_CONTENT, EN_CONTENT), message.getMessageContent());
        // After the send, the title is no longer editable and send is hidden.
        assertFalse(view.isVisible("bar_send") || view.isEnable("title"));
    }

    @Test
    void copyStartsWithTheSourcesContents() {
        FormView source = savedNotice();
        source.click("bar_send");

        FormView copy = open("msg_notice", id(source), true);
        // A copy of a sent notice can be sent again. Its save yields a larger id and copies both
        // language contents.
        assertTrue(copy.isVisible("bar_send"));
        copy.click("bar_save");
        assertTrue(id(copy) > id(source));
        assertEquals(langs(ZH_CONTENT, EN_CONTENT), contents(id(copy)));
    }

    @Test
    void f7ListsWhatTheAdminMayChoose() {
        FormView view = newNotice();
        // The admin's user list includes disabled user 4. The usertype list excludes invisible
        // type 3.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), f7(view, "user"));
        assertEquals(Arrays.asList(1L, 2L), f7(view, "usertype"));

        RequestContext.login(MsgNoticeExample.SUB_ADMIN, Lang.zh_CN);
        // The sub-admin is expected to see only users 3 and 5.
        assertEquals(Arrays.asList(3L, 5L), f7(newNotice(), "user"));
    }

    private static FormView newNotice() {
        return open("msg_notice", null, false);
    }

    private static FormView filledNotice() {
        FormView view = newNotice();
        fillNotice(view);
        return view;
    }

    private static FormView savedNotice() {
        FormView view = filledNotice();
        view.click("bar_save");
        return view;
    }

    private static void resave(FormView view, String showType) {
        view.getModel().setValue("showtype", showType);
        view.click("bar_save");
    }

    private static String refusal(Consumer<FormView> change) {
        FormView view = filledNotice();
        change.accept(view);
        view.click("bar_save");
        // An id of 0 after the click proves the save was refused before the tip is returned.
        assertEquals(0L, id(view));
        return lastTip(view);
    }

    private static RichTextEditor editor(FormView view) {
        return view.getControl("contenteditor");
    }

    private static String lastTip(FormView view) {
        return view.getTips().get(view.getTips().size() - 1);
    }

    private static long id(FormView view) {
        return (Long) view.getModel().getValue("id");
    }
}
