package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

/**
 * 平台替身：多语言文本，取不到当前语言时取简体中文。
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value != null ? value : get("zh_CN");
    }
}
