package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 平台替身：工具栏，点击交给注册了的插件。
 */
public class Toolbar {

    private final List<AbstractFormPlugin> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(AbstractFormPlugin listener) {
        itemClickListeners.add(listener);
    }

    public List<AbstractFormPlugin> getItemClickListeners() {
        return itemClickListeners;
    }
}
