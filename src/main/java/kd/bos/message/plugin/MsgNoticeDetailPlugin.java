/*
 * Fills a message notice detail form when it is created: it loads the notice whose id arrives as
 * the msgNoticeId show parameter, resolves title and content for the current request language, and
 * writes them into the form caption and the richtexteditorap control. Per-language content comes
 * from msg_notice_content_lang rows, with the notice's own content field passed as the default.
 */
package kd.bos.message.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.ILocalStringUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息提示框表单插件
 */
public class MsgNoticeDetailPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Object msgIdObj = fsp.getCustomParam("msgNoticeId");
        // Without an id only a tip is shown and the form stays empty.
        if(msgIdObj == null){
            getView().showTipNotification(ResManager.loadKDString("消息id为空。", "MsgNoticeDetailPlugin_0",
                "bas-message-formplugin"));
            return;
        }
        // The parameter's text must parse as a long, e.g. "1001" gives 1001L; other text makes
        // Long.valueOf throw.
        Long msgId = Long.valueOf(msgIdObj.toString());
        DynamicObject msgNotice = BusinessDataServiceHelper.loadSingle(msgId, "msg_notice");
        ILocaleString titleLocaleStr = msgNotice.getLocaleString("title");
        String title = titleLocaleStr.getLocaleValue();
        String msgContent = msgNotice.getString("content");
        ILocaleString contentLocaleStr = new LocaleString();
        // Content translations are separate rows keyed by notice_id, gathered into one locale
        // string keyed by each row's localeid.
        QFilter idFilter=new QFilter("notice_id","=", msgId);
        DynamicObject[] msgDatas = BusinessDataServiceHelper.load("msg_notice_content_lang", "localeid, content", new QFilter[]{idFilter});
        for(DynamicObject msgData:msgDatas){
            String localeid = msgData.getString("localeid");
            String content = msgData.getString("content");
            contentLocaleStr.put(localeid,content);
        }
        String lang = RequestContext.get().getLang().name();
        // 显示标题
        String finalTitle = ILocalStringUtil.getValueByLang(titleLocaleStr, lang,
            ILocalStringUtil.DEFAULT_SORT, title);
        // A blank resolved title leaves the existing caption untouched.
        if (StringUtils.isNotBlank(finalTitle)) {
            fsp.setCaption(finalTitle);
        }
        // 显示内容
        String finalContent = ILocalStringUtil.getValueByLang(contentLocaleStr, lang,
            ILocalStringUtil.DEFAULT_SORT, msgContent);
        // Blank content leaves the rich-text editor as it is.
        if (StringUtils.isNotBlank(finalContent)) {
            RichTextEditor richTextEditor = this.getControl("richtexteditorap");
            richTextEditor.setText(finalContent);
        }
    }
}
