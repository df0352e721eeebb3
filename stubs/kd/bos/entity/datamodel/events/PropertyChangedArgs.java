package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 平台替身：值改变事件的参数。
 */
public class PropertyChangedArgs {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue) {
        this.property = new Property(name);
        this.changeSet = new ChangeData[] {new ChangeData(oldValue, newValue)};
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    /**
     * 改变的属性，显示名即属性名
     */
    public static class Property {

        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public LocaleString getDisplayName() {
            return new LocaleString(name);
        }
    }

    /**
     * 改变前后的值
     */
    public static class ChangeData {

        private final Object oldValue;
        private final Object newValue;

        ChangeData(Object oldValue, Object newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
