package kd.bos.entity.datamodel;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 平台替身：表单的数据模型，值改变时触发插件的 propertyChanged。
 */
public class DataModel {

    private final DynamicObject dataEntity;
    private final AbstractFormPlugin plugin;
    private boolean dataChanged;

    public DataModel(DynamicObject dataEntity, AbstractFormPlugin plugin) {
        this.dataEntity = dataEntity;
        this.plugin = plugin;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        Object oldValue = dataEntity.get(key);
        if (Objects.equals(oldValue, value)) {
            return;
        }
        dataEntity.set(key, value);
        dataChanged = true;
        plugin.propertyChanged(new PropertyChangedArgs(key, oldValue, value));
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
