/*
 * Tests the detail form. The caption and the richtexteditorap text should follow the logged-in
 * user's language, fall back when that language has nothing, and a missing id should give a tip
 * instead.
 */
package kd.bos.message.plugin;

import static kd.bos.message.example.MsgNoticeExample.EN_CONTENT;
import static kd.bos.message.example.MsgNoticeExample.showDetail;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.lang.Lang;
import kd.bos.message.example.MsgNoticeExample;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MsgNoticeDetailPluginTest {

    @BeforeEach
    void seed() {
        MsgNoticeExample.seed();
    }

    @Test
    void showsTheNoticeInTheUsersLanguage() {
        FormView notice = MsgNoticeExample.open("msg_notice", null, false);
        MsgNoticeExample.fillNotice(notice);
        notice.click("bar_save");

        // The notice is saved through the edit form. Viewed under en_US, it should show the
        // English title and EN_CONTENT.
        assertShows("System upgrade", EN_CONTENT, showDetail(notice.getModel().getValue("id"), Lang.en_US));
    }

    @Test
    void fallsBackAlongTheDefaultSort() {
        DynamicObject notice = new DynamicObject("msg_notice");
        OrmLocaleValue title = new OrmLocaleValue();
        title.put("en_US", "System upgrade");
        notice.set("title", title);
        DynamicObject content = new DynamicObject("msg_notice_content_lang");
        // The notice is saved before notice_id is set, because its id only exists after that save.
        // The content row then points at it.
        SaveServiceHelper.save(new DynamicObject[] {notice});
        content.set("notice_id", notice.get("id"));
        content.set("localeid", "en_US");
        content.set("content", EN_CONTENT);
        SaveServiceHelper.save(new DynamicObject[] {content});

        // Only en_US exists, so a zh_TW viewer is expected to fall back to the English title and
        // content.
        assertShows("System upgrade", EN_CONTENT, showDetail(notice.get("id"), Lang.zh_TW));
    }

    @Test
    void tipsWhenNoIdIsGiven() {
        assertEquals(Collections.singletonList("消息id为空。"), showDetail(null, Lang.zh_CN).getTips());
    }

    private static void assertShows(String caption, String text, FormView view) {
        assertEquals(caption, view.getFormShowParameter().getCaption());
        assertEquals(text, view.<RichTextEditor>getControl("richtexteditorap").getText());
    }
}
