package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * 平台替身：多选基础资料字段。
 */
public class MulBasedataEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /**
     * 打开 F7 前交给各监听
     */
    public void fireBeforeF7Select(BeforeF7SelectEvent evt) {
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
    }
}
