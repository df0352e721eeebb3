package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台替身：国际化服务，启用的语言取自实体 inte_enabledlang（number、name、isdefault）。
 */
public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (DynamicObject lang : BusinessDataServiceHelper.load("inte_enabledlang", "number, name, isdefault", null)) {
            langs.add(new EnabledLang(lang.getString("number"), lang.getString("name"), lang.getBoolean("isdefault")));
        }
        return langs;
    }
}
