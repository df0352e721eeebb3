package kd.bos.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.FormOperate;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台替身：表单宿主。按元数据（表单ID.json）打开表单、触发插件事件、执行工具栏操作与 F7，
 * 留下提示、可见与锁定状态、打开的表单和客户端指令供读取。
 */
public class FormView implements IFormView, IClientViewProxy {

    private final FormShowParameter showParameter;
    private final Map<String, Map<String, Object>> metadata;
    private final AbstractFormPlugin plugin;
    private final DataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Object> actions = new HashMap<>();

    /**
     * 打开表单：新建，带 pkId 打开已保存的数据，或复制 pkId 的数据为新数据（元数据 nocopy 中的字段取默认值）
     */
    @SuppressWarnings("unchecked")
    public FormView(FormShowParameter parameter, boolean copy) {
        this.showParameter = parameter;
        String formId = parameter.getFormId();
        try (InputStream in = FormView.class.getResourceAsStream("/" + formId + ".json")) {
            metadata = SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            plugin = (AbstractFormPlugin) Class.forName((String) metadata.get("form").get("plugin"))
                .getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> control : metadata.get("controls").entrySet()) {
                controls.put(control.getKey(), Class.forName((String) control.getValue()).getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot open form " + formId, e);
        }
        metadata.getOrDefault("toolbars", new HashMap<>()).keySet().forEach(key -> controls.put(key, new Toolbar()));
        Map<String, Object> defaults = metadata.getOrDefault("defaults", new HashMap<>());
        Object pkId = parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        DynamicObject data = new DynamicObject(formId);
        if (pkId == null) {
            defaults.forEach(data::set);
        } else {
            data = BusinessDataServiceHelper.loadSingle(pkId, formId);
        }
        if (copy) {
            for (Object key : (List<Object>) metadata.get("form").get("nocopy")) {
                data.set((String) key, defaults.get(key));
            }
        }
        model = new DataModel(data, plugin);
        plugin.setView(this);

        EventObject e = new EventObject(this);
        plugin.registerListener(e);
        if (copy) {
            plugin.afterCopyData(e);
        } else if (pkId == null) {
            plugin.afterCreateNewData(e);
        }
        plugin.afterBindData(e);
    }

    /**
     * 点击工具栏按钮：点击前事件（可取消）、点击事件，再执行按钮的操作并触发操作执行后事件
     */
    @SuppressWarnings("unchecked")
    public void click(String itemKey) {
        for (Map.Entry<String, Object> toolbar : metadata.get("toolbars").entrySet()) {
            String operationKey = ((Map<String, String>) toolbar.getValue()).get(itemKey);
            if (operationKey == null) {
                continue;
            }
            List<AbstractFormPlugin> listeners = this.<Toolbar>getControl(toolbar.getKey()).getItemClickListeners();
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
            for (AbstractFormPlugin listener : listeners) {
                listener.beforeItemClick(before);
                if (before.isCancel()) {
                    return;
                }
            }
            listeners.forEach(listener -> listener.itemClick(new ItemClickEvent(this, itemKey)));
            if (!operationKey.isEmpty()) {
                // Only "save" does work here: every other operation key runs a FormOperate that
                // does nothing and reports success.
                FormOperate operate = "save".equals(operationKey) ? new Save() : new FormOperate();
                plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operationKey,
                    operate.invoke(model.getDataEntity())));
            }
        }
    }

    /**
     * 打开基础资料字段的 F7：先交给字段的 F7 选择前监听，返回列表参数
     */
    public ListShowParameter showF7(String key) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId((String) metadata.get("f7").get(key));
        this.<MulBasedataEdit>getControl(key).fireBeforeF7Select(new BeforeF7SelectEvent(this, parameter));
        return parameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only recorded for the host to read, not shown to a user as on the
        // platform.
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The form is only recorded, not opened as on the platform, so it gets no view or plugin.
        shownForms.add(parameter);
    }

    @Override
    public void addAction(String action, Object params) {
        // Only the last params for each action name are kept, not sent to a client as on the
        // platform.
        actions.put(action, params);
    }

    /**
     * 宿主读取视图状态
     */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnable(String key) {
        return enable.getOrDefault(key, true);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Object> getActions() {
        return actions;
    }
}
