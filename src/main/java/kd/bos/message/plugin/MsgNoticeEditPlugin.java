/*
 * Drives the edit form of a notice message whose title is multi-language and whose rich-text body
 * is kept once per language. The body of each language lives in the page cache as a big object
 * under the locale plus "content_cache", and the locales touched so far are kept as a JSON set
 * under "inte_syslang_cache". Switching the language combo writes the editor text into the old
 * language's entry and loads the new language's entry into the editor. A successful save replaces
 * all msg_notice_content_lang rows of the notice with those cache entries. Send and preview need a
 * saved record with no field edits still recorded under "property_cache".
 */
package kd.bos.message.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.EnabledLang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.enums.SendStatus;
import kd.bos.message.util.DelTagsUtil;
import kd.bos.message.util.MessageUtils;
import kd.bos.notification.IconType;
import kd.bos.notification.NotificationBody;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.UserScopeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <h2>消息通知编辑插件</h2>
 */
public class MsgNoticeEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Resource project passed to ResManager.loadKDString for every localized prompt of this
     * plugin.
     */
    private static final String BAS_MESSAGE_FORMPLUGIN = "bas-message-formplugin";
    /**
     * 发布范围-全部
     */
    private static final String TOALL = "toall";

    /**
     * 消息标题
     */
    private static final String TITLE = "title";

    /**
     * 发布范围-组织
     */
    private static final String ADMINORG = "adminorg";

    /**
     * 发布范围-用户类型
     */
    private static final String USERTYPE = "usertype";

    /**
     * 发布范围-用户
     */
    private static final String USER = "user";

    /**
     * 预览
     */
    private static final String PREVIEW = "preview";

    /**
     * 当前语言区域属性
     */
    private static final String INTE_SYSLANG = "inte_syslang";

    /**
     * 已缓存内容的语言区域集合的缓存
     */
    private static final String INTE_SYSLANG_CACHE = "inte_syslang_cache";

    /**
     * Written to only when sendMsg catches an exception.
     */
    private static Log logger = LogFactory.getLog(MsgNoticeEditPlugin.class);

    /**
     * Toolbar whose item clicks reach beforeItemClick and itemClick through the listener added in
     * registerListener.
     */
    private static final String KEY_MAINBAR = "tbmain";

    private static final String BTN_SEND = "bar_send";

    private static final String BTN_SAVE = "bar_save";

    /**
     * 富文本编辑器
     */
    private static final String CONTENT_EDITOR = "contenteditor";

    /**
     * 消息内容字段
     */
    private static final String CONTENT = "content";

    /**
     * 属性变更项缓存
     */
    private static final String PROPERTY_CACHE = "property_cache";

    /**
     * 多语言消息内容缓存
     */
    private static final String CONTENT_CACHE = "content_cache";

    /**
     * Adds the toolbar click listener and makes this plugin the F7 pre-select handler of the
     * organization, user and user type fields, so beforeF7Select can filter the lists they open.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);
        // 收件人控件事件
        MulBasedataEdit orgEdit = this.getControl(ADMINORG);
        orgEdit.addBeforeF7SelectListener(this);

        MulBasedataEdit userEdit = this.getControl(USER);
        userEdit.addBeforeF7SelectListener(this);

        MulBasedataEdit usertypeEdit = this.getControl(USERTYPE);
        usertypeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The status is compared as a string with the SENT code; a sent notice opens with both the
        // save and the send buttons hidden.
        Object sendstatus = this.getModel().getValue("sendstatus");
        if (sendstatus != null) {
            if (SendStatus.SENT.getCode().equals(sendstatus.toString())) {
                this.getView().setVisible(Boolean.FALSE, BTN_SEND, BTN_SAVE);
            }
        }
        // Fills the language combo, selects the default language and returns it, so setContext
        // knows which stored body to put into the editor.
        String defaultLang = this.getIntLang();
        //设置页面多语缓存以及富文本编辑器内容
        this.setContext(defaultLang);
        // Runs after binding so that the range fields follow the stored "to all" value.
        this.controlMsgRange();
        //隐藏发送范围
        this.hideSendMsgRange();
        // Clears the modified flag left by the values set in code above, so merely opening a
        // record does not count as an edit.
        this.getModel().setDataChanged(false);
    }

    /**
     * A copied notice starts with the per-language bodies of its source, whose id comes from the
     * show parameter's pkId. They are put into the page cache, so the first save writes them under
     * the new id. getDefaultLang is used here, so the combo is not touched.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        BaseShowParameter parameter = (BaseShowParameter) this.getView().getFormShowParameter();
        if (parameter != null) {
            Object pkId = parameter.getPkId();
            // One row per locale is expected for the source notice, each carrying localeid and
            // content.
            Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("msg_notice_content_lang", new QFilter[] {
                    new QFilter("notice_id", "=", pkId)
            });
            String defaultLang = getDefaultLang();
            for (Map.Entry<Object, DynamicObject> objectEntry : dynamicObjectMap.entrySet()) {
                DynamicObject value = objectEntry.getValue();
                initContentValue(defaultLang, value);
            }
        }
    }

    /**
     * 设置页面多语缓存以及富文本编辑器内容
     */
    private void setContext(String defaultLang) {
        // The id is zero or null for a record that was never saved, and then there are no stored
        // bodies to load.
        Long id =  (Long)this.getModel().getValue("id");
        if (null != id && id > 0) {
            Map<Object, DynamicObject> objectMap = MessageUtils.getNoticeContent(id);
            for (Map.Entry<Object, DynamicObject> objectEntry : objectMap.entrySet()) {
                DynamicObject value = objectEntry.getValue();
                initContentValue(defaultLang, value);
            }
        }
    }

    /**
     * Caches one stored body under its own locale and adds that locale to the edited set. Only the
     * row of the default language goes into the editor. Example: rows zh_CN and en_US with default
     * zh_CN put both into the cache, and the editor shows the zh_CN text. A blank body still
     * records its locale, but it writes no cache entry.
     */
    private void initContentValue(String defaultLang, DynamicObject value) {
        // 读取多语方式保存 用于页面展示
        saveMutLangContentCache(value.getString("localeid"), value.getString("localeid"), value.getString(CONTENT));
        if (defaultLang.equals(value.getString("localeid"))) {
            // 赋值富文本编辑器 用于预览或者发送
            setTextValueByDB(value.getString(CONTENT));
        }
    }

    /**
     * 初始化语言版本下拉框
     */
    private String getIntLang() {
        // Rebuilds the combo items from the enabled languages on each call.
        ComboEdit sysLangEdit = this.getControl(INTE_SYSLANG);
        // 获取当前启用的语言区域
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        List<ComboItem> comboItemList = new ArrayList<>(enabledLangs.size());
        // Fallback used when no enabled language is flagged as default; if several are flagged,
        // the last one in the list wins.
        String defValue = "zh_CN";
        for (EnabledLang enabledLang: enabledLangs) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(enabledLang.getNumber());
            comboItem.setCaption(new LocaleString(enabledLang.getName()));
            if (enabledLang.isDefault) {
                defValue = enabledLang.getNumber();
            }
            comboItemList.add(comboItem);
        }
        this.getModel().setValue(INTE_SYSLANG, defValue);
        sysLangEdit.setComboItems(comboItemList);
        return defValue;
    }

    /**
     * 获取系统默认语言
     */
    private String getDefaultLang() {
        // Uses the same default rule as getIntLang but leaves the combo alone.
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        String defValue = "zh_CN";
        for (EnabledLang enabledLang: enabledLangs) {
            if (enabledLang.isDefault) {
                defValue = enabledLang.getNumber();
            }
        }
        return defValue;
    }


    /**
     * 隐藏发送范围
     */
    private void hideSendMsgRange() {
        RequestContext context = RequestContext.get();
        long userId = context.getCurrUserId();
        // 判断是否是子系统管理员
        boolean isSubAdmin = PermissionServiceHelper.isAdminUser(userId, "20");
        // Users who pass this admin check cannot publish to everyone or by user type. Only those
        // two fields are hidden; organization and user stay.
        if (isSubAdmin) {
            this.getView().setVisible(Boolean.FALSE, TOALL, USERTYPE);
        }
    }

    /**
     * 值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Language combo changes move body text between the editor and the cache. Any other field
        // change is recorded as a pending edit.
        String propName = e.getProperty().getName();
        if (INTE_SYSLANG.equals(propName)) {
            // 改变语言版本回写 使用标识位来区分是否是代码改变的还是人为改变的
            if ("0".equals(this.getPageCache().get("change_sys_lang"))) {
                this.getPageCache().remove("change_sys_lang");
                return;
            }
            // The first change-set entry holds the old and the new combo value.
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            String oldValue = (String) e.getChangeSet()[0].getOldValue();
            // A blank old value, as when the combo gets its first value, means there is no
            // language to write back to, so nothing happens.
            if (StringUtils.isBlank(oldValue)) {
                return;
            }
            // 将富文本编辑器内容回写给对应语言版本
            String content = getTextValue();
            // Saves the editor text even when it is blank. Example: switching from zh_CN to en_US
            // stores the editor under "zh_CNcontent_cache", then loads "en_UScontent_cache" into
            // the editor.
            saveChangeContentCache(oldValue, content);
            // 回写完毕后将新语言版本的内容显示到富文本编辑器中
            setTextValue(newValue);
            // Switching languages only moves text around, so the form is not marked as modified.
            this.getModel().setDataChanged(false);
        } else {
            // Records the field's localized display name. checkValueChange only tests whether this
            // key exists, so any recorded edit blocks send and preview until a save removes the
            // key.
            putCacheSet(PROPERTY_CACHE, e.getProperty().getDisplayName().getLocaleValue());
            if (TOALL.equals(propName)) {
                // Toggling "to all" enables or disables the three range fields at once.
                controlMsgRange();
            }
        }

    }

    /**
     * Loads into the editor the body cached for the given locale.
     */
    private void setTextValue(String newValue) {
        String bigObject = this.getPageCache().getBigObject(newValue + CONTENT_CACHE);
        setTextValueByDB(bigObject);
    }

    private void setTextValueByDB(String value) {
        RichTextEditor richTextEditor = this.getControl(CONTENT_EDITOR);
        richTextEditor.setText(value);
    }

    /**
     * 保存内容到相应语言版本缓存
     * @param oldValue 旧得值
     * @param newValue 新得值
     * @param contentFromPage 要保存得值
     */
    private void saveMutLangContentCache(String oldValue, String newValue, String contentFromPage) {
        putCacheSet(INTE_SYSLANG_CACHE, newValue);
        if (StringUtils.isNotBlank(contentFromPage)) {
            this.getPageCache().putBigObject(oldValue + CONTENT_CACHE, contentFromPage);
        }
    }

    /**
     * 修改保存内容到相应语言版本缓存
     */
    private void saveChangeContentCache(String key, String contentFromPage) {
        putCacheSet(INTE_SYSLANG_CACHE, key);
        this.getPageCache().putBigObject(key + CONTENT_CACHE, contentFromPage);
    }

    /**
     * Keeps a string set as JSON in the page cache by reading it, adding the value and writing it
     * back. Adding "zh_CN" twice still leaves one entry.
     */
    private void putCacheSet(String key, String value) {
        String propertyCache = this.getPageCache().get(key);
        Set<String> property;
        if (propertyCache != null) {
            property = SerializationUtils.fromJsonString(propertyCache, Set.class);
        } else {
            property = new HashSet<>();
        }
        property.add(value);
        this.getPageCache().put(key, SerializationUtils.toJsonString(property));
    }

    /**
     * Returns the deserialized set, or an immutable empty set when the key was never written.
     */
    private Set<String> getCacheSet(String key) {
        String propertyCache = this.getPageCache().get(key);
        if (propertyCache != null) {
           return SerializationUtils.fromJsonString(propertyCache, Set.class);
        }
        return Collections.emptySet();
    }

    /**
     * 控制消息范围相关字段是否可编辑
     */
    private void controlMsgRange() {
        // The value is read through toString, so a Boolean or a "true" string both count. Null
        // means not to all.
        Object toall = this.getModel().getValue(TOALL);
        if (toall != null && Boolean.parseBoolean(toall.toString())) {
            // Disabling the fields keeps their current values; only editing is blocked.
            this.getView().setEnable(Boolean.FALSE, ADMINORG, USERTYPE, USER);
        } else {
            this.getView().setEnable(Boolean.TRUE, ADMINORG, USERTYPE, USER);
        }
    }

    /**
     * 操作执行后触发的事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // Runs after the server-side operation. A failed result stops here, while a missing result
        // lets the handling go on.
        super.afterDoOperation(e);
        String opKey = e.getOperateKey();
        OperationResult opResult = e.getOperationResult();
        if (opResult != null && !opResult.isSuccess()) {
            return;
        }
        // The send operation has already passed on the server. sendMsg then sends the stored
        // notice, and on success the form is locked against further edits.
        if ("send".equals(opKey)) {
            boolean isSend = this.sendMsg();
            if (isSend) {
                this.getView().setVisible(Boolean.FALSE, BTN_SAVE, BTN_SEND);
                this.getView().setEnable(Boolean.FALSE, "number", "showtype", "validtime", TOALL, ADMINORG, USERTYPE, USER, TITLE, CONTENT_EDITOR);
            }
        }
        // 保存完毕后，将消息内容插入相应语言内容子表。
        if (e.getSource() instanceof Save) {
            Long id = (Long)this.getModel().getValue("id");
            Set<String> cacheSet = getCacheSet(INTE_SYSLANG_CACHE);
            List<DynamicObject> datas = new ArrayList<>(cacheSet.size());
            cacheSet.forEach(key -> {
                DynamicObject object = BusinessDataServiceHelper.newDynamicObject("msg_notice_content_lang");
                object.set("notice_id", id);
                object.set("localeid", key);
                String bigObject = this.getPageCache().getBigObject(key + CONTENT_CACHE);
                // A locale whose cached body is blank gets no row, so a language emptied in the
                // editor loses its stored body.
                if (StringUtils.isNotBlank(bigObject)) {
                    object.set(CONTENT, bigObject);
                    datas.add(object);
                }
            });
            // 先删除后新建
            DeleteServiceHelper.delete("msg_notice_content_lang", new QFilter[] {
                    new QFilter("notice_id", "=", id)
            });
            SaveServiceHelper.save(datas.toArray(new DynamicObject[0]));
            // Dropping the pending-edit record re-enables send and preview.
            this.getPageCache().remove(PROPERTY_CACHE);
        }


    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        // 预览或者发送时，将富文本编辑器的内容回写。
        if (PREVIEW.equals(key) || BTN_SEND.equals(key)) {
            copyRichtextedit2Content();
        }
        // Save also fills the plain content fields and validates them. Cancelling the click stops
        // the save operation from running.
        if (BTN_SAVE.equals(key)) {
            copyRichtextedit2Content();
            this.setTextValueToContentBeforeSave();
            if (!this.validate()) {
                evt.setCancel(true);
            }
        }
    }

    /**
     * 保存前确保数据的提交
     */
    private void setTextValueToContentBeforeSave() {
        String text = this.getTextValue();
        // 防止当前显示的语言版本内容为空，默认读取编辑过的语言版本其他内容。
        if (StringUtils.isBlank(text)) {
            Set<String> cacheSet = getCacheSet(INTE_SYSLANG_CACHE);
            for (String key : cacheSet) {
                String bigObject =
                        this.getPageCache().getBigObject(key + CONTENT_CACHE);
                if (StringUtils.isNotBlank(bigObject)) {
                    // Marks the combo change made by changeSysLang below as coming from code, so
                    // propertyChanged does not write the blank editor into the new language.
                    this.getPageCache().put("change_sys_lang", "0");
                    // The current language had a blank editor, so it leaves the edited set and the
                    // set is saved again. The loop breaks right after, so changing the set does
                    // not disturb the iteration.
                    cacheSet.remove(this.getModel().getValue(INTE_SYSLANG));
                    this.getPageCache().put(INTE_SYSLANG_CACHE, SerializationUtils.toJsonString(cacheSet));
                    this.setTextValue(key);
                    this.changeSysLang(key);
                    text = bigObject;
                    break;
                }
            }
        }

        if (StringUtils.isBlank(text)) {
            text = "";
        }
        // 提取富文本编辑器中的文本内容插入到消息正文字段中；
        String textFromHtml = StringUtils.isBlank(text) ? "" : DelTagsUtil.getTextFromHtml(text);
        // 当消息正文为空并且富文本中含有图片成分时，直接将富文本的内容插入到消息正文字段中；
        text = textFromHtml.length() > 0 || text.contains("<img") ? text : textFromHtml;
        // Both model fields receive the same value.
        this.getModel().setValue(CONTENT, text);
        this.getModel().setValue("content_tag", text);
    }

    private void changeSysLang(String key) {
        this.getModel().setValue(INTE_SYSLANG, key);
    }

    /**
     * 保存时校验
     */
    private boolean validate() {
        OrmLocaleValue title = (OrmLocaleValue) this.getModel().getValue(TITLE);
        if (title == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("“消息标题”不能为空。", "MsgNoticeEditPlugin_4", BAS_MESSAGE_FORMPLUGIN));
            return false;
        }
        // Per-language rule: a language with cached body text needs a title in that language, and
        // its body must stay under the size limit.
        String titleErrMsg = this.checkTitleAndContent(title);
        if (StringUtils.isNotBlank(titleErrMsg)) {
            this.getView().showTipNotification(titleErrMsg);
            return false;
        }
        Object validTime = this.getModel().getValue("validtime");
        // The valid time is parsed as an integer, and 0 is treated the same as empty.
        if (validTime == null || (Integer.parseInt(validTime.toString()) == 0)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请填写“有效时间（分钟）”。", "MsgNoticeEditPlugin_5", BAS_MESSAGE_FORMPLUGIN));
            return false;

        }

        Boolean toall = (Boolean) this.getModel().getValue(TOALL);
        if (!toall) {
            DynamicObjectCollection adminorg = (DynamicObjectCollection) this.getModel().getValue(ADMINORG);
            DynamicObjectCollection usertype = (DynamicObjectCollection) this.getModel().getValue(USERTYPE);
            DynamicObjectCollection user = (DynamicObjectCollection) this.getModel().getValue(USER);
            // When the notice is not for everyone, at least one organization, user type or user
            // must be chosen.
            if (CollectionUtils.isEmpty(adminorg) && CollectionUtils.isEmpty(usertype) && CollectionUtils.isEmpty(user)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择至少一项发布范围。", "MsgNoticeEditPlugin_2", BAS_MESSAGE_FORMPLUGIN));
                return false;
            }
        }

        // The editor HTML must pass DelTagsUtil.validHtmlContent; a null text skips this check.
        String text = this.getTextValue();
        if (null != text && !DelTagsUtil.validHtmlContent(text)) {
            this.getView().showTipNotification(ResManager.loadKDString("非法攻击。", "MsgNoticeEditPlugin_11", BAS_MESSAGE_FORMPLUGIN));
            return false;
        }
        return true;
    }

    /**
     * 检查标题和正文
     * @param title 消息标题
     */
    private String checkTitleAndContent(OrmLocaleValue title) {
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        for (EnabledLang enabledLang : enabledLangs) {
            String bigObject = this.getPageCache().getBigObject(enabledLang.getNumber() + CONTENT_CACHE);
            if (StringUtils.isNotBlank(bigObject) && StringUtils.isBlank(title.get(enabledLang.getNumber()))) {
                return String
                        .format(ResManager.loadKDString("请填写%1s的“消息标题”。", "MsgNoticeEditPlugin_12", BAS_MESSAGE_FORMPLUGIN), enabledLang.getName());
            } else if (MessageUtils.isMessageContentBeyondLimit(bigObject)) {
                return String.format(ResManager.loadKDString("%1s语言下的“消息内容”大小超过1M限制。",
                        "MsgNoticeEditPlugin_13", BAS_MESSAGE_FORMPLUGIN), enabledLang.getName());
            }
        }
        return null;
    }

    /**
     * 将富文本编辑器的内容保存到当前语言版本缓存中
     */
    private void copyRichtextedit2Content() {
        String value =
                (String)this.getModel().getValue(INTE_SYSLANG);
        saveChangeContentCache(value, this.getTextValue());
    }

    private String getTextValue() {
        RichTextEditor richTextEditor = this.getControl(CONTENT_EDITOR);
        return richTextEditor.getText();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if (PREVIEW.equals(key)) {
            this.previewMsg();
        }
    }

    /**
     * 发送消息
     */
    private boolean sendMsg() {
        if (this.checkValueChange()) {
            Long id = (Long) this.getModel().getValue("id");
            DynamicObject data = BusinessDataServiceHelper.loadSingle(id, "msg_notice");
            try {
                long msgId = MessageUtils.sendMessage(data);
                data.set("messageid", msgId);
                data.set("sendstatus", SendStatus.SENT.getCode());
                data.set("sendtime", new Date());
                SaveServiceHelper.save(new DynamicObject[] {
                        data
                });
                this.getView().showSuccessNotification(ResManager.loadKDString("发送成功。", "MsgNoticeEditPlugin_7", BAS_MESSAGE_FORMPLUGIN));
                return true;
            } catch (Exception e) {
                logger.info("MsgNoticeEditPlugin--sendMsg", e);
                this.getView().showTipNotification(e.getMessage());
            }
        }
        return false;
    }

    /**
     * 发送或预览前需要判断 页面是否保存 或者内容是否改变
     */
    private boolean checkValueChange() {
        Long id = (Long)this.getModel().getValue("id");
        if (id == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先保存数据。", "MsgNoticeEditPlugin_3", BAS_MESSAGE_FORMPLUGIN));
            return false;
        }
        String property = this.getPageCache().get(PROPERTY_CACHE);
        if (property != null) {
            this.getView().showTipNotification(ResManager.loadKDString("存在更改的内容，请先保存数据。", "MsgNoticeEditPlugin_6", BAS_MESSAGE_FORMPLUGIN));
            return false;
        }
        return true;
    }

    /**
     * 消息预览
     */
    private void previewMsg() {
        if (this.checkValueChange()) {
            Long id = (Long)this.getModel().getValue("id");
            Map<Object, DynamicObject> noticeContent = MessageUtils.getNoticeContent(id);
            String lang = (String)this.getModel().getValue(INTE_SYSLANG);
            // Picks the stored row whose localeid equals the combo language; rows with a null
            // localeid are skipped.
            Optional<DynamicObject> dynamicObject = noticeContent.entrySet()
                    .stream()
                    .map(v -> v.getValue())
                    .filter(v -> v.getString("localeid") != null && v.getString("localeid").equals(lang))
                    .findFirst();
            if (!dynamicObject.isPresent()) {
                this.getView().showTipNotification(ResManager.loadKDString("选择的消息语言下没有消息内容。", "MsgNoticeEditPlugin_9", BAS_MESSAGE_FORMPLUGIN));
                return;
            }
            DynamicObject dyObject = dynamicObject.get();
            String content = dyObject.getString(CONTENT);
            if (StringUtils.isBlank(content)) {
                this.getView().showTipNotification(ResManager.loadKDString("选择的消息语言下没有消息内容。", "MsgNoticeEditPlugin_9", BAS_MESSAGE_FORMPLUGIN));
                return;
            }
            String showType = (String) this.getModel().getValue("showtype");
            if ("3".equals(showType)) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持预览‘列表提示’展现形式。", "MsgNoticeEditPlugin_8", BAS_MESSAGE_FORMPLUGIN));
            } else {
                // Takes the title text in the same language as the previewed body.
                String title = ((OrmLocaleValue) this.getModel().getValue(TITLE)).get(lang);
                if ("2".equals(showType)) {
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    NotificationBody notificationBody = new NotificationBody();
                    notificationBody.setAppId("bos");
                    notificationBody.setTitle(title);
                    // The notification gets plain text stripped from the HTML, while the modal
                    // form below receives the HTML itself.
                    notificationBody.setContent(DelTagsUtil.getTextFromHtml(content));
                    // A millisecond time stamp gives each preview its own notification id.
                    notificationBody.setNotificationId(String.valueOf(System.currentTimeMillis()));
                    notificationBody.setIconType(IconType.Info.toString());
                    NotificationBody.ButtonInfo ignoreButton = new NotificationBody.ButtonInfo();
                    ignoreButton.setKey("ignore");
                    ignoreButton.setText(ResManager.loadKDString("忽略", "MsgNoticeEditPlugin_10", BAS_MESSAGE_FORMPLUGIN));
                    notificationBody.addButtonInfo(ignoreButton);
                    List<NotificationBody> msgList = new ArrayList<>();
                    msgList.add(notificationBody);
                    Map<String, Object> data = new HashMap<>(16);
                    data.put("notification", msgList);
                    // The client action carries a list holding the one notification under the key
                    // "notification".
                    proxy.addAction("showNotification", data);
                } else {
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setFormId("msg_notice_modal");
                    fsp.getOpenStyle().setShowType(ShowType.Modal);
                    Map<String, Object> map = new HashMap<>();
                    map.put("message", content);
                    map.put(TITLE, title);
                    fsp.setCustomParams(map);
                    fsp.setShowTitle(false);
                    fsp.setShowClose(false);
                    this.getView().showForm(fsp);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        FormShowParameter fsp = evt.getFormShowParameter();
        if (fsp instanceof ListShowParameter) {
            ListShowParameter lsp = (ListShowParameter) fsp;
            String formId = lsp.getBillFormId();
            // 按过滤条件设置控件过滤
            if ("bos_user".equals(formId)) {
                // 启用才过滤条件
                List<QFilter> rangeFilterList = new ArrayList<>(1);
                // The enable filter is added only together with the admin's user scope. When the
                // scope covers all users, the list gets an empty filter list.
                QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
                // 获取当前管理员可管理的用户范围
                long userId = Long.parseLong(RequestContext.get().getUserId());
                UserScopeResult userScopeResult = PermissionServiceHelper.getAdminChargeUser(userId);
                if (!userScopeResult.isAllUser()) {
                    List<Long> userIds = userScopeResult.getUserIDs();
                    rangeFilterList.add(enableFilter.and(new QFilter("id", "in", userIds)));
                }
                lsp.setListFilterParameter(new ListFilterParameter(rangeFilterList, null));
            } else if ("bos_usertype".equals(formId)) {
                List<QFilter> filterList = new ArrayList<>(1);
                // The user type picker lists only types flagged as visible.
                QFilter visibleFilter = new QFilter("isvisible", "=", Boolean.TRUE);
                filterList.add(visibleFilter);
                lsp.setListFilterParameter(new ListFilterParameter(filterList, null));
            }

            // These custom parameters are set on every list picker this plugin handles, including
            // the organization picker.
            lsp.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
            // 不限制外部人员
            lsp.setCustomParam("externalUserType", "all");
        }

    }
}
