package kd.bos.portal.util;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

import org.apache.commons.lang3.StringUtils;

/**
 * 平台替身：多语言文本工具。
 */
public class ILocalStringUtil {

    /**
     * 取不到指定语言时依次尝试的语言
     */
    public static final String[] DEFAULT_SORT = {"zh_CN", "en_US", "zh_TW"};

    /**
     * 取指定语言的文本，没有则按顺序取其他语言的，都没有则取默认值
     */
    public static String getValueByLang(ILocaleString localeString, String lang, String[] sort, String defaultValue) {
        String value = localeString.get(lang);
        for (int i = 0; StringUtils.isBlank(value) && i < sort.length; i++) {
            value = localeString.get(sort[i]);
        }
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    public static ILocaleString mapValueToLocaleString(Map<String, String> value) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(value);
        return localeString;
    }
}
