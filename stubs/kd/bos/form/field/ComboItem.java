package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 平台替身：下拉框的选项。
 */
public class ComboItem {

    private String value;
    private LocaleString caption;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
