package kd.bos.inte.api;

/**
 * 平台替身：启用的语言。
 */
public class EnabledLang {

    public boolean isDefault;
    private final String number;
    private final String name;

    public EnabledLang(String number, String name, boolean isDefault) {
        this.number = number;
        this.name = name;
        this.isDefault = isDefault;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
